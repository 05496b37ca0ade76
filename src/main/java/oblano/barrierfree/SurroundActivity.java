/*
 * Shows the entrances of a metro station and of its transfer stations as a list and as map
 * markers, and lets a logged-in user favorite, share or report the station. onCreate reads the
 * city code and station id from the Intent, marks the id visited and calls loadSurroundInfo. Its
 * main-thread callback adds a row per named entrance, marks barrier-free ones on the map,
 * recenters on averaged coordinates and then loads the next unvisited transfer station. onStart
 * reads login state and queries favorite status; the favorite button adds or cancels according to
 * isFavorite and favoriteId, which the three favorite callbacks keep in step.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import oblano.net.ApiClient;
import oblano.model.FavoriteStatus;
import oblano.model.PostStatus;
import oblano.model.ShareStatus;
import oblano.model.SurroundInfo;
import oblano.util.BitmapSaver;
import oblano.util.CommonUtils;
import oblano.view.TitleBarThreeButtons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class SurroundActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout contentLayout;
    TextView stationNameView;
    Button changeButton;
    Button feedbackButton;
    private String cityCode;
    private String stationId;
    private String stationName;
    private int lineColor;
    MapView mapView = null;
    public BaiduMap baiduMap;
    /**
     * Marker bitmap shared by every barrier-free entrance marker added in loadSurroundInfo; it is
     * built once, when the activity instance is created.
     */
    BitmapDescriptor stationMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.traffic_wheel);
    /**
     * Counts entrances whose longitude and latitude are both non-null and nonzero, not
     * barrier-free ones. It is the divisor for the map center, and together with lonSum and latSum
     * it keeps growing across the first station and every transfer-station load.
     */
    private int barrierFreeCount = 0;
    private double lonSum = 0;
    private double latSum = 0;
    LatLng stationCenter;
    /**
     * Station ids already requested: onCreate adds the starting id and loadSurroundInfo adds each
     * transfer id before requesting it, so findNextStation never picks the same id twice.
     */
    private List<String> visitedStationIds = new ArrayList<>();
    /**
     * True while the last server answer says this station is a user favorite; it decides whether
     * the second title-bar button cancels or adds. favoriteId is the server id passed to
     * cancelFavorite and is set only by a successful add or a positive query.
     */
    private boolean isFavorite = false;
    private Long favoriteId;
    /**
     * Fixed path on external storage, so each share overwrites the same file; the same path is
     * later handed to the share dialog as the image.
     */
    private String screenshotPath = Environment.getExternalStorageDirectory() + "/oblano/screenshot.jpg";
    private boolean isLoggedIn = false;
    /**
     * Assigned in onStart, which runs before any tap can reach the click handlers that read it.
     */
    SharedPreferences preferences;
    private String errorType;

    private final String pageName = "SurroundActivity";

    File screenshotFile = null;

    /**
     * 界面截图
     *
     * @return 截图存储的路径
     */
    private File captureView(View view) {
        File imgFile = null;
        // Enables the drawing cache so getDrawingCache returns the view as currently drawn;
        // turning it off again at the end releases that cache.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 40 and decodes the bytes back, so the bitmap written to
        // disk already carries that lossy compression.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        Bitmap compressedBitmap = BitmapFactory.decodeStream(new
                ByteArrayInputStream(baos.toByteArray()), null, null);
        // Returns whatever BitmapSaver yields; shareScreenshot skips the upload entirely when this
        // is null.
        imgFile = BitmapSaver.saveBitmap(compressedBitmap, screenshotPath);
        view.setDrawingCacheEnabled(false);

        return imgFile;
    }

    private void addFavorite() {
        // Posts a favorite for this station with the current timestamp. On status 1 the title-bar
        // icon switches to the filled one and the returned favorite id is kept for cancelFavorite.
        // A network error only shows a toast and leaves isFavorite unchanged.
        String createTime = CommonUtils.getCurrentTimestamp();
        String userId = preferences.getString("userId", null);

        String[] favoriteTypes = getResources().getStringArray(R.array.favoriteType);
        // Integer.parseInt throws NumberFormatException if the first favoriteType entry is not
        // numeric; onStart parses the same entry for its query.
        int favoriteType = Integer.parseInt(favoriteTypes[0]);

        ApiClient.wheelService.sendUserFavorite(
                userId, favoriteType, stationId, stationName, cityCode, createTime, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostStatus>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SurroundActivity.this, R.string.favorite_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(PostStatus postStatus) {
                        //收藏成功
                        if (postStatus.getStatus() == 1) {
                            Toast.makeText(SurroundActivity.this, R.string.favorite_success, Toast.LENGTH_SHORT).show();
                            //设置收藏按钮图标
                            TitleBarThreeButtons titleBar = new TitleBarThreeButtons(getWindow().getDecorView());
                            titleBar.setSecondRightIcon(R.drawable.icon_is_favorite);

                            isFavorite = true;
                            favoriteId = postStatus.getUserFavorite().getId();
                        } else {    //收藏失败
                            Toast.makeText(SurroundActivity.this, R.string.favorite_fail, Toast.LENGTH_SHORT).show();
                            isFavorite = false;
                        }
                    }
                });
    }

    /**
     * 取消收藏
     */
    private void cancelFavorite(Long favoriteId) {
        // Deletes the favorite by its server id. Status 1 clears isFavorite and restores the
        // outline icon; any other status keeps isFavorite true, so the next tap tries to cancel
        // again. A network error only shows a toast.
        ApiClient.wheelService.cancelFavorite(favoriteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostStatus>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SurroundActivity.this, R.string.cancel_favorite_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(PostStatus postStatus) {
                        if (postStatus.getStatus() == 1) {
                            Toast.makeText(SurroundActivity.this, R.string.cancel_favorite_success, Toast.LENGTH_SHORT).show();
                            //设置收藏按钮图标
                            TitleBarThreeButtons titleBar = new TitleBarThreeButtons(getWindow().getDecorView());
                            titleBar.setSecondRightIcon(R.drawable.icon_favorite);

                            isFavorite = false;

                        } else {
                            Toast.makeText(SurroundActivity.this, R.string.cancel_favorite_fail, Toast.LENGTH_SHORT).show();
                            isFavorite = true;
                        }
                    }
                });
    }

    /**
     * 查询是否收藏
     */
    private void queryFavorite(String userId, int favoriteType, String targetId) {
        // Status 1 sets isFavorite, stores the id needed by cancelFavorite and shows the filled
        // icon; any other status clears isFavorite without touching the icon. A network error
        // shows a toast and changes no state.
        ApiClient.wheelService.getFavoriteStatus(userId, favoriteType, targetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FavoriteStatus>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SurroundActivity.this, R.string.is_favorite_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(FavoriteStatus favoriteStatus) {
                        if (favoriteStatus.getStatus() == 1) {
                            isFavorite = true;
                            favoriteId = favoriteStatus.getId();

                            //设置收藏按钮图标
                            TitleBarThreeButtons titleBar = new TitleBarThreeButtons(getWindow().getDecorView());
                            titleBar.setSecondRightIcon(R.drawable.icon_is_favorite);
                        } else {
                            isFavorite = false;
                        }
                    }
                });
    }

    private void shareStation(String title, String text, String imagePath, String stationUrl) {
        // The first argument becomes the dialog title and the second the body text; the same
        // server link serves as title link, content link and site link, and the local screenshot
        // is the image.
        OnekeyShare oks = new OnekeyShare();

        oks.setTitle(title);
        oks.setTitleUrl(stationUrl);
        oks.setText(text);
        oks.setImagePath(imagePath);
        oks.setUrl(stationUrl);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(stationUrl);

        oks.show(this);
    }

    /**
     * 分享
     */
    private void shareScreenshot() {

        // The user id is sent to the server as a plain-text part; when no id is stored, an empty
        // string is sent.
        String userId = preferences.getString("userId", "");
        //截图
        File imgFile = captureView(contentLayout);
        if (imgFile != null) {
            Map<String, RequestBody> map = new HashMap<String, RequestBody>();
            MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
            RequestBody requestFile = RequestBody
                    .create(MEDIA_TYPE_IMAGE, imgFile);

            // The key carries embedded quotes, so a part name written between quotes also gives
            // this part a filename parameter, for example filename="screenshot.jpg".
            map.put("file\"; filename=\"" + imgFile.getName(), requestFile);

            MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain");
            RequestBody uidBody = RequestBody.create(MEDIA_TYPE_TEXT,
                    userId);

            map.put("userId", uidBody);

            ApiClient.wheelService.sendShare(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ShareStatus>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(SurroundActivity.this, R.string.message_share_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(ShareStatus shareStatus) {
                            // On status 1 the returned path is turned into a public link by
                            // ApiClient.getShareUrl, and the dialog opens with the local
                            // screenshot. Any other status, like a network error, only shows a
                            // toast.
                            if (shareStatus.getStatus() == 1) {
                                String title = stationName + getString(R.string.metro_surround_title);
                                String stationUrl = ApiClient.getShareUrl(shareStatus.getPath());
                                shareStation(stationName, title, screenshotPath, stationUrl);
                            } else {
                                Toast.makeText(SurroundActivity.this, R.string.message_share_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

    }

    /**
     * 查找下一个站点
     */
    public String findNextStation(List<String> visitedStationIds, List<String> changeStationList) {
        // Scans the transfer list in order and returns the first id not yet visited, or null when
        // every id is visited or the list is empty. Example: visited [S1, S2] and list [S2, S3,
        // S4] gives S3.
        String stationId = null;

        for (int i = 0; i < changeStationList.size(); i++) {
            if (!visitedStationIds.contains(changeStationList.get(i))) {
                stationId = changeStationList.get(i);
                break;
            }
        }

        return stationId;
    }

    /**
     * 加载周边无障碍设施信息
     */
    public void loadSurroundInfo(final int loopCounts, final String cityCode, String stationId) {
        // Requests the entrance list of one station. loopCounts is 1 for the station the screen
        // was opened for and grows by one for each transfer station, so the requests run one after
        // another, each started from the previous callback.
        ApiClient.wheelService.getStationDetail(cityCode, stationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SurroundInfo>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request ends the chain, because only onNext can start the next
                        // transfer-station load.
                        Toast.makeText(SurroundActivity.this.getApplication(), R.string.message_metro_entrance_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(List<SurroundInfo> surroundInfoList) {
                        int size = surroundInfoList.size();
                        // Overwritten for every item, so the transfer ids come from the last
                        // entrance in the list, whether or not it has a name.
                        String changeStationIds = null;

                        LinearLayout surroundLayout = (LinearLayout) findViewById(R.id.surroundLayout);
                        if (size > 0) {
                            SurroundInfo surroundInfo;
                            String entranceNum;
                            String fullName;
                            String entranceInfo;
                            Integer isBarrierFree;
                            Double lon;
                            Double lat;
                            String lineName;
                            String color;
                            for (int i = 0; i < size; i++) {
                                surroundInfo = surroundInfoList.get(i);
                                changeStationIds = surroundInfo.getChangeStationId();

                                entranceNum = surroundInfo.getName();
                                // Items with an empty name get no row and no marker, but they
                                // still supplied changeStationIds above.
                                if (!TextUtils.isEmpty(entranceNum)) {
                                    fullName = surroundInfo.getByName();
                                    // stationName is replaced by each named entrance, so after
                                    // transfer loads it holds the value from the last one
                                    // processed. The title view, the feedback screen and the
                                    // favorite request all use this value.
                                    stationName = surroundInfo.getStationRef();
                                    entranceInfo = surroundInfo.getEntranceInfo();
                                    isBarrierFree = surroundInfo.getIsBarrierFree();
                                    lon = surroundInfo.getLonBd();
                                    lat = surroundInfo.getLatBd();
                                    //累加求站点经纬度平均值
                                    if (lon != null && lon != 0 && lat != null && lat != 0) {
                                        lonSum += lon;
                                        latSum += lat;
                                        barrierFreeCount++;
                                    }


                                    //获取轨道交通线路信息
                                    lineName = surroundInfo.getLineName();
                                    //通过配置文件获取颜色值
                                    color = CommonUtils.readLineColor(SurroundActivity.this, SurroundActivity.this.cityCode, lineName);
                                    // An empty result falls back to the default color resource. A
                                    // non-empty one must be in a form Color.parseColor accepts,
                                    // such as "#RRGGBB", or it throws IllegalArgumentException.
                                    if (TextUtils.isEmpty(color)) {
                                        lineColor = getResources().getColor(R.color.color_default);
                                    } else {
                                        lineColor = Color.parseColor(color);
                                    }

                                    // Inflated without a parent and then appended, so rows from
                                    // the first station and from every transfer station stack up
                                    // in load order.
                                    LinearLayout surroundView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_surround, null);
                                    surroundLayout.addView(surroundView);
                                    TextView entranceNumView = (TextView) surroundView.findViewById(R.id.textEntranceNum);
                                    TextView entranceView = (TextView) surroundView.findViewById(R.id.textEntrance);
                                    TextView entranceInfoView = (TextView) surroundView.findViewById(R.id.textEntranceInfo);

                                    ImageView imageWheel = (ImageView) surroundView.findViewById(R.id.imageWheel);

                                    entranceNumView.setText(entranceNum);
                                    entranceView.setText(fullName);
                                    entranceInfoView.setText(entranceInfo);
                                    //设置颜色
                                    GradientDrawable drawable = (GradientDrawable) entranceNumView.getBackground().mutate();
                                    drawable.setColor(lineColor);

                                    // The wheel icon is shown only when isBarrierFree equals 1;
                                    // for null or any other value it stays as the layout defines
                                    // it.
                                    if (isBarrierFree != null && 1 == isBarrierFree) { //如果无障碍设施存在
                                        imageWheel.setVisibility(View.VISIBLE);

                                        // Shifts the marker north by 0.0001 degrees of latitude
                                        // (about 11 m). An entrance without coordinates gets no
                                        // marker.
                                        if (lat != null && lon != null) {
                                            LatLng stationPoint = new LatLng(lat + 0.0001, lon);
                                            MarkerOptions option = new MarkerOptions()
                                                    .position(stationPoint)
                                                    .icon(stationMarkerIcon);
                                            //在地图上添加Marker，并显示
                                            baiduMap.addOverlay(option);
                                        }
                                    }
                                }
                            }

                            // Shows the name from the last named entrance processed. The center
                            // below averages every entrance with coordinates seen so far, across
                            // all loads on this screen.
                            stationNameView.setText(stationName);
                            // The map is moved only when some entrance had coordinates.
                            if (barrierFreeCount > 0) {
                                //设置站点的经纬度
                                stationCenter = new LatLng(latSum / barrierFreeCount, lonSum / barrierFreeCount);
                                //新建地图状态更新
                                MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLngZoom(stationCenter, 18);
                                //移动地图到站点位置
                                baiduMap.setMapStatus(statusUpdate);
                            }
                        } else if (loopCounts == 1) {
                            // An empty list for the first station closes the screen; an empty
                            // transfer-station load keeps what is already shown.
                            Toast.makeText(SurroundActivity.this.getApplication(), R.string.message_metro_entrance, Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        //如果换乘站点存在
                        if (!TextUtils.isEmpty(changeStationIds)) {
                            // The pipe is escaped because split takes a regular expression.
                            // Example: "S2|S3" gives loopLen 2, so the first load (loopCounts 1)
                            // may start one more; a second load whose own list also has two ids
                            // stops, since 2 < 2 is false.
                            int loopLen = changeStationIds.split("\\|").length;
                            String nextStationId;

                            List<String> changeStationList = new ArrayList<>();
                            Collections.addAll(changeStationList, changeStationIds.split("\\|"));

                            //仍有新站点未被访问时，继续查找周边设施数据
                            if (loopCounts < loopLen) {
                                nextStationId = findNextStation(visitedStationIds, changeStationList);
                                if (nextStationId != null) {
                                    visitedStationIds.add(nextStationId);
                                    //加载周边设施数据
                                    loadSurroundInfo(loopCounts + 1, SurroundActivity.this.cityCode, nextStationId);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Handles the two bottom buttons registered in onCreate. The transfer button passes the
        // city code and the station id the screen was opened with, not a transfer station's id.
        switch (v.getId()) {
            case R.id.buttonChange: //换乘站
                Intent intent = new Intent();
                intent.setClass(this, MetroInfoActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("cityCode", cityCode);
                bundle.putString("stationId", stationId);

                intent.putExtras(bundle);

                startActivity(intent);
                break;
            case R.id.buttonFeedback: //纠错
                // Feedback needs a logged-in user. The error type is the first errorType array
                // entry, and the name is the last stationName that loadSurroundInfo stored.
                if (isLoggedIn) {
                    String[] errorTypes = getResources().getStringArray(R.array.errorType);
                    errorType = errorTypes[0];

                    Intent intentError = new Intent(SurroundActivity.this, SendErrorActivity.class);

                    Bundle bundleSend = new Bundle();
                    bundleSend.putString("errorType", errorType);
                    bundleSend.putString("errorId", stationId);
                    bundleSend.putString("errorName", stationName);
                    intentError.putExtras(bundleSend);
                    startActivity(intentError);
                } else {
                    Toast.makeText(SurroundActivity.this, R.string.surround_error_fail, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surround);

        // Back finishes the screen. The right button shares and the second right button toggles
        // the favorite, both only for a logged-in user; isLoggedIn is read in onStart, which runs
        // before any tap.
        TitleBarThreeButtons titleBar = new TitleBarThreeButtons(getWindow().getDecorView());
        titleBar.setTitle(getString(R.string.metro_surround_title)).setLeftIcon(R.drawable.refactor_back_selector).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setRightIcon(R.drawable.icon_share).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    shareScreenshot();
                } else {
                    Toast.makeText(SurroundActivity.this, R.string.message_share_refuse, Toast.LENGTH_SHORT).show();
                }
            }
        }).setSecondRightIcon(R.drawable.icon_favorite).setSecondRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    // The action follows the last server answer stored in isFavorite.
                    if (isFavorite)
                        cancelFavorite(favoriteId);
                    else
                        addFavorite();
                } else {
                    Toast.makeText(SurroundActivity.this, R.string.surround_favorite_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        //换乘站
        changeButton = (Button) findViewById(R.id.buttonChange);
        feedbackButton = (Button) findViewById(R.id.buttonFeedback);


        changeButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);

        //百度地图
        mapView = (MapView) findViewById(R.id.bmapView);
        // The map must exist before loadSurroundInfo runs, because its callback adds markers and
        // moves the map.
        baiduMap = mapView.getMap();

        //隐藏缩放控件
        mapView.showZoomControls(false);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching Intent must carry extras; otherwise getExtras returns null and these reads
        // throw NullPointerException.
        cityCode = bundle.getString("cityCode");
        stationId = bundle.getString("stationId");

        //保存已查询过的站点id
        visitedStationIds.add(stationId);
        //第一次进入时加载，后续查询时，通过loadSurroundInfo回调查询
        loadSurroundInfo(1, cityCode, stationId);

        // Assigned after the load has started. This works because observeOn posts the callback to
        // the main thread, so it cannot run until onCreate has returned.
        stationNameView = (TextView) findViewById(R.id.textStationName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Forwards the destroy event to the map view; onPause and onResume below forward their
        // events the same way.
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //实现地图生命周期管理
        mapView.onPause();

        // Page end and session pause pair with the start and resume calls in onResume under the
        // same page name.
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(SurroundActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //实现地图生命周期管理
        mapView.onResume();

        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(SurroundActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so returning from a login screen refreshes isLoggedIn and queries
        // the favorite state again. The cast requires the application class to be MyApplication.
        MyApplication myApplication = (MyApplication) getApplication();
        preferences = myApplication.preferences;
        isLoggedIn = preferences.getBoolean("isLogin", false);

        if (isLoggedIn) {   //用户登录了，查询站点是否已被收藏

            String userId = preferences.getString("userId", null);
            String[] favoriteTypes = getResources().getStringArray(R.array.favoriteType);
            // Uses the same favorite type as addFavorite, so the query and the add refer to the
            // same kind of favorite.
            int favoriteType = Integer.parseInt(favoriteTypes[0]);

            queryFavorite(userId, favoriteType, stationId);
        }
    }

}
