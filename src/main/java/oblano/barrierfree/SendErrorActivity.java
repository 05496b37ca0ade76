/*
 * Lets the user report an error about an item named by the errorType, errorId and errorName
 * extras, with a text note and up to three photos. Photos come from a permission-gated picker and
 * are turned into file paths in onActivityResult. They are then compressed one by one into
 * cacheDir and appended to imageFiles, which the horizontal adapter shows and which the preview
 * pager and delete dialog also read. Submitting sends the fields and files as one multipart map;
 * on a status of 1 the form is cleared and a second call, updatePoint, is made for the user.
 */
package oblano.barrierfree;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import oblano.view.TitleBarWithText;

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

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

/**
 * Uses SendErrorPermissions; camera and storage picks go through it so the
 * rationale, denied and never-ask callbacks below are wired up.
 */
@RuntimePermissions
public class SendErrorActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Overlay shown while the feedback request runs and hidden when that request finishes or
     * fails.
     */
    private RelativeLayout progressLayout;
    /**
     * errorType starts as "0", but onCreate replaces it and the other two with the launching
     * intent's extras; userId comes from the app preferences and is null if none was stored.
     */
    private String userId, errorType = "0", errorId, errorName;
    EditText errorInput;
    Button submitButton;
    /**
     * The adapter receives this same list in onCreate, so every add, remove or clear here must be
     * followed by notifyDataSetChanged for the strip to match.
     */
    private List<File> imageFiles = new ArrayList<>();
    private UploadImageAdapter imageAdapter;
    private ImagePagerView imagePagerView;
    /**
     * Folder the compressor writes its output into, set once in onCreate from BitmapSaver.
     */
    private String cacheDir;
    private final String tag = "SendErrorActivity";

    /**
     * A delete tap is confirmed in a dialog before the file at that position leaves the list.
     */
    UploadImageAdapter.OnDeleteClickListener deleteClickListener = new UploadImageAdapter.OnDeleteClickListener() {
        @Override
        public void onDeleteClick(View v, final int position) {
            showDeleteDialog(position);
        }
    };

    /**
     * Opens the picker through the permission check.
     */
    UploadImageAdapter.OnAddClickListener addClickListener = new UploadImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick(View v) {
            SendErrorPermissions.requestCameraAndStorage(SendErrorActivity.this);
        }
    };

    /**
     * Shows the pager over the form, starting on the tapped image and paging through the same file
     * list.
     */
    UploadImageAdapter.OnImageClickListener previewListener = new UploadImageAdapter.OnImageClickListener() {
        @Override
        public void onImageClick(View v, int position) {
            imagePagerView.setVisibility(View.VISIBLE);
            imagePagerView.setImages(SendErrorActivity.this, imageFiles, position);
        }
    };

    /**
     * Builds a yes/no dialog; only the positive button removes the entry, at the position captured
     * when the delete icon was tapped.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SendErrorActivity.this);
        builder.setTitle("提示");
        builder.setMessage("是否删除图片？");
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                imageFiles.remove(position);
                imageAdapter.notifyDataSetChanged();
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Called only after feedback was accepted, so every outcome still tells the user the report
     * went through. Status 1 shows the point message and sets MineFragment.needReload; any other
     * status, or a network error, shows the plain submit-success message.
     */
    private void uploadPoint(String userId, int type) {
        ApiClient.wheelService.updatePoint(userId, type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PointUpload>() {
                    public void handlePointUpload(PointUpload pointUpload) {
                        if (pointUpload.getStatus() == 1) {
                            Toast.makeText(SendErrorActivity.this, R.string.error_point_success, Toast.LENGTH_SHORT).show();
                            MineFragment.needReload = true;
                        } else {
                            Toast.makeText(SendErrorActivity.this, R.string.error_submit_success, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SendErrorActivity.this, R.string.error_submit_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(PointUpload pointUpload) {
                        handlePointUpload(pointUpload);
                    }
                });
    }

    /**
     * Compresses one picked image at a time, chaining to the next only after the previous one
     * ends, so imageFiles keeps the pick order. A failed image is skipped and the chain goes on.
     */
    private void compressAndAdd(final List<String> paths, final int index) {
        String path = paths.get(index);
        // ignoreBy(300) sets the size, in KB, below which Luban leaves a file uncompressed;
        // compressed output is written to cacheDir.
        Luban.with(this)
                .load(path)
                .ignoreBy(300)
                .setTargetDir(cacheDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // TODO 压缩成功后调用，返回压缩后的图片文件
                        imageFiles.add(file);
                        compressNextOrRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SendErrorActivity.this, R.string.upload_img_fail, Toast.LENGTH_SHORT).show();
                        compressNextOrRefresh();
                    }

                    // With three paths the chain runs for index 0, 1 and 2; after index 2, 3 is
                    // not less than 3, so the adapter is refreshed once for the whole batch rather
                    // than once per image.
                    private void compressNextOrRefresh() {
                        if (index + 1 < paths.size()) {
                            compressAndAdd(paths, index + 1);
                        } else {
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                }).launch();
    }

    /**
     * Resets the form after a successful submit; the adapter refresh is needed because it shares
     * the list.
     */
    private void clearInput() {
        errorInput.setText("");
        imageFiles.clear();
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Runs only once camera and storage are granted, as routed by SendErrorPermissions. The picker
     * limit is three minus the images already held, so with two chosen only one more can be
     * picked. Results come back to onActivityResult under request code 1.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void pickImages() {
        Matisse.from(SendErrorActivity.this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(3 - imageFiles.size())
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "oblano.barrierfree.fileProvider"))
                .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                .imageEngine(new PicassoEngine())
                .forResult(1);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationale(final PermissionRequest request) {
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
        Toast.makeText(this, R.string.permission_cameraAndStorage_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskAgain() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches forResult(1) in pickImages; any other code is ignored here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                List<String> imagePaths = new ArrayList<>();
                List<Uri> selectedUris = Matisse.obtainResult(data);
                for (int i = 0; i < selectedUris.size(); i++) {
                    Uri selectedUri = selectedUris.get(i);
                    // The media store DATA column gives the file path; providers without it or
                    // without a row fall back to rebuilding the path from the URI, and a URI with
                    // no cursor uses its raw path.
                    String path = "";
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedUri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        // moveToFirst is checked first so an empty cursor yields -1 instead of a
                        // read from no row; getColumnIndex also gives -1 when the provider lacks
                        // the DATA column.
                        int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        } else {
                            // rebuild the path from the uri, skipping its first segment
                            List<String> segmentList = selectedUri.getPathSegments();
                            // Example: segments [external, storage, a.jpg] build
                            // "/storage/a.jpg/", and cutting the trailing slash gives
                            // "/storage/a.jpg"; a URI with a single segment ends as an empty
                            // string.
                            path = "/";
                            for (int s = 1; s < segmentList.size(); s++) {
                                path += segmentList.get(s) + "/";
                            }
                            path = path.substring(0, path.length() - 1);
                        }
                        // Closed on both branches once the path is read, before the loop moves to
                        // the next URI.
                        cursor.close();
                    } else {
                        path = selectedUri.getPath();
                    }
                    imagePaths.add(path);
                }
                // Starts the compression chain at the first path; files are added asynchronously,
                // so imageFiles is complete only after the last callback.
                compressAndAdd(imagePaths, 0);
            } else {
                Toast.makeText(this, R.string.upload_pick_cancel, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener in onCreate.
        switch (v.getId()) {
            case R.id.buttonError:
                // Trimmed so a note of only spaces counts as empty and is rejected with a hint.
                String info = errorInput.getText().toString().trim();
                if (TextUtils.isEmpty(info)) {
                    Toast.makeText(this, R.string.text_hint_error, Toast.LENGTH_SHORT).show();
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    // Timestamp taken when Submit is tapped and sent as feedbackTime.
                    String currentTime = CommonUtils.getCurrentTimestamp();
                    Map<String, RequestBody> map = new HashMap<>();
                    if (imageFiles.size() > 0) {
                        for (int i = 0; i < imageFiles.size(); i++) {
                            // Example: with two images the parts are named file0 and file1, each
                            // followed by its own file name, e.g. file0"; filename="a.jpg.
                            String key = "file" + i;
                            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), imageFiles.get(i));
                            // the key carries the file name into the part header
                            map.put(key + "\"; filename=\"" + imageFiles.get(i).getName(), fileBody);
                        }
                    }
                    // Text fields go as text/plain parts; email is always sent empty and type is
                    // always 1.
                    map.put("userId", RequestBody.create(MediaType.parse("text/plain"), userId));
                    map.put("info", RequestBody.create(MediaType.parse("text/plain"), info));
                    map.put("email", RequestBody.create(MediaType.parse("text/plain"), ""));
                    map.put("type", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(1)));
                    map.put("errorType", RequestBody.create(MediaType.parse("text/plain"), errorType));
                    map.put("errorId", RequestBody.create(MediaType.parse("text/plain"), errorId));
                    map.put("errorName", RequestBody.create(MediaType.parse("text/plain"), errorName));
                    map.put("feedbackTime", RequestBody.create(MediaType.parse("text/plain"), currentTime));
                    // Runs on the io scheduler and delivers on the main thread, so the callbacks
                    // can update views directly.
                    ApiClient.wheelService.sendFeedback(map)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<PostStatus>() {
                                public void handleStatus(PostStatus status) {
                                    // A status of 1 counts as accepted: the form is cleared first,
                                    // then the point call is made with type 3. Any other status
                                    // keeps the text and images so the user can send again.
                                    if(status.getStatus()==1){
                                        clearInput();
                                        uploadPoint(userId, 3);
                                    } else {
                                        Toast.makeText(SendErrorActivity.this, R.string.error_submit_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCompleted() {
                                    // Hides the overlay after a normal finish; onError hides it
                                    // itself because a failed stream does not reach onCompleted.
                                    progressLayout.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(SendErrorActivity.this, R.string.error_submit_fail, Toast.LENGTH_SHORT).show();
                                    progressLayout.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onNext(PostStatus status) {
                                    handleStatus(status);
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_error);
        // Title bar: the back icon closes this screen, and the right text opens MyErrorActivity.
        new TitleBarWithText(getWindow().getDecorView())
                .setTitle(getString(R.string.send_error_title))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightText(getString(R.string.send_error_right))
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(SendErrorActivity.this, MyErrorActivity.class);
                        startActivity(intent);
                    }
                });

        errorInput = (EditText) findViewById(R.id.textError);
        submitButton = (Button) findViewById(R.id.buttonError);
        submitButton.setOnClickListener(this);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // Returning true consumes every touch on the overlay, so taps don't reach the form beneath
        // while a submit is running.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RecyclerView imageRecyclerView = (RecyclerView) findViewById(R.id.imageRecyclerView);
        LinearLayoutManager imageRecyclerViewLayoutManager = new LinearLayoutManager(this);
        imageRecyclerViewLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(imageRecyclerViewLayoutManager);
        // The adapter gets the imageFiles list, and the three listeners above handle its add,
        // delete and image-tap events.
        imageAdapter = new UploadImageAdapter(this, imageFiles);
        imageAdapter.setOnDeleteClickListener(deleteClickListener);
        imageAdapter.setOnAddClickListener(addClickListener);
        imageAdapter.setOnImageClickListener(previewListener);
        imageRecyclerView.setAdapter(imageAdapter);

        imagePagerView = (ImagePagerView) findViewById(R.id.imagePagerView);

        // Must be set before any pick completes, since compressAndAdd writes into this folder.
        cacheDir = BitmapSaver.getImageDir(this);

        userId = ((MyApplication) getApplication()).preferences.getString("userId", null);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry these three extras; they identify the reported item and
        // are sent with every submit.
        errorType = bundle.getString("errorType");
        errorId = bundle.getString("errorId");
        errorName = bundle.getString("errorName");
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing and session begun in onResume, using tag as the page name.
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the permission helper can call pickImages or one of the
        // refusal callbacks.
        SendErrorPermissions.onPermissionResult(SendErrorActivity.this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause; both use tag as the page name.
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }
}
