/*
 * Drives the account screens under Robolectric against the service behind ApiClient.wheelService.
 * It checks results both in the UI and directly from the service through blocking calls. Most
 * tests start with openUserTab, which builds MainActivity and stores it in main and
 * mainController. follow, openRegister and the for-result steps then read started intents from
 * that activity and build the next activity themselves, because a started intent is only recorded
 * here, not run. The MineFragment static flags are reset before each test and the ShareSDK test
 * accounts after it. Seeded user 10001 supplies fixed profile data, while loginNewUser and
 * newPhone give other tests fresh accounts.
 */
package oblano.barrierfree;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import oblano.barrierfree.wxapi.WXEntryActivity;
import oblano.model.Feedback;
import oblano.model.UploadInfo;
import oblano.model.UserInfoResult;
import oblano.net.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs from the app's start: password and third-party login, register, password reset,
 * the user tab, sign-in points, feedback, about, and the WeChat callback.
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * The about and agreement screens must load exactly these addresses, since the tests compare
     * the WebView shadow's last loaded URL with them.
     */
    private static final String ABOUT_URL = "http://www.appmaker.example/app/about.html";
    private static final String AGREEMENT_URL = "http://www.appmaker.example/site/agreement.html";

    /**
     * openUserTab sets these fields. follow, returnTo and the destroy in
     * leavingDuringPasswordLoginDropsTheAnswer use them, so those steps work only after
     * openUserTab has run.
     */
    private MainActivity main;
    private ActivityController<MainActivity> mainController;

    /**
     * These flags are static, so they would otherwise carry a sign-in or reload request from one
     * test into the next test in the same JVM.
     */
    @Before
    public void resetAccountState() {
        MineFragment.needReload = false;
        MineFragment.signedToday = false;
        MineFragment.signRequested = false;
    }

    /**
     * With the accounts cleared, a platform that a test does not set up has no test account.
     * thirdPartyLoginCancelledOrWithoutId expects login_cancel for Weibo in that state.
     */
    @After
    public void resetShareSdk() {
        Platform.setTestAccount(Wechat.NAME, null);
        Platform.setTestAccount(QQ.NAME, null);
        Platform.setTestAccount(SinaWeibo.NAME, null);
    }

    // ---- jobs ----

    @Test
    public void passwordLoginShowsTheUserTab() {
        // While logged out, the shown tab is fragment 4, the login screen. A successful login must
        // switch currentTab to 3, the fragment returned by mine().
        View login = openUserTab();
        assertTrue(MainActivity.fragments.get(4).isVisible());
        type(login, R.id.textUser, "13800000001");
        type(login, R.id.textPassword, "abc123");
        click(login, R.id.buttonLogin);

        assertEquals(str(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("10001", prefs().getString("userId", null));
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals(3, MainActivity.currentTab);
        assertTrue(mine().isVisible());
        assertEquals("轮椅小王", text(mine().getView(), R.id.textName));
        // These name and points values come from the seeded account 10001.
        assertEquals("40", text(mine().getView(), R.id.textPoints));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void thirdPartyLoginThroughWechat() {
        // nanoTime makes the union id new on every run, so quickLogin creates a fresh user instead
        // of finding one from an earlier run.
        String unionId = "wx" + System.nanoTime();
        String icon = ApiClient.getImageUrl("/data/avatar/wx.jpg");
        PlatformDb account = new PlatformDb(Wechat.NAME);
        account.put("unionid", unionId);
        account.put("nickname", "微信小李");
        account.put("icon", icon);
        // The gender goes in as the string "2" and must come back as Integer 2. Country, province
        // and city are expected joined with underscores, as "中国_北京_海淀".
        account.put("gender", "2");
        account.put("country", "中国");
        account.put("province", "北京");
        account.put("city", "海淀");
        Platform.setTestAccount(Wechat.NAME, account);

        View login = openUserTab();
        click(login, R.id.buttonWechat);

        assertEquals(str(R.string.login_success), ShadowToast.getTextOfLatestToast());
        String userId = prefs().getString("userId", null);
        // The new user is read back directly from the service, so the check does not depend on
        // what the user tab shows.
        UserInfoResult info = ApiClient.wheelService.getUserInfo(userId).toBlocking().first();
        assertEquals("微信小李", info.getUserInfo().getNickName());
        assertEquals(icon, info.getUserInfo().getAvatarUrl());
        assertEquals("中国_北京_海淀", info.getUserInfo().getCity());
        assertEquals(2, (int) info.getUserInfo().getGender());
        // the same WeChat id and type 2 find the same user again
        assertEquals(userId, ApiClient.wheelService.quickLogin(unionId, 2, "", "", "", 0)
                .toBlocking().first().getUserInfo().getUserId());
        assertTrue(prefs().getBoolean("isLogin", false));
        assertTrue(mine().isVisible());
        assertEquals("微信小李", text(mine().getView(), R.id.textName));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void registerWithSmsCode() {
        // The same RegisterActivity serves register and reset. agree_layout is VISIBLE when it is
        // opened from buttonRegister and INVISIBLE when opened from buttonForgot.
        RegisterActivity register = openRegister(R.id.buttonRegister);
        assertEquals(View.VISIBLE, register.findViewById(R.id.agree_layout).getVisibility());
        String phone = newPhone();
        TextView codeButton = (TextView) register.findViewById(R.id.getCode);
        requestCode(register, phone);
        assertEquals(str(R.string.register_sms_success), ShadowToast.getTextOfLatestToast());
        // After a code request, the button shows a countdown ending in "秒" and cannot be clicked.
        // Advancing the clock 61 s must bring back "重新发送" and make it clickable again.
        assertTrue(codeButton.getText().toString().endsWith("秒"));
        assertFalse(codeButton.isClickable());
        idleFor(61000);
        assertEquals("重新发送", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());

        // smsCode reads the code just sent from the SMSSDK log, so submit must come after
        // requestCode.
        submit(register, smsCode(), "pass1234");

        assertEquals(str(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
        // These tests treat status 0 from login as acceptance, so this proves the account exists
        // with the chosen password.
        assertEquals(0, (int) ApiClient.wheelService.login(phone, "pass1234").toBlocking().first().getStatus());
    }

    @Test
    public void resetPasswordWithSmsCode() {
        String phone = newPhone();
        // The phone is registered directly through the service, so the reset flow works on an
        // existing account.
        ApiClient.wheelService.register(phone, "old123").toBlocking().first();
        RegisterActivity reset = openRegister(R.id.buttonForgot);
        assertEquals(View.INVISIBLE, reset.findViewById(R.id.agree_layout).getVisibility());
        requestCode(reset, phone);
        submit(reset, smsCode(), "new456");

        assertEquals(str(R.string.register_forgot_success), ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        assertEquals(0, (int) ApiClient.wheelService.login(phone, "new456").toBlocking().first().getStatus());
    }

    @Test
    public void userTabShowsProfileFavouritesAndUploads() {
        // Login is faked by writing the two prefs keys directly, which skips the login screen for
        // seeded user 10001.
        prefs().edit().putBoolean("isLogin", true).putString("userId", "10001").commit();
        View mine = openUserTab();
        assertEquals("轮椅小王", text(mine, R.id.textName));
        assertEquals("40", text(mine, R.id.textPoints));
        assertEquals("6", text(mine, R.id.textSignDays));
        // buttonDelete stays GONE on the default list. Only the drafts list shows it, as the
        // drafts test checks.
        assertEquals(View.GONE, mine.findViewById(R.id.buttonDelete).getVisibility());
        assertTrue(rowText(mine, 0, R.id.textInfo).contains("积水潭"));

        // Uploads and favourites swap the contents of the same listMine, so list is fetched once
        // and reread after each tap. The counts 2 and 1 come from the seeded data.
        click(mine, R.id.buttonUploads);
        ListView list = (ListView) mine.findViewById(R.id.listMine);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rowText(mine, 0, R.id.textInfo).contains("展览路药店"));

        click(mine, R.id.buttonFavorite);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void userTabChangesTheAvatar() throws Exception {
        // A new user starts at 0 points and 0 sign-in days.
        String userId = loginNewUser();
        View mine = openUserTab();
        assertEquals("0", text(mine, R.id.textPoints));
        assertEquals("0", text(mine, R.id.textSignDays));
        // Camera permission is granted first, so the avatar tap must go straight to a GET_CONTENT
        // picker with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(mine, R.id.imageAvatar);

        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        // The 64x64 JPEG returned as the picker result stands for the chosen photo.
        File photo = writeJpeg();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String avatar = null;
        // Uploading the avatar is not finished when the result arrives. The loop polls the service
        // up to 100 times, idling 50 ms between polls, until it reports an avatar URL.
        for (int i = 0; i < 100 && avatar == null; i++) {
            idleFor(50);
            avatar = ApiClient.wheelService.getUserInfo(userId).toBlocking().first().getUserInfo().getAvatarUrl();
        }
        assertNotNull(avatar);
        ImageView avatarView = (ImageView) mine.findViewById(R.id.imageAvatar);
        // Loading the image into the view also takes real time, so each round sleeps 20 ms and
        // then idles. The assertion message prints the drawable found if no BitmapDrawable appears
        // within 100 rounds.
        for (int i = 0; i < 100 && !(avatarView.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            idleFor(50);
        }
        assertTrue(String.valueOf(avatarView.getDrawable()), avatarView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void userTabDraftsCanBeCheckedDeletedAndEdited() {
        loginNewUser();
        // Drafts are local LitePal rows read through DataSupport, not server data.
        saveDraft("草稿一");
        saveDraft("草稿二");
        View mine = openUserTab();
        click(mine, R.id.buttonDrafts);
        ListView list = (ListView) mine.findViewById(R.id.listMine);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.buttonDelete).getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        // Clicking row 0 must check its box. The row is rebuilt with getView to read the check
        // state, because no laid-out child is read here.
        list.performItemClick(null, 0, 0);
        idle();
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((android.widget.CheckBox) row.findViewById(R.id.checkBox)).isChecked());
        // Deleting must drop the checked draft from both the adapter and the database, leaving
        // only "草稿二".
        click(mine, R.id.buttonDelete);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, DataSupport.findAll(UploadInfo.class).size());
        assertTrue(rowText(mine, 0, R.id.textInfo).contains("草稿二"));

        // Edit must open UploadInfoActivity with isSavePage true and the database id of the
        // remaining draft.
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonEdit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isSavePage", false));
        assertEquals((long) DataSupport.findAll(UploadInfo.class).get(0).getId(), edit.getLongExtra("id", -1));
    }

    @Test
    public void signInFromTheUserTab() {
        String userId = loginNewUser();
        View mine = openUserTab();
        // The points screen is started for a result with request code 30. The test builds
        // PointsActivity from that intent and later hands its result back with returnTo.
        click(mine, R.id.buttonPoints);
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(30, start.requestCode);
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class, start.intent).setup().get();
        idle();
        assertEquals(str(R.string.points_update_success), ShadowToast.getTextOfLatestToast());
        // The first sign-in of a new user is expected to show 1 day, 3 points earned and a total
        // of 3, and to set signedToday.
        assertEquals(String.format(str(R.string.points_sign_all), 1), text(points, R.id.textSign));
        assertEquals("3", text(points, R.id.textPoints));
        assertEquals("3", text(points, R.id.textTotal));
        assertTrue(MineFragment.signedToday);

        // the rules overlay opens and closes (its back button and a tap on it)
        View rules = points.findViewById(R.id.rulesLayout);
        // The rules overlay must close both through its back button and through a tap on the
        // overlay itself.
        click(points, R.id.buttonRule);
        assertEquals(View.VISIBLE, rules.getVisibility());
        click(points, R.id.buttonBack);
        assertEquals(View.INVISIBLE, rules.getVisibility());
        click(points, R.id.buttonRule);
        rules.performClick();
        assertEquals(View.INVISIBLE, rules.getVisibility());

        // Leaving after a successful sign-in finishes with result code 31. Delivering that result
        // to main must update the user tab to 3 points and 1 day.
        points.findViewById(R.id.titleLeft).performClick();
        assertTrue(points.isFinishing());
        assertEquals(31, shadowOf(points).getResultCode());
        returnTo(mainController, start.intent, points);
        assertEquals("3", text(mine, R.id.textPoints));
        assertEquals("1", text(mine, R.id.textSignDays));

        // a second visit the same day shows the extras and asks the server nothing
        ShadowToast.reset();
        // The toast was reset before this step, so assertNull below proves the second visit raised
        // no toast. The total is passed in as the totalPoints extra, and the server total staying
        // at 3 shows no second sign-in was made.
        click(mine, R.id.buttonPoints);
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(3, again.getIntExtra("totalPoints", -1));
        PointsActivity second = Robolectric.buildActivity(PointsActivity.class, again).setup().get();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(second, R.id.textTotal));
        assertEquals(String.format(str(R.string.points_sign_all), 1), text(second, R.id.textSign));
        assertEquals("3", text(second, R.id.textPoints));
        assertEquals(3, (int) ApiClient.wheelService.getUserInfo(userId).toBlocking().first().getTotalPoints());
    }

    @Test
    public void feedbackFromTheUserTab() {
        // A successful send must clear the input, hide the progress overlay and set needReload. It
        // must also store one feedback of type 0 and raise the new user's total from 0 to 5.
        String userId = loginNewUser();
        View mine = openUserTab();
        click(mine, R.id.buttonFeedback);
        FeedbackActivity feedback = follow(FeedbackActivity.class);
        type(feedback, R.id.textFeedback, "希望增加语音播报");
        click(feedback, R.id.buttonFeedback);

        assertEquals(str(R.string.feedback_point_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(feedback, R.id.textFeedback));
        assertEquals(View.INVISIBLE, feedback.findViewById(R.id.progressLayout).getVisibility());
        assertTrue(MineFragment.needReload);
        List<Feedback> sent = ApiClient.wheelService.getFeedback(userId).toBlocking().first().getFeedbackList();
        assertEquals(1, sent.size());
        assertEquals("希望增加语音播报", sent.get(0).getInfo());
        assertEquals(0, (int) sent.get(0).getType());
        assertEquals(5, (int) ApiClient.wheelService.getUserInfo(userId).toBlocking().first().getTotalPoints());

        click(feedback, R.id.mineFeedback);
        Intent next = shadowOf(feedback).getNextStartedActivity();
        MyFeedbackActivity mineList = Robolectric.buildActivity(MyFeedbackActivity.class, next).setup().get();
        idle();
        // My-feedback rows are numbered, so the first row's text starts with "1.".
        assertEquals(String.format(str(R.string.my_feedback_total), 1), text(mineList, R.id.textTotal));
        View row = rowView((ListView) mineList.findViewById(R.id.listFeedback), 0);
        assertEquals("1.希望增加语音播报", text(row, R.id.textInfo));
    }

    @Test
    public void aboutFromTheUserTab() {
        loginNewUser();
        View mine = openUserTab();
        click(mine, R.id.buttonAbout);
        AboutActivity about = follow(AboutActivity.class);
        assertEquals(ABOUT_URL, shadowOf((WebView) about.findViewById(R.id.web_about)).getLastLoadedUrl());
    }

    @Test
    public void wechatRequestRelaunchesTheApp() {
        // A get-message command from WeChat must relaunch SplashActivity and finish the entry
        // activity.
        Intent fromWechat = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_COMMAND_TYPE, WechatHandlerActivity.COMMAND_GETMESSAGE_FROM_WX);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup().get();
        Intent launch = shadowOf(entry).getNextStartedActivity();
        assertEquals(new ComponentName(entry, SplashActivity.class), launch.getComponent());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatShowMessageToastsItsExtInfo() {
        // A show-message command must toast its ext info and start nothing.
        Intent fromWechat = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_COMMAND_TYPE, WechatHandlerActivity.COMMAND_SHOWMESSAGE_FROM_WX)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "西直门站无障碍信息");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup().get();
        assertEquals("西直门站无障碍信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    // ---- rules and error paths ----

    @Test
    public void passwordLoginRefusals() {
        // Each step retypes the field just checked, so the refusals come in order. An invalid
        // phone is refused first, then a too short password, then a wrong password
        // (login_error_2), then an unknown phone (login_error_1).
        View login = openUserTab();
        type(login, R.id.textUser, "12345");
        click(login, R.id.buttonLogin);
        assertEquals(str(R.string.login_is_phoneNum), ShadowToast.getTextOfLatestToast());

        type(login, R.id.textUser, "13800000001");
        type(login, R.id.textPassword, "ab");
        click(login, R.id.buttonLogin);
        assertEquals(str(R.string.login_is_password), ShadowToast.getTextOfLatestToast());

        type(login, R.id.textPassword, "wrong99");
        click(login, R.id.buttonLogin);
        assertEquals(str(R.string.login_error_2), ShadowToast.getTextOfLatestToast());

        type(login, R.id.textUser, "13799999999");
        click(login, R.id.buttonLogin);
        assertEquals(str(R.string.login_error_1), ShadowToast.getTextOfLatestToast());

        assertFalse(prefs().getBoolean("isLogin", false));
        // After every refusal, isLogin must still be false and the login tab (4) must still be
        // shown.
        assertEquals(4, MainActivity.currentTab);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void qqLoginUsesItsUserIdAndNoLocation() {
        // A QQ account is keyed by "userID" and looked up with type 1 in quickLogin. It carries no
        // location, so the stored city is "".
        String qqId = "qq" + System.nanoTime();
        PlatformDb account = new PlatformDb(QQ.NAME);
        account.put("userID", qqId);
        account.put("nickname", "企鹅");
        Platform.setTestAccount(QQ.NAME, account);
        click(openUserTab(), R.id.buttonQQ);

        String userId = prefs().getString("userId", null);
        assertEquals("", ApiClient.wheelService.getUserInfo(userId).toBlocking().first().getUserInfo().getCity());
        assertEquals(userId, ApiClient.wheelService.quickLogin(qqId, 1, "", "", "", 0)
                .toBlocking().first().getUserInfo().getUserId());
        assertEquals(3, MainActivity.currentTab);
    }

    @Test
    public void thirdPartyLoginCancelledOrWithoutId() {
        View login = openUserTab();
        // No Weibo test account is set, so the tap is expected to end as a cancel.
        click(login, R.id.buttonWeibo);
        assertEquals(str(R.string.login_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progressLayout).getVisibility());

        // a WeChat account without a union id gives no login id
        PlatformDb account = new PlatformDb(Wechat.NAME);
        account.put("nickname", "无id");
        Platform.setTestAccount(Wechat.NAME, account);
        // A WeChat account without "unionid" must fail with auth_fail, leave no login behind and
        // keep the login tab shown.
        click(login, R.id.buttonWechat);
        assertEquals(str(R.string.auth_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progressLayout).getVisibility());
        assertFalse(prefs().getBoolean("isLogin", false));
        assertEquals(4, MainActivity.currentTab);
    }

    @Test
    public void leavingDuringPasswordLoginDropsTheAnswer() {
        View login = openUserTab();
        // holding wraps the service so the login call is held instead of answered, and heldCalls
        // confirms exactly one call was held. The activity is then destroyed before release lets
        // the answer through.
        ApiClient.wheelService = holding(ApiClient.wheelService, "login");
        type(login, R.id.textUser, "13800000001");
        type(login, R.id.textPassword, "abc123");
        click(login, R.id.buttonLogin);
        assertEquals(1, heldCalls);
        mainController.pause().stop().destroy();
        // the answer arriving after the user left must not reach the fragment (a crash on a device,
        // which AppTestBase fails the test on)
        release();
    }

    @Test
    public void registerRefusals() {
        RegisterActivity register = openRegister(R.id.buttonRegister);
        // This phone already belongs to an account, so registering must fail with register_error_1
        // and keep the screen open.
        requestCode(register, "13800000001");
        submit(register, smsCode(), "abc123");
        assertEquals(str(R.string.register_error_1), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        requestCode(register, newPhone());
        // Picks a code that cannot match the one sent: "0000", or "1111" when the sent code is
        // itself "0000".
        String wrong = smsCode().equals("0000") ? "1111" : "0000";
        submit(register, wrong, "abc123");
        assertEquals(str(R.string.register_sms_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, register.findViewById(R.id.progressLayout).getVisibility());
        assertFalse(register.isFinishing());

        // The agreement link must open AgreementActivity with the fixed agreement address.
        click(register, R.id.getAgree);
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        assertEquals(AGREEMENT_URL, shadowOf((WebView) agreement.findViewById(R.id.web_agreement)).getLastLoadedUrl());
    }

    @Test
    public void passwordsTravelInTheRequestBodyNotTheAddress() {
        // The interceptor records the full URL of every request. Three calls must give three
        // addresses, and none of them may contain either password.
        final List<String> addresses = new ArrayList<>();
        // ApiClient.wheelService is swapped for a service built on the same base path but with the
        // recording OkHttp client.
        ApiClient.wheelService = service(ApiClient.SERVER + "/WheelInfoService/",
                new OkHttpClient.Builder().addInterceptor(chain -> {
                    addresses.add(chain.request().url().toString());
                    return chain.proceed(chain.request());
                }).build());
        String phone = newPhone();
        assertEquals(0, (int) ApiClient.wheelService.register(phone, "old123").toBlocking().first().getStatus());
        assertEquals(0, (int) ApiClient.wheelService.forgetPassword(phone, "new456").toBlocking().first().getStatus());
        assertEquals(0, (int) ApiClient.wheelService.login(phone, "new456").toBlocking().first().getStatus());
        assertEquals(3, addresses.size());
        for (String address : addresses) {
            assertFalse(address, address.contains("old123") || address.contains("new456"));
        }
    }

    @Test
    public void resetPasswordOfAnUnknownPhone() {
        // A reset for a phone with no account must fail with register_forgot_error_1 and keep the
        // screen open.
        RegisterActivity reset = openRegister(R.id.buttonForgot);
        requestCode(reset, newPhone());
        submit(reset, smsCode(), "new456");
        assertEquals(str(R.string.register_forgot_error_1), ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void logoutReturnsToLoginAndNeedReloadReloadsTheUserTab() {
        String userId = loginNewUser();
        View mine = openUserTab();
        assertEquals("0", text(mine, R.id.textPoints));

        // Switching to the home tab and back with needReload set must make the user tab fetch
        // again. That is the only way the total of 5 from the server call reaches the view, and
        // the flag must be cleared afterwards.
        main.findViewById(R.id.homeButton).performClick();
        idle();
        ApiClient.wheelService.updatePoint(userId, 4).toBlocking().first();
        MineFragment.needReload = true;
        main.findViewById(R.id.userButton).performClick();
        idle();
        assertEquals("5", text(mine, R.id.textPoints));
        assertFalse(MineFragment.needReload);

        // Logout must remove isLogin and userId from prefs and bring back the login tab.
        click(mine, R.id.buttonLogout);
        assertFalse(prefs().getBoolean("isLogin", false));
        assertNull(prefs().getString("userId", null));
        assertEquals(4, MainActivity.currentTab);
        assertTrue(MainActivity.fragments.get(4).isVisible());
        assertFalse(mine().isVisible());
    }

    @Test
    public void signInRefusedKeepsTheTotal() {
        String userId = loginNewUser();
        // The intent supplies 0 days and a total of 3. The expected refusal toast must leave
        // signedToday false and return result code 32 with totalP still "3".
        ApiClient.wheelService.updatePoint(userId, 0).toBlocking().first();
        MineFragment.signRequested = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointsActivity.class)
                .putExtra("signDays", 0).putExtra("totalPoints", 3);
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class, intent).setup().get();
        idle();
        assertEquals(str(R.string.points_update_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(MineFragment.signedToday);
        points.findViewById(R.id.titleLeft).performClick();
        assertEquals(32, shadowOf(points).getResultCode());
        assertEquals("3", shadowOf(points).getResultIntent().getStringExtra("totalP"));
    }

    @Test
    public void feedbackNeedsLoginAndText() {
        // This FeedbackActivity is built directly with nobody logged in, so a send must be refused
        // with feedback_toast. After login, text of only spaces must be refused with
        // feedback_info, and the service must hold no feedback.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.textFeedback, "建议");
        click(feedback, R.id.buttonFeedback);
        assertEquals(str(R.string.feedback_toast), ShadowToast.getTextOfLatestToast());

        String userId = loginNewUser();
        type(feedback, R.id.textFeedback, "   ");
        click(feedback, R.id.buttonFeedback);
        assertEquals(str(R.string.feedback_info), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, feedback.findViewById(R.id.progressLayout).getVisibility());
        assertTrue(ApiClient.wheelService.getFeedback(userId).toBlocking().first().getFeedbackList().isEmpty());
    }

    @Test
    public void myFeedbackListsOnlyFeedbackWithReplies() {
        // Seeded user 10001 has one feedback with a reply. Its row must show the reply layout, and
        // the reply text must start with "管理员回复：".
        prefs().edit().putBoolean("isLogin", true).putString("userId", "10001").commit();
        MyFeedbackActivity list = Robolectric.buildActivity(MyFeedbackActivity.class).setup().get();
        idle();
        assertEquals(String.format(str(R.string.my_feedback_total), 1), text(list, R.id.textTotal));
        View row = rowView((ListView) list.findViewById(R.id.listFeedback), 0);
        assertTrue(text(row, R.id.textInfo).contains("希望增加更多城市"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.replyLayout).getVisibility());
        assertTrue(text(row, R.id.textChecked).startsWith("管理员回复："));
    }

    // ---- helpers ----

    /** Starts the app's main screen and taps the user tab; returns the shown tab's view. */
    private View openUserTab() {
        // Each call builds a new MainActivity and replaces main and mainController.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        idle();
        main.findViewById(R.id.userButton).performClick();
        idle();
        // Returns the view of whichever fragment is now shown: the login fragment (4) when logged
        // out, or the user tab (3) when prefs already mark a login.
        return MainActivity.fragments.get(MainActivity.currentTab).getView();
    }

    private Fragment mine() {
        // Index 3 of MainActivity.fragments is the user tab shown after login.
        return MainActivity.fragments.get(3);
    }

    private <T extends Activity> T follow(Class<T> type) {
        // Fails unless the activity started most recently from main is of the expected type, then
        // builds and sets it up from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    private RegisterActivity openRegister(int button) {
        click(openUserTab(), button);
        return follow(RegisterActivity.class);
    }

    private void requestCode(RegisterActivity activity, String phone) {
        type(activity, R.id.textPhone, phone);
        click(activity, R.id.getCode);
    }

    private void submit(RegisterActivity activity, String code, String password) {
        type(activity, R.id.textCode, code);
        type(activity, R.id.textPassword, password);
        click(activity, R.id.buttonSend);
    }

    /**
     * The code is the last four characters of the newest SMSSDK log message, so a message ending
     * "...1234" gives "1234". With no such log yet, get(-1) throws.
     */
    private static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 4);
    }

    private static String newPhone() {
        // Builds "137" plus eight digits from the microsecond clock. nanoTime 12,345,678,901,234
        // gives 12,345,678,901 µs, whose remainder modulo 100,000,000 is 45,678,901, so the result
        // is "13745678901".
        return "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    private static void saveDraft(String name) {
        UploadInfo draft = new UploadInfo();
        draft.setName(name);
        draft.setCreateTime(String.valueOf(System.currentTimeMillis()));
        // save() writes the draft as a LitePal row, which the drafts list and DataSupport.findAll
        // then read.
        draft.save();
    }

    private static File writeJpeg() throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                // Red is x*4 and green is y*4, up to 63 * 4 = 252, which fits in one byte. Blue
                // stays 0. * binds before << and << binds before |, so no parentheses are needed.
                image.setRGB(x, y, x * 4 << 16 | y * 4 << 8);
            }
        }
        File file = File.createTempFile("avatar", ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * type only sets the text and does not idle, so typed values take effect on the next click.
     */
    private static void type(Object root, int id, String value) {
        ((EditText) find(root, id)).setText(value);
    }

    /**
     * Every tap is followed by idle(), so the assertions after click run once that work has been
     * processed.
     */
    private static void click(Object root, int id) {
        find(root, id).performClick();
        idle();
    }

    private static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    private static View find(Object root, int id) {
        // root may be an Activity or a View. The assertion fails at once, rather than with a later
        // NullPointerException, when the id is missing.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        assertNotNull(view);
        return view;
    }

    private static View rowView(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        assertNotNull(adapter);
        // Passing null as convertView makes the adapter build a fresh row, so the check does not
        // depend on the ListView having laid out its children.
        return adapter.getView(position, null, list);
    }

    private static String rowText(View root, int position, int id) {
        // Reads only from listMine on the user tab, so it fits the favourites, uploads and drafts
        // lists there.
        return text(rowView((ListView) root.findViewById(R.id.listMine), position), id);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
