// Stand-in for ShareSDK's one-key share sheet (cn.sharesdk.onekeyshare.OnekeyShare).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * show(Context) records the share's fields and reports to the setCallback listener on the main
 * thread. By default the user leaves the sheet: onCancel(null, 9), no platform having been picked.
 *
 * Test hooks: {@code OnekeyShare.setTestOutcome(Wechat.NAME)} makes later shows complete on that
 * platform: onComplete(ShareSDK.getPlatform(name), 9, empty map); null restores cancel.
 * {@code OnekeyShare.getLastShare()} returns the fields of the last shown share, keys "title",
 * "titleUrl", "text", "imagePath", "imageUrl", "url", "site", "siteUrl" (null before any show).
 * Both live in statics, so a test should reset the outcome when done.
 */
public class OnekeyShare {

    private static final int ACTION_SHARE = 9;

    private static String testOutcome;
    private static HashMap<String, String> lastShare;

    private final HashMap<String, String> fields = new HashMap<>();
    private PlatformActionListener callback;

    public static synchronized void setTestOutcome(String platformName) {
        testOutcome = platformName;
    }

    public static synchronized HashMap<String, String> getLastShare() {
        return lastShare == null ? null : new HashMap<>(lastShare);
    }

    /**
     * Empty body here; in ShareSDK it turns off sign-in through client apps when authorizing a
     * share.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        fields.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        fields.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        fields.put("text", text);
    }

    public void setImagePath(String imagePath) {
        fields.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        fields.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        fields.put("url", url);
    }

    public void setSite(String site) {
        fields.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        fields.put("siteUrl", siteUrl);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final String outcome;
        synchronized (OnekeyShare.class) {
            lastShare = new HashMap<>(fields);
            outcome = testOutcome;
        }
        final PlatformActionListener l = callback;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (outcome == null) {
                    l.onCancel(null, ACTION_SHARE);
                } else {
                    Platform platform = ShareSDK.getPlatform(outcome);
                    l.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }
}
