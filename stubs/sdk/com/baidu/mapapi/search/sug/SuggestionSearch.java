// Stand-in for the Baidu search SDK's SuggestionSearch, handing on to android.location.Geocoder.
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.GeocoderBridge;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword look-ups go to android.location.Geocoder, whose coordinates are taken as GCJ-02 and given out as
 * BD-09.
 */
public class SuggestionSearch {
    private static final int MAX_SUGGESTIONS = 10;

    private final Geocoder geocoder;
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    public static SuggestionSearch newInstance() {
        Geocoder geocoder = SDKInitializer.getGeocoder();
        if (geocoder == null) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
        }
        return new SuggestionSearch(geocoder);
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * Looks the keyword up within the city (the city is put in front of the keyword unless the keyword already
     * names it). The answer goes to the listener on the main thread.
     */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed || option == null || option.keyword == null || option.keyword.trim().length() == 0) {
            return false;
        }
        String keyword = option.keyword.trim();
        String city = option.city == null ? "" : option.city.trim();
        // Android's geocoder takes one query string, so the city is folded into the keyword here.
        // The SDK's option keeps it as a separate field.
        String name = city.length() == 0 || keyword.contains(city) ? keyword : city + keyword;
        GeocoderBridge.fromLocationName(geocoder, name, MAX_SUGGESTIONS, new GeocoderBridge.Callback() {
            @Override
            public void onAddresses(List<Address> addresses) {
                if (destroyed || listener == null) {
                    return;
                }
                if (addresses == null) {
                    listener.onGetSuggestionResult(new SuggestionResult(SearchResult.ERRORNO.NETWORK_ERROR, null));
                    return;
                }
                List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();
                for (Address address : addresses) {
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = address.getFeatureName() != null
                            ? address.getFeatureName() : GeocoderBridge.firstLine(address);
                    if (info.key == null) {
                        continue;
                    }
                    if (address.hasLatitude() && address.hasLongitude()) {
                        info.pt = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                                .coord(new LatLng(address.getLatitude(), address.getLongitude())).convert();
                    }
                    suggestions.add(info);
                }
                listener.onGetSuggestionResult(suggestions.isEmpty()
                        ? new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                        : new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, suggestions));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
