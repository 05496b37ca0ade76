/*
 * Shows the agreement page in a WebView under a title bar whose back icon finishes the activity.
 * JavaScript, overview mode and wide viewport are enabled before the page loads so it scales to
 * the screen. Pause and resume report the page name and the activity to the analytics agent, with
 * start and end paired across the two callbacks.
 */
package oblano.barrierfree;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

import oblano.view.TitleBar;

public class AgreementActivity extends AppCompatActivity {
    WebView webView;
    /**
     * Loaded once, in onCreate.
     */
    private String url = "http://www.appmaker.example/site/agreement.html";

    /**
     * Passed to both the page start and page end calls so they pair up.
     */
    private final String pageName = "AgreementActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        webView = findViewById(R.id.web_agreement);
        TitleBar titleBar = new TitleBar(getWindow().getDecorView());
        titleBar.setTitle(getString(R.string.agreement_title))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);        // 支持JS
        settings.setLoadWithOverviewMode(true);     // 缩放页面以适应屏幕
        settings.setUseWideViewPort(true);          // 支持viewport
        webView.loadUrl(url);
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
