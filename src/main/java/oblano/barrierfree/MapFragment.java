/*
 * Shows a Baidu map with the user's position, a keyword search box and markers for subway
 * stations, barrier-free places and facility types, and opens detail screens from those markers. A
 * location fix is converted and stored in location; the first fix also sets the city button, adds
 * the position marker and moves the camera through moveTo. moveTo and each finished pan or zoom
 * (updateMeshes) work out grid codes and call loadMeshes, which fetches a MeshInfo off the main
 * thread and hands it to showMeshMarkers on the main thread. showMeshMarkers clears the map and
 * adds markers that each carry a MarkerInfo bundle. Tapping a marker reads that bundle, fills one
 * of three info windows and stores the values the window buttons pass on. Location starts only
 * after the permission flow started in onStart reports a grant, and onPause stops it again.
 */
package oblano.barrierfree;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.umeng.analytics.MobclickAgent;

import oblano.model.BarrierFree;
import oblano.model.BarrierFreeType;
import oblano.model.MarkerInfo;
import oblano.model.MeshInfo;
import oblano.model.SubwayInfo;
import oblano.net.ApiClient;
import oblano.net.LocationHelper;
import oblano.util.CommonUtils;
import oblano.util.GeoUtils;
import oblano.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * PermissionsDispatcher generates MapFragmentPermissions from this annotation; onStart and
 * onRequestPermissionsResult call into it, and it calls back the four annotated methods near the
 * end of the class.
 */
@RuntimePermissions
public class MapFragment extends Fragment implements View.OnClickListener {
    private AutoCompleteTextView keywordInput = null;
    private ArrayAdapter<String> suggestionAdapter = null;
    private MapView mapView = null;
    /**
     * The coordinates as the location SDK reports them; null until the first usable fix.
     */
    private LatLng rawLocation = null;
    /**
     * The converted position used for every marker and camera move; buttonLocate and resetMarkers
     * both check it for null before use.
     */
    private LatLng location = null;
    private BaiduMap baiduMap;

    private Button cityButton;

    private SuggestionSearch suggestionSearch = null;
    private GeoCoder geoCoder;
    /**
     * Kept index-aligned with the dropdown items, because both lists are filled in the same loop,
     * so dropdown position i maps to suggestionPoints.get(i); null until the first suggestion
     * result arrives.
     */
    private List<LatLng> suggestionPoints;
    private LocationHelper locationHelper;

    private LinearLayout subwayWindow;
    private TextView subwayTitle;
    private TextView subwayEntrance;
    private TextView subwayWc;
    private LinearLayout transferLayout;
    private LinearLayout subwayInfoLayout;

    private LinearLayout barrierFreeWindow;
    private LinearLayout typeWindow;
    private TextView barrierFreeTitle;
    private TextView barrierFreeRank;
    private TextView barrierFreeAddress;
    private RatingBar barrierFreeRating;
    private TextView typeTitle;
    private TextView typeText;
    private TextView typeCondition;
    /**
     * The "markerInfo" parcelable of the last tapped mesh marker, passed to the detail activities;
     * hideWindows leaves it set, so it keeps the last value.
     */
    private Parcelable selectedInfo;

    /**
     * Both are skipped by the marker click handler, which otherwise expects a MarkerInfo bundle
     * that these two markers are added without.
     */
    private Marker locationMarker;
    private Marker searchMarker;

    /**
     * Each array has 15 slots: slots 0 to 13 hold the icons for kinds 0 to 13, and slot 14 holds
     * the icon for kind 20 (see showMeshMarkers).
     */
    private BitmapDescriptor[] goodIcons = new BitmapDescriptor[15];
    private BitmapDescriptor[] normalIcons = new BitmapDescriptor[15];
    private BitmapDescriptor[] poorIcons = new BitmapDescriptor[15];
    /**
     * Slots 0 to 11 hold the icons for types 0 to 11, and slot 12 holds the icon for type 99.
     */
    private BitmapDescriptor[] typeIcons = new BitmapDescriptor[13];

    BitmapDescriptor locationIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.map_loc);
    BitmapDescriptor poiIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.map_poi);
    BitmapDescriptor subwayIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.map_subway_ico1);
    /**
     * Each of these holds only the last marker added in its group; resetMarkers sets all three
     * back to null.
     */
    Marker subwayMarker;
    Marker barrierMarker;
    Marker typeMarker;

    /**
     * The mesh code of the last load triggered by updateMeshes, so a settled move inside the same
     * grid cells does not fetch again.
     */
    private String lastMeshCode = "0";
    /**
     * The floored zoom of the previous finished change; starting at 0 makes the first settle at
     * zoom 15 or above count as a crossing.
     */
    private double lastZoom = 0;

    /**
     * Controls the one-time setup in locationListener, and onResume uses it to tell whether that
     * setup has already run.
     */
    private boolean firstLocation = true;
    /**
     * Sent to the surround and detail screens; it keeps this starting value until a subway marker
     * is tapped.
     */
    private String cityCode = "110000";
    /**
     * Empty until a subway marker is tapped, after which it holds that station's id for the two
     * subway window buttons.
     */
    private String stationId = "";
    private String cityName = "";

    private String pageName = "MapFragment";

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Shows the window that matches the tapped marker's info type and hides the others first;
     * every path returns false.
     */
    BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Taps on the position or search marker return before hideWindows, so an open window
            // stays visible.
            if (marker == locationMarker || marker == searchMarker) {
                return false;
            }
            hideWindows();

            // Reads the same bundle entry twice: once cast to MarkerInfo to fill the window, and
            // once kept as a Parcelable for the "more" buttons.
            MarkerInfo markerInfo = (MarkerInfo) marker.getExtraInfo().get("markerInfo");
            selectedInfo = marker.getExtraInfo().getParcelable("markerInfo");
            if (markerInfo != null) {
                String infoType = markerInfo.getInfoType();
                if ("SUBWAY".equals(infoType)) {
                    SubwayInfo subwayInfo = markerInfo.getSubwayInfo();
                    String name = subwayInfo.getName();
                    // These are overwritten on each subway tap and read later by buttonSurround
                    // and buttonDetail in onClick.
                    cityCode = subwayInfo.getCityCode();
                    stationId = subwayInfo.getStationId();
                    String wheelEntrance = subwayInfo.getWheelEntrance();
                    Integer wheelWcFlag = subwayInfo.getWheelWcFlag();
                    // A flag of 1 marks a transfer station: the transfer layout replaces the
                    // station info layout, and any other value shows the station info.
                    if (subwayInfo.getChangeStationFlag() == 1) {
                        subwayInfoLayout.setVisibility(View.GONE);
                        transferLayout.setVisibility(View.VISIBLE);
                    } else {
                        subwayInfoLayout.setVisibility(View.VISIBLE);
                        transferLayout.setVisibility(View.GONE);
                    }

                    // An empty value skips setText, so the label keeps the text from an earlier
                    // tap. "0" and "-1" become string resources, and any other value is shown as
                    // it is.
                    if (!TextUtils.isEmpty(wheelEntrance)) {
                        if (wheelEntrance.equals("0")) {
                            wheelEntrance = getResources().getString(R.string.map_window_entrance_none);
                        } else if (wheelEntrance.equals("-1")) {
                            wheelEntrance = getResources().getString(R.string.map_window_entrance_no);
                        }
                        subwayEntrance.setText(wheelEntrance);
                    }

                    // Null is treated the same as any value other than 1.
                    if (wheelWcFlag != null && wheelWcFlag == 1) {
                        subwayWc.setText(R.string.map_window_have);
                    } else {
                        subwayWc.setText(R.string.map_window_none);
                    }
                    subwayWindow.setVisibility(View.VISIBLE);
                    subwayTitle.setText(name);
                } else if ("BARRIER".equals(infoType)) {
                    BarrierFree barrierFree = markerInfo.getBarrierFree();
                    String name = barrierFree.getName();
                    float rankStar = barrierFree.getStar();
                    String location = barrierFree.getLocation();
                    // The rank text is derived from the same star value that the RatingBar shows.
                    String rankText = CommonUtils.getRankLabel(getActivity(), rankStar);

                    barrierFreeWindow.setVisibility(View.VISIBLE);
                    barrierFreeTitle.setText(name);
                    barrierFreeRating.setRating(rankStar);
                    barrierFreeRank.setText(rankText);
                    barrierFreeAddress.setText(location);
                } else if ("BF_TYPE".equals(infoType)) {
                    BarrierFreeType barrierFreeType = markerInfo.getBarrierFreeType();
                    String name = barrierFreeType.getName();
                    int type = barrierFreeType.getType();
                    int condition = barrierFreeType.getCondition();
                    String typeName = CommonUtils.getBFTypeName(getActivity(), type);
                    String conditionText = CommonUtils.getBFConditionName(getActivity(), condition);

                    typeWindow.setVisibility(View.VISIBLE);
                    typeTitle.setText(name);
                    typeText.setText(typeName);
                    typeCondition.setText(conditionText);
                }
            }
            return false;
        }
    };

    /**
     * Builds a fresh adapter for each result and replaces the old one, so the dropdown shows only
     * the latest suggestions.
     */
    OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            // A null result or null list leaves the previous adapter and suggestionPoints in
            // place.
            if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
                return;
            }
            List<String> suggest = new ArrayList<>();
            // Suggestions without a point are dropped from both lists together. For example, with
            // three suggestions where only the second has no point, the dropdown shows the first
            // and third, and position 1 maps to the third point.
            suggestionPoints = new ArrayList<>();
            for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
                if (info.pt != null) {
                    suggest.add(info.key);
                    suggestionPoints.add(info.pt);
                }
            }
            suggestionAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, suggest);
            keywordInput.setAdapter(suggestionAdapter);
            suggestionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The forward geocode comes from onActivityResult after a city is picked; on success the
     * camera moves there at zoom 16, which also loads that grid cell.
     */
    OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(getActivity(), R.string.map_geo_coder_fail, Toast.LENGTH_SHORT).show();
            } else {
                // moveTo loads markers for the cell containing the geocoded point.
                moveTo(geoCodeResult.getLocation(), 16);
            }
        }

        // Only reports failure; a successful reverse result is not used.
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(getActivity(), R.string.map_geo_coder_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Fixes that are null or report TypeServerError are ignored. Every other fix refreshes
     * rawLocation and location, but only the first one runs the setup below.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError) {
                return;
            }
            double lat = bdLocation.getLatitude();
            double lng = bdLocation.getLongitude();
            rawLocation = new LatLng(lat, lng);
            // Everything on the map uses this converted value; rawLocation is kept alongside it
            // but is not read in this class.
            location = GeoUtils.convertToBaiduCoord(rawLocation);
            // The position marker is placed only here, so later fixes move location but not the
            // marker until buttonLocate or resetMarkers re-adds it.
            if (firstLocation) {
                String city = bdLocation.getCity();
                String district = bdLocation.getDistrict();
                cityName = ListUtils.trimCountySuffix(city, district);
                cityButton.setText(cityName);
                MarkerOptions locationIconOption = new MarkerOptions()
                        .position(location).icon(locationIcon).anchor(0.5f, 0.5f);
                locationMarker = (Marker) baiduMap.addOverlay(locationIconOption);

                // A location picked in MainActivity takes priority over the fix at zoom 17, and
                // the flag is cleared so onResume does not apply the same pick again.
                if (MainActivity.locationPicked) {
                    moveTo(MainActivity.selectedLocation, 17);
                    MainActivity.locationPicked = false;
                } else {
                    moveTo(location, 16);
                }
                firstLocation = false;
            }
        }
    };


    /**
     * Only the finish callback acts, so markers load once a pan or zoom has settled rather than on
     * each intermediate frame.
     */
    BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
        }

        // Loads markers only after the pan or zoom has settled.
        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            updateMeshes(mapStatus);
        }
    };


    /**
     * A tap on empty map closes any open info window.
     */
    BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            hideWindows();
        }

        // POI taps are ignored.
        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            return false;
        }
    };


    /**
     * Update meshes
     */
    private void updateMeshes(MapStatus mapStatus) {
        // Flooring makes zoom 16.7 count as 16, so the thresholds below apply to whole levels. At
        // 17 or above both kinds "1,2" are requested, and below 17 only "1".
        double zoom = Math.floor(mapStatus.zoom);
        String kind = zoom >= 17 ? "1,2" : "1";
        // Below 15 no markers are fetched and the map is cleared back to the position marker only.
        if (zoom >= 15) {
            LatLng northeast = mapStatus.bound.northeast;
            LatLng southwest = mapStatus.bound.southwest;
            // The grid cells of the two visible corners decide the request: one code when both
            // corners fall in the same cell, otherwise the span code that GeoUtils.buildGridCodes
            // builds from the two.
            int southWestGrid = GeoUtils.toGridCode(southwest.longitude, southwest.latitude);
            int northEastGrid = GeoUtils.toGridCode(northeast.longitude, northeast.latitude);
            String meshCode;
            if (southWestGrid == northEastGrid) {
                meshCode = String.valueOf(southWestGrid);
            } else {
                meshCode = GeoUtils.buildGridCodes(southWestGrid, northEastGrid);
            }
            // A new cell set always reloads. The same cell set reloads only when zoom crosses up
            // to 15 or 17; for example, zooming 16 to 17 in place refetches with kind "1,2", while
            // panning inside the same cells does nothing.
            if (!meshCode.equals(lastMeshCode)) {
                loadMeshes(kind, meshCode);
                lastMeshCode = meshCode;
            } else if ((lastZoom < 17 && zoom >= 17) || (lastZoom < 15 && zoom >= 15)) {
                loadMeshes(kind, meshCode);
            }
        } else {
            // lastMeshCode is not reset here, so returning to 15 over the same area reloads
            // through the zoom-crossing check (lastZoom 14 to 15).
            resetMarkers();
        }
        // Updated on every finished change, including below 15, so the check above sees the real
        // previous zoom when the map zooms up to 15 or 17.
        lastZoom = zoom;
    }

    /**
     * Move view to location
     */
    private void moveTo(LatLng location, int zoom) {
        // Sets the camera at once and then loads just the grid cell that contains the target
        // point; lastMeshCode is not updated by this path.
        MapStatus mapStatus = new MapStatus.Builder().target(location).zoom(zoom).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
        // The requested zoom, not the map's current one, picks the kind: a move at 17 requests
        // "1,2", and a move at 16 requests "1".
        String kind = zoom >= 17 ? "1,2" : "1";
        String meshCode = String.valueOf(GeoUtils.toGridCode(location.longitude, location.latitude));
        loadMeshes(kind, meshCode);
    }


    /**
     * Show all mesh markers
     */
    private void showMeshMarkers(MeshInfo meshInfo) {
        // Each response replaces all overlays on the map, so markers from an earlier load and any
        // search marker are removed before the new ones are added.
        resetMarkers();
        List<SubwayInfo> subwayInfos = meshInfo.getSubwayInfos();
        List<BarrierFree> barrierFreeInfos = meshInfo.getBarrierFreeInfos();
        List<BarrierFreeType> barrierFreeTypes = meshInfo.getBarrierFreeTypes();
        // All three lists are used through size() without null checks, so each MeshInfo must
        // supply non-null lists.
        if (subwayInfos.size() > 0) {
            LatLng point;
            for (int i = 0; i < subwayInfos.size(); i++) {
                SubwayInfo subwayInfo = subwayInfos.get(i);
                MarkerInfo markerInfo = new MarkerInfo();
                markerInfo.setInfoType("SUBWAY");
                markerInfo.setSubwayInfo(subwayInfo);
                Bundle bundle = new Bundle();
                bundle.putParcelable("markerInfo", markerInfo);
                point = new LatLng(subwayInfo.getLatBd(), subwayInfo.getLonBd());
                MarkerOptions option = new MarkerOptions().position(point).icon(subwayIcon).extraInfo(bundle);
                subwayMarker = (Marker) baiduMap.addOverlay(option);
            }
        }
        if (barrierFreeInfos.size() > 0) {
            LatLng point;
            for (int i = 0; i < barrierFreeInfos.size(); i++) {
                BarrierFree barrierFree = barrierFreeInfos.get(i);
                int kind = barrierFree.getKind();
                float star = barrierFree.getStar();
                point = new LatLng(barrierFree.getLatBd(), barrierFree.getLonBd());
                MarkerInfo markerInfo = new MarkerInfo();
                markerInfo.setInfoType("BARRIER");
                markerInfo.setBarrierFree(barrierFree);
                Bundle bundle = new Bundle();
                bundle.putParcelable("markerInfo", markerInfo);
                BitmapDescriptor icon;
                // For kinds 0 to 13, the star value picks the set: 2 or less is poor, 4 or more is
                // good, and anything in between is normal. For example, kind 3 with 4.5 stars gets
                // goodIcons[3], and with 3 stars normalIcons[3].
                if (kind < 14) {
                    if (star <= 2) {
                        icon = poorIcons[kind];
                    } else if (star >= 4) {
                        icon = goodIcons[kind];
                    } else {
                        icon = normalIcons[kind];
                    }
                } else if (kind == 20) {
                    if (star <= 2) {
                        icon = poorIcons[14];
                    } else if (star >= 4) {
                        icon = goodIcons[14];
                    } else {
                        icon = normalIcons[14];
                    }
                } else {
                    icon = goodIcons[0];
                }
                MarkerOptions option = new MarkerOptions().position(point).icon(icon).extraInfo(bundle);
                barrierMarker = (Marker) baiduMap.addOverlay(option);
            }
        }
        if (barrierFreeTypes.size() > 0) {
            LatLng point;
            for (int i = 0; i < barrierFreeTypes.size(); i++) {
                BarrierFreeType barrierFreeType = barrierFreeTypes.get(i);
                int type = barrierFreeType.getType();
                point = new LatLng(barrierFreeType.getLatBd(), barrierFreeType.getLonBd());
                MarkerInfo markerInfo = new MarkerInfo();
                markerInfo.setInfoType("BF_TYPE");
                markerInfo.setBarrierFreeType(barrierFreeType);
                Bundle bundle = new Bundle();
                bundle.putParcelable("markerInfo", markerInfo);
                BitmapDescriptor icon;
                // Types 0 to 11 index directly, type 99 uses slot 12, and any other type falls
                // back to typeIcons[0].
                if (type < 12) {
                    icon = typeIcons[type];
                } else if (type == 99) {
                    icon = typeIcons[12];
                } else {
                    icon = typeIcons[0];
                }
                MarkerOptions option = new MarkerOptions().position(point).icon(icon).extraInfo(bundle);
                typeMarker = (Marker) baiduMap.addOverlay(option);
            }
        }
    }

    /**
     * Each request is added to subscriptions so onDestroyView can unsubscribe it. The fetch runs
     * on the io scheduler and the result is observed on the main thread, because showMeshMarkers
     * changes the map.
     */
    private void loadMeshes(String kind, String meshCode) {
        subscriptions.add(ApiClient.wheelService
                .getMeshInfo(kind, meshCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MeshInfo>() {
                    // A plain helper inside the subscriber that onNext forwards to; it is not part
                    // of the Subscriber contract.
                    public void onMeshLoaded(MeshInfo info) {
                        showMeshMarkers(info);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch only shows a toast; the markers already on the map stay.
                        Toast.makeText(getActivity(), R.string.message_map_mesh, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MeshInfo info) {
                        onMeshLoaded(info);
                    }
                }));
    }

    /**
     * Clears every overlay and then, once a fix exists, re-adds the position marker at the latest
     * location, so locationMarker refers to the marker now on the map.
     */
    private void resetMarkers() {
        // This also removes the search marker, while searchMarker still holds its reference.
        baiduMap.clear();
        subwayMarker = null;
        barrierMarker = null;
        typeMarker = null;
        // Before the first fix there is no position to draw, so the cleared map stays empty.
        if (location != null) {
            MarkerOptions locationIconOption = new MarkerOptions()
                    .position(location).icon(locationIcon).anchor(0.5f, 0.5f);
            locationMarker = (Marker) baiduMap.addOverlay(locationIconOption);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layout space of the windows reserved.
     */
    private void hideWindows() {
        subwayWindow.setVisibility(View.INVISIBLE);
        barrierFreeWindow.setVisibility(View.INVISIBLE);
        typeWindow.setVisibility(View.INVISIBLE);
    }

    /**
     * Resource names are built from the index plus suffix _1, _2 or _3 for good, normal and poor;
     * the loop bounds match the array sizes. This must run before any showMeshMarkers call, and
     * onCreateView does so before registering the map listeners.
     */
    private void loadIcons () {
        for (int i = 0; i < 15; i++) {
            String goodIconStr = "kind_" + i + "_1";
            String normalIconStr = "kind_" + i + "_2";
            String poorIconStr = "kind_" + i + "_3";
            // Resources.getIdentifier returns 0 when no drawable has that name.
            int goodIconId = getResources().getIdentifier(goodIconStr, "drawable", getActivity().getPackageName());
            int normalIconId = getResources().getIdentifier(normalIconStr, "drawable", getActivity().getPackageName());
            int poorIconId = getResources().getIdentifier(poorIconStr, "drawable", getActivity().getPackageName());
            goodIcons[i] = BitmapDescriptorFactory.fromResource(goodIconId);
            normalIcons[i] = BitmapDescriptorFactory.fromResource(normalIconId);
            poorIcons[i] = BitmapDescriptorFactory.fromResource(poorIconId);
        }
        for (int i = 0; i < 13; i++) {
            String typeIconStr = "type_" + i + "_1";
            int typeIconId = getResources().getIdentifier(typeIconStr, "drawable", getActivity().getPackageName());
            typeIcons[i] = BitmapDescriptorFactory.fromResource(typeIconId);
        }
    }

    /**
     * Uses the location helper held by the application; the listener is registered before
     * startLocation so the first fix is not missed.
     */
    private void startLocation() {
        // Stored in a field so onPause can detach the listener and stop the helper.
        locationHelper = ((MyApplication) getActivity().getApplication()).locationHelper;
        locationHelper.addLocationListener(locationListener);
        locationHelper.setLocationOption(locationHelper.getDefaultOption());
        locationHelper.startLocation();
    }

    /**
     * Runs once the fine location permission is granted, including after the rationale dialog
     * leads to a grant.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    void onLocationPermissionGranted() {
        startLocation();
    }

    /**
     * The dialog's positive button lets the pending request continue to the system prompt, and the
     * negative button cancels it.
     */
    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    void onLocationRationale(final PermissionRequest request) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_location)
                .setPositiveButton(R.string.permission_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.permission_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * After a denial location never starts, so location stays null and buttonLocate shows its
     * failure toast.
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    void onLocationPermissionDenied() {
        Toast.makeText(getActivity(), R.string.permission_location_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing is done when the user has chosen never to be asked again.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void onLocationNeverAskAgain() {
    }

    /**
     * Switches on resultCode, not requestCode: a result of 1 carries the chosen "cityName" extra,
     * and any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The city picker is started with request code 0 in onClick; only its result code is
        // checked here.
        switch (resultCode) {
            case 1:
                Bundle bundle = data.getExtras();
                String city = bundle.getString("cityName");
                cityButton.setText(city);
                // The city name is passed as both city and address; geoCodeListener then moves the
                // camera to the result.
                geoCoder.geocode(new GeoCodeOption().city(city).address(city));
                break;
            default:
                break;
        }
    }

    /**
     * Routes taps from the locate and city buttons and from the buttons in the three info windows.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // location and locationMarker are set together in the listener's first-fix branch, so
            // a non-null location means a marker exists to remove.
            case R.id.buttonLocate:
                if (location != null) {
                    // The marker is re-created at the latest location, since later fixes update
                    // location without moving the marker.
                    locationMarker.remove();
                    moveTo(location, 16);
                    MarkerOptions locationIconOption = new MarkerOptions()
                            .position(location).icon(locationIcon).anchor(0.5f, 0.5f);
                    locationMarker = (Marker) baiduMap.addOverlay(locationIconOption);
                } else {
                    Toast.makeText(getActivity(), R.string.located_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            // The current cityName is passed to the picker, and its result comes back through
            // onActivityResult.
            case R.id.buttonCity:
                intent = new Intent();
                intent.setClass(getActivity(), CityPickerActivity.class);
                Bundle bundle= new Bundle();
                bundle.putString("cityName", cityName);
                intent.putExtras(bundle);
                // Request code 0; onActivityResult ignores it and checks only resultCode.
                startActivityForResult(intent, 0);
                break;
            // This button and buttonDetail pass the city code and station id from the last subway
            // tap, or the field defaults if none happened yet.
            case R.id.buttonSurround:
                intent = new Intent();
                intent.setClass(getActivity(), SurroundActivity.class);
                bundle= new Bundle();
                bundle.putString("cityCode", cityCode);
                bundle.putString("stationId", stationId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.buttonDetail:
                intent = new Intent();
                intent.setClass(getActivity(), MetroInfoActivity.class);
                bundle= new Bundle();
                bundle.putString("cityCode", cityCode);
                bundle.putString("stationId", stationId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // This button and textTypeMore pass selectedInfo, the bundle of the last tapped
            // marker.
            case R.id.textBFMore:
                intent = new Intent();
                intent.setClass(getActivity(), BarrierFreeActivity.class);
                bundle= new Bundle();
                bundle.putParcelable("markerInfo", selectedInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.textTypeMore:
                intent = new Intent();
                intent.setClass(getActivity(), BarrierFreeTypeActivity.class);
                bundle= new Bundle();
                bundle.putParcelable("markerInfo", selectedInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the search objects first, then loads icons before registering the map listeners so
     * marker building can use them, then binds the search box, the locate button and the three
     * info windows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        // These search objects live until onDestroy, which destroys both.
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(suggestionListener);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);

        // Must run before any mesh response can reach showMeshMarkers.
        loadIcons();

        cityButton = (Button) view.findViewById(R.id.buttonCity);
        cityButton.setOnClickListener(this);

        mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.showScaleControl(false);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);
        baiduMap.setOnMapClickListener(mapClickListener);
        baiduMap.setOnMarkerClickListener(markerClickListener);
        keywordInput = (AutoCompleteTextView) view.findViewById(R.id.textKeyword);
        suggestionAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line);
        keywordInput.setAdapter(suggestionAdapter);
        // A threshold of 1 lets the dropdown open after a single character.
        keywordInput.setThreshold(1);
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box sends no request, so the old suggestions stay in the adapter.
                if (s.length() <= 0) {
                    return;
                }
                // Each edit sends one request, restricted to the city shown on cityButton, whose
                // text comes from the first fix or the city picker.
                suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                        .keyword(s.toString())
                        .city(cityButton.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        keywordInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes suggestionPoints, which stays aligned with the adapter
                // items built in suggestionListener.
                moveTo(suggestionPoints.get(position), 16);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(suggestionPoints.get(position))
                        .icon(poiIcon);

                // A previous search marker is not removed here; the field simply tracks the newest
                // one.
                searchMarker = (Marker) baiduMap.addOverlay(markerOptions);
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the decor view's window token once a suggestion is
                // chosen.
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),0);
            }
        });

        ImageButton buttonLocate = (ImageButton) view.findViewById(R.id.buttonLocate);
        buttonLocate.setOnClickListener(this);

        subwayWindow = (LinearLayout) view.findViewById(R.id.windowSubwayLayout);
        subwayTitle = (TextView) view.findViewById(R.id.windowSubwayTitle);
        subwayEntrance = (TextView) view.findViewById(R.id.windowSubwayEntrance);
        subwayWc = (TextView) view.findViewById(R.id.windowSubwayWC);
        transferLayout = (LinearLayout) view.findViewById(R.id.transferLayout);
        subwayInfoLayout = (LinearLayout) view.findViewById(R.id.subwayInfoLayout);

        Button buttonSurround = (Button) view.findViewById(R.id.buttonSurround);
        Button buttonDetail = (Button) view.findViewById(R.id.buttonDetail);
        buttonSurround.setOnClickListener(this);
        buttonDetail.setOnClickListener(this);

        barrierFreeWindow = (LinearLayout) view.findViewById(R.id.windowBFLayout);
        barrierFreeTitle = (TextView) view.findViewById(R.id.windowBFTitle);
        barrierFreeRank = (TextView) view.findViewById(R.id.windowBFRank);
        barrierFreeAddress = (TextView) view.findViewById(R.id.windowBFAddress);
        barrierFreeRating = (RatingBar) view.findViewById(R.id.windowBFRating);

        TextView barrierFreeMore = (TextView) view.findViewById(R.id.textBFMore);
        barrierFreeMore.setOnClickListener(this);

        typeWindow = (LinearLayout) view.findViewById(R.id.windowTypeLayout);
        typeTitle = (TextView) view.findViewById(R.id.windowTypeTitle);
        typeText = (TextView) view.findViewById(R.id.windowType);
        typeCondition = (TextView) view.findViewById(R.id.windowTypeCondition);

        TextView typeMore = (TextView) view.findViewById(R.id.textTypeMore);
        typeMore.setOnClickListener(this);

        return view;
    }

    /**
     * Unsubscribes pending mesh requests so their callbacks do not touch the map or show toasts
     * after the view is gone.
     */
    @Override
    public void onDestroyView() {
        subscriptions.clear();
        super.onDestroyView();
    }

    /**
     * Releases the map view and both search objects; onCreateView creates the search objects again
     * if the view is rebuilt.
     */
    @Override
    public void onDestroy() {
        mapView.onDestroy();
        mapView = null;
        geoCoder.destroy();
        suggestionSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The map view's pause and the analytics page end pair with the calls in onResume.
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd(pageName);
        // locationHelper is assigned only in startLocation, so it is touched here only after
        // location was started.
        if (locationHelper != null) {
            locationHelper.removeLocationListener(locationListener);
            locationHelper.stopLocation();
        }
    }

    /**
     * Passes the grant results to the generated dispatcher, which calls the matching annotated
     * method above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MapFragmentPermissions.onLocationPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle call to the map view, as the MapView requires.
        mapView.onResume();
        MobclickAgent.onPageStart(pageName);
        // After the first fix the listener no longer moves the camera, so a pending picked
        // location is applied here on the way back (the pick's result comes after onStart).
        if (!firstLocation && MainActivity.locationPicked) {
            moveTo(MainActivity.selectedLocation, 17);
            MainActivity.locationPicked = false;
        }
    }

    /**
     * The permission flow runs on every start; since onPause stops location and removes the
     * listener, a grant here starts it again.
     */
    @Override
    public void onStart() {
        super.onStart();
        MapFragmentPermissions.requestLocationPermission(this);
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
