/*
 * Wraps one Baidu LocationClient per helper, configured at construction with a cached default
 * option. Callers register listeners, then call startLocation to begin periodic fixes and
 * stopLocation to end them. setLocationOption stops a running client before swapping options and
 * leaves restarting to the caller.
 */
package oblano.net;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    private LocationClient locationClient = null;
    private LocationClientOption pendingOption;
    private LocationClientOption locationOption;
    /**
     * Guards the started check together with the start or stop call. Being per instance, it orders
     * only calls on this helper.
     */
    private Object lock = new Object();

    public LocationHelper(Context context) {
        synchronized (lock) {
            if (locationClient == null) {
                locationClient = new LocationClient(context);
                locationClient.setLocOption(getDefaultOption());
            }
        }
    }

    /**
     * Built on the first call and cached, so every later call returns the same object, including
     * the one the constructor applied.
     */
    public LocationClientOption getDefaultOption() {
        if (locationOption == null) {
            locationOption = new LocationClientOption();
            locationOption
                    .setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            locationOption.setCoorType("gcj02");
            // Given in milliseconds, so a running client reports a fix about every ten seconds, in
            // gcj02 coordinates with address and nearby POI details.
            locationOption.setScanSpan(10000);
            locationOption.setIsNeedAddress(true);
            locationOption.setIsNeedLocationDescribe(true);
            locationOption.setNeedDeviceDirect(false);
            locationOption.setLocationNotify(false);
            locationOption.setIgnoreKillProcess(true);
            locationOption.setIsNeedLocationDescribe(true);
            locationOption.setIsNeedLocationPoiList(true);
            locationOption.SetIgnoreCacheException(false);
            locationOption.setIsNeedAltitude(false);
        }
        return locationOption;
    }

    public boolean addLocationListener(BDLocationListener listener) {
        boolean registered = false;
        if (listener != null) {
            locationClient.registerLocationListener(listener);
            registered = true;
        }
        return registered;
    }

    /**
     * Null returns false and changes nothing. Otherwise the client ends up stopped if it was
     * running, and startLocation must be called to resume.
     */
    public boolean setLocationOption(LocationClientOption option) {
        boolean applied = false;
        if (option != null) {
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
            pendingOption = option;
            locationClient.setLocOption(option);
            applied = true;
        }
        return applied;
    }

    public void startLocation() {
        synchronized (lock) {
            if (locationClient != null && !locationClient.isStarted()) {
                locationClient.start();
            }
        }
    }

    public void removeLocationListener(BDLocationListener listener) {
        if (listener != null) {
            locationClient.unRegisterLocationListener(listener);
        }
    }

    public void stopLocation() {
        synchronized (lock) {
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.stop();
            }
        }
    }
}
