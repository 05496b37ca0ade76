// Stand-in for the Baidu search SDK's GeoCoder, handing on to android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.GeocoderBridge;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Address and point look-ups go to android.location.Geocoder, whose coordinates are taken as GCJ-02 and given
 * out as BD-09.
 */
public class GeoCoder {
    // pi * 3000 / 180, as in CoordinateConverter.
    private static final double X_PI = 52.35987755982988;
    private static final int GEOCODE_RESULTS = 5;
    private static final int REVERSE_RESULTS = 10;

    private final android.location.Geocoder geocoder;
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder(android.location.Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    public static GeoCoder newInstance() {
        android.location.Geocoder geocoder = SDKInitializer.getGeocoder();
        if (geocoder == null) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
        }
        return new GeoCoder(geocoder);
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the address within the city. The answer goes to the listener on the main thread.
     */
    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null) {
            return false;
        }
        String name = queryName(option.city, option.address);
        if (name == null) {
            return false;
        }
        GeocoderBridge.fromLocationName(geocoder, name, GEOCODE_RESULTS, new GeocoderBridge.Callback() {
            @Override
            public void onAddresses(List<Address> addresses) {
                if (destroyed || listener == null) {
                    return;
                }
                GeoCodeResult result;
                if (addresses == null) {
                    result = new GeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR, null);
                } else {
                    LatLng found = null;
                    for (Address address : addresses) {
                        if (address.hasLatitude() && address.hasLongitude()) {
                            found = toBd09(address);
                            break;
                        }
                    }
                    result = found == null
                            ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                            : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, found);
                }
                listener.onGetGeoCodeResult(result);
            }
        });
        return true;
    }

    /**
     * Describes a BD-09 point: the places the geocoder knows there and the areas of the first one. The answer
     * goes to the listener on the main thread.
     */
    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        LatLng gcj = toGcj02(option.location);
        GeocoderBridge.fromLocation(geocoder, gcj.latitude, gcj.longitude, REVERSE_RESULTS,
                new GeocoderBridge.Callback() {
                    @Override
                    public void onAddresses(List<Address> addresses) {
                        if (destroyed || listener == null) {
                            return;
                        }
                        ReverseGeoCodeResult result;
                        if (addresses == null) {
                            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR,
                                    new ArrayList<PoiInfo>(), null);
                        } else if (addresses.isEmpty()) {
                            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND,
                                    new ArrayList<PoiInfo>(), null);
                        } else {
                            List<PoiInfo> pois = new ArrayList<>();
                            for (Address address : addresses) {
                                PoiInfo poi = new PoiInfo();
                                String line = GeocoderBridge.firstLine(address);
                                poi.name = address.getFeatureName() != null ? address.getFeatureName() : line;
                                poi.address = line;
                                // A place without coordinates is placed at the asked point.
                                poi.location = address.hasLatitude() && address.hasLongitude()
                                        ? toBd09(address) : option.location;
                                pois.add(poi);
                            }
                            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, pois,
                                    component(addresses.get(0)));
                        }
                        listener.onGetReverseGeoCodeResult(result);
                    }
                });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** The address alone when it already names the city, otherwise city followed by address. */
    private static String queryName(String city, String address) {
        boolean hasCity = city != null && city.trim().length() > 0;
        boolean hasAddress = address != null && address.trim().length() > 0;
        if (!hasAddress) {
            return hasCity ? city.trim() : null;
        }
        if (!hasCity || address.contains(city.trim())) {
            return address.trim();
        }
        return city.trim() + address.trim();
    }

    private static ReverseGeoCodeResult.AddressComponent component(Address address) {
        ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
        component.province = address.getAdminArea();
        component.city = GeocoderBridge.cityOf(address);
        component.district = GeocoderBridge.districtOf(address);
        String postalCode = address.getPostalCode();
        // adcode here is the postal code when it is one to nine digits and 0 otherwise, unlike
        // Baidu, where it is the administrative division code.
        component.adcode = postalCode != null && postalCode.matches("\\d{1,9}") ? Integer.parseInt(postalCode) : 0;
        return component;
    }

    private static LatLng toBd09(Address address) {
        return new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                .coord(new LatLng(address.getLatitude(), address.getLongitude())).convert();
    }

    /** BD-09 to GCJ-02, the inverse of CoordinateConverter.convert(). */
    private static LatLng toGcj02(LatLng bd) {
        double x = bd.longitude - 0.0065;
        double y = bd.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }
}
