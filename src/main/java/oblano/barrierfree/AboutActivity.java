/*
 * Shows a fixed about page in a WebView under a title bar whose back icon finishes the activity.
 * JavaScript, overview mode and wide viewport are enabled before the load so the page fits the
 * screen. Pause and resume report the page name and the activity to the analytics agent, pairing
 * the start and end calls across the two callbacks.
 */
package oblano.barrierfree;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

import oblano.view.TitleBar;

public class AboutActivity extends AppCompatActivity {
    WebView webView;

    /**
     * The same constant goes to both onPageStart and onPageEnd, so the two calls refer to one
     * page.
     */
    private final String pageName = "AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        webView = findViewById(R.id.web_about);
        TitleBar titleBar = new TitleBar(getWindow().getDecorView());
        titleBar.setTitle(getString(R.string.mine_about_title))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Settings are applied before loadUrl so the first load already uses them.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);        // 支持JS
        settings.setLoadWithOverviewMode(true);     // 缩放页面以适应屏幕
        settings.setUseWideViewPort(true);          // 支持viewport
        webView.loadUrl("http://www.appmaker.example/app/about.html");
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
