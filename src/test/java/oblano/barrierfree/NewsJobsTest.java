/*
 * Robolectric tests that drive MainActivity's tabs, the home and Find news lists, and
 * NewsDetailActivity with its share button, all against the live ApiClient.wheelService. Expected
 * lists and view counts are fetched straight from realService, so the screens are compared with
 * what the service itself returns. Tests swap the static wheelService for holding or unreachable
 * wrappers from the test base, and @After puts it back. It also resets the static share outcome
 * and MineFragment.needReload. The row helpers scroll before reading a holder. checkRowTap links
 * one row tap to the started intent, the server view count and the LitePal read records.
 */
package oblano.barrierfree;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import oblano.model.BFNews;
import oblano.model.BFReadNews;
import oblano.model.BuildList;
import oblano.net.ApiClient;

import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of step 6: the tabs, home news and shortcuts, Find news, and the news detail with sharing.
 */
public class NewsJobsTest extends AppTestBase {

    /**
     * Captured once when the class loads, before any test swaps ApiClient.wheelService.
     * serverNews, viewCount and the points check always query this service, so a fake installed by
     * a test never changes the expected values.
     */
    private static final ApiClient.ApiService2 realService = ApiClient.wheelService;

    /**
     * JUnit runs this after every test, including a failed one. The service, the share outcome and
     * needReload are static, so without it one test's fake or flag would carry into the next.
     */
    @After
    public void restore() {
        ApiClient.wheelService = realService;
        OnekeyShare.setTestOutcome(null);
        MineFragment.needReload = false;
    }

    private static MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible. idle() runs before
        // returning, so callers see the screen only after the pending work the test base runs
        // there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void tap(Activity activity, int id) {
        // performClick runs the listener at once; idle() follows so work the click queued has also
        // run before the caller asserts.
        activity.findViewById(id).performClick();
        idle();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static List<BFNews> serverNews(String channel, int page) {
        // Blocks on the first emission of the service call and returns that page's content list,
        // the data the screens should show for that channel and page.
        return realService.getBFNews(channel, page).toBlocking().first().getContentList();
    }

    /**
     * Scrolls first because RecyclerView holds view holders only for laid-out positions; for an
     * off-screen row findViewHolderForAdapterPosition would return null and reading itemView would
     * throw.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.textTitle)).getText().toString();
    }

    private static String footer(RecyclerView list) {
        // The footer is always the adapter's last item, at itemCount - 1. For example, a home list
        // with a header, 10 news and a footer has 12 items and the footer at 11.
        return ((TextView) row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.bfFootText)).getText().toString();
    }

    /**
     * Only page 1 is searched, so the news must be on that page. A missing id throws
     * AssertionError rather than returning a default count.
     */
    private static int viewCount(String channel, long id) {
        for (BFNews n : serverNews(channel, 1)) {
            if (n.getId() == id) {
                return n.getViewCount();
            }
        }
        throw new AssertionError("no news " + id);
    }

    /**
     * Counts every stored record with that id instead of testing for one, so a duplicate written
     * by a second tap would return 2 and fail the check.
     */
    private static int readRecords(long newsId) {
        int count = 0;
        for (BFReadNews r : DataSupport.findAll(BFReadNews.class)) {
            count += r.getNewsId() == newsId ? 1 : 0;
        }
        return count;
    }

    /** Taps a news row twice: viewNews each time, one read record, grey title, detail opened with the row's fields. */
    private static void checkRowTap(MainActivity main, RecyclerView list, int position, BFNews news) {
        // Taken before the first tap. After tap i the server must report views + i: with 7 before,
        // that is 8 after the first tap and 9 after the second.
        int views = viewCount(news.getChannel(), news.getId());
        assertEquals(news.getTitle(), title(row(list, position)));
        // The second tap must again open the detail and raise the view count, while the read
        // records for the news stay at exactly 1.
        for (int i = 1; i <= 2; i++) {
            row(list, position).findViewById(R.id.item_layout).performClick();
            idle();
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(news.getDetailLink(), detail.getStringExtra("detailLink"));
            assertEquals(news.getTitle(), detail.getStringExtra("title"));
            assertEquals(news.getThumbnail(), detail.getStringExtra("thumbnail"));
            assertEquals(views + i, viewCount(news.getChannel(), news.getId()));
            assertEquals(1, readRecords(news.getId()));
        }
        assertEquals(Color.GRAY, ((TextView) row(list, position).findViewById(R.id.textTitle)).getCurrentTextColor());
    }

    private static boolean shown(Fragment fragment) {
        // All three must hold. A fragment that is added but hidden behind another tab, or that is
        // not the one currentFragment points at, does not count as shown.
        return fragment.isAdded() && !fragment.isHidden() && MainActivity.currentFragment == fragment;
    }

    // ---- tabs ----

    @Test
    public void tabsShowTheirScreensAndUserTabFollowsLogin() {
        MainActivity main = startMain();
        // Right after start, the first entry of MainActivity.fragments is the one shown.
        assertTrue(shown(MainActivity.fragments.get(0)));
        // buttons and screens are parallel arrays: tapping buttons[i] must make an instance of
        // screens[i] current and shown. Before login the user tab leads to LoginFragment.
        int[] buttons = {R.id.mapButton, R.id.findButton, R.id.MomentButton, R.id.userButton};
        Class<?>[] screens = {MapFragment.class, FindFragment.class, MomentFragment.class, LoginFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(main, buttons[i]);
            assertTrue(screens[i].isInstance(MainActivity.currentFragment));
            assertTrue(shown(MainActivity.currentFragment));
        }
        // After login the same user tab leads to MineFragment instead.
        loginNewUser();
        tap(main, R.id.homeButton);
        assertTrue(shown(MainActivity.fragments.get(0)));
        tap(main, R.id.userButton);
        assertTrue(MainActivity.currentFragment instanceof MineFragment);
        assertTrue(shown(MainActivity.currentFragment));

        // The first back press only toasts the exit hint and leaves the activity running.
        main.onBackPressed();
        assertEquals(string(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void tabsWorkAfterARecreateBeforeEveryTabWasOpened() {
        // Find is opened and the activity recreated while the map fragment has never been created.
        // The restored activity must still show Find, and must still create and show the map on a
        // later tap.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        tap(controller.get(), R.id.findButton);
        // recreated before the map tab was ever opened
        controller.recreate();
        idle();
        assertTrue(MainActivity.currentFragment instanceof FindFragment);
        assertTrue(shown(MainActivity.currentFragment));
        tap(controller.get(), R.id.mapButton);
        assertTrue(MainActivity.currentFragment instanceof MapFragment);
        assertTrue(shown(MainActivity.currentFragment));
    }

    @Test
    public void leavingWhileNewsLoadsDropsTheAnswers() {
        // heldCalls counts the getBFNews calls the wrapper has held back; two are pending once
        // Find is open.
        ApiClient.wheelService = holding(realService, "getBFNews");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        tap(controller.get(), R.id.findButton);
        assertEquals(2, heldCalls);
        // The activity is destroyed before release() delivers the held answers.
        controller.pause().stop().destroy();
        release();
        // Still 2 after release, so answers arriving after destroy started no further news
        // requests.
        assertEquals(2, heldCalls);
    }

    // ---- home news ----

    @Test
    public void homeShowsBannerAndNewsAndOpensArticles() {
        List<BFNews> top = serverNews("top", 1);
        List<BFNews> news = serverNews("oblano", 1);
        MainActivity main = startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // One header row (banner and shortcuts), one row per news of page 1 and one footer, hence
        // 1 + size + 1.
        assertEquals(1 + news.size() + 1, list.getAdapter().getItemCount());

        View header = row(list, 0);
        // Right after start the banner is on its first item, so the click opens the detail for the
        // first top news.
        header.findViewById(R.id.banner).performClick();
        Intent bannerDetail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), bannerDetail.getComponent().getClassName());
        assertEquals(top.get(0).getDetailLink(), bannerDetail.getStringExtra("detailLink"));
        // The last top item has no page: its banner image only toasts.
        ((ViewPager) ((ViewGroup) header.findViewById(R.id.banner)).getChildAt(0)).setCurrentItem(top.size() - 1);
        // The banner's first child is cast to a ViewPager and moved to the last top item, so this
        // click acts on it. The null intent below shows no detail screen was started, only the
        // toast.
        header.findViewById(R.id.banner).performClick();
        assertEquals("暂无详情", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Row 2 holds the second news, since row 0 is the header. Row 1, never tapped, must keep a
        // non-grey title, so only the tapped row is marked read.
        checkRowTap(main, list, 2, news.get(1));
        assertEquals(news.get(0).getTitle(), title(row(list, 1)));
        assertFalse(Color.GRAY == ((TextView) row(list, 1).findViewById(R.id.textTitle)).getCurrentTextColor());
    }

    @Test
    public void homeLoadsNextPageAtTheEndAndRefreshes() throws Exception {
        // Pages 1 and 2 are counted before the screen exists; the merged list must then equal
        // header + all + footer.
        int all = serverNews("oblano", 1).size() + serverNews("oblano", 2).size();
        MainActivity main = startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Kept to check later that the next page is appended into this same adapter rather than a
        // new one.
        RecyclerView.Adapter first = list.getAdapter();
        assertEquals(string(R.string.bf_loading_complete), footer(list));

        // A failed next page leaves the list and stops the loading footer; the next scroll to the end retries.
        ApiClient.wheelService = unreachable("WheelInfoService");
        scrollToEnd(list);
        assertEquals(string(R.string.get_top_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.bf_loading_complete), footer(list));
        assertEquals(first.getItemCount(), list.getAdapter().getItemCount());

        // Reaching the end again while the next page loads asks for it only once.
        ApiClient.wheelService = holding(realService, "getBFNews");
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(1, heldCalls);
        release();
        // Restored before the next scroll, so the page-3 request reaches the real service.
        ApiClient.wheelService = realService;
        assertSame(first, list.getAdapter());
        assertEquals(1 + all + 1, list.getAdapter().getItemCount());
        assertEquals(string(R.string.bf_loading_complete), footer(list));

        // Page 3 brings no items, so the toast reports that all news are loaded and the footer
        // switches to its end text.
        scrollToEnd(list);
        assertEquals("全部加载完毕...", ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.bf_loading_end), footer(list));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refreshLayout);
        // Refresh goes back to page 1 only: the count drops to header + page 1 + footer, and the
        // spinner must be stopped.
        pullToRefresh(refresh);
        assertEquals(1 + serverNews("oblano", 1).size() + 1, list.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void newsLoadErrorsShowTheirToasts() {
        // Installed before start, so the first loads fail. The home list keeps only its header and
        // footer, 2 items.
        ApiClient.wheelService = unreachable("WheelInfoService");
        MainActivity main = startMain();
        assertEquals(string(R.string.get_top_fail), ShadowToast.getTextOfLatestToast());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        // Find has no header, so its failed list holds only the footer.
        tap(main, R.id.findButton);
        assertEquals(string(R.string.get_news_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.findRecyclerView)).getAdapter().getItemCount());
    }

    // ---- home shortcuts ----

    @Test
    public void photoAndInfoShortcutsNeedLogin() {
        // Logged out, both shortcuts only toast; the null intent shows neither opened a screen.
        MainActivity main = startMain();
        View header = row((RecyclerView) main.findViewById(R.id.recyclerView), 0);
        header.findViewById(R.id.buttonPhoto).performClick();
        assertEquals(string(R.string.main_photo_fail), ShadowToast.getTextOfLatestToast());
        header.findViewById(R.id.buttonInfo).performClick();
        assertEquals(string(R.string.main_upload_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The same header view is reused after login. Each started intent is then used to build
        // its activity, which must set up without throwing.
        loginNewUser();
        header.findViewById(R.id.buttonPhoto).performClick();
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(BFPhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(BFPhotoActivity.class, photo).setup().get());
        header.findViewById(R.id.buttonInfo).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadInfoActivity.class.getName(), info.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(UploadInfoActivity.class, info).setup().get());
    }

    @Test
    public void trafficSchoolAndTourShortcutsOpenTheirScreensAndAPickGoesToTheMap() {
        // the map has its first fix before the pick
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission and location are prepared before setup. The map tab is opened once so the map
        // gets its first fix, then the test returns home.
        prepareLocation(new LatLng(39.9470, 116.3610));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main, R.id.mapButton);
        tap(main, R.id.homeButton);
        View header = row((RecyclerView) main.findViewById(R.id.recyclerView), 0);
        header.findViewById(R.id.buttonTraffic).performClick();
        Intent traffic = shadowOf(main).getNextStartedActivity();
        assertEquals(TrafficActivity.class.getName(), traffic.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(TrafficActivity.class, traffic).setup().get());

        header.findViewById(R.id.buttonTour).performClick();
        // Tour and school both start StationActivity for a result; they differ only in the type
        // extra and request code, both checked literally.
        ShadowActivity.IntentForResult tour = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StationActivity.class.getName(), tour.intent.getComponent().getClassName());
        assertEquals("1", tour.intent.getStringExtra("type"));
        assertEquals(22, tour.requestCode);

        header.findViewById(R.id.buttonSchool).performClick();
        ShadowActivity.IntentForResult school = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("9", school.intent.getStringExtra("type"));
        assertEquals(21, school.requestCode);
        // The station screen is built from the school intent. Clicking list item 1 must finish it,
        // and returnTo hands the finished station back with that intent.
        StationActivity station = Robolectric.buildActivity(StationActivity.class, school.intent).setup().get();
        idle();
        ListView places = (ListView) station.findViewById(R.id.listStation);
        BuildList place = (BuildList) places.getItemAtPosition(1);
        places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
        assertTrue(station.isFinishing());
        returnTo(controller, school.intent, station);

        // The pick switches to the map tab, checks its radio button and centres the map at zoom 17
        // on the place's getLatBd/getLonBd point.
        assertTrue(((RadioButton) main.findViewById(R.id.mapButton)).isChecked());
        assertTrue(MainActivity.currentFragment instanceof MapFragment);
        assertTrue(shown(MainActivity.currentFragment));
        assertCentre((MapView) main.findViewById(R.id.mapView), new LatLng(place.getLatBd(), place.getLonBd()), 17f);
    }

    // ---- find ----

    @Test
    public void findListsNewsPagesAndOpensArticles() {
        List<BFNews> news = serverNews("zixun", 1);
        int all = news.size() + serverNews("zixun", 2).size();
        MainActivity main = startMain();
        tap(main, R.id.findButton);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.findRecyclerView);
        // Find uses the zixun channel and has no header, so page 1 gives size + 1 for the footer.
        assertEquals(news.size() + 1, list.getAdapter().getItemCount());

        // Row 0 is the first news, with no header offset.
        checkRowTap(main, list, 0, news.get(0));

        // Two scrolls while the page-2 request is held must produce a single call. After release
        // the list holds both pages plus the footer. The next scroll gets no more news and the
        // footer shows its end text.
        ApiClient.wheelService = holding(realService, "getBFNews");
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(1, heldCalls);
        release();
        ApiClient.wheelService = realService;
        assertEquals(all + 1, list.getAdapter().getItemCount());
        assertEquals(string(R.string.bf_loading_complete), footer(list));
        scrollToEnd(list);
        assertEquals(string(R.string.bf_loading_end), footer(list));
    }

    // ---- news detail and sharing ----

    private static NewsDetailActivity openFirstArticle() {
        // Builds the same extras a list row puts in its intent, for the first home news, so no
        // list tap is needed.
        BFNews news = serverNews("oblano", 1).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("detailLink", news.getDetailLink()).putExtra("title", news.getTitle())
                .putExtra("thumbnail", news.getThumbnail());
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    @Test
    public void articleLoadsItsLinkAndSharingNeedsLogin() {
        NewsDetailActivity detail = openFirstArticle();
        String link = detail.getIntent().getStringExtra("detailLink");
        // The WebView must load exactly the detailLink extra, with mixed content never allowed.
        assertEquals(link, shadowOf((WebView) detail.findViewById(R.id.webNews)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) detail.findViewById(R.id.webNews)).getSettings().getMixedContentMode());
        // Logged out, the share button only toasts a refusal.
        tap(detail, R.id.titleRight);
        assertEquals(string(R.string.message_share_refuse), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedArticleEarnsPointsAndCancelIsToasted() {
        String userId = loginNewUser();
        // Read from the service before sharing, so the gain can be measured against it.
        int points = realService.getUserInfo(userId).toBlocking().first().getTotalPoints();
        NewsDetailActivity detail = openFirstArticle();

        // With Wechat.NAME as the outcome the share completes. The shared url is the article link,
        // the points toast shows, needReload is set and the server total rises by 2.
        OnekeyShare.setTestOutcome(Wechat.NAME);
        tap(detail, R.id.titleRight);
        assertEquals(detail.getIntent().getStringExtra("detailLink"), OnekeyShare.getLastShare().get("url"));
        assertEquals(string(R.string.message_share_point_success), ShadowToast.getTextOfLatestToast());
        assertTrue(MineFragment.needReload);
        assertEquals(points + 2, (int) realService.getUserInfo(userId).toBlocking().first().getTotalPoints());

        // With a null outcome the share counts as cancelled and only the cancel toast appears.
        OnekeyShare.setTestOutcome(null);
        tap(detail, R.id.titleRight);
        assertEquals(string(R.string.message_share_cancel), ShadowToast.getTextOfLatestToast());
    }
}
