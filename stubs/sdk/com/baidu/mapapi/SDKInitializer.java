// Stand-in for the Baidu map SDK's SDKInitializer.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

/**
 * Keeps the application context, from which it makes the one android.location.Geocoder that the search and
 * location stand-ins ask.
 */
public class SDKInitializer {
    private static Context appContext;
    private static Geocoder geocoder;

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        geocoder = new Geocoder(appContext, Locale.CHINA);
    }

    /**
     * Stand-in only: the Geocoder made by the last initialize(), or null before it. Tests feed it through
     * Robolectric's ShadowGeocoder.
     */
    public static synchronized Geocoder getGeocoder() {
        return geocoder;
    }
}
