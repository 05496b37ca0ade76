// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the places and the administrative areas at a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    /**
     * Carries fewer fields than Baidu's, which also has street and street number.
     */
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public int adcode;
    }

    private final List<PoiInfo> poiList;
    private final AddressComponent addressDetail;

    ReverseGeoCodeResult(ERRORNO error, List<PoiInfo> poiList, AddressComponent addressDetail) {
        super(error);
        this.poiList = poiList;
        this.addressDetail = addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
