package oblano.barrierfree;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class MetroWebViewClient extends WebViewClient{

    final MetroActivity metroActivity;
    MetroWebViewClient(MetroActivity metroActivity) {
        this.metroActivity = metroActivity;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The name is pushed only when this screen was opened with tag "MainFragment", and only
        // after the page and its test function have loaded.
        if ("MainFragment".equals(metroActivity.tag)) {
            String name = metroActivity.getIntent().getStringExtra("name");
            if (name != null) {
                // escape for use inside a single-quoted JavaScript string
                name = name.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
            }
            // A missing name extra is passed as the literal text null inside the quotes.
            metroActivity.webView.loadUrl("javascript:test('" + name + "')");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // After a load error of the page itself the view stops and returns to the previous page
        // when one exists, leaving the last working page shown; a failed image or script of a
        // page leaves that page as it is.
        if (!request.isForMainFrame()) {
            return;
        }
        try {
            metroActivity.webView.stopLoading();
        } catch (Exception e){ Toast.makeText(metroActivity, "", Toast.LENGTH_SHORT).show(); }
        if (metroActivity.webView.canGoBack()) {
            metroActivity.webView.goBack();
        }
    }
}
