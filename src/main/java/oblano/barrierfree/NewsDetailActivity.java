/*
 * Shows one news article in a WebView and lets a logged-in user share it, crediting points for
 * some share targets. onCreate reads detailLink, title and thumbnail from the intent extras and
 * loads the link. onStart reads the login flag from the application's shared preferences, so
 * loggedIn is current whenever the share icon is tapped. Tapping share reads userId and opens the
 * share dialog; shareListener's onComplete then decides whether to call sharePoints, which posts
 * to the server and reports the outcome in a toast. Analytics page timing is paired in onResume
 * and onPause.
 */
package oblano.barrierfree;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.umeng.analytics.MobclickAgent;

import oblano.net.ApiClient;
import oblano.model.PointUpload;
import oblano.view.TitleBar;

import java.util.HashMap;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class NewsDetailActivity extends AppCompatActivity {

    /**
     * Set from the intent extras in onCreate and left null if no extras arrived; a null detailLink
     * blocks sharing.
     */
    private String title = null;
    private String thumbnail = null;
    private String detailLink = null;
    /**
     * Fixed body text passed to the share dialog for every article.
     */
    private String shareText = "晨星资讯";
    /**
     * Read from preferences only when the share dialog opens, so sharePoints gets the user who is
     * logged in at that moment.
     */
    private String userId = null;
    // user log info
    private SharedPreferences preferences;
    /**
     * Refreshed in onStart on every return to the screen, so a login done elsewhere is seen
     * without recreating the activity.
     */
    private boolean loggedIn = false;
    /**
     * Page name sent to analytics in onResume and onPause.
     */
    private final String tag = "NewsDetailActivity";

    /**
     * Callback the share dialog reports to; every outcome ends in a toast, either directly or
     * through sharePoints.
     */
    PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            int id = platform.getId();
            // Only these three platform ids trigger a points request of type 5; any other
            // completed share just shows the success toast. The int and map arguments are not
            // used.
            if (2 == id || 5 == id || 6 == id) {
                sharePoints(userId, 5);
            } else {
                Toast.makeText(NewsDetailActivity.this, R.string.message_share_success, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Toast.makeText(NewsDetailActivity.this, R.string.message_share_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Toast.makeText(NewsDetailActivity.this, R.string.message_share_cancel, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sends a points update for userId with the given type on an IO thread and handles the reply
     * on the main thread, where toasts and the MineFragment flag are touched.
     */
    private void sharePoints(String userId, int type) {
        ApiClient.wheelService.updatePoint(userId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PointUpload>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed points request still shows the plain share-success toast,
                        // because the share itself has already completed.
                        Toast.makeText(NewsDetailActivity.this, R.string.message_share_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(PointUpload result) {
                        int status = result.getStatus();

                        // Status 1 means points were credited: MineFragment.needReload is raised
                        // and the points message is shown; any other status falls back to the
                        // plain success toast.
                        if (status == 1) {
                            MineFragment.needReload = true;
                            Toast.makeText(NewsDetailActivity.this, R.string.message_share_point_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NewsDetailActivity.this, R.string.message_share_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The same link is used as title URL, target URL and site URL, the url argument becomes the
     * image URL, and the app name is the site name.
     */
    private void showShareDialog(String title, String text, String url, String link) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(link);
        // text是分享文本
        oks.setText(text);
        // imageUrl是图片的网络路径
        oks.setImageUrl(url);
        oks.setUrl(link);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(link);
        // Results of the share arrive at shareListener, which may then credit points.
        oks.setCallback(shareListener);
        // 启动分享GUI
        oks.show(NewsDetailActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        TitleBar titleBar = new TitleBar(getWindow().getDecorView());
        titleBar.setTitle(getString(R.string.find_news_detail))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightIcon(R.drawable.icon_share)
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing needs both a login and a loaded link; userId is read only here,
                        // just before the dialog, for later use by sharePoints.
                        if (loggedIn) {
                            if (detailLink == null) {
                                Toast.makeText(NewsDetailActivity.this, R.string.share_news_fail, Toast.LENGTH_SHORT).show();
                            } else {
                                userId = preferences.getString("userId", null);
                                showShareDialog(title, shareText, thumbnail, detailLink);
                            }
                        } else {
                            Toast.makeText(NewsDetailActivity.this, R.string.message_share_refuse, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        WebView webNews = (WebView) findViewById(R.id.webNews);
        WebSettings settings = webNews.getSettings();
        // JavaScript, DOM storage, and wide viewport with overview mode let the page run its
        // scripts and fit the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21; on those levels, HTTP resources inside
        // HTTPS pages are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webNews.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // do not load pages whose certificate is invalid
                handler.cancel();
            }

            // These three overrides only defer to the base class.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });


        // Without extras nothing loads and detailLink stays null, which later turns a share tap
        // into the failure toast.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            detailLink = extras.getString("detailLink", null);
            title = extras.getString("title", null);
            thumbnail = extras.getString("thumbnail", null);
            webNews.loadUrl(detailLink);
        }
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

    @Override
    public void onStart() {
        super.onStart();
        // preferences
        preferences = ((MyApplication)getApplication()).preferences;
        loggedIn = preferences.getBoolean("isLogin", false);
    }
}
