/*
 * Sends the user's feedback text to the server and, once it is accepted, requests points for it.
 * The submit click reads userId from the application preferences and refuses to send if it is
 * absent or if the trimmed text is empty. Otherwise it shows a progress overlay and posts
 * text/plain parts through sendFeedback. On status 1 the input is cleared and submitPoint runs;
 * its result shows a toast and may flag MineFragment to reload. The overlay stays up across both
 * requests. It is hidden when the feedback request fails or returns another status, or when the
 * point request completes or errors.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oblano.net.ApiClient;
import oblano.model.PointUpload;
import oblano.model.PostStatus;
import oblano.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class FeedbackActivity extends AppCompatActivity {

    /**
     * userId and feedbackText are refreshed on every submit click. The feedback callback reads
     * userId from this field when it requests points.
     */
    private String userId;
    private String feedbackText;
    private String feedbackTime;

    private EditText feedbackInput;
    private RelativeLayout progressLayout;

    /**
     * Called only after the server accepts the feedback, so text that fails or is rejected stays
     * in the box for another try.
     */
    private void clearInput() {
        feedbackInput.setText("");
    }

    /**
     * The request runs on the Schedulers.io() scheduler and its callbacks run via AndroidSchedulers.mainThread().
     * The overlay is hidden in onCompleted or onError, not in onNext.
     */
    private void submitPoint(String userId, int type) {
        ApiClient.wheelService.updatePoint(userId, type).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PointUpload>() {
            @Override
            public void onCompleted() {
                progressLayout.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onError(Throwable e) {
                // By the time this runs the feedback itself was accepted, so a failed point
                // request still reports the submission as successful.
                Toast.makeText(FeedbackActivity.this, R.string.feedback_submit_success, Toast.LENGTH_SHORT).show();
                progressLayout.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onNext(PointUpload pointUpload) {
                handlePointResult(pointUpload);
            }
            public void handlePointResult(PointUpload pointUpload) {
                // Status 1 means points were granted and sets MineFragment.needReload. Any other
                // status still shows the submit-success message, because the feedback was stored.
                if (pointUpload.getStatus() == 1) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_point_success, Toast.LENGTH_SHORT).show();
                    MineFragment.needReload = true;
                } else {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_submit_success, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private String TAG = FeedbackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // 提交反馈信息
        Button buttonFeedback = (Button) findViewById(R.id.buttonFeedback);
        // 用户输入反馈内容
        feedbackInput = (EditText) findViewById(R.id.textFeedback);

        // 返回按钮
        ImageButton buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });

        // 我的反馈记录按钮
        Button mineFeedback = (Button) findViewById(R.id.mineFeedback);
        mineFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(FeedbackActivity.this, MyFeedbackActivity.class);
                startActivity(intent);
            }
        });

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // Returning true consumes every touch the overlay receives, so those touches never reach
        // the views below it.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        buttonFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击提交按钮
                // A missing userId means the user is not logged in. No request is sent in that
                // case.
                userId = ((MyApplication) getApplication()).preferences.getString("userId", null);
                // Trimming makes input of only spaces count as empty, so it is refused.
                feedbackText = feedbackInput.getText().toString().trim();

                if(userId == null) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_toast, Toast.LENGTH_SHORT).show();
                } else {
                    if(TextUtils.isEmpty(feedbackText)) {
                        Toast.makeText(FeedbackActivity.this, R.string.feedback_info, Toast.LENGTH_SHORT).show();
                    } else {

                        // The overlay is shown before the request starts and stays until one of
                        // the callbacks below, or submitPoint's, hides it.
                        progressLayout.setVisibility(View.VISIBLE);

                        feedbackTime = CommonUtils.getCurrentTimestamp();

                        // Each value is wrapped in a text/plain RequestBody keyed by its field
                        // name. email is always empty and type is always "0".
                        Map<String, RequestBody> params = new HashMap<>();
                        String contentType = "text/plain";
                        params.put("userId", RequestBody.create(MediaType.parse(contentType), userId));
                        params.put("info", RequestBody.create(MediaType.parse(contentType), feedbackText));
                        params.put("email", RequestBody.create(MediaType.parse(contentType), ""));
                        params.put("type", RequestBody.create(MediaType.parse(contentType), String.valueOf(0)));
                        params.put("feedbackTime", RequestBody.create(MediaType.parse(contentType), feedbackTime));

                        ApiClient.wheelService.sendFeedback(params).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostStatus>() {
                            // Leaves the overlay visible, because after an accepted submit it must
                            // stay until submitPoint's request ends.
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(FeedbackActivity.this, R.string.feedback_submit_fail, Toast.LENGTH_SHORT).show();
                                progressLayout.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onNext(PostStatus postStatus) {
                                handleSubmitResult(postStatus);
                            }

                            public void handleSubmitResult(PostStatus postStatus) {
                                // Status 1 clears the input and requests points with type 4. Any
                                // other status shows the failure toast and hides the overlay here,
                                // since onCompleted does not.
                                if (postStatus.getStatus() == 1) {
                                    clearInput();
                                    submitPoint(userId, 4);
                                } else {
                                    Toast.makeText(FeedbackActivity.this, R.string.feedback_submit_fail, Toast.LENGTH_SHORT).show();
                                    progressLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page and session tracking come in pairs with onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
}
