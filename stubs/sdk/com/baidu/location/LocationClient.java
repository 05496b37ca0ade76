// Stand-in for the Baidu location SDK's LocationClient, handing on to Android's LocationManager.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.GeocoderBridge;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asks the LocationManager for fixes (GPS, else the network provider) and reports each one, with Geocoder
 * address fields when asked, to the listeners on the main thread.
 */
public class LocationClient {
    private static final int TYPE_GPS = 61;
    private static final int TYPE_NETWORK = 161;

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    // Bumped by every start and stop, so answers still on their way from an earlier run are dropped.
    private int run;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location, run);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Asks for updates from GPS when it is enabled, else from the network provider, and reports the last known
     * fix (of that provider, else of the other) at once. With neither provider enabled, or without location
     * permission, a TypeServerError location is reported.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        run++;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            reportFailure(run);
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (manager != null) {
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
        }
        if (provider == null) {
            reportFailure(run);
            return;
        }
        try {
            // Here a scan span below 1000 ms still asks for repeating updates, with that span (or
            // 0) as the minimum time, so fixes keep coming until stop(). The Baidu client instead
            // takes such a span as a request for a single fix.
            manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0f, updates,
                    Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            if (last == null) {
                String other = LocationManager.GPS_PROVIDER.equals(provider)
                        ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
                last = manager.getLastKnownLocation(other);
            }
            if (last != null) {
                report(last, run);
            }
        } catch (SecurityException e) {
            reportFailure(run);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        run++;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    private void report(final Location fix, final int fromRun) {
        final int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
        if (!option.isNeedAddress) {
            deliver(new BDLocation(type, fix.getLatitude(), fix.getLongitude(), null, null, null, null), fromRun);
            return;
        }
        Geocoder geocoder = SDKInitializer.getGeocoder();
        if (geocoder == null) {
            geocoder = new Geocoder(context, Locale.CHINA);
        }
        GeocoderBridge.fromLocation(geocoder, fix.getLatitude(), fix.getLongitude(), 1,
                new GeocoderBridge.Callback() {
                    @Override
                    public void onAddresses(List<Address> addresses) {
                        BDLocation location;
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            location = new BDLocation(type, fix.getLatitude(), fix.getLongitude(),
                                    address.getAdminArea(), GeocoderBridge.cityOf(address),
                                    GeocoderBridge.districtOf(address), GeocoderBridge.firstLine(address));
                        } else {
                            location = new BDLocation(type, fix.getLatitude(), fix.getLongitude(),
                                    null, null, null, null);
                        }
                        send(location, fromRun);
                    }
                });
    }

    private void reportFailure(int fromRun) {
        // A failed fix carries 0 for latitude and longitude, where the Baidu client gives
        // Double.MIN_VALUE (4.9E-324) for both.
        deliver(new BDLocation(BDLocation.TypeServerError, 0, 0, null, null, null, null), fromRun);
    }

    private void deliver(final BDLocation location, final int fromRun) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                send(location, fromRun);
            }
        });
    }

    /** On the main thread: hands the location to every listener, unless the run it belongs to is over. */
    private void send(BDLocation location, int fromRun) {
        if (!started || fromRun != run) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
