package oblano.barrierfree;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Answers every JavaScript dialog itself so the page never blocks waiting for a native dialog.
 */
class MetroChromeClient extends WebChromeClient {

    final MetroActivity metroActivity;

    MetroChromeClient(MetroActivity metroActivity) {
        this.metroActivity = metroActivity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Alert text is shown as a toast; confirm must still be called or the script stays
        // suspended.
        Toast.makeText(metroActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }

    /**
     * Confirm and prompt are always accepted, so the script sees a positive answer; a prompt
     * answers its default value, or an empty text when it has none.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.confirm(defaultValue == null ? "" : defaultValue);
        return true;
    }
}
