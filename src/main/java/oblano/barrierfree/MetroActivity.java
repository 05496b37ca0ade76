/*
 * Shows a metro map page bundled in the app's assets inside a WebView, and lets the user pick a
 * city from a spinner, which passes the chosen code to the page's changeCity function. The page
 * calls back through a bridge object registered as JSAndroidBridge, and MetroWebViewClient reads
 * tag to decide whether to hand a station name to the page once it has loaded. cityCode and
 * stationId are static, so openSurround and openMetroInfo send whatever values were stored last.
 */
package oblano.barrierfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.umeng.analytics.MobclickAgent;

import oblano.view.TitleBar;

public class MetroActivity extends Activity {

    WebView webView;
    Spinner citySpinner;
    ArrayAdapter<CharSequence> cityAdapter;
    /**
     * Static, so it is shared by all instances and outlives this activity; it keeps its initial
     * code until a spinner selection replaces it.
     */
    public static String cityCode = "110000";
    /**
     * Null until something assigns it; the open methods pass it on as it is.
     */
    public static String stationId;
    /**
     * Taken from the launching intent and null when that extra is absent; the web client compares
     * it with "MainFragment".
     */
    String tag;

    private final String pageName = "MetroActivity";

    /**
     * The context must be an Activity, or the cast throws a ClassCastException; the same holds for
     * openMetroInfo.
     */
    public void openSurround(Context context) {
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        intent.setClass(activity, SurroundActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cityCode", cityCode);
        bundle.putString("stationId", stationId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public void openMetroInfo(Context context) {
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        intent.setClass(activity, MetroInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cityCode", cityCode);
        bundle.putString("stationId", stationId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro);
        citySpinner = (Spinner) findViewById(R.id.citySpinner);
        tag = getIntent().getStringExtra("tag");
        webView = (WebView) findViewById(R.id.webView);

        new TitleBar(getWindow().getDecorView())
                .setTitle(getString(R.string.traffic_button_metro))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        cityAdapter = ArrayAdapter.createFromResource(this, R.array.cityList, R.layout.city_spinner_item);
        cityAdapter.setDropDownViewResource(R.layout.city_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);

        citySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The selected position indexes the cityCode array, so it must list codes in the
                // same order as cityList and be at least as long.
                String[] cityCodes = getResources().getStringArray(R.array.cityCode);
                cityCode = cityCodes[position];
                webView.loadUrl("javascript:changeCity('" + cityCode + "')");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        // The two file-URL permissions are set only on SDK levels at or above this check; older
        // devices keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        webSettings.setAllowFileAccess(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Both clients and the bridge are registered before loadUrl, so the very first page load
        // already reports through them and can call the bridge.
        webView.setWebChromeClient(new MetroChromeClient(this));
        webView.setWebViewClient(new MetroWebViewClient(this));
        webView.addJavascriptInterface(new StationJsBridge(this), "JSAndroidBridge");
        webView.loadUrl("file:///android_asset/MetroMap/index.html");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        // Ends both the page timing and the session timing that onResume starts.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }
}
