/*
 * Handles both account registration and password reset, chosen by the flag extra, where 1
 * registers and any other value resets. The user requests an SMS code, which starts a 60-second
 * countdown on the code button, then enters the code and a password; SMSSDK checks the code.
 * SMSSDK results go to its event handler, are posted through a Handler to handleMessage on the
 * main thread, and a verified code there triggers register or resetPassword against the server.
 * progressLayout covers the form from submit until the SMS step or the server reports back.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;

import oblano.net.ApiClient;
import oblano.util.ValidationUtils;
import oblano.model.LoginInfo;
import oblano.model.PostStatus;
import oblano.view.TitleBar;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class RegisterActivity extends AppCompatActivity implements Handler.Callback, View.OnClickListener {


    private Button sendButton;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    TextView codeButton;

    /**
     * phone is captured when the code is requested, not on submit, so the number verified and sent
     * to the server is the one the code went to, even if the field is edited afterwards.
     */
    private String phone;
    private String code;
    private String password;
    /**
     * 1 for registration, any other value for password reset; read once in onCreate and checked
     * again in handleMessage.
     */
    private int flag;
    private final String tag = "RegisterActivity";
    private RelativeLayout progressLayout;

    /**
     * Created in onCreate with 60000 ms in total and 1000 ms ticks; cancelled in onDestroy.
     */
    private CodeTimer codeTimer;

    LinearLayout agreeLayout;
    TextView agreeButton;

    /**
     * Countdown for the resend button: each tick makes it unclickable and shows whole seconds
     * left, and on finish it becomes clickable again with resend text.
     */
    class CodeTimer extends CountDownTimer {

        private CodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("重新发送");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59600 ms left shows 59.
            String text = millisUntilFinished / 1000 + "秒";
            codeButton.setClickable(false);
            codeButton.setText(text);
        }
    }


    /**
     * Registers the verified phone and password. Status 0 shows success and closes the screen; 1
     * and any other status show different error toasts. onCompleted hides progress after a normal
     * reply, and onError hides it on failure.
     */
    private void register(String phoneNum, String password) {
        ApiClient.wheelService.register(phoneNum, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginInfo>() {

                    @Override
                    public void onCompleted() {
                        progressLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(RegisterActivity.this, R.string.register_error_2, Toast.LENGTH_SHORT).show();
                        progressLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onNext(LoginInfo result) {
                        int status = result.getStatus();
                        if (status == 0) {
                            Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (status == 1) {
                            Toast.makeText(RegisterActivity.this, R.string.register_error_1, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RegisterActivity.this, R.string.register_error_2, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Same flow as register but sets a new password through forgetPassword; status 0 finishes the
     * screen, and 1 has its own error message.
     */
    private void resetPassword(String phoneNum, String password) {
        ApiClient.wheelService.forgetPassword(phoneNum, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostStatus>() {

                    @Override
                    public void onCompleted() {
                        progressLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(RegisterActivity.this, R.string.register_forgot_error, Toast.LENGTH_SHORT).show();
                        progressLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onNext(PostStatus result) {
                        int status = result.getStatus();
                        if (status == 0) {
                            Toast.makeText(RegisterActivity.this, R.string.register_forgot_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (status == 1) {
                            Toast.makeText(RegisterActivity.this, R.string.register_forgot_error_1, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RegisterActivity.this, R.string.register_forgot_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Receives SMSSDK events reposted by the event handler from onCreate. Only a completed code
     * submission moves on to the server call, chosen by flag; a completed code request just
     * confirms with a toast. Any result that is not complete shows the SMS failure toast and hides
     * progress, the only place progress clears when verification fails.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int event = msg.arg1;
        int result = msg.arg2;
        if (result == SMSSDK.RESULT_COMPLETE) {
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//验证码验证成功
                if (flag==1) {
                    register(phone, password);
                } else {
                    resetPassword(phone, password);
                }
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                Toast.makeText(getApplicationContext(), R.string.register_sms_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.register_sms_fail, Toast.LENGTH_SHORT).show();
            progressLayout.setVisibility(View.INVISIBLE);
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing by
        // default.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getAgree:
                Intent intent = new Intent(this, AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.getCode:
                // Stored here and reused on submit.
                phone = phoneInput.getText().toString();
                if (ValidationUtils.isValidPhone(phone)) {
                    SMSSDK.getVerificationCode("86", phone);
                    // The timer starts as soon as the request is issued, not after SMSSDK confirms
                    // it, so the button stays locked for the countdown even if the send fails.
                    codeTimer.start();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.login_is_phoneNum, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.buttonSend:
                // Code and password are trimmed before the checks; an empty code or a password
                // that ValidationUtils rejects stops here without contacting SMSSDK.
                code = codeInput.getText().toString().trim(); //验证码
                password = passwordInput.getText().toString().trim(); //密码

                //判断数据是否为空
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, R.string.register_code_check, Toast.LENGTH_SHORT).show();
                } else if (!ValidationUtils.isValidPassword(password)) {
                    Toast.makeText(this, R.string.login_is_password, Toast.LENGTH_SHORT).show();
                } else {
                    // Progress shows before the asynchronous submit; handleMessage or the server
                    // callbacks hide it later.
                    progressLayout.setVisibility(View.VISIBLE);
                    SMSSDK.submitVerificationCode("86", phone, code);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        agreeLayout = (LinearLayout)findViewById(R.id.agree_layout);
        sendButton = (Button) findViewById(R.id.buttonSend);
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras; getInt gives 0 when flag is absent, which selects
        // reset.
        flag = extras.getInt("flag");
        if (flag == 1) { // register
            new TitleBar(getWindow().getDecorView()).setTitle(getString(R.string.register_title))
                    .setLeftIcon(R.drawable.refactor_back_selector)
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            agreeLayout.setVisibility(View.VISIBLE);
            sendButton.setText(R.string.mine_register);
        } else { // reset password
            new TitleBar(getWindow().getDecorView()).setTitle(getString(R.string.register_forgot_title))
                    .setLeftIcon(R.drawable.refactor_back_selector)
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            // INVISIBLE hides the agreement row but keeps its space in the layout.
            agreeLayout.setVisibility(View.INVISIBLE);
            sendButton.setText(R.string.mine_submit);
        }

        phoneInput = (EditText)findViewById(R.id.textPhone);
        codeInput = (EditText)findViewById(R.id.textCode);
        passwordInput = (EditText)findViewById(R.id.textPassword);
        codeButton = (TextView)findViewById(R.id.getCode);
        agreeButton = (TextView)findViewById(R.id.getAgree);
        codeButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
        // ignore touch event
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        codeTimer = new CodeTimer(60000, 1000);
        // Created on the main thread, so each SMSSDK result passed as a Message is handled on that
        // thread before any view is touched.
        final Handler handler = new Handler(this);
        final EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // 根据event和result区分各种API调用完成
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        // The handler registered here is removed by unregisterAllEventHandler in onDestroy.
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps ticks from writing to the code button after the activity is
        // destroyed.
        codeTimer.cancel();
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }
}
