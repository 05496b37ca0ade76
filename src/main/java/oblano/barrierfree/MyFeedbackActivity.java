/*
 * Shows one user's submissions of a single type: onCreate builds the title bar, finds the views,
 * reads userId from the app preferences and starts loadFeedback. The request runs on the io
 * scheduler and delivers on the main thread, where handleFeedbackResult filters the reply by
 * getFeedbackType and fills the count and the list. Subclasses change only getFeedbackType and
 * getTitleRes, both read after the layout is set. Page start and end are reported to analytics
 * from onResume and onPause.
 */
package oblano.barrierfree;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oblano.adapter.FeedbackListAdapter;
import oblano.model.Feedback;
import oblano.model.FeedbackResult;
import oblano.net.ApiClient;
import oblano.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 呈现“我的反馈”界面：当前用户提交过的反馈（type 0）及管理员回复。
 * MyErrorActivity 只改类型和标题，列出报错（type 1）。
 */
public class MyFeedbackActivity extends AppCompatActivity {

    /**
     * Taken from the runtime class, so a subclass such as MyErrorActivity reports under its own
     * name.
     */
    private final String pageName = getClass().getSimpleName();
    TextView totalView;
    ListView feedbackList;

    /**
     * The feedback type this page lists: 0 feedback (FeedbackActivity), 1 errors
     * (SendErrorActivity).
     */
    protected int getFeedbackType() {
        return 0;
    }

    protected int getTitleRes() {
        return R.string.my_feedback_title;
    }

    /**
     * One request with no paging; the entries of this page's type are kept.
     */
    private void loadFeedback(final String userId) {
        // userId may be null when nothing was stored; it is passed on as is. A failure only shows
        // a toast and sets neither the count nor the list.
        ApiClient.wheelService.getFeedback(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FeedbackResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MyFeedbackActivity.this,
                                R.string.my_feedback_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(FeedbackResult result) {
                        handleFeedbackResult(result);
                    }
                });
    }

    private void handleFeedbackResult(FeedbackResult result) {
        List<Feedback> feedbacks = new ArrayList<>();
        if (result.getFeedbackList() != null) {
            for (Feedback feedback : result.getFeedbackList()) {
                // Entries with a null type are dropped, so a reply of five items with types 0, 1,
                // null, 0, 1 gives 2 rows here and 2 on the error page.
                if (feedback.getType() != null && feedback.getType() == getFeedbackType()) {
                    feedbacks.add(feedback);
                }
            }
        }
        // The count is of the filtered entries, and an empty or missing list still sets 0 and an
        // empty adapter.
        totalView.setText(getString(R.string.my_feedback_total, feedbacks.size()));
        feedbackList.setAdapter(new FeedbackListAdapter(this, feedbacks));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feedback);

        //设置标题栏
        new TitleBar(getWindow().getDecorView())
                .setTitle(getString(getTitleRes()))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        totalView = (TextView) findViewById(R.id.textTotal);
        feedbackList = (ListView) findViewById(R.id.listFeedback);

        String userId = ((MyApplication) getApplication()).preferences.getString("userId", null);
        loadFeedback(userId);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }
}
