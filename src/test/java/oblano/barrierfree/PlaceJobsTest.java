/*
 * Robolectric tests for the place screens a map marker leads to: BarrierFreeTypeActivity for a
 * facility, BarrierFreeActivity with its details and comments pages, and UploadCommentActivity for
 * writing a comment. Each screen gets a MarkerInfo built from the live mesh data, looked up by
 * exact name, and is checked against that fixture's values. Comment paging, refresh and failures
 * are driven by swapping ApiClient.wheelService for failing or holding wrappers and by synthetic
 * touch drags. Photos are small temp JPEG files returned as a picker result, and the test then
 * waits for them to appear in the photo list.
 */
package oblano.barrierfree;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.youth.banner.Banner;

import oblano.model.BarrierFree;
import oblano.model.BarrierFreeType;
import oblano.model.MarkerInfo;
import oblano.model.MeshInfo;
import oblano.model.UploadComment;
import oblano.model.UploadCommentResult;
import oblano.net.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of a place: facility details, place details, its comments and writing a comment. */
public class PlaceJobsTest extends AppTestBase {

    @Test
    public void facilityDetailsShowFactsAndOpenPictures() {
        // facilityIntent looks the facility up by exact name in the mesh data; the expected texts
        // below are that entry's fields.
        BarrierFreeTypeActivity activity = Robolectric.buildActivity(BarrierFreeTypeActivity.class,
                facilityIntent("西直门外大街盲道")).setup().get();
        assertEquals("西直门外大街盲道", text(activity, R.id.textBF));
        assertEquals("西直门外大街南侧人行道", text(activity, R.id.textLocation));
        assertEquals("其他", text(activity, R.id.textKind));
        assertEquals("盲道", text(activity, R.id.textType));
        assertEquals("损坏", text(activity, R.id.textCondition));
        assertEquals("部分路段被自行车占用。", text(activity, R.id.textDetail));
        // The picture pager starts hidden, opens on a banner click and closes when it is clicked
        // itself.
        View pager = activity.findViewById(R.id.imagePagerView);
        assertEquals(View.GONE, pager.getVisibility());
        activity.findViewById(R.id.bfBanner).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        pager.performClick();
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void placeDetailsShowFactsAndOpenPictures() {
        BarrierFreeActivity activity = openPlace("西直门交通枢纽商场");
        assertEquals("西直门交通枢纽商场", text(activity, R.id.textBF));
        // Compared as floats with a 0.01 tolerance.
        assertEquals(5f, ((RatingBar) activity.findViewById(R.id.ratingBF)).getRating(), 0.01);
        assertEquals("良好", text(activity, R.id.bfRank));
        assertEquals("西城区西直门外大街1号", text(activity, R.id.textLocation));
        assertEquals("北门设坡道和自动门，各层有无障碍卫生间，服务台设低位窗口。", text(activity, R.id.textDetail));
        assertEquals("有", text(activity, R.id.bfEntrance));
        // Compared after trim(), so spaces around the space-separated type names are ignored.
        assertEquals("坡道 电梯", text(activity, R.id.bfType).trim());
        assertEquals("有", text(activity, R.id.bfInside));
        assertEquals("电梯 无障碍卫生间 低位服务台", text(activity, R.id.bfInsideType).trim());
        View pager = activity.findViewById(R.id.imagePagerView);
        Banner banner = (Banner) activity.findViewById(R.id.bfBanner);
        banner.performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Picture count before the page's view is rebuilt.
        int pictures = ((ViewPager) banner.getChildAt(0)).getAdapter().getCount();

        // the pager drops the page's view and builds it again, as on leaving the tab
        BFDetailFragment detail = (BFDetailFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // commitNow applies detach and then attach at once, so the fragment's view is rebuilt. The
        // banner is looked up again and must hold the same number of pictures, neither none nor
        // twice as many.
        activity.getSupportFragmentManager().beginTransaction().detach(detail).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(detail).commitNow();
        banner = (Banner) activity.findViewById(R.id.bfBanner);
        assertEquals(pictures, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void writeCommentNeedsLogin() {
        BarrierFreeActivity activity = openPlace("西外大街银行网点");
        // This place has neither entrance nor inside facilities.
        assertEquals("无", text(activity, R.id.bfEntrance));
        assertEquals("无", text(activity, R.id.bfInside));
        // Logged out, the button only toasts and starts nothing.
        activity.findViewById(R.id.buttonComment).performClick();
        assertEquals(activity.getString(R.string.upload_comment_refuse), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        String userId = loginNewUser();
        // After login the same button starts UploadCommentActivity with the place's station id and
        // the logged-in user's id.
        activity.findViewById(R.id.buttonComment).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3003", next.getStringExtra("stationId"));
        assertEquals(userId, next.getStringExtra("userId"));
    }

    @Test
    public void commentsTabPagesRefreshesAndEnds() throws Exception {
        String userId = loginNewUser();
        // Eleven comments are posted straight to the service, each with a larger createTime, so
        // the last one posted sorts first.
        for (int i = 1; i <= 11; i++) {
            Map<String, RequestBody> form = new HashMap<>();
            form.put("userId", plain(userId));
            form.put("stationId", plain("3004"));
            form.put("star", plain("4.0"));
            form.put("details", plain("评价" + i));
            form.put("createTime", plain(String.valueOf(1000000L + i)));
            assertEquals(1, (int) ApiClient.wheelService.uploadComment(form).toBlocking().first().getStatus());
        }
        BarrierFreeActivity activity = openPlace("展览路街心公园");
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 of the place's pager is the comments tab; idle() lets its first load finish.
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.commentRecyclerView);
        // Ten comments plus the footer. The comment with the smallest createTime is left for page
        // 2, so a page holds ten comments.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("评价11", rowText(list, 0, R.id.textDetail));

        // a failed load-more leaves the footer ready for another try
        ApiClient.ApiService2 real = ApiClient.wheelService;
        // The service in place is kept as real so it can be wrapped and restored. failing makes
        // getStationComments fail.
        ApiClient.wheelService = failing("getStationComments");
        scrollToEnd(list);
        assertEquals(activity.getString(R.string.comment_fail), ShadowToast.getTextOfLatestToast());
        // While ten comments are shown, the footer sits at row 10.
        assertEquals(activity.getString(R.string.bf_loading_complete), rowText(list, 10, R.id.bfFootText));
        // dragging again while the next page is on its way asks for it once
        ApiClient.wheelService = holding(real, "getStationComments");
        scrollToEnd(list);
        scrollToEnd(list);
        // Two drags, one held call. After release the oldest comment lands at row 10, and the
        // footer moves to row 11, making 12 items.
        assertEquals(1, heldCalls);
        release();
        ApiClient.wheelService = real;
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("评价1", rowText(list, 10, R.id.textDetail));
        assertEquals(activity.getString(R.string.bf_loading_complete), rowText(list, 11, R.id.bfFootText));

        // A third page brings nothing: the end toast and the end footer.
        scrollToEnd(list);
        assertEquals("全部加载完毕...", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.bf_loading_end), rowText(list, 11, R.id.bfFootText));

        // Scrolled to the top first, because SwipeRefreshLayout starts a pull only while its child
        // cannot scroll up.
        list.scrollToPosition(0);
        idle();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.commentRefreshLayout);
        pullDown(refresh);
        assertFalse(refresh.isRefreshing());
        // The refresh reloads page 1 only: ten comments and the footer again.
        assertEquals(11, list.getAdapter().getItemCount());

        // a failed refresh stops the spinner
        ApiClient.wheelService = failing("getStationComments");
        pullToRefresh(refresh);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void commentThumbnailsOpenPicturesAndEmptyFooter() {
        BarrierFreeActivity activity = openPlace("西直门交通枢纽商场");
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.commentRecyclerView);
        // A list that may still grow ends in the complete footer.
        int last = list.getAdapter().getItemCount() - 1;
        assertEquals(activity.getString(R.string.bf_loading_complete), rowText(list, last, R.id.bfFootText));
        // The first comment of this place carries one picture; clicking that grid item opens the
        // activity's picture pager.
        GridView grid = (GridView) row(list, 0).findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imagePagerView).getVisibility());

        // a place nobody has commented on: the footer says so
        activity = openPlace("西外大街银行网点");
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        list = (RecyclerView) activity.findViewById(R.id.commentRecyclerView);
        // Only the footer, showing the null text.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.bf_loading_null), rowText(list, 0, R.id.bfFootText));

        // Installed before the place opens, so the first comments load fails and toasts at once.
        ApiClient.wheelService = failing("getStationComments");
        activity = openPlace("西外大街银行网点");
        assertEquals(activity.getString(R.string.comment_fail), ShadowToast.getTextOfLatestToast());
        // the empty list can still be dragged
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        list = (RecyclerView) activity.findViewById(R.id.commentRecyclerView);
        // Drags from 70% to 20% of the list's height and must not throw. The adapter is still
        // null, since the failed load never set one.
        drag(list, list.getHeight() * 0.7f, list.getHeight() * 0.2f);
        assertEquals(null, list.getAdapter());
    }

    @Test
    public void recycledCommentRowShowsNothingOfTheCommentBoundBefore() throws Exception {
        // System.nanoTime() makes the login id new on every run, so a fresh user is created each
        // time.
        String userId = ApiClient.wheelService.quickLogin("wx" + System.nanoTime(), 2, "", "", "", 0)
                .toBlocking().first().getUserInfo().getUserId();       // no avatar and no user name
        Map<String, RequestBody> form = new HashMap<>();
        form.put("userId", plain(userId));
        form.put("stationId", plain("3001"));
        form.put("createTime", plain("1"));                        // the oldest: the last row; no stars, no text
        assertEquals(1, (int) ApiClient.wheelService.uploadComment(form).toBlocking().first().getStatus());
        BarrierFreeActivity activity = openPlace("西直门交通枢纽商场");
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.commentRecyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder is created and bound by hand instead of taken from the list. The same views are
        // bound first to a full comment and then to the bare one, as recycling would do.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);                       // 轮椅小王's five stars, text and avatar
        View row = holder.itemView;
        // Waiting for the first avatar means the null drawable checked below was cleared by the
        // rebind, not merely still loading.
        awaitAvatar(row);
        ImageView avatar = (ImageView) row.findViewById(R.id.imageAvatar);
        // itemCount - 2 is the last comment, since the footer is last; that is the bare comment
        // with the smallest createTime.
        adapter.onBindViewHolder(holder, adapter.getItemCount() - 2);
        assertNull(avatar.getDrawable());
        assertEquals("", ((TextView) row.findViewById(R.id.showName)).getText().toString());
        assertEquals(0f, ((RatingBar) row.findViewById(R.id.ratingBF)).getRating(), 0.01);
        assertEquals("", ((TextView) row.findViewById(R.id.textDetail)).getText().toString());
    }

    @Test
    public void writeCommentPostsTheFormAndEarnsPoints() throws Exception {
        String userId = loginNewUser();
        UploadCommentActivity activity = openWriter(userId);
        activity.findViewById(R.id.buttonComment).performClick();
        // Submitting with nothing filled in only warns.
        assertEquals(activity.getString(R.string.upload_comment_warn), ShadowToast.getTextOfLatestToast());

        // Each switch shows its group of boxes. check() clicks each box and asserts it is checked.
        toggle(activity, R.id.entranceSwitch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.entranceLayout).getVisibility());
        check(activity, R.id.checkBoxPD, R.id.checkBoxDT);
        toggle(activity, R.id.barrierFreeSwitch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barrierFreeLayout).getVisibility());
        check(activity, R.id.bf_pd);
        // switching off hides the group and clears its boxes
        toggle(activity, R.id.barrierFreeSwitch);
        assertEquals(View.GONE, activity.findViewById(R.id.barrierFreeLayout).getVisibility());
        assertFalse(((CheckBox) activity.findViewById(R.id.bf_pd)).isChecked());
        toggle(activity, R.id.barrierFreeSwitch);
        // The facility group is switched back on and filled again after its reset.
        check(activity, R.id.bf_wc, R.id.bf_dw, R.id.ck_lb1, R.id.ck_lb3);
        ((EditText) activity.findViewById(R.id.textDesc)).setText("门口坡道平缓");
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4f);
        // Setting the rating toasts its rating word at once.
        assertEquals("良好", ShadowToast.getTextOfLatestToast());

        grantPictures();
        pickPictures(activity, jpeg("a"));
        RecyclerView images = (RecyclerView) activity.findViewById(R.id.imageRecyclerView);
        // One picked photo plus the add tile makes 2 items.
        assertEquals(2, images.getAdapter().getItemCount());

        // Cleared first, so the assertion below shows the upload set it.
        MineFragment.needReload = false;
        activity.findViewById(R.id.buttonComment).performClick();
        idle();
        assertEquals(activity.getString(R.string.upload_point_success), ShadowToast.getTextOfLatestToast());
        assertTrue(MineFragment.needReload);
        assertTrue(activity.isFinishing());

        // Read back from page 1 for station 3002, newest first. The boxes arrive as comma-joined
        // indexes: PD and DT give 0,1, wc and dw give 5,7, ck_lb1 and ck_lb3 give 1,3. The photos
        // come as a |-separated list, here one.
        UploadCommentResult result = ApiClient.wheelService.getStationComments("3002", 1).toBlocking().first();
        UploadComment sent = result.getContentList().get(0).getUploadComment();
        assertEquals(userId, result.getContentList().get(0).getUserInfo().getUserId());
        assertEquals(4f, sent.getStar(), 0.01);
        assertEquals("0,1", sent.getEntranceType());
        assertEquals("5,7", sent.getBarrierFreeType());
        assertEquals("1,3", sent.getKeyLabel());
        assertEquals("门口坡道平缓", sent.getDetails());
        assertEquals(1, sent.getImg().split("\\|").length);
    }

    @Test
    public void photosGoThroughPermissionPreviewAndDelete() throws Exception {
        UploadCommentActivity activity = openWriter(loginNewUser());
        RecyclerView images = (RecyclerView) activity.findViewById(R.id.imageRecyclerView);
        // Row 0 is the add tile. With no permissions granted, tapping it requests them with
        // request code 5.
        row(images, 0).findViewById(R.id.imageView).performClick();
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        grantPictures();
        // The permissions are granted in the shadow and then the grant result is passed in by
        // hand.
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        // four picked at once: the picker asked for at most three, so three are kept
        answerPicker(activity, jpeg("b"), jpeg("c"), jpeg("d"), jpeg("e"));
        // answerPicker waits only until min(1 + 4, 4) = 4 items are shown. These extra rounds let
        // the surplus pick settle before the count is checked.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idleFor(50);
        }
        assertEquals(4, images.getAdapter().getItemCount());
        // Once three photos are held, row 3's addLayout is hidden.
        assertEquals(View.GONE, row(images, 3).findViewById(R.id.addLayout).getVisibility());

        // Tapping a photo, rather than the add tile, opens the pager; tapping the pager closes it.
        row(images, 1).findViewById(R.id.imageView).performClick();
        View pager = activity.findViewById(R.id.imagePagerView);
        assertEquals(View.VISIBLE, pager.getVisibility());
        pager.performClick();
        assertEquals(View.GONE, pager.getVisibility());

        row(images, 0).findViewById(R.id.deleteButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the photo: still 4 items.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(4, images.getAdapter().getItemCount());
        row(images, 0).findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, images.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(images, 2).findViewById(R.id.addLayout).getVisibility());
    }

    @Test
    public void refusedUploadShowsFailure() {
        // The service refuses an upload for this user id: the failure toast shows and the activity
        // stays open.
        UploadCommentActivity activity = openWriter("99999999");
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(3f);
        activity.findViewById(R.id.buttonComment).performClick();
        idle();
        assertEquals(activity.getString(R.string.upload_comment_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pointsErrorStillReportsTheComment() {
        // Only updatePoint fails. The comment itself still went through, so the plain success
        // toast shows instead of the points one, and the screen closes.
        ApiClient.wheelService = failing("updatePoint");
        UploadCommentActivity activity = openWriter(loginNewUser());
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(5f);
        activity.findViewById(R.id.buttonComment).performClick();
        idle();
        assertEquals(activity.getString(R.string.upload_comment_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    // ---- helpers ----

    private static MeshInfo mesh() {
        // Mesh data for fixed arguments; openPlace and facilityIntent search it by name.
        return ApiClient.wheelService.getMeshInfo("1,2", "595672").toBlocking().first();
    }

    /** The intent the map's "more" button makes for a place marker. */
    private static BarrierFreeActivity openPlace(String name) {
        MarkerInfo info = new MarkerInfo();
        info.setInfoType("BARRIER");
        // Scans every place. A later exact-name match replaces an earlier one, and no match leaves
        // the marker without a place.
        for (BarrierFree place : mesh().getBarrierFreeInfos()) {
            if (place.getName().equals(name)) {
                info.setBarrierFree(place);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarrierFreeActivity.class);
        intent.putExtra("markerInfo", info);
        BarrierFreeActivity activity = Robolectric.buildActivity(BarrierFreeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns only the intent, so the caller builds the activity itself.
     */
    private static Intent facilityIntent(String name) {
        MarkerInfo info = new MarkerInfo();
        info.setInfoType("BF_TYPE");
        for (BarrierFreeType type : mesh().getBarrierFreeTypes()) {
            if (type.getName().equals(name)) {
                info.setBarrierFreeType(type);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarrierFreeTypeActivity.class);
        intent.putExtra("markerInfo", info);
        return intent;
    }

    private static UploadCommentActivity openWriter(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadCommentActivity.class);
        // Always station 3002, the station writeCommentPostsTheFormAndEarnsPoints reads back.
        intent.putExtra("stationId", "3002");
        intent.putExtra("userId", userId);
        UploadCommentActivity activity = Robolectric.buildActivity(UploadCommentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RequestBody plain(String value) {
        // Every form field is sent as a text/plain request body.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private static View row(RecyclerView list, int position) {
        // Uses the holder if it is already laid out and scrolls only otherwise. A holder still
        // null after scrolling makes itemView throw NullPointerException.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            idle();
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Pulls the layout down. Robolectric draws no frames, so the spinner's move to its place is
     * ended here as the next frame would end it (View.onAnimationEnd), which starts the refresh.
     */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // Drags from y = 10 down to 90% of the layout's height.
        drag(layout, 10, layout.getHeight() * 0.9f);
        // onAnimationEnd is protected on View, so it is reached by reflection and called on child
        // 1.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(layout.getChildAt(1));
        idle();
    }

    private static void drag(View view, float fromY, float toY) {
        // All events share one down time. Ten moves 100 ms apart split the path evenly: from 700
        // to 200, each step moves 50 px. The up comes 2000 ms after the down.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            float y = fromY + (toY - fromY) * step / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x, toY, 0));
        idleFor(500);
    }

    private static void toggle(Activity activity, int id) {
        ((SwitchButton) activity.findViewById(id)).toggle();
        idleFor(1000);
    }

    private static void check(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            assertTrue(((CheckBox) activity.findViewById(id)).isChecked());
        }
    }

    private static void grantPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the add tile and answers the picker. */
    private static void pickPictures(UploadCommentActivity activity, File... files) throws InterruptedException {
        RecyclerView images = (RecyclerView) activity.findViewById(R.id.imageRecyclerView);
        row(images, images.getAdapter().getItemCount() - 1).findViewById(R.id.imageView).performClick();
        answerPicker(activity, files);
    }

    /** Answers the picker the activity started with the files, and waits for their compression. */
    private static void answerPicker(UploadCommentActivity activity, File... files) throws InterruptedException {
        // The intent the tap started must be a content picker.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        RecyclerView images = (RecyclerView) activity.findViewById(R.id.imageRecyclerView);
        int before = images.getAdapter().getItemCount();
        // The first file is always the data. With more than one file, ClipData carries all of
        // them, the first file as its first item.
        Intent answer = new Intent().setData(Uri.fromFile(files[0]));
        if (files.length > 1) {
            android.content.ClipData clip = android.content.ClipData.newRawUri(null, Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new android.content.ClipData.Item(Uri.fromFile(files[i])));
            }
            answer.setClipData(clip);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        // at most three photos and the add tile
        for (int i = 0; i < 100 && images.getAdapter().getItemCount() < Math.min(before + files.length, 4); i++) {
            // Polls up to 100 rounds of 50 ms until the count reaches before + files, capped at 4.
            // Real sleeps give the compression time to finish.
            Thread.sleep(50);
            idleFor(50);
        }
        idle();
    }

    private static File jpeg(String name) throws IOException {
        File file = File.createTempFile("pick-" + name, ".jpg");
        file.deleteOnExit();
        // A 40 by 30 RGB image with one pixel set, written as JPEG to a temp file that is deleted
        // when the JVM exits.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xff3366);
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
