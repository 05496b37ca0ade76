/*
 * Builds the profile page once in onCreateView and afterwards refreshes it through the static
 * needReload flag, checked in onResume and onHiddenChanged. signedToday and signRequested are
 * shared with PointsActivity. A single ListView is switched between three sources by showList.
 * Favourites and uploads come from ApiClient on an io thread and are dropped if listMode has moved
 * on, while drafts are read from the local UploadInfo table. Tapping the avatar runs a camera
 * permission request, the picker, compressAvatar and then uploadAvatar, and a successful upload
 * reloads the profile.
 */
package oblano.barrierfree;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import oblano.adapter.FavoriteListAdapter;
import oblano.adapter.SavedListAdapter;
import oblano.adapter.UploadListAdapter;
import oblano.model.UpdateUserResult;
import oblano.model.UploadInfo;
import oblano.model.UserFavoriteResult;
import oblano.model.UserInfo;
import oblano.model.UserInfoResult;
import oblano.net.ApiClient;
import oblano.util.BitmapSaver;
import oblano.util.CommonUtils;
import oblano.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.litepal.crud.DataSupport;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用户页（tab 3）：头像、昵称、积分与签到天数，以及收藏、我的上传、草稿三种列表，
 * 另有照片、反馈、关于和退出登录入口。只在登录且联网时由 MainActivity 显示。
 */
@RuntimePermissions
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by other screens (login, points earned) so the profile and the open list are loaded
     * again the next time this page resumes or is shown.
     */
    public static boolean needReload = false;
    /** Whether the user has signed in for points today; read and written by PointsActivity. */
    public static boolean signedToday = false;
    /** Set before PointsActivity starts, so it returns the new total as a result. */
    public static boolean signRequested = false;

    /**
     * Values of listMode; showList switches on them, and only LIST_DRAFT enables row taps and the
     * delete button.
     */
    private static final int LIST_FAVORITE = 0;
    private static final int LIST_UPLOAD = 1;
    private static final int LIST_DRAFT = 2;

    /**
     * Page name for MobclickAgent page start and end.
     */
    private final String pageName = "MineFragment";

    /**
     * The application's shared preferences; userId is read from it on every request, and logout
     * writes isLogin and removes userId.
     */
    private SharedPreferences preferences;

    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView pointsText;
    private TextView signDaysText;
    private ListView mineList;
    private Button deleteButton;

    /** Which list the ListView shows: favourites, uploads or drafts. */
    private int listMode = LIST_FAVORITE;

    /**
     * Kept from the last profile load and sent to PointsActivity as extras; both become 0 when the
     * server leaves them out.
     */
    private int signDays = 0;
    private int totalPoints = 0;

    /**
     * The rows last loaded by loadDrafts; deleteCheckedDrafts maps checked positions back to these
     * items, so it must match what the adapter shows.
     */
    private List<UploadInfo> drafts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);

        new TitleBar(rootView).setTitle(getString(R.string.mine_title));

        preferences = ((MyApplication) (getActivity().getApplication())).preferences;

        avatarImage = (CircleImageView) rootView.findViewById(R.id.imageAvatar);
        nameText = (TextView) rootView.findViewById(R.id.textName);
        pointsText = (TextView) rootView.findViewById(R.id.textPoints);
        signDaysText = (TextView) rootView.findViewById(R.id.textSignDays);
        mineList = (ListView) rootView.findViewById(R.id.listMine);
        deleteButton = (Button) rootView.findViewById(R.id.buttonDelete);

        avatarImage.setOnClickListener(this);
        rootView.findViewById(R.id.buttonPoints).setOnClickListener(this);
        rootView.findViewById(R.id.buttonFavorite).setOnClickListener(this);
        rootView.findViewById(R.id.buttonUploads).setOnClickListener(this);
        rootView.findViewById(R.id.buttonDrafts).setOnClickListener(this);
        rootView.findViewById(R.id.buttonPhotos).setOnClickListener(this);
        rootView.findViewById(R.id.buttonFeedback).setOnClickListener(this);
        rootView.findViewById(R.id.buttonAbout).setOnClickListener(this);
        rootView.findViewById(R.id.buttonLogout).setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Only the drafts list reacts to a row tap: it toggles the row's check box. The edit
        // button inside a draft row is handled by SavedListAdapter itself.
        mineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listMode == LIST_DRAFT) {
                    HashMap<Integer, Boolean> checkedStates = SavedListAdapter.getCheckedStates();
                    // Flips this position's entry in the adapter's static map, then redraws so the
                    // row's check box follows.
                    checkedStates.put(position, !checkedStates.get(position));
                    ((SavedListAdapter) mineList.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        // 首次显示：载入个人信息和收藏列表
        needReload = false;
        // The flag is cleared just above because this first load already brings the profile and
        // list up to date.
        loadProfile();
        showList(LIST_FAVORITE);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        // needReload takes priority, since reload calls showList(listMode), which also reloads
        // drafts when they are open.
        if (needReload) {
            reload();
        } else if (listMode == LIST_DRAFT) {
            // A draft may have been uploaded (and deleted) or edited from its row's edit button.
            loadDrafts();
        }
    }

    /**
     * Covers the case where the page is shown again by hide and show instead of being resumed;
     * only needReload is acted on here, drafts are not refreshed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && needReload) {
            reload();
        }
    }

    /**
     * Clears the flag before loading and keeps the list the user had open.
     */
    private void reload() {
        needReload = false;
        loadProfile();
        showList(listMode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageAvatar:
                MineFragmentPermissions.requestCameraPermission(this);
                break;
            case R.id.buttonPoints:
                // Set before PointsActivity starts; the current totals go along as extras, and
                // request code 30 is matched in onActivityResult.
                signRequested = true;
                Intent pointsIntent = new Intent(getActivity(), PointsActivity.class);
                pointsIntent.putExtra("signDays", signDays);
                pointsIntent.putExtra("totalPoints", totalPoints);
                startActivityForResult(pointsIntent, 30);
                break;
            case R.id.buttonFavorite:
                showList(LIST_FAVORITE);
                break;
            case R.id.buttonUploads:
                showList(LIST_UPLOAD);
                break;
            case R.id.buttonDrafts:
                showList(LIST_DRAFT);
                break;
            case R.id.buttonDelete:
                deleteCheckedDrafts();
                break;
            case R.id.buttonPhotos:
                startActivity(new Intent(getActivity(), MyBFPhotoActivity.class));
                break;
            case R.id.buttonFeedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.buttonAbout:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.buttonLogout:
                // commit writes synchronously, so the login state is already false and userId gone
                // before the tab switch below.
                preferences.edit().putBoolean("isLogin", false).remove("userId").commit();
                // Switches through MainActivity's static tab state to tab 4 and shows that
                // fragment.
                MainActivity.currentTab = 4;
                MainActivity.showCurrentFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Switches the ListView to the given list and loads it. The delete button is shown only for
     * drafts.
     */
    private void showList(int mode) {
        listMode = mode;
        deleteButton.setVisibility(mode == LIST_DRAFT ? View.VISIBLE : View.GONE);
        switch (mode) {
            case LIST_FAVORITE:
                loadFavorites();
                break;
            case LIST_UPLOAD:
                loadUploads();
                break;
            case LIST_DRAFT:
                loadDrafts();
                break;
            default:
                break;
        }
    }

    /**
     * Read on each call rather than cached, so the id in preferences at request time is used; null
     * when none is stored.
     */
    private String getUserId() {
        return preferences.getString("userId", null);
    }

    /**
     * 个人信息：头像、显示名、总积分、连续签到天数，并判断今天是否已签到
     */
    private void loadProfile() {
        // Success needs status 1 and non-null userInfo; anything else, or a network error, shows
        // mine_info_fail and leaves the old values on screen.
        ApiClient.wheelService.getUserInfo(getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.mine_info_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(UserInfoResult result) {
                        if (result.getStatus() != null && result.getStatus() == 1 && result.getUserInfo() != null) {
                            showProfile(result);
                        } else {
                            Toast.makeText(getActivity(), R.string.mine_info_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void showProfile(UserInfoResult result) {
        UserInfo userInfo = result.getUserInfo();

        String avatarUrl = userInfo.getAvatarUrl();
        // A null or empty avatar leaves whatever image is already shown.
        if (!TextUtils.isEmpty(avatarUrl)) {
            // A full address is loaded as given, anything else is a path on the server.
            if (avatarUrl.contains("http")) {
                Picasso.with(getActivity()).load(avatarUrl).into(avatarImage);
            } else {
                Picasso.with(getActivity()).load(ApiClient.getImageUrl(avatarUrl)).into(avatarImage);
            }
        }

        // 显示名优先，其次昵称，最后用户名
        String name = userInfo.getShowName();
        if (TextUtils.isEmpty(name)) {
            name = userInfo.getNickName();
        }
        if (TextUtils.isEmpty(name)) {
            name = userInfo.getUserName();
        }
        nameText.setText(name);

        // Missing totals become 0; for example null points with 5 sign days shows 0 and 5.
        totalPoints = result.getTotalPoints() == null ? 0 : result.getTotalPoints();
        signDays = result.getSignDays() == null ? 0 : result.getSignDays();
        pointsText.setText(totalPoints + "");
        signDaysText.setText(signDays + "");

        String lastSignedDate = result.getLastSignedDate();
        if (TextUtils.isEmpty(lastSignedDate)) {
            signedToday = false;
        } else {
            // The last sign-in date and the current timestamp are formatted the same way and
            // compared as strings; signedToday is true only when they are equal.
            signedToday = CommonUtils.formatDate(lastSignedDate)
                    .equals(CommonUtils.formatDate(CommonUtils.getCurrentTimestamp()));
        }
    }

    /**
     * Each call starts a new request, and an earlier reply may still arrive; the listMode check in
     * onNext keeps it from replacing another list.
     */
    private void loadFavorites() {
        ApiClient.wheelService.getUserFavorites(getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserFavoriteResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.message_network, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(UserFavoriteResult result) {
                        // A reply that comes after the user switched to another list is dropped.
                        if (listMode == LIST_FAVORITE && result.getFavoriteList() != null) {
                            mineList.setAdapter(new FavoriteListAdapter(getActivity(), result.getFavoriteList()));
                        }
                    }
                });
    }

    /**
     * Same pattern as favourites: a null list, or a reply that arrives after listMode changed,
     * leaves the ListView as it is.
     */
    private void loadUploads() {
        ApiClient.wheelService.getUploadInfoList(getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UploadInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.message_network, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(List<UploadInfo> uploadInfos) {
                        if (listMode == LIST_UPLOAD && uploadInfos != null) {
                            mineList.setAdapter(new UploadListAdapter(getActivity(), uploadInfos));
                        }
                    }
                });
    }

    /**
     * 草稿保存在本地数据库，不需要网络
     */
    private void loadDrafts() {
        // Runs on the calling thread and replaces both drafts and the adapter, so every refresh
        // builds a new SavedListAdapter.
        drafts = DataSupport.findAll(UploadInfo.class);
        mineList.setAdapter(new SavedListAdapter(getActivity(), drafts));
    }

    /**
     * Positions 0 to drafts.size()-1 are looked up in the adapter's static map, and a missing
     * entry counts as unchecked. For example, drafts A, B and C with only position 1 set true
     * deletes just B by its id. loadDrafts then rebuilds the list.
     */
    private void deleteCheckedDrafts() {
        HashMap<Integer, Boolean> checkedStates = SavedListAdapter.getCheckedStates();
        for (int i = 0; i < drafts.size(); i++) {
            Boolean checked = checkedStates.get(i);
            if (checked != null && checked) {
                DataSupport.delete(UploadInfo.class, drafts.get(i).getId());
            }
        }
        loadDrafts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30) {
            // 31: signed in just now, the new total comes back and the profile (sign days) is
            // loaded again on resume; 32: nothing changed.
            if (resultCode == 31 && data != null) {
                needReload = true;
                String totalP = data.getStringExtra("totalP");
                // An empty totalP leaves the shown points alone; needReload is already set, so the
                // profile reload still refreshes them.
                if (!TextUtils.isEmpty(totalP)) {
                    pointsText.setText(totalP);
                    try {
                        totalPoints = Integer.parseInt(totalP);
                    } catch (NumberFormatException e) {
                        // the text stays as shown; the kept number is unchanged
                    }
                }
            }
        } else if (requestCode == 1) {
            //相册返回
            if (resultCode == Activity.RESULT_OK) {
                // Request code 1 is the picker opened by showUploadChoice.
                List<Uri> selected = Matisse.obtainResult(data);
                // Only the first picked item is used; an empty result does nothing.
                if (selected.size() > 0) {
                    compressAvatar(BitmapSaver.getPickedPath(getActivity(), selected.get(0)));
                }
            } else {
                Toast.makeText(getActivity(), R.string.upload_pick_cancel, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same compression settings as the photo screen, but the file is not previewed: it goes
     * straight to uploadAvatar, so the avatar changes only after the server accepts it and
     * loadProfile runs.
     */
    private void compressAvatar(String imgPath) {
        top.zibin.luban.Luban.with(getActivity()).load(imgPath).ignoreBy(300)
                .setTargetDir(BitmapSaver.getImageDir(getActivity()))
                .setCompressListener(new top.zibin.luban.OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadAvatar(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.upload_img_fail, Toast.LENGTH_SHORT).show();
                    }
                }).launch();
    }

    /**
     * 上传头像，成功后重新载入个人信息
     */
    private void uploadAvatar(File file) {
        Map<String, RequestBody> map = new HashMap<>();
        // userId travels as a text/plain part next to the image part below.
        map.put("userId", RequestBody.create(MediaType.parse("text/plain"), getUserId()));
        // The key carries the part name plus a filename clause, e.g. `file0"; filename="a.jpg`.
        map.put("file0" + "\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));

        ApiClient.wheelService.updateUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UpdateUserResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.mine_avatar_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(UpdateUserResult result) {
                        // The new avatar appears only through this profile reload; any other
                        // status shows mine_avatar_fail.
                        if (result.getStatus() != null && result.getStatus() == 1) {
                            loadProfile();
                        } else {
                            Toast.makeText(getActivity(), R.string.mine_avatar_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MineFragmentPermissions.onCameraPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Only CAMERA is required here, unlike the photo screen, which also asks for storage; the
     * picker settings are otherwise the same, and it answers with request code 1.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void showUploadChoice() {
        Matisse.from(this)
                .choose(MimeType.allOf())
                .countable(true)
                .maxSelectable(1)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "oblano.barrierfree.fileProvider"))
                .imageEngine(new PicassoEngine())
                .forResult(1);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void showCameraRationale(final PermissionRequest request) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_cameraAndStorage)
                .setPositiveButton(R.string.permission_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.permission_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * Left empty: the avatar simply stays as it is.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showCameraDenied() {
        Toast.makeText(getActivity(), R.string.permission_cameraAndStorage_denied, Toast.LENGTH_SHORT).show();
    }
}
