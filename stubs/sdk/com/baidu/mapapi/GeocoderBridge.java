// Stand-in plumbing shared by the Baidu search and location stand-ins (not an SDK class).
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asks android.location.Geocoder away from the main thread and hands the answer to the main thread.
 */
public final class GeocoderBridge {

    public interface Callback {
        /**
         * Runs on the main thread. addresses is null when the geocoder could not answer (no service, I/O
         * error), and empty when it found nothing or the query was not valid.
         */
        void onAddresses(List<Address> addresses);
    }

    // Before API 33 the Geocoder only has blocking calls; they run here, one at a time, in request order.
    private static ExecutorService worker;

    private GeocoderBridge() {
    }

    public static void fromLocationName(final Geocoder geocoder, final String name, final int maxResults,
            final Callback callback) {
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                geocoder.getFromLocationName(name, maxResults, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        post(callback, addresses);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        post(callback, null);
                    }
                });
            } catch (IllegalArgumentException e) {
                post(callback, new ArrayList<Address>());
            }
            return;
        }
        worker().execute(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses;
                try {
                    addresses = geocoder.getFromLocationName(name, maxResults);
                } catch (IOException e) {
                    addresses = null;
                } catch (IllegalArgumentException e) {
                    addresses = new ArrayList<>();
                }
                post(callback, addresses);
            }
        });
    }

    public static void fromLocation(final Geocoder geocoder, final double latitude, final double longitude,
            final int maxResults, final Callback callback) {
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                geocoder.getFromLocation(latitude, longitude, maxResults, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        post(callback, addresses);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        post(callback, null);
                    }
                });
            } catch (IllegalArgumentException e) {
                post(callback, new ArrayList<Address>());
            }
            return;
        }
        worker().execute(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses;
                try {
                    addresses = geocoder.getFromLocation(latitude, longitude, maxResults);
                } catch (IOException e) {
                    addresses = null;
                } catch (IllegalArgumentException e) {
                    addresses = new ArrayList<>();
                }
                post(callback, addresses);
            }
        });
    }

    /** The first address line, or null when the Address has none. */
    public static String firstLine(Address address) {
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
    }

    /** The city: the locality, or the admin area (province or municipality) when there is no locality. */
    public static String cityOf(Address address) {
        return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
    }

    /** The district: the sub-locality, or the sub-admin area when there is no sub-locality. */
    public static String districtOf(Address address) {
        return address.getSubLocality() != null ? address.getSubLocality() : address.getSubAdminArea();
    }

    private static void post(final Callback callback, final List<Address> addresses) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAddresses(addresses == null ? null : new ArrayList<>(addresses));
            }
        });
    }

    private static synchronized ExecutorService worker() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "baidu-geocoder");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return worker;
    }
}
