/*
 * Signs a user in either with a phone number and password or through a Wechat, QQ or Sina Weibo
 * account, then stores the result and switches the host activity to its account tab. For a
 * password login, onClick validates the typed fields and calls passwordLogin. For a social login,
 * it records a loginType and hands the platform to authorizePlatform, whose listener gathers the
 * profile and calls thirdPartyLogin. Both server calls run through RxJava and end the same way on
 * status 0: they write userId and isLogin to the application's SharedPreferences, set
 * MineFragment.needReload and select tab 3 through MainActivity.showCurrentFragment. A full-screen
 * progress overlay is shown for each attempt and hidden by the callback that ends it.
 */
package oblano.barrierfree;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.analytics.MobclickAgent;

import oblano.model.LoginInfo;
import oblano.net.ApiClient;
import oblano.util.ValidationUtils;
import oblano.view.TitleBar;

import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LoginFragment extends Fragment implements View.OnClickListener {


    private EditText userNameInput;
    private EditText passwordInput;
    /**
     * Taken from MyApplication in onStart, so it is null until the fragment has started; both
     * login subscribers write to it on success.
     */
    private SharedPreferences preferences;

    /**
     * Page name reported to the Umeng analytics agent between onResume and onPause.
     */
    private String pageName = "LoginFragment";

    /**
     * Overlay made visible while a login is in flight; it swallows touches, so the form can't be
     * used until it is hidden again.
     */
    private RelativeLayout progressLayout;

    /**
     * Last phone number read on a login click; kept as a field so onStart can put it back into the
     * input when the view is rebuilt.
     */
    private String phoneNum;

    /**
     * openId, loginType and the profile fields below are filled by the button handlers and
     * platformListener, then passed together to thirdPartyLogin; loginType is 1 for QQ, 2 for
     * Wechat and 3 for Sina Weibo.
     */
    private String openId;
    private int loginType;

    private String userName;
    private String userIcon;

    /**
     * Defaults sent when a platform gives no location or gender; location stays empty for every
     * platform except Wechat.
     */
    private String location = "";
    private int gender=0;

    /**
     * Platform picked by the latest social-login click.
     */
    Platform currentPlatform;
    /**
     * Holds every server request, so onDestroyView can cancel them together and no callback
     * touches views that are gone.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        TitleBar titleBar = new TitleBar(rootView);
        titleBar.setTitle(getString(R.string.login_title));

        userNameInput = (EditText) rootView.findViewById(R.id.textUser);
        passwordInput = (EditText) rootView.findViewById(R.id.textPassword);
        Button loginButton = (Button) rootView.findViewById(R.id.buttonLogin);
        Button registerButton = (Button) rootView.findViewById(R.id.buttonRegister);
        Button forgotButton=(Button)rootView.findViewById(R.id.buttonForgot);

        ImageButton wechatButton = (ImageButton) rootView.findViewById(R.id.buttonWechat);
        ImageButton qqButton = (ImageButton) rootView.findViewById(R.id.buttonQQ);
        ImageButton weiboButton = (ImageButton) rootView.findViewById(R.id.buttonWeibo);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgotButton.setOnClickListener(this);

        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        // Returning true consumes each touch on the overlay, so while it is visible taps don't
        // reach the buttons and fields beneath it.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear unsubscribes every pending request but leaves the container usable, so a login
        // started after the view is recreated can still be added to it.
        subscriptions.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetched here, before the user can click anything, so it is in place when a login
        // response arrives.
        preferences = ((MyApplication) (getActivity().getApplication())).preferences;

        // Restores the phone number from the last login attempt; before any attempt phoneNum is
        // null and the field shows nothing.
        userNameInput.setText(phoneNum);
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.buttonLogin:
                // Hides the soft keyboard through the window's decor view token, whichever field
                // currently has focus.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

                phoneNum = userNameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                // The phone is checked before the password, so only the first failing field is
                // reported; both values are trimmed, so surrounding spaces are not sent to the
                // server.
                if (!ValidationUtils.isValidPhone(phoneNum)) {
                    Toast.makeText(getActivity(), R.string.login_is_phoneNum, Toast.LENGTH_SHORT).show();
                } else if (!ValidationUtils.isValidPassword(password)) {
                    Toast.makeText(getActivity(), R.string.login_is_password, Toast.LENGTH_SHORT).show();

                } else
                    passwordLogin(phoneNum, password);

                break;
            case R.id.buttonRegister:
                Intent registerIntent = new Intent(getActivity(), RegisterActivity.class);
                // The register and forgot-password buttons open the same RegisterActivity; the
                // flag extra, 1 here and 2 below, is the only difference between the two intents.
                registerIntent.putExtra("flag", 1);
                startActivity(registerIntent);

                break;
            case R.id.buttonForgot:
                Intent forgotIntent = new Intent(getActivity(), RegisterActivity.class);
                forgotIntent.putExtra("flag", 2);
                startActivity(forgotIntent);
                break;

            case R.id.buttonWechat:

                // loginType is set before authorization because platformListener reads this field,
                // not a parameter, when it calls thirdPartyLogin.
                loginType = 2;
                currentPlatform = ShareSDK.getPlatform(Wechat.NAME);
                // Only Wechat is checked for a usable client; without one a toast is shown and no
                // overlay appears, while QQ and Weibo go straight to authorization.
                if (currentPlatform.isClientValid())
                authorizePlatform(currentPlatform);
                else
                    Toast.makeText(getActivity(),R.string.wechat_fail,Toast.LENGTH_SHORT).show();
                break;

            case R.id.buttonQQ:

                loginType = 1;
                currentPlatform = ShareSDK.getPlatform(QQ.NAME);
                authorizePlatform(currentPlatform);
                break;

            case R.id.buttonWeibo:

                loginType = 3;
                currentPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
                authorizePlatform(currentPlatform);
                break;

            default:
                break;
        }
    }


    /**
     * Starts authorization with a request for the user profile; the overlay shown here stays up
     * until platformListener or the later server call hides it.
     */
    private void authorizePlatform(Platform platform) {

        progressLayout.setVisibility(View.VISIBLE);

        // 移除授权状态和本地缓存，下次授权会重新授权
        platform.removeAccount(true);

        // SSO授权，传false默认是客户端授权
        platform.SSOSetting(false);

        // 授权回调监听，监听oncomplete，onerror，oncancel三种状态
        platform.setPlatformActionListener(platformListener);

        // 获取用户信息
        platform.showUser(null);
    }


    /**
     * Receives the outcome of showUser: error and cancel both clear the stored account and hide
     * the overlay, while completion collects the profile and moves on to the server login.
     */
    PlatformActionListener platformListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_SHORT).show();
            platform.removeAccount(true);
            progressLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

            // The profile fields are refreshed only for the user-info action, which is what
            // showUser reports.
            if (action == Platform.ACTION_USER_INFOR) {

                // Profile values are read from the platform's local store rather than the callback
                // map; gender falls back to 0 when the store has none.
                PlatformDb platDB = platform.getDb();

                String genderStr = platDB.get("gender");
                if (TextUtils.isEmpty(genderStr))
                    gender = 0;
                else
                    gender = Integer.parseInt(genderStr);

                userIcon = platDB.getUserIcon();
                userName = platDB.getUserName();

                // Wechat logins are keyed on unionid and carry a location built from country,
                // province and city joined by underscores, e.g. "CN_Guangdong_Shenzhen"; other
                // platforms use their user id and send an empty location.
                if(platDB.getPlatformNname().equals(Wechat.NAME)){
                    openId = platDB.get("unionid");
                    location = platDB.get("country") + "_" + platDB.get("province") + "_" + platDB.get("city");
                }else{
                    openId = platDB.getUserId();
                    location = "";
                }
            }


            // When openId is null, a toast is shown and the progress overlay is hidden.
            if ( openId != null)
                thirdPartyLogin( openId, loginType, userName, userIcon, location,gender);
            else {
                Toast.makeText(getActivity(), R.string.auth_fail, Toast.LENGTH_SHORT).show();
                progressLayout.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onCancel(Platform platform, int action) {

            Toast.makeText(getActivity(), R.string.login_cancel, Toast.LENGTH_SHORT).show();
            platform.removeAccount(true);
            progressLayout.setVisibility(View.INVISIBLE);
        }


    };


    /**
     * Sends the phone and password on an io thread and handles the reply on the main thread. On
     * success onNext runs before onCompleted, so the tab switch happens while the overlay is still
     * visible; on failure onError hides it instead.
     */
    private void passwordLogin(final String phone,final  String password) {

        progressLayout.setVisibility(View.VISIBLE);

        subscriptions.add(ApiClient.wheelService.login(phone, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginInfo>() {
                    @Override
                    public void onCompleted() {
                        progressLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_SHORT).show();
                        progressLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onNext(LoginInfo loginInfo) {

                        // Status 0 is success; 2 and 3 have their own messages, and any other
                        // value gets the generic login error. For every non-zero status the user
                        // stays on this screen.
                        int status = loginInfo.getStatus();

                        if (status == 0) {
                            Toast.makeText(getActivity(), R.string.login_success, Toast.LENGTH_SHORT).show();

                            String userId = loginInfo.getUserInfo().getUserId();
                            // MainActivity reads isLogin when the user tab is chosen, to pick the
                            // account tab (3) over this login tab (4); commit writes synchronously
                            // before the switch below.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("userId", userId);
                            editor.putBoolean("isLogin", true);

                            editor.commit();

                            // Sets MineFragment's static reload flag, then makes tab 3 current and
                            // shows it, which hides this fragment.
                            MineFragment.needReload = true;
                            MainActivity.currentTab = 3;
                            MainActivity.showCurrentFragment();

                        } else if (status == 2) {
                            Toast.makeText(getActivity(), R.string.login_error_1, Toast.LENGTH_SHORT).show();

                        } else if (status == 3) {
                            Toast.makeText(getActivity(), R.string.login_error_2, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_SHORT).show();

                        }
                    }
                }));

    }


    /**
     * Same threading and finish path as passwordLogin, but for a social account: the platform id
     * and profile gathered by platformListener are sent along with loginType. Only status 0 counts
     * as success; every other status shows the generic error.
     */
    private void thirdPartyLogin(final String openId,final  int loginType,final  String userName,final  String userIcon,final  String location,final  int gender) {
        subscriptions.add(ApiClient.wheelService.quickLogin( openId, loginType,  userName,  userIcon,  location, gender)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginInfo>() {

                    @Override
                    public void onCompleted() {
                        progressLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_SHORT).show();
                        progressLayout.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onNext(LoginInfo loginInfo) {

                        if(loginInfo.getStatus() == 0){

                                Toast.makeText(getActivity(),R.string.login_success,Toast.LENGTH_SHORT).show();

                                String userId = loginInfo.getUserInfo().getUserId();
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("userId", userId);
                                editor.putBoolean("isLogin", true);

                                editor.commit();

                            MineFragment.needReload = true;
                            MainActivity.currentTab = 3;
                            MainActivity.showCurrentFragment();


                        }else
                        Toast.makeText(getActivity(),R.string.login_error,Toast.LENGTH_SHORT).show();
                    }
                }));

    }




}
