/*
 * Drives each contributing flow from the screen where a user starts it, then reads back through
 * ApiClient.wheelService what the test server stored, or through DataSupport what was saved
 * locally, and compares the fields. Each test logs in a fresh user with loginNewUser or writes a
 * seeded or unknown user id straight into the preferences. The Robolectric shadows answer the
 * permission requests, the GPS fix, the geocoder and the picker, and these answers must be set
 * before the page that reads them is built or clicked. The helpers at the end fill forms, answer
 * pickers, wait for work on other threads by advancing the main looper, and read row and text
 * values.
 */
package oblano.barrierfree;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.suke.widget.SwitchButton;

import oblano.model.BFPhoto;
import oblano.model.Feedback;
import oblano.model.UploadInfo;
import oblano.net.ApiClient;
import oblano.util.CommonUtils;
import oblano.util.GeoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contributing jobs (GAPS.md H6): report a place, drafts, error reports, barrier-free photos and
 * the list of one's photos, each from the app's start against the server stand-in.
 */
public class ContributeJobsTest extends AppTestBase {

    private static final String[] CAMERA = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Robolectric reads this system property; it is set before each test and cleared after, so the
     * real spinner selection does not carry into test classes that run later in the same JVM.
     */
    private static final String SPINNER = "robolectric.useRealSpinnerSelection";
    /**
     * One result per entry of CAMERA, in the same order, as onRequestPermissionsResult pairs each
     * permission with the result at its index.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /**
     * Robolectric's spinner shadow calls the item listener at once with a null view; the framework
     * calls it at the next layout with the selected view, which UploadInfoActivity reads.
     */
    @Before
    public void realSpinnerSelection() {
        System.setProperty(SPINNER, "true");
    }

    @After
    public void plainSpinnerSelection() {
        System.clearProperty(SPINNER);
    }

    // ---- 1. report a place ----

    @Test
    public void reportPlaceFromHomeShortcut() throws Exception {
        String userId = loginNewUser();
        // openUploadInfo sets the GPS fix and the geocoder answer before the shortcut is clicked,
        // so the new page finds a location at once.
        UploadInfoActivity page = openUploadInfo(startMain());

        // the fix centres the small map on the located point with a marker; the centre is described
        TextureMapView map = (TextureMapView) page.findViewById(R.id.bfMapView);
        // The fix is given in GCJ-02 and the map works in the converted coordinates, so the
        // expected centre is the converted point; 1e-9 allows only rounding error.
        LatLng located = GeoUtils.convertToBaiduCoord(new LatLng(39.9405, 116.3505));
        assertEquals(located.latitude, map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(18f, map.getMap().getMapStatus().zoom, 0f);
        // The located point is shown with exactly one marker among the map view's direct children.
        assertEquals(1, markers(map));
        assertEquals("北京展览馆", text(page, R.id.textLocation));

        // moving the map describes the new centre
        geocoderAnswers(place("动物园", "西城区西直门外大街137号", 39.9385, 116.3355));
        // The geocoder answer is set before the move, so the description that the idle below lets
        // through comes from the new answer and not from the first one.
        LatLng moved = new LatLng(39.9445, 116.3421);
        map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(moved, 18));
        idle();
        assertEquals("动物园", text(page, R.id.textLocation));

        // Kind 1, entrance boxes 0 and 1, barrier-free box 5, key labels 1 and 3, rating 4 and a
        // description: this fill is what the assertion on the sent record expects.
        fillPlaceForm(page, 4f, "门口有坡道");
        File[] photos = {jpeg("a"), jpeg("b")};
        addPhotos(page, true, photos);
        RecyclerView gallery = (RecyclerView) page.findViewById(R.id.imageRecyclerView);
        // Two photos plus the add tile that always sits at the end of the gallery give 3 items.
        assertEquals(3, gallery.getAdapter().getItemCount());
        // preview, then delete the second photo
        gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.imagePagerView).getVisibility());
        // Position 1 holds the second photo, because picked photos come before the add tile; the
        // deletion only happens after the dialog is confirmed.
        gallery.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // One photo is left, plus the add tile.
        assertEquals(2, gallery.getAdapter().getItemCount());

        page.findViewById(R.id.buttonUpload).performClick();
        idle();
        // showedToast checks every toast shown in the test, so it passes even if another toast
        // came after the success toast.
        assertTrue(ShadowToast.showedToast(page.getString(R.string.upload_success)));
        // the form is reset for the next place
        assertEquals(0, ((Spinner) page.findViewById(R.id.spinnerKind)).getSelectedItemPosition());
        assertEquals(0f, ((RatingBar) page.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("", text(page, R.id.textDesc));
        // Only the add tile is left after the reset.
        assertEquals(1, gallery.getAdapter().getItemCount());

        List<UploadInfo> uploads = ApiClient.wheelService.getUploadInfoList(userId).toBlocking().first();
        assertEquals(1, uploads.size());
        UploadInfo sent = uploads.get(0);
        // Traced from the fill: the name and address come from the geocoder answer for the moved
        // centre; kind 1 comes from spinner position 2; entrance type 0,1 comes from the PD and DT
        // boxes; barrier-free type 5 comes from bf_wc; key labels 1,3; rating 4.0; the area comes
        // from the sub-locality and the city code from the postal code set in place().
        assertEquals("动物园|西城区西直门外大街137号|1|1|0,1|1|5|1,3|4.0|门口有坡道|西城区|110102",
                String.join("|", sent.getName(), sent.getLocation(), "" + sent.getKind(), "" + sent.getIsEntrance(),
                        sent.getEntranceType(), "" + sent.getIsBarrierFree(), sent.getBarrierFreeType(), sent.getKeyLabel(),
                        "" + sent.getStar(), sent.getDetails(), sent.getArea(), sent.getCityCode()));
        // The BD-09 coordinates sent are the map centre after the move, not the GPS fix.
        assertEquals(moved.latitude, sent.getLatBd(), 1e-9);
        assertEquals(moved.longitude, sent.getLonBd(), 1e-9);
        // Only the photo left after the deletion is sent, and the image field separates photo
        // paths with |.
        assertEquals(1, sent.getImg().split("\\|").length);
    }

    @Test
    public void placeNeedsKindNameAndRatingAndARefusedUploadFails() throws Exception {
        loginNewUser();
        UploadInfoActivity page = openUploadInfo(startMain());

        // name and rating given, kind left at "请选择": neither upload nor draft goes through
        ((RatingBar) page.findViewById(R.id.ratingBar)).setRating(3f);
        // The spinner is still at position 0, the placeholder shown before a kind is chosen, so
        // the required-fields toast is expected.
        page.findViewById(R.id.buttonUpload).performClick();
        idle();
        assertEquals(page.getString(R.string.upload_warn_must), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.buttonSave).performClick();
        assertEquals(page.getString(R.string.upload_warn_must), ShadowToast.getTextOfLatestToast());
        // The refused draft writes nothing to the local database.
        assertTrue(DataSupport.findAll(UploadInfo.class).isEmpty());

        // kind chosen but no name
        chooseKind(page, 3);
        ((EditText) page.findViewById(R.id.textLocation)).setText("");
        // The kind is chosen now, but the name field is empty, so the same warning appears.
        page.findViewById(R.id.buttonUpload).performClick();
        assertEquals(page.getString(R.string.upload_warn_must), ShadowToast.getTextOfLatestToast());

        // complete form, but the server does not know the user: refused, the form stays
        prefs().edit().putString("userId", "99999").commit();
        // The page is built after the unknown id is committed, so it starts from that id; the
        // server refuses the upload with the failure toast.
        page = Robolectric.buildActivity(UploadInfoActivity.class).setup().get();
        idle();
        chooseKind(page, 3);
        ((RatingBar) page.findViewById(R.id.ratingBar)).setRating(3f);
        page.findViewById(R.id.buttonUpload).performClick();
        idle();
        assertEquals(page.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
        // A refused upload keeps the name and the rating instead of resetting the form.
        assertEquals("北京展览馆", text(page, R.id.textLocation));
        assertEquals(3f, ((RatingBar) page.findViewById(R.id.ratingBar)).getRating(), 0f);
    }

    @Test
    public void placeBeforeAnyLocationFixIsNeitherSentNorSaved() {
        loginNewUser();
        // The page is built directly and this test sets no location fix, so it has no location
        // when the button is clicked.
        UploadInfoActivity page = Robolectric.buildActivity(UploadInfoActivity.class).setup().get();
        idle();
        fillPlaceForm(page, 4f, "");
        ((EditText) page.findViewById(R.id.textLocation)).setText("北京展览馆");
        page.findViewById(R.id.buttonUpload).performClick();
        idle();
        assertEquals(page.getString(R.string.located_failed), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion check the toast from the Save click, not
        // the one left by the upload.
        ShadowToast.reset();
        page.findViewById(R.id.buttonSave).performClick();
        assertEquals(page.getString(R.string.located_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(DataSupport.findAll(UploadInfo.class).isEmpty());
    }

    // ---- 2. save a draft ----

    @Test
    public void saveDraftShowsInDraftsList() throws Exception {
        String userId = loginNewUser();
        MainActivity main = startMain();
        UploadInfoActivity page = openUploadInfo(main);
        fillPlaceForm(page, 5f, "有无障碍卫生间");
        addPhotos(page, true, jpeg("c"));

        page.findViewById(R.id.buttonSave).performClick();
        assertTrue(ShadowToast.showedToast(page.getString(R.string.button_save_success)));
        // A saved draft resets the form, as an upload does.
        assertEquals(0f, ((RatingBar) page.findViewById(R.id.ratingBar)).getRating(), 0f);
        List<UploadInfo> drafts = DataSupport.findAll(UploadInfo.class);
        assertEquals(1, drafts.size());
        UploadInfo draft = drafts.get(0);
        // Kind 1, entrance type 0,1, barrier-free type 5 and key labels 1,3 follow from
        // fillPlaceForm, and the draft keeps the logged-in user's id.
        assertEquals(userId + " 1 0,1 5 1,3", draft.getUserId() + " " + draft.getKind() + " " + draft.getEntranceType()
                + " " + draft.getBarrierFreeType() + " " + draft.getKeyLabel());
        // A draft's image field holds the path of a local file, which must still exist.
        assertTrue(new File(draft.getImg()).exists());

        ListView list = openDrafts(main);
        assertEquals(1, list.getAdapter().getCount());
        // Rows are numbered from 1 and show the place name after the number.
        assertEquals("1.北京展览馆", text(row(list, 0), R.id.textInfo));
        assertEquals(CommonUtils.formatDateTime(draft.getCreateTime()), text(row(list, 0), R.id.textDate));
    }

    @Test
    public void draftLimitAndMissingDraft() throws Exception {
        loginNewUser();
        // Fifty-one drafts are stored before the save; the save is refused with the maximum
        // warning, and the count after it stays at 51.
        for (int i = 0; i < 51; i++) {
            UploadInfo old = new UploadInfo();
            old.setName("草稿" + i);
            old.setKind(1);
            old.setCreateTime(CommonUtils.getCurrentTimestamp());
            old.save();
        }
        UploadInfoActivity page = openUploadInfo(startMain());
        fillPlaceForm(page, 4f, "");
        page.findViewById(R.id.buttonSave).performClick();
        assertEquals(page.getString(R.string.upload_warn_max), ShadowToast.getTextOfLatestToast());
        assertEquals(51, DataSupport.findAll(UploadInfo.class).size());

        // draft mode without a draft id
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadInfoActivity.class);
        // Draft mode with no draft id to load ends in the save-fail toast while the page is set
        // up.
        intent.putExtra("isSavePage", true);
        Robolectric.buildActivity(UploadInfoActivity.class, intent).setup();
        assertEquals(page.getString(R.string.upload_save_fail), ShadowToast.getTextOfLatestToast());
    }

    // ---- 3. edit and upload a draft ----

    @Test
    public void editAndUploadDraftFromDraftsList() throws Exception {
        String userId = loginNewUser();
        File photo = jpeg("d");
        // Gson's fromJson reads this text leniently, so unquoted names and single-quoted strings
        // parse; the fields match what the edit page is expected to restore.
        UploadInfo draft = new Gson().fromJson("{kind:5,name:'西直门医院',location:'西直门内大街1号',lat:39.94,lon:116.35,"
                + "latBd:39.946,lonBd:116.356,isEntrance:1,entranceType:'1,4',isBarrierFree:1,barrierFreeType:'5,7',"
                + "keyLabel:'2',star:3,details:'电梯可用',province:'北京市',city:'北京市',area:'西城区',cityCode:'110102'}",
                UploadInfo.class);
        draft.setUserId(userId);
        draft.setImg(photo.getPath());
        draft.setCreateTime(CommonUtils.getCurrentTimestamp());
        draft.save();

        MainActivity main = startMain();
        ListView list = openDrafts(main);
        row(list, 0).findViewById(R.id.buttonEdit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The page is built from the intent that the row's edit button started, so the draft id it
        // carries is the one this page loads.
        ActivityController<UploadInfoActivity> controller = Robolectric.buildActivity(UploadInfoActivity.class, intent).setup();
        UploadInfoActivity page = controller.get();
        idle();

        // the form is restored from the draft
        assertEquals(View.GONE, page.findViewById(R.id.mapLayout).getVisibility());
        // While a draft is being edited, the map and the save button are hidden.
        assertEquals(View.GONE, page.findViewById(R.id.buttonSave).getVisibility());
        // Kind 5 shows at spinner position 6, one past the kind, because position 0 is the
        // placeholder.
        assertEquals(6, ((Spinner) page.findViewById(R.id.spinnerKind)).getSelectedItemPosition());
        assertTrue(((SwitchButton) page.findViewById(R.id.entranceSwitch)).isChecked());
        assertEquals(View.VISIBLE, page.findViewById(R.id.entranceLayout).getVisibility());
        assertTrue(((SwitchButton) page.findViewById(R.id.barrierFreeSwitch)).isChecked());
        // Entrance type 1,4 maps to checkBoxDT and checkBoxPLC, barrier-free type 5,7 maps to
        // bf_wc and bf_dw, and key label 2 maps to ck_lb2; checkedBoxes puts a space before each
        // name, hence the leading space.
        assertEquals(" checkBoxDT checkBoxPLC bf_wc bf_dw ck_lb2", checkedBoxes(page));
        assertEquals(3f, ((RatingBar) page.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("西直门医院", text(page, R.id.textLocation));
        assertEquals("电梯可用", text(page, R.id.textDesc));
        // The draft's one photo plus the add tile.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.imageRecyclerView)).getAdapter().getItemCount());

        // edits and a picked photo stay when the page comes back to the front
        ((EditText) page.findViewById(R.id.textDesc)).setText("电梯停用");
        addPhotos(page, true, jpeg("g"));
        // Sends the page to the background and brings it back in the order Android uses; the
        // edited text and the added photo must survive this.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("电梯停用", text(page, R.id.textDesc));
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.imageRecyclerView)).getAdapter().getItemCount());

        page.findViewById(R.id.buttonUpload).performClick();
        idle();
        assertEquals(page.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        // Uploading an edited draft closes the page instead of resetting the form.
        assertTrue(page.isFinishing());
        // The uploaded draft is deleted from the local database.
        assertTrue(DataSupport.findAll(UploadInfo.class).isEmpty());
        UploadInfo sent = ApiClient.wheelService.getUploadInfoList(userId).toBlocking().first().get(0);
        // The sent record keeps the draft's kind, coordinates and boxes, with the edited
        // description.
        assertEquals("5 39.946 1,4 5,7 2 电梯停用", sent.getKind() + " " + sent.getLatBd() + " " + sent.getEntranceType() + " "
                + sent.getBarrierFreeType() + " " + sent.getKeyLabel() + " " + sent.getDetails());
        // The draft's photo plus the one added here.
        assertEquals(2, sent.getImg().split("\\|").length);
    }

    // ---- 4. report an error ----

    @Test
    public void reportErrorFromSurroundings() throws Exception {
        String userId = loginNewUser();
        Intent surroundIntent = new Intent(RuntimeEnvironment.getApplication(), SurroundActivity.class);
        // SurroundActivity receives a city code and a station id; the station id is expected back
        // later as the report's error id.
        surroundIntent.putExtra("cityCode", "110000");
        surroundIntent.putExtra("stationId", "1001");
        SurroundActivity surround = Robolectric.buildActivity(SurroundActivity.class, surroundIntent).setup().get();
        idle();
        surround.findViewById(R.id.buttonFeedback).performClick();
        Intent intent = shadowOf(surround).getNextStartedActivity();
        assertEquals(SendErrorActivity.class.getName(), intent.getComponent().getClassName());
        // The station name is taken from the started intent and must come back unchanged in the
        // sent report.
        String stationName = intent.getStringExtra("errorName");
        SendErrorActivity page = Robolectric.buildActivity(SendErrorActivity.class, intent).setup().get();
        idle();

        // Submitting with empty text only shows the hint toast.
        page.findViewById(R.id.buttonError).performClick();
        assertEquals(page.getString(R.string.text_hint_error), ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.textError)).setText("A口电梯停用");
        // The permissions are already held, so addPhotos does not expect a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        addPhotos(page, false, jpeg("e"));
        // Cleared first, so the assertion after the submit proves that the submit set it.
        MineFragment.needReload = false;
        page.findViewById(R.id.buttonError).performClick();
        idle();
        assertEquals(page.getString(R.string.error_point_success), ShadowToast.getTextOfLatestToast());
        assertTrue(MineFragment.needReload);
        // A successful report clears the text and leaves only the add tile in the gallery.
        assertEquals("", text(page, R.id.textError));
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.imageRecyclerView)).getAdapter().getItemCount());

        Feedback sent = ApiClient.wheelService.getFeedback(userId).toBlocking().first().getFeedbackList().get(0);
        // Expected: the entered text, type 1, error type 0, error id 1001 from the station id
        // extra, and the station name from the intent.
        assertEquals("A口电梯停用 1 0 1001 " + stationName, sent.getInfo() + " " + sent.getType() + " "
                + sent.getErrorType() + " " + sent.getErrorId() + " " + sent.getErrorName());
        assertFalse(sent.getImgUrl().isEmpty());

        // the title bar's right text lists this user's error reports
        page.findViewById(R.id.titleRightText).performClick();
        // The title's right text starts MyErrorActivity, which is then built from that intent.
        Intent mine = shadowOf(page).getNextStartedActivity();
        MyErrorActivity errors = Robolectric.buildActivity(MyErrorActivity.class, mine).setup().get();
        idle();
        assertEquals(page.getString(R.string.my_error_title), text(errors, R.id.titleText));
        assertEquals(errors.getString(R.string.my_feedback_total, 1), text(errors, R.id.textTotal));
        assertEquals("1.A口电梯停用", text(row((ListView) errors.findViewById(R.id.listFeedback), 0), R.id.textInfo));
    }

    @Test
    public void refusedErrorReportKeepsTextAndErrorListShowsOnlyErrors() throws Exception {
        // The id 99999 is never registered, so the server refuses reports from it.
        prefs().edit().putBoolean("isLogin", true).putString("userId", "99999").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendErrorActivity.class);
        intent.putExtra("errorType", "1");
        intent.putExtra("errorId", "1004");
        intent.putExtra("errorName", "积水潭");
        SendErrorActivity page = Robolectric.buildActivity(SendErrorActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.textError)).setText("站名有误");
        page.findViewById(R.id.buttonError).performClick();
        idle();
        assertEquals(page.getString(R.string.error_submit_fail), ShadowToast.getTextOfLatestToast());
        // A refused report leaves the entered text in place.
        assertEquals("站名有误", text(page, R.id.textError));

        // seeded user 10001 has one feedback (type 0, replied) and one error report (type 1)
        prefs().edit().putString("userId", "10001").commit();
        MyErrorActivity errors = Robolectric.buildActivity(MyErrorActivity.class).setup().get();
        idle();
        ListView list = (ListView) errors.findViewById(R.id.listFeedback);
        // Of the seeded user's two entries, only the one of type 1 is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1.积水潭站A口已可预约爬楼车。", text(row(list, 0), R.id.textInfo));
        // The listed error report shows no reply area.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.replyLayout).getVisibility());
    }

    // ---- 5. take a barrier-free photo ----

    @Test
    public void takeBarrierFreePhotoFromHomeShortcut() throws Exception {
        String userId = loginNewUser();
        deviceAt(39.9405, 116.3505);
        geocoderAnswers(place("北京展览馆", "西城区西直门外大街135号", 39.9405, 116.3505));
        // Location permission is denied before the page opens, so the page has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startMain();
        clickHeaderButton(main, R.id.buttonPhoto);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BFPhotoActivity.class.getName(), intent.getComponent().getClassName());
        BFPhotoActivity page = Robolectric.buildActivity(BFPhotoActivity.class, intent).setup().get();
        idle();

        // location permission asked first; granted, the fix fills the address
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 1 is the location request; granting it and passing the result lets the page
        // read the fix set by deviceAt.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // On this page the address line is shown, not the feature name used by the place form.
        assertEquals("西城区西直门外大街135号", text(page, R.id.textLocation));

        // one photo through camera/storage permission, picker and compression
        final ImageView photo = (ImageView) page.findViewById(R.id.imagePhoto);
        // The add icon is kept so that the wait below can tell when the compressed photo has
        // replaced it.
        final Drawable addIcon = photo.getDrawable();
        photo.performClick();
        // Tapping the photo asks for the camera permissions with request code 0, which is passed
        // back below.
        assertEquals(0, shadowOf(page).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        page.onRequestPermissionsResult(0, CAMERA, GRANTED);
        answerPicker(page, jpeg("f"));
        // Compression finishes off the main thread, so the test waits until the image view's
        // drawable changes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getDrawable() != addIcon;
            }
        });

        ((Spinner) page.findViewById(R.id.spinnerKind)).setSelection(2);
        ((Spinner) page.findViewById(R.id.spinnerType)).setSelection(5);
        ((Spinner) page.findViewById(R.id.spinnerCondition)).setSelection(1);
        ((EditText) page.findViewById(R.id.editName)).setText("展览馆东门坡道");
        ((EditText) page.findViewById(R.id.editDetail)).setText("坡度平缓");
        // Taken before the submit; the photo time sent must fall between one second before this
        // moment and the check after it.
        long before = System.currentTimeMillis();
        page.findViewById(R.id.buttonSubmit).performClick();
        idle();
        assertEquals(page.getString(R.string.bf_photo_success), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        BFPhoto sent = ApiClient.wheelService.getBFPhoto(userId).toBlocking().first().getBfPhoto().get(0);
        String[] kinds = page.getResources().getStringArray(R.array.allKindNum);
        String[] types = page.getResources().getStringArray(R.array.BFTypeNum);
        String[] conditions = page.getResources().getStringArray(R.array.BFConditionNum);
        // The kind, type and condition sent are the numeric codes from the resource arrays at
        // spinner positions 2, 5 and 1, followed by the name, the detail and the address line.
        assertEquals(kinds[2] + types[5] + conditions[1] + "展览馆东门坡道 坡度平缓 西城区西直门外大街135号",
                "" + sent.getKind() + sent.getType() + sent.getCondition() + sent.getName() + " " + sent.getDetailInfo()
                + " " + sent.getLocation());
        assertEquals(39.9405, sent.getLat(), 1e-9);
        // The plain latitude is the GCJ-02 fix, while lonBd is the same point converted.
        assertEquals(GeoUtils.convertToBaiduCoord(new LatLng(39.9405, 116.3505)).longitude, sent.getLonBd(), 1e-9);
        long photoTime = Long.parseLong(sent.getPhotoTime());
        assertTrue(photoTime >= before - 1000 && photoTime <= System.currentTimeMillis());
        // The server answers with a path for the stored image.
        assertTrue(sent.getImgUrl().startsWith("/"));

        // the photo then shows in MyBFPhotoActivity
        MyBFPhotoActivity mine = Robolectric.buildActivity(MyBFPhotoActivity.class).setup().get();
        idle();
        assertEquals(mine.getString(R.string.mine_photo_total, 1), text(mine, R.id.textTotal));
        assertEquals("1.展览馆东门坡道", text(row((ListView) mine.findViewById(R.id.listPhoto), 0), R.id.textInfo));
    }

    @Test
    public void photoNeedsLoginLocationAndPhoto() throws Exception {
        // not logged in: the home shortcuts refuse
        MainActivity main = startMain();
        clickHeaderButton(main, R.id.buttonPhoto);
        assertEquals(main.getString(R.string.main_photo_fail), ShadowToast.getTextOfLatestToast());
        clickHeaderButton(main, R.id.buttonInfo);
        assertEquals(main.getString(R.string.main_upload_fail), ShadowToast.getTextOfLatestToast());
        // Neither refused shortcut starts a page.
        assertNull(shadowOf(main).getNextStartedActivity());

        loginNewUser();
        BFPhotoActivity page = Robolectric.buildActivity(BFPhotoActivity.class).setup().get();
        // Location refused, so no fix is taken; with a name but no photo the submit shows the
        // required-fields warning and the page stays open.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        ((EditText) page.findViewById(R.id.editName)).setText("坡道");
        page.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(page.getString(R.string.bf_photo_warn_must), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    // ---- 6. my photos ----

    @Test
    public void myPhotosFromUserTab() {
        // seeded user 10001 has one photo
        prefs().edit().putBoolean("isLogin", true).putString("userId", "10001").commit();
        MainActivity main = startMain();
        // The user button switches to the user tab, where the photos button is.
        main.findViewById(R.id.userButton).performClick();
        idle();
        main.findViewById(R.id.buttonPhotos).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyBFPhotoActivity.class.getName(), intent.getComponent().getClassName());
        MyBFPhotoActivity page = Robolectric.buildActivity(MyBFPhotoActivity.class, intent).setup().get();
        idle();
        assertEquals(page.getString(R.string.mine_photo_total, 1), text(page, R.id.textTotal));
        // The seeded photo is read from the server for its time, which the row must show
        // formatted.
        BFPhoto seeded = ApiClient.wheelService.getBFPhoto("10001").toBlocking().first().getBfPhoto().get(0);
        View first = row((ListView) page.findViewById(R.id.listPhoto), 0);
        assertEquals("1.西直门北广场坡道", text(first, R.id.textInfo));
        assertEquals(CommonUtils.formatDateTime(seeded.getPhotoTime()), text(first, R.id.textDate));
    }

    @Test
    public void myPhotosWithoutUserFails() {
        // No user is stored in this test, so loading the list fails with a toast.
        MyBFPhotoActivity page = Robolectric.buildActivity(MyBFPhotoActivity.class).setup().get();
        idle();
        assertEquals(page.getString(R.string.mine_photo_fail), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private static MainActivity startMain() {
        // setup() runs the activity through create, start and resume; the idle then runs the work
        // they posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void clickHeaderButton(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** The place form from the home shortcut, located at 北京展览馆. */
    private static UploadInfoActivity openUploadInfo(MainActivity main) {
        // The fix and the geocoder answer must be in place before the shortcut click, because the
        // page locates itself while it opens.
        deviceAt(39.9405, 116.3505);
        geocoderAnswers(place("北京展览馆", "西城区西直门外大街135号", 39.9405, 116.3505));
        clickHeaderButton(main, R.id.buttonInfo);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadInfoActivity.class.getName(), intent.getComponent().getClassName());
        UploadInfoActivity page = Robolectric.buildActivity(UploadInfoActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /** The user tab's drafts list. */
    private static ListView openDrafts(MainActivity main) {
        main.findViewById(R.id.userButton).performClick();
        idle();
        main.findViewById(R.id.buttonDrafts).performClick();
        idle();
        // After the drafts button, the user tab's list shows the drafts.
        return (ListView) main.findViewById(R.id.listMine);
    }

    /** Kind, both switches with boxes, key labels 1 and 3, rating and description. */
    private static void fillPlaceForm(UploadInfoActivity page, float rating, String desc) {
        // Position 2 is kind 1; the two switches are then turned on so that their box layouts
        // show.
        chooseKind(page, 2);
        ((SwitchButton) page.findViewById(R.id.entranceSwitch)).toggle();
        ((SwitchButton) page.findViewById(R.id.barrierFreeSwitch)).toggle();
        // Advances the main looper by one second so that work posted by the toggles runs before
        // the layouts are checked.
        idleFor(1000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.entranceLayout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.barrierFreeLayout).getVisibility());
        // These five clicks give entrance types 0,1, barrier-free type 5 and key labels 1,3 in the
        // sent record.
        for (int id : new int[]{R.id.checkBoxPD, R.id.checkBoxDT, R.id.bf_wc, R.id.ck_lb1, R.id.ck_lb3}) {
            page.findViewById(id).performClick();
        }
        ((RatingBar) page.findViewById(R.id.ratingBar)).setRating(rating);
        ((EditText) page.findViewById(R.id.textDesc)).setText(desc);
    }

    private static void chooseKind(UploadInfoActivity page, int position) {
        ((Spinner) page.findViewById(R.id.spinnerKind)).setSelection(position);
        // With the real spinner selection, the item listener runs at the next layout, which this
        // idle lets happen.
        idle();
    }

    /** Taps the add tile; asks for the permissions first when they are not held. */
    private static void addPhotos(Activity page, boolean askFirst, File... files) throws Exception {
        RecyclerView gallery = (RecyclerView) page.findViewById(R.id.imageRecyclerView);
        int before = gallery.getAdapter().getItemCount();
        // The add tile is always the last item, at position count minus one.
        gallery.findViewHolderForAdapterPosition(before - 1).itemView.findViewById(R.id.imageView).performClick();
        if (askFirst) {
            // The click must ask for exactly the camera and storage permissions; the request code
            // is read back so that the granted result reaches the same handler.
            assertEquals(Arrays.asList(CAMERA), Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions));
            int code = shadowOf(page).getLastRequestedPermission().requestCode;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
            page.onRequestPermissionsResult(code, CAMERA, GRANTED);
        }
        answerPicker(page, files);
        // Each picked file adds one item, so the gallery is expected to grow by the number of
        // files.
        final int expected = before + files.length;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gallery.getAdapter().getItemCount() == expected;
            }
        });
        idle();
    }

    /** Answers the picker intent with the given files (a clip for more than one). */
    private static void answerPicker(Activity page, File... files) {
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The first file is always the data URI; with more than one file, a clip carrying all of
        // them, the first included, is added as well.
        Intent result = new Intent().setData(Uri.fromFile(files[0]));
        if (files.length > 1) {
            ClipData clip = ClipData.newRawUri("images", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            result.setClipData(clip);
        }
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /**
     * Checks up to 100 times, each time advancing the main looper by 50 ms and sleeping 10 ms of
     * real time so that other threads can progress; the last check asserts the condition.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            idleFor(50);
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** A location fix from GPS at the given GCJ-02 point. */
    private static void deviceAt(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        // The location permission is granted so that the page can read the last known fix without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static void geocoderAnswers(Address... addresses) {
        // The shadow geocoder answers every lookup with this list until it is set again.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(addresses));
    }

    private static Address place(String name, String line, double lat, double lon) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAddressLine(0, line);
        address.setAdminArea("北京市");
        address.setSubLocality("西城区");
        // The postal code is what the upload sends as the city code, and the sub-locality is what
        // it sends as the area.
        address.setPostalCode("110102");
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    private static File jpeg(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        // A plain 64 by 48 RGB image is written as a real JPEG in the cache directory, so that
        // decoding and compression have a valid file; the same name overwrites the earlier file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static int markers(ViewGroup map) {
        int count = 0;
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only direct children are counted; String.valueOf makes a missing content description
            // the text "null", which never matches.
            if ("地图标记".contentEquals(String.valueOf(map.getChildAt(i).getContentDescription()))) {
                count++;
            }
        }
        return count;
    }

    private static View row(ListView list, int position) {
        // A row is built with no view to reuse, so it is a fresh view that is not attached to the
        // list.
        return list.getAdapter().getView(position, null, list);
    }

    /** The names of the form's checked boxes, in form order. */
    private static String checkedBoxes(Activity page) {
        // Each checked box adds a space and then its resource entry name, in the fixed order of
        // the array.
        StringBuilder names = new StringBuilder();
        for (int id : new int[]{R.id.checkBoxPD, R.id.checkBoxDT, R.id.checkBoxMD, R.id.checkBoxSJPT, R.id.checkBoxPLC,
                R.id.bf_pd, R.id.bf_dt, R.id.bf_wc, R.id.bf_md, R.id.bf_sjpt, R.id.bf_plc, R.id.bf_parking, R.id.bf_dw,
                R.id.ck_lb1, R.id.ck_lb2, R.id.ck_lb3}) {
            if (((CheckBox) page.findViewById(id)).isChecked()) {
                names.append(' ').append(page.getResources().getResourceEntryName(id));
            }
        }
        return names.toString();
    }

    /**
     * Both text helpers read the view as a TextView, and an EditText is one too.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
