/*
 * Robolectric tests that drive the main activity's map tab end to end and then assert on the map's
 * centre and zoom, its marker views, its info windows and the intents it starts. Most tests begin
 * in openMap, which grants fine location and prepares a fix before startMainOnMap builds the
 * activity and switches to the map tab. Markers are found as ImageView children of the MapView
 * with the content description "地图标记". markersOfType and marker narrow them by the MarkerInfo
 * parcel in each Marker's extra bundle, and markersWithIcon narrows them by drawable resource id.
 * idle() follows actions whose effects arrive through queued callbacks, so those effects land
 * before the assertions.
 */
package oblano.barrierfree;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import oblano.model.BuildList;
import oblano.model.City;
import oblano.model.MarkerInfo;
import oblano.net.ApiClient;
import oblano.net.LocationHelper;
import oblano.view.SideLetterBar;
import oblano.util.GeoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the map tab: locate, markers and their windows, city picker, place search. */
public class MapJobsTest extends AppTestBase {

    /**
     * Test points in the map's own coordinates. XIZHIMEN is the fix handed to the location setup.
     * SHANGHAI is a far-off point used to move the map away and, after GCJ conversion, as a
     * geocoder answer.
     */
    private static final LatLng XIZHIMEN = new LatLng(39.9470, 116.3610);
    private static final LatLng SHANGHAI = new LatLng(31.2385, 121.4820);
    /**
     * A first fix sets the city button and centres the map at zoom 16 with one own-position
     * marker. Pressing locate after the map was moved must recentre it without adding a second
     * own-position marker.
     */
    @Test
    public void locateFirstFixNamesCityMarksAndCentres() {
        MainActivity main = openMap(XIZHIMEN);
        TextView cityButton = (TextView) main.findViewById(R.id.buttonCity);
        assertEquals("北京", cityButton.getText().toString());
        MapView mapView = mapView(main);
        assertCentre(mapView, XIZHIMEN, 16f);
        assertEquals(1, markersWithIcon(mapView, R.drawable.map_loc).size());

        // the locate button brings the map back from elsewhere
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(SHANGHAI, 12f));
        // The status change is applied through queued work, so it has to run before locate is
        // pressed, or the recentre could not be told apart from the old state.
        idle();
        main.findViewById(R.id.buttonLocate).performClick();
        idle();
        assertCentre(mapView, XIZHIMEN, 16f);
        assertEquals(1, markersWithIcon(mapView, R.drawable.map_loc).size());
    }

    /**
     * With a prepared fix but no permission, nothing is located. The test then hands the grant to
     * MainActivity.fragments.get(1) under request code 2, so the map fragment's list position and
     * that code must stay as used here for the fix to arrive.
     */
    @Test
    public void locationStartsWhenPermissionIsGranted() {
        prepareLocation(XIZHIMEN);
        MainActivity main = startMain();
        assertEquals(0, markers(mapView(main)).size());
        main.findViewById(R.id.buttonLocate).performClick();
        // Before the grant, pressing locate only toasts the failure text.
        assertEquals(main.getString(R.string.located_failed), ShadowToast.getTextOfLatestToast());

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity.fragments.get(1).onRequestPermissionsResult(2,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("北京", text(main, R.id.buttonCity));
        assertEquals(1, markersWithIcon(mapView(main), R.drawable.map_loc).size());
    }

    /**
     * Permission is granted but no fix is prepared, so the map has no markers and locate toasts
     * the failure.
     */
    @Test
    public void locateWithoutFixToastsFailure() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startMain();
        assertEquals(0, markers(mapView(main)).size());
        main.findViewById(R.id.buttonLocate).performClick();
        assertEquals(main.getString(R.string.located_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the rationale flag set, opening the map shows a dialog carrying the permission_location
     * message instead of locating. Refusing it toasts the denied text and leaves the map without a
     * fix.
     */
    @Test
    public void locationRationaleGivesNoFixAndDisagreeingToastsDenied() throws Exception {
        prepareLocation(XIZHIMEN);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION, true);
        ActivityController<MainActivity> controller = startMainOnMap();
        MainActivity main = controller.get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_location), shadowOf(dialog).getMessage().toString());
        // while the dialog is up the map has no fix: no city, no marker, the locate button fails
        String noCity = text(main, R.id.buttonCity);
        assertEquals(0, markers(mapView(main)).size());
        main.findViewById(R.id.buttonLocate).performClick();
        assertEquals(main.getString(R.string.located_failed), ShadowToast.getTextOfLatestToast());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(main.getString(R.string.permission_location_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(noCity, text(main, R.id.buttonCity));
        assertEquals(0, markers(mapView(main)).size());
        // After refusal, pausing and stopping must leave the location client not started.
        // locationStarted reads this through reflection.
        controller.pause().stop();
        assertFalse(locationStarted());
    }

    /**
     * The tour button starts StationActivity for a result under request code 22. The station
     * screen is built from that same intent, the row named 北京动物园 is clicked, and its result is
     * delivered back. The map then shows tab 1 centred on that station at zoom 17.
     */
    @Test
    public void placePickedFromStationListIsShownAtZoom17() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prepareLocation(XIZHIMEN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.buttonTour).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(22, request.requestCode);
        StationActivity stations = Robolectric.buildActivity(StationActivity.class, request.intent).setup().get();
        idle();
        ListView list = (ListView) stations.findViewById(R.id.listStation);
        // The scan keeps the last row whose building name matches, and zoo stays -1 when no row
        // matches.
        int zoo = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("北京动物园".equals(((BuildList) list.getItemAtPosition(i)).getBuildName())) {
                zoo = i;
            }
        }
        list.performItemClick(null, zoo, zoo);
        assertTrue(stations.isFinishing());
        // The finished station screen's result intent is fed back under the original request, the
        // same route a real return would take.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(stations).getResultIntent());
        idle();
        assertEquals(1, MainActivity.currentTab);
        assertCentre(mapView(main), new LatLng(39.9456, 116.3460), 17f);
    }

    /**
     * Marker layers follow zoom within the cell around XIZHIMEN. At 16 there are three subway
     * markers for 西直门, one per line, the four place icons and the own marker, but no facilities.
     * At 17 the four facility markers are added. Moving to another cell swaps its places in, and
     * at 14 only the own marker stays.
     */
    @Test
    public void markersFollowZoomWithTheirIcons() {
        MainActivity main = openMap(XIZHIMEN);
        MapView mapView = mapView(main);
        // zoom 16: level 1 of the cell, three lines of 西直门 and the four places
        assertEquals(3, markersWithIcon(mapView, R.drawable.map_subway_ico1).size());
        assertEquals(1, markersWithIcon(mapView, R.drawable.kind_0_1).size());
        assertEquals(1, markersWithIcon(mapView, R.drawable.kind_3_2).size());
        assertEquals(1, markersWithIcon(mapView, R.drawable.kind_7_3).size());
        assertEquals(1, markersWithIcon(mapView, R.drawable.kind_14_1).size());
        // At zoom 16, level 2 is not loaded, so no marker carries the BF_TYPE info type yet.
        assertEquals(0, markersOfType(mapView, "BF_TYPE").size());
        assertEquals(1, markersWithIcon(mapView, R.drawable.map_loc).size());

        // zoom 17 adds level 2: the facilities
        zoomTo(mapView, 17f);
        assertEquals(4, markersOfType(mapView, "BF_TYPE").size());
        assertEquals(1, markersWithIcon(mapView, R.drawable.type_0_1).size());
        assertEquals(1, markersWithIcon(mapView, R.drawable.type_2_1).size());
        assertEquals(1, markersWithIcon(mapView, R.drawable.type_5_1).size());
        assertEquals(1, markersWithIcon(mapView, R.drawable.type_12_1).size());

        // another cell in view: 积水潭 and 新街口
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(39.9510, 116.3790), 16f));
        idle();
        // The centre 39.9510,116.3790 falls in another cell: its stations are loaded, and the 西直门
        // shopping mall place from the first cell is gone.
        assertNotNull(marker(mapView, "SUBWAY", "积水潭"));
        assertNotNull(marker(mapView, "SUBWAY", "新街口"));
        assertNull(marker(mapView, "BARRIER", "西直门交通枢纽商场"));

        // below 15 only the own position stays
        zoomTo(mapView, 14f);
        // The total is checked first and then its icon, proving that the single remaining marker
        // is the own position.
        assertEquals(1, markers(mapView).size());
        assertEquals(1, markersWithIcon(mapView, R.drawable.map_loc).size());
    }

    /**
     * Zoom changes that never leave the cell must still reload markers per level. Going down to 13
     * leaves one marker, back to 15 restores the places without facilities, and 17 adds the four
     * facilities.
     */
    @Test
    public void zoomJumpsInTheSameCellReloadMarkers() {
        MainActivity main = openMap(XIZHIMEN);
        MapView mapView = mapView(main);
        zoomTo(mapView, 13f);
        assertEquals(1, markers(mapView).size());
        // 13 → 15: the places come back; 15 → 17: the facilities are added
        zoomTo(mapView, 15f);
        assertEquals(3, markersWithIcon(mapView, R.drawable.map_subway_ico1).size());
        assertEquals(0, markersOfType(mapView, "BF_TYPE").size());
        zoomTo(mapView, 17f);
        assertEquals(4, markersOfType(mapView, "BF_TYPE").size());
    }

    @Test
    public void meshErrorToastsAndKeepsOwnMarker() {
        // The service stub is replaced before the map opens, so the very first getMeshInfo call
        // fails. The map then toasts message_map_mesh, and only the own-position marker remains.
        ApiClient.wheelService = failing("getMeshInfo");
        MainActivity main = openMap(XIZHIMEN);
        assertEquals(main.getString(R.string.message_map_mesh), ShadowToast.getTextOfLatestToast());
        assertEquals(1, markers(mapView(main)).size());
    }

    /**
     * The subway window differs by station. 西直门 is a transfer station, so the transfer layout
     * shows and the info layout is gone, while 积水潭 and 新街口 show entrance and toilet text. The
     * surround and detail buttons start screens that carry the station id, and the surround screen
     * also gets the city code.
     */
    @Test
    public void subwayWindowShowsTransferOrEntranceAndOpensStationScreens() {
        MainActivity main = openMap(XIZHIMEN);
        MapView mapView = mapView(main);
        marker(mapView, "SUBWAY", "西直门").performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.windowSubwayLayout).getVisibility());
        assertEquals("西直门", text(main, R.id.windowSubwayTitle));
        assertEquals(View.VISIBLE, main.findViewById(R.id.transferLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.subwayInfoLayout).getVisibility());
        main.findViewById(R.id.buttonSurround).performClick();
        Intent surround = shadowOf(main).getNextStartedActivity();
        assertEquals(SurroundActivity.class.getName(), surround.getComponent().getClassName());
        assertEquals("110000", surround.getStringExtra("cityCode"));
        String stationId = surround.getStringExtra("stationId");
        // marker returns the last of the three 西直门 markers, and which line that is is not pinned
        // down, so any of the three line ids is accepted.
        assertTrue(Arrays.asList("1001", "1002", "1003").contains(stationId));
        main.findViewById(R.id.buttonDetail).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MetroInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen must receive the same station id as the surround screen, since both
        // come from the one opened window.
        assertEquals(stationId, detail.getStringExtra("stationId"));

        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(39.9510, 116.3790), 16f));
        idle();
        marker(mapView, "SUBWAY", "积水潭").performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.subwayInfoLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.transferLayout).getVisibility());
        // For 积水潭 the entrance and toilet fields show the "none" strings, while 新街口 below shows
        // the "no" entrance and "have" toilet strings. Each of the two stations covers one pair of
        // branches.
        assertEquals(main.getString(R.string.map_window_entrance_none), text(main, R.id.windowSubwayEntrance));
        assertEquals(main.getString(R.string.map_window_none), text(main, R.id.windowSubwayWC));
        marker(mapView, "SUBWAY", "新街口").performClick();
        assertEquals(main.getString(R.string.map_window_entrance_no), text(main, R.id.windowSubwayEntrance));
        assertEquals(main.getString(R.string.map_window_have), text(main, R.id.windowSubwayWC));
        main.findViewById(R.id.buttonDetail).performClick();
        assertEquals("1005", shadowOf(main).getNextStartedActivity().getStringExtra("stationId"));
    }

    /**
     * A place marker fills the place window with name, rating, rank and address, and "more" passes
     * its MarkerInfo to BarrierFreeActivity. At zoom 17, a facility marker swaps in the type
     * window and passes its MarkerInfo to BarrierFreeTypeActivity.
     */
    @Test
    public void placeAndFacilityWindowsOpenTheirDetailScreens() {
        MainActivity main = openMap(XIZHIMEN);
        MapView mapView = mapView(main);
        marker(mapView, "BARRIER", "西外大街银行网点").performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.windowBFLayout).getVisibility());
        assertEquals("西外大街银行网点", text(main, R.id.windowBFTitle));
        // The rating is a float, so it is compared with a small tolerance.
        assertEquals(2f, ((RatingBar) main.findViewById(R.id.windowBFRating)).getRating(), 0.01);
        assertEquals(main.getString(R.string.map_window_rank_3), text(main, R.id.windowBFRank));
        assertEquals("西城区西直门外大街18号", text(main, R.id.windowBFAddress));
        main.findViewById(R.id.textBFMore).performClick();
        Intent place = shadowOf(main).getNextStartedActivity();
        assertEquals(BarrierFreeActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("3003", ((MarkerInfo) place.getParcelableExtra("markerInfo")).getBarrierFree().getStationId());

        zoomTo(mapView, 17f);
        marker(mapView, "BF_TYPE", "西直门外大街盲道").performClick();
        // Opening the facility window hides the place window as INVISIBLE, not GONE, so both
        // windows keep their layout space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.windowBFLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.windowTypeLayout).getVisibility());
        assertEquals("西直门外大街盲道", text(main, R.id.windowTypeTitle));
        assertEquals("盲道", text(main, R.id.windowType));
        assertEquals("损坏", text(main, R.id.windowTypeCondition));
        main.findViewById(R.id.textTypeMore).performClick();
        Intent type = shadowOf(main).getNextStartedActivity();
        assertEquals(BarrierFreeTypeActivity.class.getName(), type.getComponent().getClassName());
        assertEquals("西直门外大街盲道", ((MarkerInfo) type.getParcelableExtra("markerInfo")).getBarrierFreeType().getName());

        // Clicking the map's first child view closes whichever window is open, leaving both the
        // type and subway windows invisible.
        mapView.getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.windowTypeLayout).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.windowSubwayLayout).getVisibility());
    }

    /**
     * The city button opens CityPickerActivity for a result. Its list holds the located city in
     * row 0, a six-city hot grid in row 1, and then cities in A–Z order from row 2. The side
     * letter bar, the search box and the picked result are checked, and the map finally moves to
     * the picked city.
     */
    @Test
    public void cityPickerListsSearchesAndMovesTheMap() {
        MainActivity main = openMap(XIZHIMEN);
        main.findViewById(R.id.buttonCity).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CityPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, request.intent).setup().get();
        idle();
        ListView cities = (ListView) picker.findViewById(R.id.listview_all_city);
        // row 0 the located city, row 1 the hot cities, then A–Z
        assertEquals("北京", ((TextView) cities.getAdapter().getView(0, null, cities)
                .findViewById(R.id.tv_located_city)).getText().toString());
        GridView hot = (GridView) cities.getAdapter().getView(1, null, cities).findViewById(R.id.gridview_hot_city);
        assertEquals(6, hot.getAdapter().getCount());
        assertEquals("安庆", ((City) cities.getItemAtPosition(2)).getName());

        SideLetterBar letters = (SideLetterBar) picker.findViewById(R.id.side_letter_bar);
        // The y value is the middle of slot 20 out of 28 equal slots. With two slots ahead of A,
        // slot 20 is letter 18 counting A as 0, which is S, as the overlay assertion confirms.
        touch(letters, MotionEvent.ACTION_DOWN, letters.getHeight() * (2 + 18 + 0.5f) / 28);
        assertEquals("S", ((TextView) picker.findViewById(R.id.tv_letter_overlay)).getText().toString());
        // The list selection must land on the first city whose pinyin starts with s, and the row
        // before it must sort earlier than "s".
        int first = cities.getSelectedItemPosition();
        assertTrue(((City) cities.getItemAtPosition(first)).getPinyin().startsWith("s"));
        assertTrue(((City) cities.getItemAtPosition(first - 1)).getPinyin().compareTo("s") < 0);
        // Lifting the finger hides the letter overlay again.
        touch(letters, MotionEvent.ACTION_UP, 0);
        assertEquals(View.GONE, picker.findViewById(R.id.tv_letter_overlay).getVisibility());

        EditText search = (EditText) picker.findViewById(R.id.et_search);
        ListView results = (ListView) picker.findViewById(R.id.listview_search_result);
        // Search rules: no match shows the empty view, a single character matches several names,
        // any added non-matching text empties the results, and the pinyin prefix "shangh" leaves
        // exactly one result.
        search.setText("zzz");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.empty_view).getVisibility());
        search.setText("州");
        assertEquals(View.GONE, picker.findViewById(R.id.empty_view).getVisibility());
        assertTrue(results.getCount() > 1);
        search.setText("州zzz");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, results.getCount());
        search.setText("shangh");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getCount());
        // The geocoder answer is set up before the pick, so the lookup that follows the result
        // finds Shanghai. It is given in GCJ coordinates, while the map is later asserted back at
        // the SHANGHAI point itself.
        answerGeocoder(address("上海市", "黄浦区", "上海", GeoUtils.convertToGcjCoord(SHANGHAI)));
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertTrue(picker.isFinishing());
        // The picker reports success with result code 1, not RESULT_OK, and the main activity
        // receives the result under that same code below.
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("上海", shadowOf(picker).getResultIntent().getStringExtra("cityName"));

        shadowOf(main).receiveResult(request.intent, 1, shadowOf(picker).getResultIntent());
        idle();
        assertEquals("上海", text(main, R.id.buttonCity));
        assertCentre(mapView(main), SHANGHAI, 16f);
    }

    /**
     * A hot-grid cell (position 3, 深圳) and the located-city row each finish the picker with that
     * city's name. When the geocoder has no answer, receiving a city toasts map_geo_coder_fail and
     * leaves the map at Xizhimen.
     */
    @Test
    public void cityPickerRowsPickAndUnknownCityToasts() {
        MainActivity main = openMap(XIZHIMEN);
        main.findViewById(R.id.buttonCity).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, request.intent).setup().get();
        ListView cities = (ListView) picker.findViewById(R.id.listview_all_city);
        View hotRow = cities.getAdapter().getView(1, null, cities);
        GridView hot = (GridView) hotRow.findViewById(R.id.gridview_hot_city);
        hot.performItemClick(null, 3, 3);
        assertEquals("深圳", shadowOf(picker).getResultIntent().getStringExtra("cityName"));

        // The first picker has already finished, so a fresh one is built from the same request
        // intent for the second pick.
        picker = Robolectric.buildActivity(CityPickerActivity.class, request.intent).setup().get();
        cities = (ListView) picker.findViewById(R.id.listview_all_city);
        cities.getAdapter().getView(0, null, cities).findViewById(R.id.layout_locate).performClick();
        assertEquals("北京", shadowOf(picker).getResultIntent().getStringExtra("cityName"));

        // Passing no addresses sets up an empty geocoder answer, which drives the failure branch.
        answerGeocoder();
        shadowOf(main).receiveResult(request.intent, 1, new Intent().putExtra("cityName", "深圳"));
        idle();
        assertEquals(main.getString(R.string.map_geo_coder_fail), ShadowToast.getTextOfLatestToast());
        assertCentre(mapView(main), XIZHIMEN, 16f);
    }

    /**
     * Typing a keyword fills the suggestions from the geocoder's two addresses, in their given
     * order. Completing the first suggestion centres the map on its point at zoom 16 and drops one
     * map_poi marker.
     */
    @Test
    public void keywordSuggestionMovesMapAndDropsMarker() {
        MainActivity main = openMap(XIZHIMEN);
        LatLng north = new LatLng(39.9501, 116.3605);
        answerGeocoder(address("北京市", "西城区", "北京北站", GeoUtils.convertToGcjCoord(north)),
                address("北京市", "西城区", "北京北站公交站", GeoUtils.convertToGcjCoord(new LatLng(39.9510, 116.3620))));
        AutoCompleteTextView keyword = (AutoCompleteTextView) main.findViewById(R.id.textKeyword);
        keyword.setText("北京北");
        // The suggestion lookup runs through queued work, so the adapter is only filled after
        // idle.
        idle();
        ListAdapter suggestions = keyword.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals("北京北站", suggestions.getItem(0));
        keyword.showDropDown();
        idle();
        keyword.setListSelection(0);
        keyword.performCompletion();
        MapView mapView = mapView(main);
        assertCentre(mapView, north, 16f);
        assertEquals(1, markersWithIcon(mapView, R.drawable.map_poi).size());
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Whether the app's location helper has its client running. */
    private static boolean locationStarted() throws ReflectiveOperationException {
        Field client = LocationHelper.class.getDeclaredField("locationClient");
        client.setAccessible(true);
        return ((LocationClient) client.get(((MyApplication) app()).locationHelper)).isStarted();
    }

    /** Grants location, gives GPS a last fix at the BD-09 point and the geocoder Beijing, starts the app and opens the map tab. */
    private MainActivity openMap(LatLng bd) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prepareLocation(bd);
        return startMain();
    }

    /**
     * Starts the activity on the map tab and keeps only the activity, for tests that need no
     * further lifecycle steps.
     */
    private MainActivity startMain() {
        return startMainOnMap().get();
    }

    /**
     * setup() takes the activity through creation to resume, and the map tab is then selected with
     * its own button. The controller is returned so a test can drive later lifecycle steps such as
     * pause and stop.
     */
    private ActivityController<MainActivity> startMainOnMap() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        controller.get().findViewById(R.id.mapButton).performClick();
        idle();
        return controller;
    }

    /**
     * Only ImageView children with the map marker content description count as markers, so any
     * other child view of the MapView is ignored. The description is a CharSequence, hence
     * contentEquals instead of equals.
     */
    private static List<ImageView> markers(MapView mapView) {
        List<ImageView> out = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ImageView && "地图标记".contentEquals(child.getContentDescription())) {
                out.add((ImageView) child);
            }
        }
        return out;
    }

    private static MapView mapView(MainActivity main) {
        return (MapView) main.findViewById(R.id.mapView);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The new status sets only the zoom, and idle then lets the marker reload that the zoom change
     * triggers run before the caller checks.
     */
    private static void zoomTo(MapView mapView, float zoom) {
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().zoom(zoom).build()));
        idle();
    }

    /**
     * Sends one touch at the view's horizontal centre and the given y, then recycles the event,
     * since obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Each marker view's tag is its Marker. Markers without an extra bundle are skipped, and the
     * rest are kept when their MarkerInfo info type equals the given one.
     */
    private static List<ImageView> markersOfType(MapView mapView, String type) {
        List<ImageView> out = new ArrayList<>();
        for (ImageView v : markers(mapView)) {
            Bundle extra = ((Marker) v.getTag()).getExtraInfo();
            if (extra != null && type.equals(((MarkerInfo) extra.getParcelable("markerInfo")).getInfoType())) {
                out.add(v);
            }
        }
        return out;
    }

    /** The marker of that type whose item has that name (for subways: the last of that name). */
    private static ImageView marker(MapView mapView, String type, String name) {
        ImageView found = null;
        for (ImageView v : markersOfType(mapView, type)) {
            MarkerInfo info = ((Marker) v.getTag()).getExtraInfo().getParcelable("markerInfo");
            String n = info.getSubwayInfo() != null ? info.getSubwayInfo().getName()
                    : info.getBarrierFree() != null ? info.getBarrierFree().getName() : info.getBarrierFreeType().getName();
            if (name.equals(n)) {
                found = v;
            }
        }
        return found;
    }

    /**
     * Icons are matched by the resource id recorded on the drawable's shadow, so two resources
     * with the same picture still count separately.
     */
    private static List<ImageView> markersWithIcon(MapView mapView, int resId) {
        List<ImageView> out = new ArrayList<>();
        for (ImageView v : markers(mapView)) {
            if (shadowOf(v.getDrawable()).getCreatedFromResId() == resId) {
                out.add(v);
            }
        }
        return out;
    }
}
