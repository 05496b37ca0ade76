/*
 * Reuses the whole feedback page, overriding only the type filter and the title resource.
 */
package oblano.barrierfree;

/**
 * 呈现“我的报错”界面：与“我的反馈”相同，只列出报错（type 1）。
 */
public class MyErrorActivity extends MyFeedbackActivity {

    @Override
    protected int getFeedbackType() {
        return 1;
    }

    @Override
    protected int getTitleRes() {
        return R.string.my_error_title;
    }
}
