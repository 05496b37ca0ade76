/*
 * Collects a report about one place (name, kind, entrance and barrier-free options, key labels,
 * rating, description and up to three photos) and either uploads it as a multipart request or
 * stores it as a local LitePal draft. The activity runs in one of two modes, chosen by intent
 * extras in onCreate. In a new entry, the location listener and map movements keep rawCenter and
 * mapCenter current, and each reverse-geocode result fills the name, address and region fields. In
 * a draft, onStart loads the stored record once and hides the map. Listeners write shared fields
 * that upload and saveDraft later read, validate and serialise.
 */
package oblano.barrierfree;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.suke.widget.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import oblano.adapter.UploadImageAdapter;
import oblano.model.PostStatus;
import oblano.model.UploadInfo;
import oblano.net.ApiClient;
import oblano.net.LocationHelper;
import oblano.util.BitmapSaver;
import oblano.util.CommonUtils;
import oblano.util.GeoUtils;
import oblano.view.ImagePagerView;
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
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The annotated openPicker, showCameraRationale, onCameraDenied and onCameraNeverAskAgain methods
 * are reached through UploadInfoPermissions, which imageAddListener calls to ask for permission
 * and onRequestPermissionsResult calls to pass the outcome on.
 */
@RuntimePermissions
public class UploadInfoActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, OnGetGeoCoderResultListener {
    /** MapView 是地图主控件 */
    private TextureMapView mapView = null;
    /** 用于进行地图操作 */
    private BaiduMap baiduMap;
    /** 定位得到的坐标点 */
    private LatLng locatedLatLng = null;

    /**原始地图中心点(GCJ02坐标系)*/
    private LatLng rawCenter = null;
    /**原始地图中心点(百度坐标系)*/
    private LatLng mapCenter = null;
    /** 原地图中心点 */
    private LatLng lastTarget = new LatLng(0, 0);

    /** 定义Maker坐标点 */
    private Marker locationMarker;

    /** 搜索模块，也可去掉地图模块独立使用 */
    private GeoCoder geoCoder = null;

    /**
     * Photos for the report, shared by reference with imageAdapter and imagePagerView. New picks
     * add compressed output files, a draft adds its stored paths, and openPicker uses the current
     * size to keep the total at three.
     */
    private List<File> imageFiles = new ArrayList<>();
    private UploadImageAdapter imageAdapter;

    /**
     * Read from shared preferences in onCreate and sent unchanged as the userId part or draft
     * field.
     */
    private String userId;
    /**
     * Holds a code from the kindNum array, not the display text shown in the spinner. Upload and
     * save are refused while it equals defaultKindName.
     */
    private String kind;
    private String name = "", address = "";
    private String entranceTypes = "";
    private String barrierFreeTypes = "";
    private String keyLabels = "";
    private String details = "";
    private String createTime = "";
    private String province = "";
    private String city = "";
    private String area = "";
    private String cityCode = "";
    /**
     * lon and lat are the GCJ02 coordinates taken from rawCenter, and lonBd and latBd are the
     * Baidu coordinates taken from mapCenter. In draft mode all four come from the stored record
     * instead.
     */
    private double lon, lat, latBd, lonBd;
    /**
     * Flags stored as 0 or 1, set by the two switch listeners. Their option checkboxes are
     * serialised only when the flag is 1.
     */
    private int isEntrance = 0, isBarrierFree = 0;
    /**
     * Written only by ratingListener. A value of 0 counts as unrated and blocks both upload and
     * saveDraft.
     */
    private float star = 0;

    /**
     * Cleared after the first usable location fix, so the map is recentred and the marker placed
     * only once per activity instance.
     */
    private boolean firstLocate = true;//是否首次定位
    private boolean isSavedPage;//是否从草稿页面进入
    /**
     * Guards onStart so that the draft is copied into the form on the first start only.
     */
    private boolean draftLoaded;//草稿是否已载入
    /**
     * Row id of the draft to load and, after a successful upload, to delete. It defaults to -1
     * when the extra is absent, and onStart treats any negative id as a load failure.
     */
    private long savedId;
    /**
     * The first kindNum entry, which stands for "no kind chosen". It is grey in the spinner and
     * rejected by validation.
     */
    private String defaultKindName;//默认无效的类型编号

    /**
     * Directory where compressed images are written, fetched at the end of onCreate.
     */
    private String imageDir;//图片本地暂存路径
    private final String tag = "UploadInfoActivity";
    private ImagePagerView imagePagerView;

    private RelativeLayout progressLayout, mapLayout;
    private EditText locationEdit;
    private ImageView cleanView;
    private TextView descText;
    private LinearLayout barrierFreeLayout, entranceLayout;
    private SwitchButton entranceSwitch, barrierFreeSwitch;

    /**
     * The lists are filled in onCreate in a fixed order. For keyLabelBoxes that order matters,
     * because each label is stored as its 1-based position in the list.
     */
    private List<CheckBox> entranceBoxes = new ArrayList<>();
    private List<CheckBox> barrierFreeBoxes = new ArrayList<>();
    private List<CheckBox> keyLabelBoxes = new ArrayList<>();

    private RatingBar ratingBar;
    private Spinner kindSpinner;
    private Button locateButton, saveButton;

    /**
     * 展示删除图标对话框
     */
    private void showDeleteImageDialog(final int position) {
        // Asks for confirmation before removing the photo at the adapter position. Only the
        // positive button changes imageFiles and refreshes the adapter.
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadInfoActivity.this);
        builder.setTitle("提示");
        builder.setMessage("是否删除图片？");
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position is the one captured when the delete icon was clicked, so it indexes
                // imageFiles directly.
                imageFiles.remove(position);
                imageAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 根据类型判断spinner文字颜色
     *
     * @param kindName
     * @param textView
     */
    private void updateKindTextColor(String kindName, TextView textView) {
        // Paints the spinner's selected text grey for the placeholder kind and in the normal
        // colour for a real kind, so the user can see whether a kind is still missing.
        if (kindName.equals(defaultKindName)) {
            textView.setTextColor(ContextCompat.getColor(UploadInfoActivity.this, R.color.color_gray));
        } else {
            textView.setTextColor(ContextCompat.getColor(UploadInfoActivity.this, R.color.color_bottom));
        }
    }

    /**
     * 压缩图片
     *
     * @param pathList 选择图片路径
     * @param i        当前第i个图片
     */
    private void compressImages(final List<String> pathList, final int i) {
        // Compresses the image at index i with Luban into imageDir. Each callback moves on to the
        // next index, so the images are compressed one after another, and the results are appended
        // to imageFiles in the order of pathList.
        String imgPath = pathList.get(i);
        Luban.with(UploadInfoActivity.this).load(imgPath).ignoreBy(300).setTargetDir(imageDir).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                imageFiles.add(file);
                // Images are compressed one at a time, and the next starts only after the previous
                // ends. The adapter is refreshed once, after the last one. A failed image is
                // skipped and the remaining paths are still processed.
                compressNextOrRefresh();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(UploadInfoActivity.this, R.string.upload_img_fail, Toast.LENGTH_SHORT).show();
                compressNextOrRefresh();
            }

            private void compressNextOrRefresh() {
                // Example: with three paths, the chain runs i = 0, 1, 2, and only the call for i =
                // 2 refreshes the adapter, once for the whole batch.
                if (i + 1 < pathList.size()) {
                    compressImages(pathList, i + 1);
                } else {
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }).launch();
    }

    /**
     * 上传照片
     */
    private void upload() {
        // Validates the form, builds a map of multipart bodies from the current field values and
        // checkboxes, and sends it through ApiClient.wheelService.uploadInfo. The result decides
        // whether the draft is deleted, the form is reset or an error is shown.
        name = locationEdit.getText().toString().trim();
        // Only a new entry reads the map centre. rawCenter and mapCenter stay null until the first
        // location fix or map move, and until then nothing is sent; a draft keeps the coordinates
        // loaded in onStart.
        if (!isSavedPage) {
            //从草稿进入时沿用草稿中的坐标
            if (rawCenter == null) {
                Toast.makeText(UploadInfoActivity.this, R.string.located_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // rawCenter and mapCenter are assigned together in every place that sets them, so once
            // rawCenter is non-null, mapCenter is too.
            lon = rawCenter.longitude;
            lat = rawCenter.latitude;
            lonBd = mapCenter.longitude;
            latBd = mapCenter.latitude;

        }

        details = descText.getText().toString().trim();
        createTime = CommonUtils.getCurrentTimestamp();

        // Three fields are required: a real kind, a non-empty place name and a non-zero rating.
        // Photos, options and the description are optional.
        if (kind.equals(defaultKindName) || TextUtils.isEmpty(name) || star == 0) {
            Toast.makeText(UploadInfoActivity.this, R.string.upload_warn_must, Toast.LENGTH_SHORT).show();
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            Map<String, RequestBody> map = new HashMap<>();
            if (imageFiles.size() > 0) {
                for (int i = 0; i < imageFiles.size(); i++) {
                    String fileName = "file" + i;
                    RequestBody image = RequestBody.create(MediaType.parse("image/*"), imageFiles.get(i));
                    // The key splices a filename attribute after the field name. Example: the
                    // first photo, named a.jpg, gives the key file0"; filename="a.jpg.
                    map.put(fileName + "\"; filename=\"" + imageFiles.get(i).getName(), image);
                }
            }

            // A checked box's visible text is looked up in typeName, and the same index is used to
            // read the code from typeNum, so the two arrays must stay aligned index for index.
            String[] typeNames = getResources().getStringArray(R.array.typeName);
            entranceTypes = "";
            // Entrance types are collected only while the entrance switch is on. With the switch
            // off, the string stays empty and no entranceType part is sent.
            if (isEntrance == 1) {
                for (CheckBox checkBox : entranceBoxes) {
                    if (checkBox.isChecked()) {
                        int index = CommonUtils.indexOf(typeNames, checkBox.getText().toString());
                        String typeNum = getResources().getStringArray(R.array.typeNum)[index];
                        entranceTypes += typeNum + ",";
                    }
                }
            } else {
                entranceTypes = "";
            }
            barrierFreeTypes = "";
            if (isBarrierFree == 1) {
                for (CheckBox checkBox : barrierFreeBoxes) {
                    if (checkBox.isChecked()) {
                        int index = CommonUtils.indexOf(typeNames, checkBox.getText().toString());
                        String typeNum = getResources().getStringArray(R.array.typeNum)[index];
                        barrierFreeTypes += typeNum + ",";
                    }
                }
            } else {
                barrierFreeTypes = "";
            }

            // Every scalar field is sent as a text/plain part. Numbers are turned into strings by
            // concatenation, for example star 3.5 becomes "3.5".
            map.put("userId", RequestBody.create(MediaType.parse("text/plain"), userId));//用户id
            map.put("kind", RequestBody.create(MediaType.parse("text/plain"), kind));
            map.put("lon", RequestBody.create(MediaType.parse("text/plain"), lon + ""));
            map.put("lat", RequestBody.create(MediaType.parse("text/plain"), lat + ""));
            map.put("lonBd", RequestBody.create(MediaType.parse("text/plain"), lonBd + ""));
            map.put("latBd", RequestBody.create(MediaType.parse("text/plain"), latBd + ""));
            map.put("name", RequestBody.create(MediaType.parse("text/plain"), name));
            map.put("location", RequestBody.create(MediaType.parse("text/plain"), address));
            map.put("isEntrance", RequestBody.create(MediaType.parse("text/plain"), isEntrance + ""));
            // Removes the trailing comma left by the loop, for example "2,5," becomes "2,5". An
            // empty selection leaves the part out of the request entirely.
            if (!TextUtils.isEmpty(entranceTypes)) {
                entranceTypes = entranceTypes.substring(0, entranceTypes.length() - 1);
                map.put("entranceType", RequestBody.create(MediaType.parse("text/plain"), entranceTypes));
            }
            map.put("isBarrierFree", RequestBody.create(MediaType.parse("text/plain"), isBarrierFree + ""));
            if (!TextUtils.isEmpty(barrierFreeTypes)) {
                barrierFreeTypes = barrierFreeTypes.substring(0, barrierFreeTypes.length() - 1);
                map.put("barrierFreeType", RequestBody.create(MediaType.parse("text/plain"), barrierFreeTypes));
            }
            // Labels are sent as their 1-based positions in keyLabelBoxes. Example: with the first
            // and third boxes checked, keyLabel is "1,3".
            keyLabels = "";
            int i = 1;
            for (CheckBox checkBox : keyLabelBoxes) {
                if (checkBox.isChecked()) {
                    keyLabels += i + ",";
                }
                i++;
            }
            if (!TextUtils.isEmpty(keyLabels)) {
                keyLabels = keyLabels.substring(0, keyLabels.length() - 1);
                map.put("keyLabel", RequestBody.create(MediaType.parse("text/plain"), keyLabels));
            }
            map.put("details", RequestBody.create(MediaType.parse("text/plain"), details));
            map.put("star", RequestBody.create(MediaType.parse("text/plain"), star + ""));
            map.put("createTime", RequestBody.create(MediaType.parse("text/plain"), createTime));
            map.put("province", RequestBody.create(MediaType.parse("text/plain"), province));
            map.put("city", RequestBody.create(MediaType.parse("text/plain"), city));
            map.put("area", RequestBody.create(MediaType.parse("text/plain"), area));
            map.put("cityCode", RequestBody.create(MediaType.parse("text/plain"), cityCode));

            // The request runs on the IO scheduler, and the Subscriber callbacks run on the main
            // thread, so they may touch views.
            ApiClient.wheelService.uploadInfo(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<PostStatus>() {
                        public void handleResult(PostStatus status) {
                            // Only status 1 counts as success. After a successful draft upload,
                            // the local draft row is deleted and the activity closes; after a new
                            // entry, the form is cleared for the next report.
                            if (status.getStatus() == 1) {
                                Toast.makeText(getApplicationContext(), R.string.upload_success, Toast.LENGTH_SHORT).show();
                                //上传成功
                                if (isSavedPage) {
                                    //草稿上传成功，删除该草稿
                                    DataSupport.delete(UploadInfo.class, savedId);
                                    finish();
                                } else {
                                    resetForm();//重置表单
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.upload_fail, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCompleted() {
                            // Hides the blocking overlay after the single result is delivered,
                            // whether or not the server accepted the report.
                            progressLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport or parsing failure also hides the overlay, so the user
                            // can try again.
                            Toast.makeText(getApplicationContext(), R.string.upload_fail, Toast.LENGTH_SHORT).show();
                            progressLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onNext(PostStatus status) {
                            handleResult(status);
                        }
                    });
        }
    }

    /**
     * Validates the form like upload does and stores the same values as a new UploadInfo row
     * instead of sending them. It needs a map centre, so it is refused until the first fix or map
     * move.
     */
    private void saveDraft() {
        name = locationEdit.getText().toString().trim();
        // The coordinates always come from the current map centre. The save button is hidden in
        // draft mode, so this path runs only for new entries.
        if (rawCenter == null) {
            Toast.makeText(UploadInfoActivity.this, R.string.located_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        lon = rawCenter.longitude;
        lat = rawCenter.latitude;
        lonBd = mapCenter.longitude;
        latBd = mapCenter.latitude;
        details = descText.getText().toString().trim();
        createTime = CommonUtils.getCurrentTimestamp();

        // All stored drafts are loaded so that the number of existing drafts can be checked
        // against the limit further down.
        List<UploadInfo> uploadInfoList = DataSupport.findAll(UploadInfo.class);
        UploadInfo uploadInfo = new UploadInfo();
        // The photo paths are joined with "|" and split on the same character in onStart. Example:
        // /x/a.jpg and /x/b.jpg are stored as "/x/a.jpg|/x/b.jpg".
        if (imageFiles.size() > 0) {
            String imgList = "";
            for (File img : imageFiles) {
                imgList += img.getPath() + "|";
            }
            uploadInfo.setImg(imgList.substring(0, imgList.length() - 1));
        }

        // The same three required fields as in upload. Failing any of them shows the warning, and
        // nothing is saved.
        if (kind.equals(defaultKindName) || TextUtils.isEmpty(name) || star == 0) {
            Toast.makeText(UploadInfoActivity.this, R.string.upload_warn_must, Toast.LENGTH_SHORT).show();
        } else {
            // A new draft is refused once more than 50 drafts already exist.
            if (uploadInfoList.size() > 50) {
                Toast.makeText(UploadInfoActivity.this, R.string.upload_warn_max, Toast.LENGTH_SHORT).show();
            } else {
                String[] typeNames = getResources().getStringArray(R.array.typeName);
                entranceTypes = "";
                if (isEntrance == 1) {
                    for (CheckBox checkBox : entranceBoxes) {
                        if (checkBox.isChecked()) {
                            int index = CommonUtils.indexOf(typeNames, checkBox.getText().toString());
                            String typeNum = getResources().getStringArray(R.array.typeNum)[index];
                            entranceTypes += typeNum + ",";
                        }
                    }
                } else {
                    entranceTypes = "";
                }
                if (!TextUtils.isEmpty(entranceTypes)) {
                    entranceTypes = entranceTypes.substring(0, entranceTypes.length() - 1);
                }

                barrierFreeTypes = "";
                if (isBarrierFree == 1) {
                    for (CheckBox checkBox : barrierFreeBoxes) {
                        if (checkBox.isChecked()) {
                            int index = CommonUtils.indexOf(typeNames, checkBox.getText().toString());
                            String typeNum = getResources().getStringArray(R.array.typeNum)[index];
                            barrierFreeTypes += typeNum + ",";
                        }
                    }
                } else {
                    barrierFreeTypes = "";
                }
                if (!TextUtils.isEmpty(barrierFreeTypes)) {
                    barrierFreeTypes = barrierFreeTypes.substring(0, barrierFreeTypes.length() - 1);
                }
                keyLabels = "";
                int i = 1;
                for (CheckBox checkBox : keyLabelBoxes) {
                    if (checkBox.isChecked()) {
                        keyLabels += i + ",";
                    }
                    i++;
                }
                if (!TextUtils.isEmpty(keyLabels)) {
                    keyLabels = keyLabels.substring(0, keyLabels.length() - 1);
                }
                uploadInfo.setUserId(userId);//用户id
                // The draft stores kind as an integer, so the kindNum code string must parse as a
                // number. onStart turns it back into a string to find the spinner index.
                uploadInfo.setKind(Integer.parseInt(kind));
                uploadInfo.setLat(lat);
                uploadInfo.setLon(lon);
                uploadInfo.setLatBd(latBd);
                uploadInfo.setLonBd(lonBd);
                uploadInfo.setName(name);
                uploadInfo.setLocation(address);
                uploadInfo.setIsEntrance(isEntrance);
                uploadInfo.setEntranceType(entranceTypes);
                uploadInfo.setIsBarrierFree(isBarrierFree);
                uploadInfo.setBarrierFreeType(barrierFreeTypes);
                uploadInfo.setKeyLabel(keyLabels);
                uploadInfo.setDetails(details);
                uploadInfo.setStar(star);
                uploadInfo.setCreateTime(createTime);
                uploadInfo.setProvince(province);
                uploadInfo.setCity(city);
                uploadInfo.setArea(area);
                uploadInfo.setCityCode(cityCode);
                // Writes a new row each time. Saving does not update an existing draft.
                uploadInfo.save();
                Toast.makeText(UploadInfoActivity.this, R.string.button_save_success, Toast.LENGTH_SHORT).show();
                resetForm();//重置表单
            }
        }
    }

    /**
     * 重置表单
     */
    private void resetForm() {
        // Clears the spinner, the switches, the rating, the key labels, the description and the
        // photos after a successful save or upload. The place name and the map position stay as
        // they are.
        kindSpinner.setSelection(0);
        kind = "";
        isEntrance = 0;
        entranceSwitch.setChecked(false);
        entranceTypes = "";
        isBarrierFree = 0;
        barrierFreeSwitch.setChecked(false);
        barrierFreeTypes = "";
        ratingBar.setRating(0);
        for (CheckBox checkBox : keyLabelBoxes) {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            }
        }
        keyLabels = "";
        descText.setText("");
        details = "";

        // Only the list entries are dropped, and the adapter is refreshed so that the thumbnails
        // disappear.
        imageFiles.clear();//清空图片列表
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the Matisse picker with camera capture turned on. maxSelectable keeps the total at
     * three, for example one photo already added allows two more. Request code 1 is the one
     * onActivityResult checks for.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void openPicker() {
        Matisse.from(UploadInfoActivity.this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(3 - imageFiles.size())
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "oblano.barrierfree.fileProvider"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).imageEngine(new PicassoEngine())
                .forResult(1);
    }

    /**
     * Explains why camera and storage are needed before the system prompt appears. Agreeing
     * continues the request and disagreeing cancels it.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraRationale(final PermissionRequest request) {
        new AlertDialog.Builder(UploadInfoActivity.this)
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
     * Shown when the user refuses in the system prompt, and the picker is not opened.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onCameraDenied() {
        Toast.makeText(UploadInfoActivity.this, R.string.permission_cameraAndStorage_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaves the case where the user has chosen never to be asked again without any feedback.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onCameraNeverAskAgain() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the picker's request code 1. Each returned URI is turned into a file path,
        // and the whole list is passed to compressImages starting at index 0.
        if (requestCode == 1) {
            //相册返回
            if (resultCode == RESULT_OK) {
                List<String> imgList = new ArrayList<>();
                List<Uri> selectedUris = Matisse.obtainResult(data);//Matisse选择的uri列表
                for (int i = 0; i < selectedUris.size(); i++) {
                    Uri imgUri = selectedUris.get(i);
                    String filePath = "";
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Asks the content resolver for the file path column of the picked image.
                    Cursor cursor = getContentResolver().query(imgUri, proj, null, null, null);
                    if (cursor != null) {
                        // When the provider has no DATA column or no row, the path is rebuilt from
                        // the URI segments, skipping the first. Example: segments [root, sdcard,
                        // a.jpg] give "/sdcard/a.jpg".
                        int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(proj[0]) : -1;
                        if (columnIndex > -1) {
                            filePath = cursor.getString(columnIndex);
                        } else {
                            List<String> segments = imgUri.getPathSegments();
                            filePath = "/";
                            for (int j = 1; j < segments.size(); j++) {
                                filePath += segments.get(j) + "/";
                            }
                            filePath = filePath.substring(0, filePath.length() - 1);
                        }
                        cursor.close();
                    } else {
                        // With no cursor at all, the URI's own path is used as the file path.
                        filePath = imgUri.getPath();
                    }
                    imgList.add(filePath);
                }
                compressImages(imgList, 0);
            } else {
                Toast.makeText(UploadInfoActivity.this, R.string.upload_pick_cancel, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the clear icon, the locate button and the save and upload buttons that
        // onCreate registered on this activity.
        switch (v.getId()) {
            case R.id.textClean:
                locationEdit.setText("");
                break;
            case R.id.buttonLocate:
                if (locatedLatLng == null) {
                    Toast.makeText(UploadInfoActivity.this, R.string.located_failed, Toast.LENGTH_SHORT).show();
                } else {
                    // locatedLatLng is set in the same callback that first creates locationMarker,
                    // so the marker exists here. It is removed before a new one is added at the
                    // latest fix, leaving a single marker on the map.
                    locationMarker.remove();

                    //移动到定位成功后的状态
                    MapStatusUpdate locationMap = MapStatusUpdateFactory.newLatLngZoom(locatedLatLng, 18);
                    baiduMap.animateMapStatus(locationMap);

                    //在地图上添加Marker，并显示
                    MarkerOptions markerOptions = new MarkerOptions().position(locatedLatLng).icon(locationIcon).anchor(0.5f, 0.5f);
                    locationMarker = (Marker) baiduMap.addOverlay(markerOptions);
                }
                break;
            case R.id.buttonSave:
                saveDraft();//草稿保存
                break;
            case R.id.buttonUpload:
                upload();//正式上传
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views, wires the listeners, the adapter, the map and the geocoder, then reads
        // the user id and the mode extras. Everything that depends on the mode waits until
        // onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_info);
        new TitleBar(getWindow().getDecorView())
                .setTitle(getString(R.string.upload_title))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // The overlay consumes every touch that reaches it, so while an upload is running, taps do
        // not fall through to the form below.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Must be read before the spinner adapter is set, because onItemSelected compares the
        // selection against it.
        defaultKindName = getResources().getStringArray(R.array.kindNum)[0];
        mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);
        locationEdit = (EditText) findViewById(R.id.textLocation);
        locationEdit.addTextChangedListener(locationWatcher);

        cleanView = (ImageView) findViewById(R.id.textClean);
        cleanView.setOnClickListener(this);
        descText = (TextView) findViewById(R.id.textDesc);

        RecyclerView imageRecyclerView = (RecyclerView) findViewById(R.id.imageRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为水平方向排列
        imageRecyclerView.setLayoutManager(layoutManager);

        // The adapter receives the same list object, so every change to imageFiles only needs a
        // notifyDataSetChanged call.
        imageAdapter = new UploadImageAdapter(this, imageFiles);
        imageAdapter.setOnDeleteClickListener(imageDeleteListener);
        imageAdapter.setOnAddClickListener(imageAddListener);
        imageAdapter.setOnImageClickListener(imageOpenListener);
        imageRecyclerView.setAdapter(imageAdapter);

        ImageView imageCenter = (ImageView) findViewById(R.id.imageCenter);
        entranceSwitch = (SwitchButton) findViewById(R.id.entranceSwitch);
        entranceSwitch.setOnCheckedChangeListener(entranceListener);
        entranceLayout = (LinearLayout) findViewById(R.id.entranceLayout);
        barrierFreeSwitch = (SwitchButton) findViewById(R.id.barrierFreeSwitch);
        barrierFreeSwitch.setOnCheckedChangeListener(barrierFreeListener);
        barrierFreeLayout = (LinearLayout) findViewById(R.id.barrierFreeLayout);

        CheckBox checkBoxPD = (CheckBox) findViewById(R.id.checkBoxPD);
        CheckBox checkBoxDT = (CheckBox) findViewById(R.id.checkBoxDT);
        CheckBox checkBoxMD = (CheckBox) findViewById(R.id.checkBoxMD);
        CheckBox checkBoxSJPT = (CheckBox) findViewById(R.id.checkBoxSJPT);
        CheckBox checkBoxPLC = (CheckBox) findViewById(R.id.checkBoxPLC);
        entranceBoxes.add(checkBoxPD);
        entranceBoxes.add(checkBoxDT);
        entranceBoxes.add(checkBoxMD);
        entranceBoxes.add(checkBoxSJPT);
        entranceBoxes.add(checkBoxPLC);

        CheckBox checkBoxBFPD = (CheckBox) findViewById(R.id.bf_pd);
        CheckBox checkBoxBFDT = (CheckBox) findViewById(R.id.bf_dt);
        CheckBox checkBoxBFWC = (CheckBox) findViewById(R.id.bf_wc);
        CheckBox checkBoxBFMD = (CheckBox) findViewById(R.id.bf_md);
        CheckBox checkBoxBFSJPT = (CheckBox) findViewById(R.id.bf_sjpt);
        CheckBox checkBoxBFPLC = (CheckBox) findViewById(R.id.bf_plc);
        CheckBox checkBoxBFPARK = (CheckBox) findViewById(R.id.bf_parking);
        CheckBox checkBoxBFDW = (CheckBox) findViewById(R.id.bf_dw);
        barrierFreeBoxes.add(checkBoxBFPD);
        barrierFreeBoxes.add(checkBoxBFDT);
        barrierFreeBoxes.add(checkBoxBFWC);
        barrierFreeBoxes.add(checkBoxBFMD);
        barrierFreeBoxes.add(checkBoxBFSJPT);
        barrierFreeBoxes.add(checkBoxBFPLC);
        barrierFreeBoxes.add(checkBoxBFPARK);
        barrierFreeBoxes.add(checkBoxBFDW);

        CheckBox checkBoxKeyLabel1 = (CheckBox) findViewById(R.id.ck_lb1);
        CheckBox checkBoxKeyLabel2 = (CheckBox) findViewById(R.id.ck_lb2);
        CheckBox checkBoxKeyLabel3 = (CheckBox) findViewById(R.id.ck_lb3);
        keyLabelBoxes.add(checkBoxKeyLabel1);
        keyLabelBoxes.add(checkBoxKeyLabel2);
        keyLabelBoxes.add(checkBoxKeyLabel3);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(ratingListener);
        locateButton = (Button) findViewById(R.id.buttonLocate);
        saveButton = (Button) findViewById(R.id.buttonSave);
        Button uploadButton = (Button) findViewById(R.id.buttonUpload);
        locateButton.setOnClickListener(this);

        /** 获取地图控件引用 */
        mapView = (TextureMapView) findViewById(R.id.bfMapView);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);

        //地图初始化
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        kindSpinner = (Spinner) findViewById(R.id.spinnerKind);
        ArrayAdapter<CharSequence> kindAdapter = ArrayAdapter.createFromResource(this, R.array.kindName, R.layout.upload_spinner_item);
        kindAdapter.setDropDownViewResource(R.layout.city_spinner_dropdown_item);
        kindSpinner.setAdapter(kindAdapter);
        kindSpinner.setOnItemSelectedListener(this);

        saveButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        // Adds bottom padding equal to the size CommonUtils.measureSize reports for the centre
        // image.
        imageCenter.setPadding(0, 0, 0, CommonUtils.measureSize(imageCenter, true));

        // May be null when the preference has never been written.
        userId = ((MyApplication) getApplication()).preferences.getString("userId", null);
        Bundle bundle = getIntent().getExtras();
        // The draft list supplies isSavePage and id. Without extras, the screen opens as a new
        // entry.
        if (bundle != null) {
            isSavedPage = bundle.getBoolean("isSavePage", false);
            savedId = bundle.getLong("id", -1);
        } else {
            isSavedPage = false;
        }

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // While a finger is on the map, the scroll view is told not to intercept, so drags pan the
        // map instead of scrolling the page. ACTION_UP gives control back to the scroll view.
        mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    //当手指离开的时候
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false lets the map view still receive and handle the same event.
                return false;
            }
        });
        imagePagerView = (ImagePagerView) findViewById(R.id.imagePagerView);
        imageDir = BitmapSaver.getImageDir(UploadInfoActivity.this);
    }

    /**
     * Releases the map view and the geocoder, which were created in onCreate.
     */
    @Override
    protected void onDestroy() {
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();

        // 释放地理编码检索实例
        geoCoder.destroy();
        super.onDestroy();
    }

    /**
     * Shows the clear icon only while the place name has text, and restores the hint once the
     * field is emptied.
     */
    TextWatcher locationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                cleanView.setVisibility(View.VISIBLE);
            } else {
                cleanView.setVisibility(View.GONE);
                locationEdit.setHint(R.string.upload_clean_0);
            }
        }
    };

    /**
     * Keeps isEntrance in step with the switch and shows or hides the option block.
     */
    SwitchButton.OnCheckedChangeListener entranceListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            if (isChecked) {
                isEntrance = 1;
                entranceLayout.setVisibility(View.VISIBLE);
            } else {
                isEntrance = 0;
                entranceLayout.setVisibility(View.GONE);
                // Turning the switch off also unchecks every entrance option, so a later switch-on
                // starts empty.
                for (CheckBox checkBox : entranceBoxes) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    }
                }
            }
        }
    };

    /**
     * Same pattern as entranceListener, for the barrier-free flag and its eight option boxes.
     */
    SwitchButton.OnCheckedChangeListener barrierFreeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            if (isChecked) {
                isBarrierFree = 1;
                barrierFreeLayout.setVisibility(View.VISIBLE);
            } else {
                isBarrierFree = 0;
                barrierFreeLayout.setVisibility(View.GONE);
                for (CheckBox checkBox : barrierFreeBoxes) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    }
                }
            }
        }
    };

    /**
     * Stores the rating in star and shows its description next to the rating bar, including when
     * the rating is set in code, as resetForm and onStart do.
     */
    RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            star = rating;
            int[] location = CommonUtils.getScreenLocation(ratingBar);
            // The description index is the rating truncated to an int, for example 3.5 reads
            // starDesc[3] and 0 reads starDesc[0], so the array needs one entry for every
            // whole-star value.
            Toast toast = Toast.makeText(UploadInfoActivity.this, getResources().getStringArray(R.array.starDesc)[(int) rating], Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.START, location[0], location[1]);
            toast.show();
        }
    };

    /**
     * Only the finish callback does any work. The start and change callbacks are left empty.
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

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            //获取改变后的地图状态
            MapStatus currentStatus = baiduMap.getMapStatus();
            LatLng currentCenter = currentStatus.target;

            // The map target is in Baidu coordinates. The GCJ02 conversion is kept in rawCenter,
            // and the target itself is kept in mapCenter, for the two coordinate pairs that upload
            // sends.
            rawCenter = GeoUtils.convertToGcjCoord(currentCenter);
            mapCenter = currentCenter;
            // Reverse geocoding runs only when the centre has actually moved, so a zoom-only
            // change does not repeat the lookup. lastTarget starts at (0, 0), so the first finish
            // at any other point triggers a lookup.
            if (currentCenter.latitude != lastTarget.latitude || currentCenter.longitude != lastTarget.longitude) {
                geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(currentCenter));
                lastTarget = currentCenter;
            }
        }
    };

    private LocationHelper locationHelper;
    /**
     * Receives fixes from the shared LocationHelper while the activity is started in new-entry
     * mode. Every usable fix updates locatedLatLng for the locate button, while the map, the
     * marker and the address are set up only on the first one.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null fix, or a fix of type 167, is ignored, so locatedLatLng keeps its previous
            // value.
            if (bdLocation == null || bdLocation.getLocType() == 167) {
                //留空预留载入失败逻辑
            } else {
                LatLng rawLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                // The raw fix is kept as the GCJ02 centre, and its Baidu conversion is used for
                // the map and the marker.
                locatedLatLng = GeoUtils.convertToBaiduCoord(rawLatLng);

                // Sets both centres at once, so upload and saveDraft can run even before the user
                // moves the map.
                if (firstLocate) {
                    rawCenter = rawLatLng;
                    mapCenter = locatedLatLng;
                    //第一次定位时，移动地图到当前定位坐标
                    MapStatusUpdate locationMap = MapStatusUpdateFactory.newLatLngZoom(locatedLatLng, 18);
                    //移动地图到定位坐标
                    baiduMap.animateMapStatus(locationMap);

                    //在地图上添加Marker，并显示
                    MarkerOptions markerOptions = new MarkerOptions().position(locatedLatLng).icon(locationIcon).anchor(0.5f, 0.5f);
                    locationMarker = (Marker) baiduMap.addOverlay(markerOptions);

                    // The address from the fix is only a first value. The reverse-geocode result
                    // requested next replaces it when POIs are found.
                    address = bdLocation.getAddrStr();//获取地址信息
                    //定位后获取反地理坐标信息
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(locatedLatLng));
                    firstLocate = false;
                }
            }
        }
    };
    /**
     * Marker bitmap shared by the first-fix marker and the locate-button marker.
     */
    BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_loc);

    /**
     * UploadImageAdapter图片列表删除点击事件
     */
    UploadImageAdapter.OnDeleteClickListener imageDeleteListener = new UploadImageAdapter.OnDeleteClickListener() {
        // Forwards a thumbnail's delete tap to the confirmation dialog, with the adapter position
        // unchanged.
        @Override
        public void onDeleteClick(View view, int position) {
            //删除图片
            showDeleteImageDialog(position);
        }
    };

    /**
     * UploadImageAdapter添加图片点击事件
     */
    UploadImageAdapter.OnAddClickListener imageAddListener = new UploadImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick(View view) {
            // Asks for camera and storage permission first; openPicker runs only once they are
            // granted.
            UploadInfoPermissions.requestCameraAndStorage(UploadInfoActivity.this);//调用相机

        }

    };

    /**
     * UploadImageAdapter 点击图片事件
     */
    UploadImageAdapter.OnImageClickListener imageOpenListener = new UploadImageAdapter.OnImageClickListener() {
        @Override
        public void onImageClick(View view, int position) {
            // Shows the full-screen pager starting at the tapped photo, using the same list as the
            // thumbnails.
            imagePagerView.setVisibility(View.VISIBLE);
            imagePagerView.setImages(UploadInfoActivity.this, imageFiles, position);
        }
    };

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * Takes the result of reverse geocoding the map centre or the first fix. It picks the POI
     * nearest to mapCenter and copies its name, its address and the region details into the form.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            //反地理编码失败
            Toast.makeText(UploadInfoActivity.this, R.string.upload_geoCode_fail, Toast.LENGTH_SHORT).show();
        } else {

            List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
            if (poiList != null && poiList.size() > 0) {
                // Initial bound for the nearest-POI search. If no POI beats it, closestId stays 0
                // and the first POI is used.
                double minDistance = 1000;//最大距离
                int closestId = 0;//距离最近的点
                for (int i = 0; i < poiList.size(); i++) {
                    LatLng latLng = poiList.get(i).location;
                    // The distance is the sum of the absolute latitude and longitude differences
                    // in degrees. Example: offsets of 0.001 and 0.002 give 0.003, and offsets of
                    // 0.0005 and 0.0005 give 0.001, so the second POI wins.
                    double distance = Math.abs(latLng.latitude - mapCenter.latitude) + Math.abs(latLng.longitude - mapCenter.longitude);
                    if (distance < minDistance) {
                        minDistance = distance;
                        closestId = i;
                    }
                }
                String poiName = poiList.get(closestId).name;
                locationEdit.setText(poiName);

                // Overwrites whatever address came from the location fix.
                address = poiList.get(closestId).address;

                ReverseGeoCodeResult.AddressComponent component = reverseGeoCodeResult.getAddressDetail();
                province = component.province;
                city = component.city;
                area = component.district;
                // adcode is turned into a string by concatenation, for the cityCode field.
                cityCode = "" + component.adcode;
            } else {
                // With no POIs, the name and address are cleared, while the province, city, area
                // and cityCode keep their previous values.
                Toast.makeText(UploadInfoActivity.this, R.string.upload_geoCode_fail, Toast.LENGTH_SHORT).show();
                locationEdit.setText("");
                address = "";
            }
        }
    }

    /**
     * The spinner shows kindName entries but stores the kindNum code at the same position, so the
     * two arrays must have the same order. The chosen code then sets the text colour of the
     * selected view.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectName = "";
        TextView textView = (TextView) view.findViewById(R.id.textSelected);
        switch (parent.getId()) {
            case R.id.spinnerKind:
                // Example: selecting position 0 stores defaultKindName, which turns the text grey
                // and blocks upload.
                selectName = getResources().getStringArray(R.array.kindNum)[position];
                kind = selectName;
                break;
        }

        updateKindTextColor(selectName, textView);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Pauses the map view and ends the analytics page session begun in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(UploadInfoActivity.this);
    }

    /**
     * Forwards the permission result so that the annotated callbacks above are invoked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        UploadInfoPermissions.onPermissionResult(UploadInfoActivity.this, requestCode, grantResults);
    }

    /**
     * Resumes the map view and starts the analytics page and session that onPause ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(UploadInfoActivity.this);
    }

    /**
     * Sets up the screen for its mode each time the activity becomes visible. Draft mode hides the
     * map, the locate button and the save button and fills the form once, while new-entry mode
     * shows the map and starts location updates, which onStop stops again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isSavedPage) {
            mapLayout.setVisibility(View.GONE);
            locateButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            // onStart runs again every time the page returns to the foreground. The draft is
            // loaded only on the first start, so later edits and picked images are kept.
            if (draftLoaded) {
                return;
            }
            draftLoaded = true;
            imageFiles.clear();//清空图片暂存列表

            // Any negative id, including the -1 default, is treated as a missing draft, and the
            // toast is shown instead.
            if (savedId >= 0) {
                UploadInfo uploadInfo = DataSupport.find(UploadInfo.class, savedId);
                name = uploadInfo.getName();
                kind = uploadInfo.getKind() + "";
                lon = uploadInfo.getLon();
                lat = uploadInfo.getLat();
                lonBd = uploadInfo.getLonBd();
                latBd = uploadInfo.getLatBd();
                address = uploadInfo.getLocation();
                details = uploadInfo.getDetails();
                isEntrance = uploadInfo.getIsEntrance();
                String entranceType = uploadInfo.getEntranceType();
                isBarrierFree = uploadInfo.getIsBarrierFree();
                String barrierFreeType = uploadInfo.getBarrierFreeType();
                String keyLabel = uploadInfo.getKeyLabel();
                star = uploadInfo.getStar();
                province = uploadInfo.getProvince();
                city = uploadInfo.getCity();
                area = uploadInfo.getArea();
                cityCode = uploadInfo.getCityCode();
                String img = uploadInfo.getImg();

                String[] kindList = getResources().getStringArray(R.array.kindNum);
                // Finds the stored kind code in kindNum to select the matching spinner row, which
                // in turn triggers onItemSelected and sets kind and the text colour.
                int kindIndex = CommonUtils.indexOf(kindList, kind);
                kindSpinner.setSelection(kindIndex);//设置spinner选项
                locationEdit.setText(name);
                descText.setText(details);
                if (isEntrance == 1) {
                    entranceSwitch.setChecked(true);//打开出入口信息
                    entranceLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(entranceType)) {
                        String[] entranceTypeList = entranceType.split(",");
                        for (String type : entranceTypeList) {
                            // Each stored code is used as an index into BFTypeName, and the
                            // checkbox whose text equals that name is checked.
                            type = getResources().getStringArray(R.array.BFTypeName)[Integer.parseInt(type)];
                            for (CheckBox checkBox : entranceBoxes) {
                                if (checkBox.getText().toString().equals(type)) {
                                    checkBox.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (isBarrierFree == 1) {
                    barrierFreeSwitch.setChecked(true);//打开无障碍信息
                    barrierFreeLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(barrierFreeType)) {
                        String[] barrierFreeTypeList = barrierFreeType.split(",");
                        for (String type : barrierFreeTypeList) {
                            type = getResources().getStringArray(R.array.BFTypeName)[Integer.parseInt(type)];
                            for (CheckBox checkBox : barrierFreeBoxes) {
                                if (checkBox.getText().toString().equals(type)) {
                                    checkBox.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                }
                ratingBar.setRating(star);
                if (!TextUtils.isEmpty(keyLabel)) {
                    String[] keyLabelList = keyLabel.split(",");
                    for (String labelNum : keyLabelList) {
                        // Key labels are 1-based positions, so "1,3" checks the first and third
                        // boxes in keyLabelBoxes.
                        keyLabelBoxes.get(Integer.parseInt(labelNum) - 1).setChecked(true);
                    }
                }
                if (!TextUtils.isEmpty(img)) {
                    // The separator is escaped because split takes a regular expression, and a
                    // bare "|" would split between every character.
                    String[] imgList = img.split("\\|");
                    for (String imagePath : imgList) {
                        File file = new File(imagePath);
                        imageFiles.add(file);
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                Toast.makeText(UploadInfoActivity.this, R.string.upload_save_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The map and the locate button are shown again, because a mode is fixed for the
            // activity's lifetime.
            mapLayout.setVisibility(View.VISIBLE);
            locateButton.setVisibility(View.VISIBLE);

            locationHelper = ((MyApplication) getApplication()).locationHelper;
            // The listener is registered each time the activity starts and removed in onStop, so
            // fixes arrive only while the screen is visible.
            locationHelper.addLocationListener(locationListener);
            locationHelper.setLocationOption(locationHelper.getDefaultOption());
            locationHelper.startLocation();
        }
    }

    /**
     * locationHelper is assigned only in new-entry mode, so only that mode unregisters the
     * listener and stops location updates.
     */
    @Override
    protected void onStop() {
        if (!isSavedPage) {
            locationHelper.removeLocationListener(locationListener);
            locationHelper.stopLocation();
        }
        super.onStop();
    }
}
