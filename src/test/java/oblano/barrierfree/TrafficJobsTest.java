/*
 * Exercises the traffic screens end to end under Robolectric: the traffic menu, the metro map
 * WebView and its JavaScript bridge, station details, surroundings, favourites, sharing and the
 * station lists. Most tests move as a user would. next() reads and checks the intent the previous
 * activity started, and start() builds the following activity from it. Error paths replace the
 * static ApiClient.wheelService with a proxy. restore() puts the real service back and clears the
 * share outcome after every test, because both are static and would otherwise carry over into
 * later tests. The expected names, line badges and coordinates are the answers the service gives
 * for the ids used here.
 */
package oblano.barrierfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import oblano.model.SurroundInfo;
import oblano.net.ApiClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Traffic jobs: traffic menu, metro map page and bridge, station details, favourite, share,
 * surroundings, station lists and the station page (GAPS.md H4).
 */
public class TrafficJobsTest extends AppTestBase {

    private static final int BLUE_2 = 0xFF004B87;
    private static final int TEAL_4 = 0xFF008C95;
    private static final int YELLOW_13 = 0xFFF4DA40;

    /**
     * Read when the test instance is created, before any test swaps the static field. restore()
     * and the rewriting proxy in the surroundings test both need this original to reach the real
     * service.
     */
    private final ApiClient.ApiService2 realService = ApiClient.wheelService;

    @After
    public void restore() {
        ApiClient.wheelService = realService;
        OnekeyShare.setTestOutcome(null);
    }

    // ---- jobs ----

    @Test
    public void trafficMenu_opensMetroAndStationListAndToastsAirport() {
        // openTraffic starts from a reset MainActivity, so each test begins on the home screen.
        TrafficActivity traffic = openTraffic();

        traffic.findViewById(R.id.buttonMetro).performClick();
        // next() consumes the started intent, so each later check sees only what the next click
        // started.
        next(traffic, MetroActivity.class);
        traffic.findViewById(R.id.buttonStation).performClick();
        // The station list is opened with type "8"; the school and tour lists below use "9" and
        // "1" on the same StationActivity.
        assertEquals("8", next(traffic, StationActivity.class).getStringExtra("type"));
        traffic.findViewById(R.id.buttonAirport).performClick();
        assertEquals(traffic.getString(R.string.traffic_toast), toast());
        // The airport button only shows a toast; the null here proves it started no screen.
        assertNull(shadowOf(traffic).getNextStartedActivity());
    }

    @Test
    public void metroMap_loadsPageWithBridge_cityChangesIt_bridgeOpensDetailAndSurround() throws Exception {
        TrafficActivity traffic = openTraffic();
        traffic.findViewById(R.id.buttonMetro).performClick();
        // Only create() is run at first, so the URL loaded during onCreate can be checked before
        // resume replaces it with a changeCity call.
        ActivityController<MetroActivity> controller = Robolectric.buildActivity(MetroActivity.class, next(traffic, MetroActivity.class)).create();
        MetroActivity metro = controller.get();
        ShadowWebView web = shadowOf((WebView) metro.findViewById(R.id.webView));
        assertEquals("file:///android_asset/MetroMap/index.html", web.getLastLoadedUrl());
        assertTrue(((WebView) metro.findViewById(R.id.webView)).getSettings().getJavaScriptEnabled());
        // Resuming and showing the screen fires the spinner's first selection, which loads
        // changeCity for the first city code (110000).
        controller.start().resume().visible();
        idle();
        assertEquals("javascript:changeCity('110000')", web.getLastLoadedUrl());
        ((Spinner) metro.findViewById(R.id.citySpinner)).setSelection(1);
        // The spinner reports a changed selection through posted work, so 100 ms of clock are
        // advanced before the second city's call (310000 at index 1) can be seen.
        idleFor(100);
        assertEquals("javascript:changeCity('310000')", web.getLastLoadedUrl());

        // the page (no JavaScript runs here): one list per spinner city code, its links call the bridge
        String page = readAsset(metro, "MetroMap/index.html");
        // Each entry of the cityCode array needs its own element with id "city-<code>" in the
        // page. A city added to the array without such an element fails here.
        for (String code : metro.getResources().getStringArray(R.array.cityCode)) {
            assertTrue(code, page.contains("id=\"city-" + code + "\""));
        }
        assertTrue(page.contains("function changeCity(code)"));
        assertTrue(page.contains("JSAndroidBridge.sendStationDetail(stationId, cityCode)"));
        assertTrue(page.contains("JSAndroidBridge.sendStationSurround(stationId, cityCode)"));
        assertTrue(page.contains("onclick=\"detail('1001','110000')\""));

        // The interface is looked up under the same name the page's links call. Calling its
        // methods directly does what a link click in the page would do, since no JavaScript runs
        // in these tests.
        StationJsBridge bridge = (StationJsBridge) web.getJavascriptInterface("JSAndroidBridge");
        bridge.sendStationDetail("1001", "110000");
        // sendStationDetail carries the station id and city code into MetroInfoActivity's extras;
        // sendStationSurround does the same for SurroundActivity.
        assertStation(next(metro, MetroInfoActivity.class), "110000", "1001");
        bridge.sendStationSurround("2001", "310000");
        assertStation(next(metro, SurroundActivity.class), "310000", "2001");
    }

    @Test
    public void metroMap_keepsItsPageWhenOnlyAPictureOfItFails() {
        TrafficActivity traffic = openTraffic();
        traffic.findViewById(R.id.buttonMetro).performClick();
        MetroActivity metro = start(MetroActivity.class, next(traffic, MetroActivity.class));
        WebView view = (WebView) metro.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        // With going back allowed, the number of goBack calls depends only on how the client
        // treats the failing request.
        web.setCanGoBack(true);
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failed sub-resource (isForMainFrame false) must leave the loaded page where it is.
        web.getWebViewClient().onReceivedError(view, request(false), error);
        assertEquals(0, web.getGoBackInvocations());
        // a page that fails itself still returns to the one before
        web.getWebViewClient().onReceivedError(view, request(true), error);
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void stationDetails_fillOneColouredBlockPerLineFollowingTransfers() throws Exception {
        // openFromMap walks home, traffic, metro map and then the bridge, so the detail screen
        // gets the same intent a map click would give it.
        MetroInfoActivity info = openFromMap(true, "1001", "110000");

        assertEquals("西直门", text(info, R.id.textStationName));
        LinearLayout blocks = (LinearLayout) info.findViewById(R.id.subwayInfoLayout);
        assertEquals(3, blocks.getChildCount());
        assertBadge(blocks.getChildAt(0), R.id.textLineNum, "2", BLUE_2);
        assertBadge(blocks.getChildAt(1), R.id.textLineNum, "4", TEAL_4);
        assertBadge(blocks.getChildAt(2), R.id.textLineNum, "13", YELLOW_13);

        View first = blocks.getChildAt(0);
        TextView entrance = (TextView) first.findViewById(R.id.textEntrance);
        assertEquals("A口（西北口）、C口（东南口）", entrance.getText().toString());
        // The entrance text takes the colour of its line's badge.
        assertEquals(BLUE_2, entrance.getCurrentTextColor());
        assertEquals(View.VISIBLE, first.findViewById(R.id.textStrategy).getVisibility());
        assertTrue(text(first, R.id.textStrategy).startsWith("由A口无障碍电梯下至站厅"));
        assertEquals("站厅层C口附近", text(first, R.id.textWC));
        // The Lift, SJPT and PLC texts end every row with a newline, while the WC text is shown
        // without one.
        assertEquals("地面-站厅--> 有-有\n站厅-站台--> 有-有\n", text(first, R.id.textLift));
        assertEquals("(无)\n", text(first, R.id.textSJPT));
        assertEquals("地面-站厅--> 有-有\n", text(first, R.id.textPLC));
        assertEquals("有", text(blocks.getChildAt(1), R.id.textWC));
        assertEquals("（无）", text(blocks.getChildAt(2), R.id.textWC));

        assertEquals(View.VISIBLE, info.findViewById(R.id.textThanks).getVisibility());
        // The progress layout is expected INVISIBLE rather than GONE once the data is shown.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.progressLayout).getVisibility());
        // The station picture arrives through Picasso on other threads, so it is awaited for up to
        // five seconds instead of checked at once.
        awaitImage((ImageView) info.findViewById(R.id.imageSubway));
    }

    @Test
    public void favourite_addReadOnStartCancel_showsInUserTab() {
        // Favourites are stored per user, so a new user is logged in and its id is kept to read
        // the user tab afterwards.
        String userId = loginNewUser();
        MetroInfoActivity info = openFromMap(true, "1004", "110000");
        ImageButton star = (ImageButton) info.findViewById(R.id.titleSecondRight);
        // Compares the resource id the button's drawable was created from, not the drawable
        // object.
        assertEquals(R.drawable.icon_favorite, icon(star));
        star.performClick();
        idle();
        assertEquals(info.getString(R.string.favorite_success), toast());
        assertEquals(R.drawable.icon_is_favorite, icon(star));

        // A second favourite from the surroundings screen, so both favourite types are stored for
        // the same user.
        SurroundActivity surround = openFromMap(false, "1005", "110000");
        ImageButton surroundStar = (ImageButton) surround.findViewById(R.id.titleSecondRight);
        surroundStar.performClick();
        idle();
        assertEquals(surround.getString(R.string.favorite_success), toast());
        assertEquals(R.drawable.icon_is_favorite, icon(surroundStar));

        // the user tab lists both, typed by favoriteType [1] station and [0] surroundings
        List<String> rows = favouriteRows(userId);
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.contains("新街口站(周边)") && rows.contains("积水潭(站点)"));

        // a fresh screen reads the state on start and cancels with the stored id
        MetroInfoActivity again = start(MetroInfoActivity.class, stationIntent(MetroInfoActivity.class, "110000", "1004"));
        ImageButton againStar = (ImageButton) again.findViewById(R.id.titleSecondRight);
        assertEquals(R.drawable.icon_is_favorite, icon(againStar));
        againStar.performClick();
        idle();
        assertEquals(again.getString(R.string.cancel_favorite_success), toast());
        assertEquals(R.drawable.icon_favorite, icon(againStar));
        // Cancelling on the new screen removes exactly one of the two stored favourites.
        assertEquals(1, favouriteRows(userId).size());
        // The first surroundings screen is still alive, and its star cancels the favourite it
        // added earlier, leaving none.
        surroundStar.performClick();
        idle();
        assertEquals(surround.getString(R.string.cancel_favorite_success), toast());
        assertEquals(R.drawable.icon_favorite, icon(surroundStar));
        assertEquals(0, favouriteRows(userId).size());
    }

    @Test
    public void share_uploadsScreenshotAndOpensShareSheetWithShareUrl() throws Exception {
        // Sharing needs a logged-in user; the not-logged-in test expects the refuse toast instead.
        loginNewUser();
        MetroInfoActivity info = openFromMap(true, "1005", "110000");
        info.findViewById(R.id.titleRight).performClick();
        idle();
        // The share title is the station name alone, and the text is the name followed by the
        // screen's title string.
        assertSharedScreenshot("新街口", "新街口" + info.getString(R.string.metro_detailInfo_title));

        SurroundActivity surround = openFromMap(false, "2003", "310000");
        surround.findViewById(R.id.titleRight).performClick();
        idle();
        // On the surroundings screen the name comes with 站, as the station's data for 2003 in city
        // 310000 gives it.
        assertSharedScreenshot("陕西南路站", "陕西南路站" + surround.getString(R.string.metro_surround_title));
    }

    @Test
    public void surroundings_listEntrancesWithWheelMarkersCentreAndTransfers_buttonsOpenDetailAndErrorReport() {
        loginNewUser();
        SurroundActivity surround = openFromMap(false, "1001", "110000");

        assertEquals("西直门站", text(surround, R.id.textStationName));
        LinearLayout rows = (LinearLayout) surround.findViewById(R.id.surroundLayout);
        String[] names = {"A", "C", "D", "B", "E", "A", "B"};
        int[] colours = {BLUE_2, BLUE_2, BLUE_2, TEAL_4, TEAL_4, YELLOW_13, YELLOW_13};
        boolean[] wheel = {true, true, false, true, false, true, false};
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View row = rows.getChildAt(i);
            assertBadge(row, R.id.textEntranceNum, names[i], colours[i]);
            assertEquals("row " + i, wheel[i] ? View.VISIBLE : View.GONE, row.findViewById(R.id.imageWheel).getVisibility());
        }
        assertEquals("A口（西北口）", text(rows.getChildAt(0), R.id.textEntrance));
        assertEquals("无障碍电梯直达站厅，出口外为西直门外大街", text(rows.getChildAt(0), R.id.textEntranceInfo));

        MapView mapView = (MapView) surround.findViewById(R.id.bmapView);
        // Four markers, the same number as the rows with a wheel mark (rows 0, 1, 3 and 5). The
        // centre checked below is still the mean of all seven entrances.
        assertEquals(4, markers(mapView));
        MapStatus status = mapView.getMap().getMapStatus();
        double[] lat = {39.9478, 39.9463, 39.9462, 39.9474, 39.9467, 39.9482, 39.9485};
        double[] lon = {116.3602, 116.362, 116.3598, 116.3626, 116.3631, 116.3599, 116.361};
        // Worked mean: the seven latitudes add 0.0511 above 39.94, giving 39.9473. The longitudes
        // add 0.0086 above 116.36, giving about 116.3612286.
        assertEquals(average(lat), status.target.latitude, 1e-9);
        assertEquals(average(lon), status.target.longitude, 1e-9);
        // The zoom is compared with no tolerance, so it must be exactly 18.
        assertEquals(18f, status.zoom, 0f);

        surround.findViewById(R.id.buttonChange).performClick();
        // The change button opens the detail screen for the same city and station.
        assertStation(next(surround, MetroInfoActivity.class), "110000", "1001");
        surround.findViewById(R.id.buttonFeedback).performClick();
        Intent error = next(surround, SendErrorActivity.class);
        // Reports from the surroundings screen carry errorType "0"; reports from the detail screen
        // carry "1".
        assertEquals("0", error.getStringExtra("errorType"));
        assertEquals("1001", error.getStringExtra("errorId"));
        assertEquals("西直门站", error.getStringExtra("errorName"));
    }

    @Test
    public void stationList_showsRowsFiltersByNameAndOpensStationPage() throws Exception {
        TrafficActivity traffic = openTraffic();
        traffic.findViewById(R.id.buttonStation).performClick();
        StationActivity stations = start(StationActivity.class, next(traffic, StationActivity.class));
        ListView list = (ListView) stations.findViewById(R.id.listStation);
        // Three rows are expected before any filtering.
        assertEquals(3, list.getAdapter().getCount());
        // layout() forces a measure and layout pass so getChildAt has row views to return.
        layout(list);
        View row = list.getChildAt(1);
        assertEquals("积水潭站", text(row, R.id.textInfo));
        assertEquals("2号线", text(row, R.id.textDate));
        awaitImage((ImageView) row.findViewById(R.id.imageThumbnail));
        // 积水潭 has no page.
        list.performItemClick(row, 1, 1);
        assertEquals(stations.getString(R.string.traffic_info_refuse), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stations).getNextStartedActivity());

        ((SearchView) stations.findViewById(R.id.searchStation)).setQuery("新街口", false);
        // Polls until the filtered list has one row, at most 100 rounds of 20 ms of simulated
        // time; the assert after the loop fails if it never gets there.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
            idleFor(20);
        }
        assertEquals(1, list.getAdapter().getCount());
        layout(list);
        assertEquals("新街口站", text(list.getChildAt(0), R.id.textInfo));
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent page = next(stations, StationInfoActivity.class);
        // The page address is the server base followed by /Portal/build/<stationId>.html, e.g.
        // 1005 gives ".../Portal/build/1005.html".
        assertEquals(ApiClient.SERVER + "/Portal/build/1005.html", page.getStringExtra("htmlName"));
        StationInfoActivity station = start(StationInfoActivity.class, page);
        assertEquals(ApiClient.SERVER + "/Portal/build/1005.html", shadowOf((WebView) station.findViewById(R.id.web_station)).getLastLoadedUrl());
    }

    @Test
    public void schoolAndTourLists_returnTheChosenPlacesCoordinates() {
        MainActivity main = startMain();
        main.findViewById(R.id.buttonSchool).performClick();
        // The home buttons start StationActivity for a result: request code 21 for schools and 22
        // for tours. nextForResult also checks the target class.
        Intent school = nextForResult(main, 21);
        assertEquals("9", school.getStringExtra("type"));
        StationActivity schools = start(StationActivity.class, school);
        ListView list = (ListView) schools.findViewById(R.id.listStation);
        ((SearchView) schools.findViewById(R.id.searchStation)).setQuery("育才", false);
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
            idleFor(20);
        }
        layout(list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Opened for a result, a row click finishes the list with RESULT_OK and the place's latBd
        // and lonBd instead of opening a page.
        assertTrue(schools.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(schools).getResultCode());
        assertEquals(39.9523, shadowOf(schools).getResultIntent().getDoubleExtra("latBd", 0), 1e-9);
        assertEquals(116.3512, shadowOf(schools).getResultIntent().getDoubleExtra("lonBd", 0), 1e-9);

        main.findViewById(R.id.buttonTour).performClick();
        Intent tour = nextForResult(main, 22);
        assertEquals("1", tour.getStringExtra("type"));
        StationActivity tours = start(StationActivity.class, tour);
        ListView tourList = (ListView) tours.findViewById(R.id.listStation);
        assertEquals(3, tourList.getAdapter().getCount());
        layout(tourList);
        assertEquals("北京动物园", text(tourList.getChildAt(1), R.id.textInfo));
        tourList.performItemClick(tourList.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(tours).getResultCode());
        assertEquals(39.9456, shadowOf(tours).getResultIntent().getDoubleExtra("latBd", 0), 1e-9);
    }

    // ---- rules, branches and error paths ----

    @Test
    public void otherCity_hidesThanksAndColoursFromItsOwnLines() {
        MetroInfoActivity info = start(MetroInfoActivity.class, stationIntent(MetroInfoActivity.class, "310000", "2001"));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.textThanks).getVisibility());
        LinearLayout blocks = (LinearLayout) info.findViewById(R.id.subwayInfoLayout);
        assertEquals(2, blocks.getChildCount());
        assertBadge(blocks.getChildAt(0), R.id.textLineNum, "1", 0xFFE4002B);
        assertBadge(blocks.getChildAt(1), R.id.textLineNum, "2", 0xFF97D700);
    }

    @Test
    public void stationWithoutStrategy_hidesIt_blanksEntrance_marksUnavailableFacility() {
        MetroInfoActivity info = start(MetroInfoActivity.class, stationIntent(MetroInfoActivity.class, "110000", "1005"));
        LinearLayout blocks = (LinearLayout) info.findViewById(R.id.subwayInfoLayout);
        assertEquals(1, blocks.getChildCount());
        View block = blocks.getChildAt(0);
        assertEquals(View.GONE, block.findViewById(R.id.textStrategy).getVisibility());
        assertEquals("", text(block, R.id.textEntrance));
        // The expected string includes two backspace characters (\b) and is compared exactly, so
        // any change in how lift rows are joined fails here.
        assertEquals("地面-站厅-站台-->\b\b不可用-有-有\n", text(block, R.id.textLift));

        MetroInfoActivity none = start(MetroInfoActivity.class, stationIntent(MetroInfoActivity.class, "110000", "1004"));
        // Station 1004's entrance text is "无", while 1005's above is empty.
        assertEquals("无", text(((LinearLayout) none.findViewById(R.id.subwayInfoLayout)).getChildAt(0), R.id.textEntrance));
    }

    @Test
    public void unknownStation_closesBothScreensWithTheirMessage() {
        // An id the service does not know makes each screen show its own message and finish.
        MetroInfoActivity info = start(MetroInfoActivity.class, stationIntent(MetroInfoActivity.class, "110000", "9999"));
        assertEquals(info.getString(R.string.message_metro_detail), toast());
        assertTrue(info.isFinishing());
        SurroundActivity surround = start(SurroundActivity.class, stationIntent(SurroundActivity.class, "110000", "9999"));
        assertEquals(surround.getString(R.string.message_metro_entrance), toast());
        assertTrue(surround.isFinishing());
    }

    @Test
    public void serverUnreachable_detailsEntrancesAndStationListToastFailure() {
        // With the service unreachable, the detail screen shows the failure toast, stays open with
        // no blocks, and the station list gets no adapter at all.
        ApiClient.wheelService = unreachable("WheelInfoService");
        MetroInfoActivity info = start(MetroInfoActivity.class, stationIntent(MetroInfoActivity.class, "110000", "1001"));
        assertEquals(info.getString(R.string.message_metro_detail_fail), toast());
        assertEquals(0, ((ViewGroup) info.findViewById(R.id.subwayInfoLayout)).getChildCount());
        assertFalse(info.isFinishing());
        SurroundActivity surround = start(SurroundActivity.class, stationIntent(SurroundActivity.class, "110000", "1001"));
        assertEquals(surround.getString(R.string.message_metro_entrance_fail), toast());
        StationActivity stations = start(StationActivity.class, new Intent().putExtra("type", "8"));
        assertEquals(stations.getString(R.string.message_data), toast());
        assertNull(((ListView) stations.findViewById(R.id.listStation)).getAdapter());
    }

    @Test
    public void surroundings_entrancesWithoutCoordinatesAndAnEmptyTransferKeepTheScreen() {
        // 西直门 1001 → 1002 → 1003: no entrance has coordinates, and 1003 answers none
        ApiClient.wheelService = (ApiClient.ApiService2) Proxy.newProxyInstance(ApiClient.ApiService2.class.getClassLoader(),
                new Class<?>[]{ApiClient.ApiService2.class}, (proxy, m, args) -> {
                    // Every call is first answered by the real service. It must be realService and
                    // not the static field, which now holds this proxy and would call itself.
                    Object answer = m.invoke(realService, args);
                    // Only station-detail answers are rewritten; every other method returns the
                    // real answer unchanged.
                    if (!m.getName().equals("getStationDetail")) {
                        return answer;
                    }
                    // Clears the coordinates of every entrance. args[1] holds the requested
                    // station id, and for 1003 the answer becomes empty.
                    return ((Observable<List<SurroundInfo>>) answer).map(list -> {
                        for (SurroundInfo entrance : list) {
                            entrance.setLatBd(null);
                            entrance.setLonBd(null);
                        }
                        return "1003".equals(args[1]) ? new ArrayList<SurroundInfo>() : list;
                    });
                });
        // Station 1001 is asked for first and then its transfers, 1002 and 1003.
        SurroundActivity surround = start(SurroundActivity.class, stationIntent(SurroundActivity.class, "110000", "1001"));
        assertFalse(surround.isFinishing());
        LinearLayout rows = (LinearLayout) surround.findViewById(R.id.surroundLayout);
        // Five rows: the seven of the normal case minus the two line-13 entrances that 1003 no
        // longer returns. An empty transfer answer does not close the screen.
        assertEquals(5, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.imageWheel).getVisibility());
        MapView mapView = (MapView) surround.findViewById(R.id.bmapView);
        // No entrance has coordinates, so no marker is drawn even though rows still show wheel
        // marks.
        assertEquals(0, markers(mapView));
    }

    @Test
    public void notLoggedIn_refusesFavouriteShareAndErrorReportOnBothScreens() {
        // The last share is captured first; being unchanged at the end proves no share sheet was
        // opened.
        HashMap<String, String> before = OnekeyShare.getLastShare();
        MetroInfoActivity info = start(MetroInfoActivity.class, stationIntent(MetroInfoActivity.class, "110000", "1004"));
        SurroundActivity surround = start(SurroundActivity.class, stationIntent(SurroundActivity.class, "110000", "1004"));
        for (Activity screen : new Activity[]{info, surround}) {
            // titleSecondRight is the favourite star and titleRight the share button on both
            // screens; without a login each only toasts.
            screen.findViewById(R.id.titleSecondRight).performClick();
            assertEquals(screen.getString(R.string.surround_favorite_fail), toast());
            screen.findViewById(R.id.titleRight).performClick();
            assertEquals(screen.getString(R.string.message_share_refuse), toast());
        }
        info.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(info.getString(R.string.surround_error_fail), toast());
        surround.findViewById(R.id.buttonFeedback).performClick();
        assertEquals(surround.getString(R.string.surround_error_fail), toast());
        assertNull(shadowOf(info).getNextStartedActivity());
        assertNull(shadowOf(surround).getNextStartedActivity());
        assertEquals(before, OnekeyShare.getLastShare());
    }

    @Test
    public void metroInfoButtons_openSurroundAndStationErrorReport() {
        loginNewUser();
        MetroInfoActivity info = start(MetroInfoActivity.class, stationIntent(MetroInfoActivity.class, "110000", "1004"));
        info.findViewById(R.id.buttonChange).performClick();
        assertStation(next(info, SurroundActivity.class), "110000", "1004");
        info.findViewById(R.id.buttonSubmit).performClick();
        Intent error = next(info, SendErrorActivity.class);
        assertEquals("1", error.getStringExtra("errorType"));
        assertEquals("1004", error.getStringExtra("errorId"));
        assertEquals("积水潭", error.getStringExtra("errorName"));
    }

    @Test
    public void refusedUpload_toastsShareFailAndOpensNoSheet() {
        // Logs in directly through preferences with an id for which the screenshot upload is
        // refused, so only the failure path of sharing runs.
        prefs().edit().putBoolean("isLogin", true).putString("userId", "99999999").commit();
        MetroInfoActivity info = start(MetroInfoActivity.class, stationIntent(MetroInfoActivity.class, "110000", "1004"));
        HashMap<String, String> before = OnekeyShare.getLastShare();
        info.findViewById(R.id.titleRight).performClick();
        idle();
        assertEquals(info.getString(R.string.message_share_fail), toast());
        assertEquals(before, OnekeyShare.getLastShare());
        SurroundActivity surround = start(SurroundActivity.class, stationIntent(SurroundActivity.class, "110000", "1004"));
        surround.findViewById(R.id.titleRight).performClick();
        idle();
        assertEquals(surround.getString(R.string.message_share_fail), toast());
        assertEquals(before, OnekeyShare.getLastShare());
    }

    // ---- helpers ----

    private MainActivity startMain() {
        // Every trip to MainActivity starts from resetApp. favouriteRows checks that the user id
        // is still stored before it calls this.
        resetApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private TrafficActivity openTraffic() {
        MainActivity main = startMain();
        main.findViewById(R.id.buttonTraffic).performClick();
        return start(TrafficActivity.class, next(main, TrafficActivity.class));
    }

    /** Home → traffic → metro map → the page's detail / surroundings link for the station. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T openFromMap(boolean detail, String stationId, String cityCode) {
        TrafficActivity traffic = openTraffic();
        traffic.findViewById(R.id.buttonMetro).performClick();
        MetroActivity metro = start(MetroActivity.class, next(traffic, MetroActivity.class));
        StationJsBridge bridge = (StationJsBridge) shadowOf((WebView) metro.findViewById(R.id.webView)).getJavascriptInterface("JSAndroidBridge");
        if (detail) {
            bridge.sendStationDetail(stationId, cityCode);
            return (T) start(MetroInfoActivity.class, next(metro, MetroInfoActivity.class));
        }
        bridge.sendStationSurround(stationId, cityCode);
        return (T) start(SurroundActivity.class, next(metro, SurroundActivity.class));
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, resume and visible; idle() then runs work those steps
        // posted, such as the first data load.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** A request of the page (main frame) or of a resource of it. */
    private static WebResourceRequest request(final boolean mainFrame) {
        // The proxy answers only isForMainFrame and getUrl and returns null for every other
        // method. A method with a primitive return type would therefore throw a
        // NullPointerException if the client called it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, m, args) -> m.getName().equals("isForMainFrame") ? mainFrame
                        : m.getName().equals("getUrl") ? Uri.parse("file:///android_asset/MetroMap/index.html") : null);
    }

    private static Intent stationIntent(Class<?> cls, String cityCode, String stationId) {
        // Sets the same extras, cityCode and stationId, that the bridge-started intents carry, so
        // a screen can be opened without going through the map.
        return new Intent().setClassName("oblano.barrierfree", cls.getName())
                .putExtra("cityCode", cityCode).putExtra("stationId", stationId);
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Consumes the next started intent, so calling it twice in a row checks two different
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent nextForResult(Activity from, int requestCode) {
        // Consumes the next start-for-result and checks both its request code and that it targets
        // StationActivity.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(requestCode, started.requestCode);
        assertEquals(StationActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private static void assertStation(Intent intent, String cityCode, String stationId) {
        assertEquals(cityCode, intent.getStringExtra("cityCode"));
        assertEquals(stationId, intent.getStringExtra("stationId"));
    }

    private static void assertBadge(View block, int id, String label, int colour) {
        TextView badge = (TextView) block.findViewById(id);
        assertEquals(label, badge.getText().toString());
        // The badge background must be a GradientDrawable. Its ColorStateList's default colour is
        // the line colour being compared.
        assertEquals("colour of badge " + label, colour, ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static int icon(ImageButton button) {
        // Gives the resource id the drawable was inflated from, so the star's state is checked as
        // icon_favorite or icon_is_favorite.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Picasso loads on its own threads and batches by the (paused) clock: waits up to 5 s. */
    private static void awaitImage(ImageView view) throws InterruptedException {
        // Up to 100 rounds of a 50 ms real sleep plus 50 ms of simulated time. Picasso's threads
        // run in real time, and its batched results are delivered by the paused main clock.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            idleFor(50);
        }
        assertNotNull("picture loaded", view.getDrawable());
    }

    private static void layout(ListView list) {
        // An exact 480 by 2000 pixel pass, tall enough for every row in these short lists to get a
        // child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private static int markers(MapView mapView) {
        int n = 0;
        for (int i = 0; i < mapView.getChildCount(); i++) {
            // Counts only the MapView's children whose content description is "地图标记".
            // String.valueOf turns a missing description into "null", which never matches.
            if ("地图标记".contentEquals(String.valueOf(mapView.getChildAt(i).getContentDescription()))) {
                n++;
            }
        }
        return n;
    }

    private static double average(double[] values) {
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        // An empty array gives 0.0 / 0, which is NaN.
        return sum / values.length;
    }

    /** The user tab's favourites list (MainActivity → user tab → MineFragment). */
    private List<String> favouriteRows(String userId) {
        assertEquals(userId, prefs().getString("userId", null));
        MainActivity main = startMain();
        main.findViewById(R.id.userButton).performClick();
        idle();
        ListView list = (ListView) main.findViewById(R.id.listMine);
        List<String> rows = new ArrayList<>();
        // No adapter means no favourites list was built, and an empty list is returned.
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                String row = text(list.getAdapter().getView(i, null, list), R.id.textInfo);
                // Keeps what follows the first '.', e.g. a row "1.X" yields "X". With no '.',
                // indexOf gives -1 and the whole row is kept.
                rows.add(row.substring(row.indexOf('.') + 1));
            }
        }
        return rows;
    }

    /** The share sheet got getShareUrl(path), and path holds the uploaded screenshot. */
    private static void assertSharedScreenshot(String title, String text) throws Exception {
        HashMap<String, String> share = OnekeyShare.getLastShare();
        assertNotNull("share sheet shown", share);
        assertEquals(title, share.get("title"));
        assertEquals(text, share.get("text"));
        // getShareUrl("") gives the share URL prefix. The rest of the shared url is the path,
        // which getImageUrl turns into the address of the uploaded picture.
        String prefix = ApiClient.getShareUrl("");
        String url = share.get("url");
        assertTrue(url, url.startsWith(prefix));
        assertEquals(url, share.get("titleUrl"));
        File screenshot = new File(share.get("imagePath"));
        assertTrue(screenshot.length() > 0);
        // The uploaded picture must be byte-for-byte the screenshot file the share sheet was
        // given.
        assertArrayEquals(Files.readAllBytes(screenshot.toPath()), download(ApiClient.getImageUrl(url.substring(prefix.length()))));
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until read returns -1 at the end of the stream; a blocking read into a
            // non-empty buffer does not return 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String readAsset(Activity activity, String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoded only after all bytes are read, so UTF-8 characters split across two
            // 8192-byte reads stay whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
