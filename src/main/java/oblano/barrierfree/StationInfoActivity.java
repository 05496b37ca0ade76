/*
 * Shows a station detail page in a WebView, loading the address passed in the "htmlName" extra;
 * StationActivity sends this extra for type "8" items. The back icon closes the screen.
 */
package oblano.barrierfree;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

import oblano.view.TitleBar;

public class StationInfoActivity extends AppCompatActivity {

    WebView webView;

    private String url;

    private final String tag = "StationInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_info);

        webView = (WebView) findViewById(R.id.web_station);
        new TitleBar(getWindow().getDecorView())
                .setTitle(getString(R.string.traffic_station_detail))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        Bundle bundle = getIntent().getExtras();
        // The extra's value goes straight to loadUrl, so it must be a full address, and the screen
        // expects it to be present.
        url = bundle.getString("htmlName");
        webView.loadUrl(url);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing begun in onResume, using tag as the page name.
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
