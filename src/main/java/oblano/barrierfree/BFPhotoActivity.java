/*
 * Collects one facility report and posts it. onCreate asks for location permission, and the first
 * usable fix fills the coordinate and address fields, then stops locating. A tap on the photo asks
 * for camera and storage permission and opens the picker with request code 1, and the picked image
 * is compressed into photoFile. submit checks photoFile, the name and located, then sends every
 * field with the Base64 image on an io thread while the overlay is shown. onPause stops a location
 * request that has no fix yet, and onResume restarts it through the locating and resumeLocating
 * flags.
 */
package oblano.barrierfree;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import oblano.model.PostStatus;
import oblano.net.ApiClient;
import oblano.net.LocationHelper;
import oblano.util.BitmapSaver;
import oblano.util.CommonUtils;
import oblano.util.GeoUtils;
import oblano.view.TitleBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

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
 * 拍摄无障碍设施照片：定位当前位置，选择一张照片，填写名称、类别、设施类型、状况和说明后提交。
 */
@RuntimePermissions
public class BFPhotoActivity extends AppCompatActivity {

    /**
     * Page name passed to MobclickAgent.onPageStart and onPageEnd.
     */
    private final String tag = "BFPhotoActivity";

    private TextView locationText;
    private EditText nameEdit;
    private EditText detailEdit;
    private Spinner kindSpinner;
    private Spinner typeSpinner;
    private Spinner conditionSpinner;
    private ImageView photoImage;
    private RelativeLayout progressLayout;

    private LocationHelper locationHelper;
    /** True while the location listener is registered. */
    private boolean locating = false;
    /** Set when onPause stopped a location request that had no fix yet; onResume restarts it. */
    private boolean resumeLocating = false;
    /**
     * Set by the first accepted fix and never cleared again; submit refuses to send until it is
     * true.
     */
    private boolean located = false;

    /** 原始定位坐标(GCJ02坐标系) */
    private Double lat;
    private Double lon;
    /** 百度坐标系 */
    private Double latBd;
    private Double lonBd;
    /**
     * Address text from the fix; when it is empty the coordinates are shown instead, but this
     * value is still sent as it is.
     */
    private String location;
    /**
     * Province, city and district from the fix are only stored here and passed unchanged to
     * submitBFPhoto.
     */
    private String province;
    private String city;
    private String district;

    /** 压缩后的照片 */
    private File photoFile;

    /**
     * Read once in onCreate; null when no userId is stored, and then passed on to the request as
     * null.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bf_photo);

        new TitleBar(getWindow().getDecorView())
                .setTitle(getString(R.string.bf_photo_title))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        locationText = (TextView) findViewById(R.id.textLocation);
        nameEdit = (EditText) findViewById(R.id.editName);
        detailEdit = (EditText) findViewById(R.id.editDetail);
        kindSpinner = (Spinner) findViewById(R.id.spinnerKind);
        typeSpinner = (Spinner) findViewById(R.id.spinnerType);
        conditionSpinner = (Spinner) findViewById(R.id.spinnerCondition);
        photoImage = (ImageView) findViewById(R.id.imagePhoto);
        Button submitButton = (Button) findViewById(R.id.buttonSubmit);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);

        // The spinners show the names; the code sent is the entry at the same index of the
        // matching Num array.
        ArrayAdapter<CharSequence> kindAdapter = ArrayAdapter.createFromResource(this, R.array.allKindName, R.layout.upload_spinner_item);
        kindAdapter.setDropDownViewResource(R.layout.city_spinner_dropdown_item);
        kindSpinner.setAdapter(kindAdapter);
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this, R.array.BFTypeName, R.layout.upload_spinner_item);
        typeAdapter.setDropDownViewResource(R.layout.city_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        ArrayAdapter<CharSequence> conditionAdapter = ArrayAdapter.createFromResource(this, R.array.BFConditionName, R.layout.upload_spinner_item);
        conditionAdapter.setDropDownViewResource(R.layout.city_spinner_dropdown_item);
        conditionSpinner.setAdapter(conditionAdapter);

        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the permission helper; pickImages, marked as needing CAMERA and
                // WRITE_EXTERNAL_STORAGE, is the method that opens the picker.
                BFPhotoPermissions.requestPhotoPermissions(BFPhotoActivity.this);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Stays hidden until submit starts a request; onCompleted or onError hides it again.
        progressLayout.setVisibility(View.INVISIBLE);
        // The overlay eats every touch while it is visible, so nothing is submitted twice.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        userId = ((MyApplication) getApplication()).preferences.getString("userId", null);
        // The application-wide LocationHelper; this screen only adds and later removes its own
        // locationListener on it.
        locationHelper = ((MyApplication) getApplication()).locationHelper;

        // Location is requested as soon as the screen opens, so the fix can arrive while the user
        // is still filling in the form.
        BFPhotoPermissions.requestLocationPermission(this);
    }

    /**
     * A null fix or a TypeServerError is ignored and the listener stays registered for the next
     * one; any other fix is stored, and the listener then unregisters itself.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError) {
                return;
            }
            lat = bdLocation.getLatitude();
            lon = bdLocation.getLongitude();
            // lat and lon keep the raw fix, and GeoUtils converts a new LatLng into the BD pair;
            // both pairs are sent with the report.
            LatLng baiduLatLng = GeoUtils.convertToBaiduCoord(new LatLng(lat, lon));
            latBd = baiduLatLng.latitude;
            lonBd = baiduLatLng.longitude;
            location = bdLocation.getAddrStr();
            province = bdLocation.getProvince();
            city = bdLocation.getCity();
            district = bdLocation.getDistrict();
            // From here on submit accepts the form; the stopLocating call below means later fixes
            // are not received.
            located = true;

            // Without an address the coordinates are shown instead.
            if (TextUtils.isEmpty(location)) {
                locationText.setText(lat + ", " + lon);
            } else {
                locationText.setText(location);
            }

            // 一次定位即可
            stopLocating();
        }
    };

    /**
     * Guarded by locating, so repeated calls (the permission grant and a later onResume) never
     * register the listener twice. The listener is added before startLocation.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    void locate() {
        if (locating) {
            return;
        }
        locating = true;
        locationHelper.addLocationListener(locationListener);
        locationHelper.setLocationOption(locationHelper.getDefaultOption());
        locationHelper.startLocation();
    }

    /**
     * Does nothing unless locating is true, so both the listener callback and onPause can call it
     * without double removal.
     */
    private void stopLocating() {
        if (locating) {
            locationHelper.removeLocationListener(locationListener);
            locationHelper.stopLocation();
            locating = false;
        }
    }

    /**
     * The dialog must end with proceed or cancel on the request: agree continues the permission
     * request, disagree cancels it so the denied handler runs.
     */
    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    void showLocationRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_location)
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

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    void onLocationDenied() {
        Toast.makeText(this, R.string.permission_location_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Left empty: without location permission no fix ever arrives, so submit keeps stopping with
     * located_failed.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void onLocationNeverAskAgain() {
    }

    /**
     * Opens the picker for a single item with in-picker camera capture; captured files use the
     * named FileProvider authority, and request code 1 is matched in onActivityResult.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void pickImages() {
        Matisse.from(this)
                .choose(MimeType.allOf())
                .countable(true)
                .maxSelectable(1)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "oblano.barrierfree.fileProvider"))
                .imageEngine(new PicassoEngine())
                .forResult(1);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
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

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onCameraDenied() {
        Toast.makeText(this, R.string.permission_cameraAndStorage_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Left empty as for location: without a photo, submit stops at bf_photo_warn_must.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onCameraNeverAskAgain() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BFPhotoPermissions.onPhotoPermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            //相册返回
            if (resultCode == RESULT_OK) {
                // maxSelectable(1) means at most one Uri is returned; an empty result changes
                // nothing.
                List<Uri> selected = Matisse.obtainResult(data);
                if (selected.size() > 0) {
                    // The picked image is compressed before anything is shown or stored.
                    compressPhoto(BitmapSaver.getPickedPath(this, selected.get(0)));
                }
            } else {
                Toast.makeText(this, R.string.upload_pick_cancel, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * ignoreBy(300) is the size in KB below which Luban keeps the image as it is. Each success
     * replaces photoFile, so picking again swaps the photo, and a failure keeps the earlier one.
     */
    private void compressPhoto(String imgPath) {
        top.zibin.luban.Luban.with(this).load(imgPath).ignoreBy(300)
                .setTargetDir(BitmapSaver.getImageDir(this))
                .setCompressListener(new top.zibin.luban.OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        photoFile = file;
                        // The preview shows the compressed file, which is exactly the file submit
                        // will read.
                        Picasso.with(BFPhotoActivity.this).load(file).into(photoImage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BFPhotoActivity.this, R.string.upload_img_fail, Toast.LENGTH_SHORT).show();
                    }
                }).launch();
    }

    /**
     * 提交照片：照片、名称和定位结果都必须有
     */
    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String detailInfo = detailEdit.getText().toString().trim();

        // Photo and name are checked before location, so a form missing both gets only
        // bf_photo_warn_must.
        if (photoFile == null || TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.bf_photo_warn_must, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!located) {
            Toast.makeText(this, R.string.located_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        String imgUrl;
        try {
            // The whole compressed file is read into memory and encoded with NO_WRAP so the string
            // has no line breaks; a 300 KB file becomes about 400 KB of text (4 characters per 3
            // bytes).
            imgUrl = Base64.encodeToString(readBytes(photoFile), Base64.NO_WRAP);
        } catch (IOException e) {
            Toast.makeText(this, R.string.upload_img_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        // The selected position indexes the matching Num array, so each Name array and its Num
        // array must stay the same length and order or the wrong code is sent.
        String kind = getResources().getStringArray(R.array.allKindNum)[kindSpinner.getSelectedItemPosition()];
        String type = getResources().getStringArray(R.array.BFTypeNum)[typeSpinner.getSelectedItemPosition()];
        String condition = getResources().getStringArray(R.array.BFConditionNum)[conditionSpinner.getSelectedItemPosition()];
        // This is the submit time, taken here, not the time the photo was shot.
        String photoTime = CommonUtils.getCurrentTimestamp();

        // Shown before subscribing, so the form is blocked for the whole request.
        progressLayout.setVisibility(View.VISIBLE);
        // lon comes before lat for both coordinate pairs in this call.
        ApiClient.wheelService.submitBFPhoto(userId, kind, type, condition, lon, lat, lonBd, latBd,
                name, location, province, city, district, detailInfo, imgUrl, photoTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostStatus>() {
                    @Override
                    public void onCompleted() {
                        progressLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressLayout.setVisibility(View.INVISIBLE);
                        Toast.makeText(BFPhotoActivity.this, R.string.bf_photo_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(PostStatus postStatus) {
                        // Only status 1 counts as success; a null or any other status shows
                        // bf_photo_fail and leaves the form filled for another try.
                        if (postStatus.getStatus() != null && postStatus.getStatus() == 1) {
                            // The application context is used because the activity finishes right
                            // after this toast.
                            Toast.makeText(getApplicationContext(), R.string.bf_photo_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(BFPhotoActivity.this, R.string.bf_photo_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Copies in 8 KB chunks until read returns -1; the finally block closes the stream on success
     * and on an IOException alike.
     */
    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A request still waiting for its fix is picked up again in onResume.
        if (locating) {
            stopLocating();
            // If a fix was already stored, resumeLocating stays false and nothing is restarted.
            resumeLocating = !located;
        }
        // Page end is reported before the session pause, the reverse of the order in onResume.
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeLocating) {
            // Cleared first so a later resume doesn't restart it; locate is called directly
            // because the permission was already granted when the stopped request began.
            resumeLocating = false;
            locate();
        }
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }
}
