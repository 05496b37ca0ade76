/*
 * Exposes two methods to JavaScript in a WebView; each stores the station id and city code in
 * MetroActivity's static fields, shared by every caller, then opens station details or
 * surroundings with the bridge's context.
 */
package oblano.barrierfree;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class StationJsBridge {
    private Context context;
    private MetroActivity metroActivity = new MetroActivity();

    public StationJsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void sendStationDetail(String stationId, String cityCode) {
        MetroActivity.stationId = stationId;
        MetroActivity.cityCode = cityCode;
        metroActivity.openMetroInfo(context);
    }

    @JavascriptInterface
    public void sendStationSurround(String stationId, String cityCode) {
        MetroActivity.stationId = stationId;
        MetroActivity.cityCode = cityCode;
        metroActivity.openSurround(context);
    }
}
