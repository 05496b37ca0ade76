/*
 * Collects a user's review of a station and posts it as one multipart request: whether entrances
 * and barrier-free facilities exist and which kinds, up to three key labels, a star rating, free
 * text and up to three photos. Photos come from the Matisse picker after the camera and storage
 * permission flow. Each picked Uri is resolved to a file path, then compressed one at a time with
 * Luban into imageFiles. The thumbnail adapter and the full-screen pager both read that same list.
 * Submitting reads the switch flags and checkbox lists and builds the form parts. On a success
 * status it requests a points reward, and the screen closes only once that second call returns.
 */
package oblano.barrierfree;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.suke.widget.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import oblano.adapter.UploadImageAdapter;
import oblano.model.PointUpload;
import oblano.model.PostStatus;
import oblano.net.ApiClient;
import oblano.util.BitmapSaver;
import oblano.util.CommonUtils;
import oblano.view.ImagePagerView;
import oblano.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@RuntimePermissions
public class UploadCommentActivity extends AppCompatActivity {

    /**
     * 1 while the entrance switch is on, else 0; sent as isEntrance, and decides whether
     * entranceCheckBoxes are read on submit.
     */
    private int entranceFlag = 0;
    /**
     * Same 0/1 scheme as entranceFlag, for the barrier-free switch; sent as isBarrierFree.
     */
    private int barrierFreeFlag = 0;
    /**
     * Last value reported by the rating bar; 0 means nothing is rated yet, and submitComment
     * refuses to send in that case.
     */
    private float starRating = 0;
    private ImagePagerView imagePagerView;
    private LinearLayout entranceLayout, barrierFreeLayout;
    private TextView descriptionView;
    /**
     * Overlay shown while the comment upload runs; onCreate makes it consume every touch so the
     * form underneath can't be used meanwhile.
     */
    private RelativeLayout progressLayout;

    SwitchButton entranceSwitch, barrierFreeSwitch;
    RatingBar ratingBar;
    private UploadImageAdapter imageAdapter;
    /**
     * Directory Luban writes the compressed copies into; set in onCreate.
     */
    private String cacheDir;

    private List<CheckBox> entranceCheckBoxes = new ArrayList<>();  //出入口管理
    private List<CheckBox> barrierFreeCheckBoxes = new ArrayList<>();  //无障碍设施
    /**
     * Filled in onCreate; the order of keyLabelCheckBoxes defines the 1-based label numbers sent
     * as keyLabel.
     */
    private List<CheckBox> keyLabelCheckBoxes = new ArrayList<>();
    /**
     * The adapter and the image pager are given this list itself; compression appends to it and
     * deletion removes from it, and openImagePicker keeps its size at three or fewer.
     */
    private List<File> imageFiles = new ArrayList<>(); //要上传的评论的图片文件列表

    private String stationId, userId;
    /**
     * Rebuilt on every submit; entranceType, barrierFreeType and keyLabel are reset first so a
     * second tap does not append to the first attempt's values.
     */
    private String entranceType = "", barrierFreeType = "", keyLabel = "", details = "", createTime = "";

    /**
     * Page name reported to the analytics calls in onResume and onPause.
     */
    private final String tag = "UploadCommentActivity";


    /**
     * Keeps entranceFlag in step with the switch and shows or hides the entrance options.
     */
    SwitchButton.OnCheckedChangeListener entranceListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            if (isChecked) {
                entranceFlag = 1;
                entranceLayout.setVisibility(View.VISIBLE);
            } else {
                entranceFlag = 0;
                entranceLayout.setVisibility(View.GONE);
                for (CheckBox checkBox : entranceCheckBoxes) {  //关闭时所选项也清空
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    }
                }
            }
        }
    };
    /**
     * Mirrors entranceListener for the barrier-free switch, its layout and its eight checkboxes.
     */
    SwitchButton.OnCheckedChangeListener barrierFreeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            if (isChecked) {
                barrierFreeFlag = 1;
                barrierFreeLayout.setVisibility(View.VISIBLE);
            } else {
                barrierFreeFlag = 0;
                barrierFreeLayout.setVisibility(View.GONE);
                for (CheckBox checkBox : barrierFreeCheckBoxes) {  //关闭时所选项也清空
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    }
                }
            }
        }
    };

    RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(final RatingBar ratingBar, final float rating, boolean fromUser) {
            // Stored for submitComment on every change, whether it came from the user or not.
            starRating = rating;
            int[] loc = CommonUtils.getScreenLocation(ratingBar);   //动态显示已选的星级

            // The rating is truncated to index R.array.starDesc, so 3.5 picks entry 3 and a
            // cleared bar picks entry 0; the array needs one entry for each whole value from 0 up
            // to the bar's maximum.
            Toast toast = Toast.makeText(UploadCommentActivity.this, getResources().getStringArray(R.array.starDesc)[(int) rating], Toast.LENGTH_SHORT);
            // Anchors the toast at the rating bar's on-screen position instead of the default
            // bottom placement.
            toast.setGravity(Gravity.START | Gravity.TOP, loc[0], loc[1]);
            toast.show();
        }
    };

    /**
     * Delete taps go through a confirmation dialog before the file is dropped from imageFiles.
     */
    UploadImageAdapter.OnDeleteClickListener deleteClickListener = new UploadImageAdapter.OnDeleteClickListener() {
        @Override
        public void onDeleteClick(View view, int position) {
            deleteImage(position);
        }
    };

    UploadImageAdapter.OnAddClickListener addClickListener = new UploadImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick(View view) {
            // Requests camera and storage permission through UploadCommentPermissions;
            // openImagePicker is the method those permissions guard.
            UploadCommentPermissions.requestCameraAndStorage(UploadCommentActivity.this);
        }
    };
    UploadImageAdapter.OnImageClickListener previewListener = new UploadImageAdapter.OnImageClickListener() {
        @Override
        public void onImageClick(View view, int position) {
            // Opens the full-screen pager at the tapped index over the same imageFiles list the
            // thumbnails show.
            imagePagerView.setVisibility(View.VISIBLE);
            imagePagerView.setImages(UploadCommentActivity.this, imageFiles, position);
        }
    };


    /**
     * 删除已选图片
     */
    private void deleteImage(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadCommentActivity.this);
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
                // position was captured when the dialog opened and is used only on confirmation;
                // notifyDataSetChanged then realigns the thumbnails with the shortened list.
                imageFiles.remove(position);
                imageAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 上传评论后获取积分奖励
     */
    private void uploadPoints(String userId, int type) {
        // Runs only after the comment itself was accepted, so every outcome ends the screen:
        // status 1 reports the points award, while any other status or a network error still
        // reports that the comment was uploaded.
        ApiClient.wheelService.updatePoint(userId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PointUpload>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(UploadCommentActivity.this, R.string.upload_comment_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onNext(PointUpload uploadResult) {
                        if (uploadResult.getStatus() == 1) {
                            Toast.makeText(UploadCommentActivity.this, R.string.upload_point_success, Toast.LENGTH_SHORT).show();
                            // Set only when the points award succeeded, so that screen reloads
                            // just in that case.
                            MineFragment.needReload = true;
                        } else {
                            Toast.makeText(UploadCommentActivity.this, R.string.upload_comment_success, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
    }


    /**
     * 逐张压缩选择的图片
     */
    private void compressImages(final List<String> paths, final int index) {
        // Compresses paths[index] and recurses with index + 1 from the callback, so images are
        // handled strictly one after another and land in imageFiles in picker order; with paths a,
        // b, c it runs a, then b, then c, and refreshes the adapter once after c.
        String path = paths.get(index);
        Luban.with(UploadCommentActivity.this)
                .load(path)
                .ignoreBy(300)
                .setTargetDir(cacheDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        imageFiles.add(file);
                        compressNextOrRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed image is reported and skipped; the chain still continues so the
                        // rest of the batch is kept.
                        Toast.makeText(UploadCommentActivity.this, R.string.upload_img_fail, Toast.LENGTH_SHORT).show();
                        compressNextOrRefresh();
                    }

                    private void compressNextOrRefresh() {
                        // Only the last index stops recursing and refreshes the list, so the
                        // adapter redraws once per batch rather than once per image.
                        if (index + 1 < paths.size()) {
                            compressImages(paths, index + 1);
                        } else {
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                }).launch();

    }

    /**
     * Checks the rating, then builds a multipart map of image files and text fields and posts it.
     * Example: entrance on with two boxes whose typeNum entries are 3 and 5, barrier-free off, the
     * first and third labels checked and 4 stars gives isEntrance=1, entranceType=3,5,
     * isBarrierFree=0, keyLabel=1,3 and star=4.0. It also sends userId, stationId and createTime,
     * plus details when the text isn't blank.
     */
    private void submitComment() {
        // Trimmed so that a description made only of spaces counts as empty and is left out of the
        // request.
        details = descriptionView.getText().toString().trim();
        createTime = CommonUtils.getCurrentTimestamp();   //时间戳

        if (starRating == 0) {
            Toast.makeText(this, R.string.upload_comment_warn, Toast.LENGTH_SHORT).show();
        } else {
            // Hidden again in onCompleted or onError of the upload below.
            progressLayout.setVisibility(View.VISIBLE);
            entranceType = "";
            barrierFreeType = "";
            keyLabel = "";
            Map<String, RequestBody> params = new HashMap<>();

            if (imageFiles.size() > 0) { //文本信息随文件信息一起封装
                for (int i = 0; i < imageFiles.size(); i++) { //循环把每个照片文件放入参数
                    String key = "file" + i;
                    RequestBody imgRequest = RequestBody.create(MediaType.parse("image/*"), imageFiles.get(i));
                    params.put(key + "\"; filename=\"" + imageFiles.get(i).getName(), imgRequest);
                }
            }

            // typeName and typeNum are parallel arrays: a checkbox's label is looked up in
            // typeName, and the same index picks the id sent from typeNum, so labels in the layout
            // must match typeName exactly.
            String[] typeStrings = getResources().getStringArray(R.array.typeName);
            if (entranceFlag == 1) {  //有出入口
                for (CheckBox checkBox : entranceCheckBoxes) {
                    if (checkBox.isChecked()) {
                        int index = CommonUtils.indexOf(typeStrings, checkBox.getText().toString()); //获取checkBox对应的下标，从而获取typeNum中对应的typeId
                        String item = getResources().getStringArray(R.array.typeNum)[index];
                        entranceType = entranceType + item + ","; //出入口子项
                    }
                }
            } else  //没有出入口
            {
                entranceType = "";
            }

            if (barrierFreeFlag == 1) { //有无障碍设施
                for (CheckBox checkBox : barrierFreeCheckBoxes) {
                    if (checkBox.isChecked()) {
                        int index = CommonUtils.indexOf(typeStrings, checkBox.getText().toString()); //获取checkBox对应的下标，从而获取typeNum中对应的typeId
                        String item = getResources().getStringArray(R.array.typeNum)[index];
                        barrierFreeType = barrierFreeType + item + ","; //无障碍设施子项
                    }
                }
            } else  //没有无障碍设施
            {
                barrierFreeType = "";
            }

            params.put("userId", RequestBody.create(MediaType.parse("text/plain"), userId)); //放入用户id
            params.put("stationId", RequestBody.create(MediaType.parse("text/plain"), stationId)); //站点id
            // The flag is sent as the text "1" or "0".
            params.put("isEntrance", RequestBody.create(MediaType.parse("text/plain"), entranceFlag + "")); //是否存在出入口
            // Sent only when at least one option was checked; for example "3,5," is trimmed to
            // "3,5".
            if (!TextUtils.isEmpty(entranceType)) {  //出入口子项
                entranceType = entranceType.substring(0, entranceType.length() - 1);  //去掉最后一个逗号
                params.put("entranceType", RequestBody.create(MediaType.parse("text/plain"), entranceType));
            }
            params.put("isBarrierFree", RequestBody.create(MediaType.parse("text/plain"), barrierFreeFlag + "")); //是否存在无障碍设施
            // Same trimming and omission rule as entranceType.
            if (!TextUtils.isEmpty(barrierFreeType)) {  //无障碍设施子项
                barrierFreeType = barrierFreeType.substring(0, barrierFreeType.length() - 1);
                params.put("barrierFreeType", RequestBody.create(MediaType.parse("text/plain"), barrierFreeType));
            }

            // Labels are numbered by position in keyLabelCheckBoxes starting at 1, not by their
            // text; checking the first and third gives "1,3".
            int labelIndex = 1;
            for (CheckBox checkBox : keyLabelCheckBoxes) {   //关键标签
                if (checkBox.isChecked()) {
                    keyLabel = keyLabel + labelIndex + ",";
                }
                labelIndex++;
            }
            if (!TextUtils.isEmpty(keyLabel)) {
                keyLabel = keyLabel.substring(0, keyLabel.length() - 1);
                params.put("keyLabel", RequestBody.create(MediaType.parse("text/plain"), keyLabel));
            }
            if (!TextUtils.isEmpty(details)) { //文字描述
                params.put("details", RequestBody.create(MediaType.parse("text/plain"), details));
            }
            // Sent as the float's string form, such as "4.0" or "3.5".
            params.put("star", RequestBody.create(MediaType.parse("text/plain"), starRating + "")); //星级评分
            params.put("createTime", RequestBody.create(MediaType.parse("text/plain"), createTime)); //时间戳

            ApiClient.wheelService.uploadComment(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<PostStatus>() {
                        @Override
                        public void onCompleted() {
                            // Hides the overlay once the request ends, whatever the status; the
                            // points call that may follow shows no overlay.
                            progressLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(getApplicationContext(), R.string.upload_fail, Toast.LENGTH_SHORT).show();
                            progressLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onNext(PostStatus postStatus) {
                            if (postStatus.getStatus() == 1) {
                                // Only status 1 starts the points request, which then closes the
                                // screen; any other status leaves the form open with an error
                                // toast so the user can retry.
                                uploadPoints(userId, 6);
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.upload_comment_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }


    /*
    **********************检测sd卡读写以及摄像头使用权限，并动态申请**********
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void openImagePicker() {
        // maxSelectable keeps the total at three, so with one photo already chosen the user may
        // pick two more. forResult(1) matches the request code checked in onActivityResult.
        // CaptureStrategy names the FileProvider authority that camera shots are written through.
        Matisse.from(UploadCommentActivity.this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(3 - imageFiles.size())
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "oblano.barrierfree.fileProvider"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .imageEngine(new PicassoEngine())
                .forResult(1);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationale(final PermissionRequest request) {
        // Shown before the system prompt; proceed continues the permission request and cancel
        // abandons it.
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
    void showPermissionDenied() {
        // Denial only shows a toast; the picker is not opened.
        Toast.makeText(this, R.string.permission_cameraAndStorage_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onNeverAskAgain() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matisse returns content Uris, and each is turned into a file path because Luban and
        // imageFiles work with files.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> imagePaths = new ArrayList<>();
                List<Uri> uris = Matisse.obtainResult(data);
                for (int i = 0; i < uris.size(); i++) {
                    Uri uri = uris.get(i);
                    String filePath;
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Asks the content resolver for the MediaStore DATA column of this Uri.
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        // An empty cursor is handled like one without the data column.
                        int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
                        if (columnIndex > -1) {
                            filePath = cursor.getString(columnIndex);
                        } else {
                            // 没有数据列时由uri路径段拼出文件路径
                            List<String> pathSegments = uri.getPathSegments();
                            String filePathSub = "/";
                            // The fallback drops the first path segment and joins the rest:
                            // segments [x, storage, emulated, 0, a.jpg] become
                            // "/storage/emulated/0/a.jpg", and one segment or fewer yields an
                            // empty string.
                            for (int j = 1; j < pathSegments.size(); j++) {
                                filePathSub += pathSegments.get(j) + "/";
                            }
                            filePath = filePathSub.substring(0, filePathSub.length() - 1);
                        }
                        cursor.close();
                    } else {
                        // Without a cursor the Uri's own path is used as the file path.
                        filePath = uri.getPath();
                    }
                    imagePaths.add(filePath);
                }
                // Starts the sequential compression chain at the first path.
                compressImages(imagePaths, 0);   //压缩图片
            } else {
                // Cancelling the picker leaves imageFiles unchanged.
                Toast.makeText(this, R.string.upload_pick_cancel, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_comment);
        // The title bar's back icon simply finishes the activity, discarding the form.
        new TitleBar(getWindow().getDecorView())
                .setTitle(getString(R.string.upload_comment_title))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        //不给下方的view响应事件回去
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        entranceSwitch = (SwitchButton) findViewById(R.id.entranceSwitch);
        entranceSwitch.setOnCheckedChangeListener(entranceListener); // 选择是否有出入口
        entranceLayout = (LinearLayout) findViewById(R.id.entranceLayout);

        barrierFreeSwitch = (SwitchButton) findViewById(R.id.barrierFreeSwitch);
        barrierFreeSwitch.setOnCheckedChangeListener(barrierFreeListener);
        barrierFreeLayout = (LinearLayout) findViewById(R.id.barrierFreeLayout); //是否有无障碍设施

        // Five entrance options; their texts must appear in R.array.typeName for submitComment to
        // map them to ids.
        CheckBox checkBoxPD = (CheckBox) findViewById(R.id.checkBoxPD);
        CheckBox checkBoxDT = (CheckBox) findViewById(R.id.checkBoxDT);
        CheckBox checkBoxMD = (CheckBox) findViewById(R.id.checkBoxMD);
        CheckBox checkBoxSJPT = (CheckBox) findViewById(R.id.checkBoxSJPT);
        CheckBox checkBoxPLC = (CheckBox) findViewById(R.id.checkBoxPLC);
        entranceCheckBoxes.add(checkBoxPD);
        entranceCheckBoxes.add(checkBoxDT);
        entranceCheckBoxes.add(checkBoxMD);
        entranceCheckBoxes.add(checkBoxSJPT);
        entranceCheckBoxes.add(checkBoxPLC);

        // Eight barrier-free options, mapped through typeName and typeNum in the same way as the
        // entrance ones.
        CheckBox checkBoxBFPD = (CheckBox) findViewById(R.id.bf_pd);
        CheckBox checkBoxBFDT = (CheckBox) findViewById(R.id.bf_dt);
        CheckBox checkBoxBFWC = (CheckBox) findViewById(R.id.bf_wc);
        CheckBox checkBoxBFMD = (CheckBox) findViewById(R.id.bf_md);
        CheckBox checkBoxBFSJPT = (CheckBox) findViewById(R.id.bf_sjpt);
        CheckBox checkBoxBFPLC = (CheckBox) findViewById(R.id.bf_plc);
        CheckBox checkBoxBFPARK = (CheckBox) findViewById(R.id.bf_parking);
        CheckBox checkBoxBFDW = (CheckBox) findViewById(R.id.bf_dw);
        barrierFreeCheckBoxes.add(checkBoxBFPD);
        barrierFreeCheckBoxes.add(checkBoxBFDT);
        barrierFreeCheckBoxes.add(checkBoxBFWC);
        barrierFreeCheckBoxes.add(checkBoxBFMD);
        barrierFreeCheckBoxes.add(checkBoxBFSJPT);
        barrierFreeCheckBoxes.add(checkBoxBFPLC);
        barrierFreeCheckBoxes.add(checkBoxBFPARK);
        barrierFreeCheckBoxes.add(checkBoxBFDW);

        // The order added here fixes the numbers 1, 2 and 3 that keyLabel sends.
        CheckBox checkBoxLabel1 = (CheckBox) findViewById(R.id.ck_lb1);
        CheckBox checkBoxLabel2 = (CheckBox) findViewById(R.id.ck_lb2);
        CheckBox checkBoxLabel3 = (CheckBox) findViewById(R.id.ck_lb3);
        keyLabelCheckBoxes.add(checkBoxLabel1);
        keyLabelCheckBoxes.add(checkBoxLabel2);
        keyLabelCheckBoxes.add(checkBoxLabel3);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);  //评分条
        ratingBar.setOnRatingBarChangeListener(ratingListener);  //评分监听

        descriptionView = (TextView) findViewById(R.id.textDesc);

        RecyclerView imageRecyclerView;  //照片选择列表
        imageRecyclerView = (RecyclerView) findViewById(R.id.imageRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(layoutManager);
        // imageFiles is passed in and later changed in place by compression and deletion, each
        // time followed by notifyDataSetChanged.
        imageAdapter = new UploadImageAdapter(UploadCommentActivity.this, imageFiles);
        imageAdapter.setOnDeleteClickListener(deleteClickListener);
        imageAdapter.setOnAddClickListener(addClickListener);
        imageAdapter.setOnImageClickListener(previewListener);
        imageRecyclerView.setAdapter(imageAdapter);


        imagePagerView = (ImagePagerView) findViewById(R.id.imagePagerView);
        // Target directory for Luban's output, read before any image can be picked.
        cacheDir = BitmapSaver.getImageDir(UploadCommentActivity.this);

        Button buttonComment = (Button) findViewById(R.id.buttonComment);
        buttonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        // Both come from the launching Intent and are sent as text parts with every submit.
        stationId = getIntent().getStringExtra("stationId");
        userId = getIntent().getStringExtra("userId");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume, keeping the two calls paired.
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to UploadCommentPermissions so the permission flow started from
        // the add tile can continue.
        UploadCommentPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }
}
