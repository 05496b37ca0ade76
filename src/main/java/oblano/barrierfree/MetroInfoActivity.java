/*
 * Shows one metro station's accessibility details: onCreate reads the city code and station id
 * from the intent and starts loadSubwayInfo, whose response is drawn into a freshly inflated
 * station block and which then follows any transfer-station ids, adding one more block per
 * station. The title bar's share button screenshots the content area, uploads it, and opens the
 * share sheet with the returned URL; the favorite button toggles between addFavorite and
 * cancelFavorite. State is shared through fields: isLogin, isFavorite and favoriteId drive the
 * favorite toggle, stationName tracks the latest loaded station, and visitedStationIds stops the
 * transfer chain from reloading a station. onStart must run before any click handler, because it
 * loads preferences and the login flag that every server call and guard reads.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import oblano.model.FavoriteStatus;
import oblano.model.PostStatus;
import oblano.model.ShareStatus;
import oblano.model.SubwayInfo;
import oblano.model.SubwayInfoResult;
import oblano.net.ApiClient;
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
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述：地铁详情界面
 */
public class MetroInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Overlay shown while a request runs; it is assigned near the end of onCreate, after
     * loadSubwayInfo has started, which works because observeOn(mainThread) delivers the callbacks
     * only after onCreate has returned.
     */
    private RelativeLayout progressLayout;
    Button changeButton;
    Button submitButton;
    private ImageView subwayImage;
    private TextView stationNameText;
    private LinearLayout contentLayout;
    TextView thanksText;
    /**
     * Assigned in onStart from the application object rather than in onCreate; the favorite and
     * share methods read the user id from it and run only from clicks, which come after onStart.
     */
    SharedPreferences preferences;
    private String cityCode;
    /**
     * Id the screen was opened for; transfer loading never replaces it, so the surroundings
     * screen, the error report and the favorite calls all use this original station.
     */
    private String stationId;
    /**
     * Starts as an empty string and is overwritten by every station response, so once transfers
     * load it holds the name of the last station loaded; share titles, favorites and error reports
     * use this value.
     */
    private String stationName = "";
    private String errorType;
    /**
     * Cache-directory file that captureView writes and showShare later reads, so both must agree
     * on the same path; set at the end of onCreate.
     */
    private String screenshotPath;
    private String imageUrl;
    /**
     * Ids already requested, seeded with the starting id in onCreate; loadSubwayInfo appends each
     * transfer id before requesting it, so a station named in several transfer lists is loaded at
     * most once.
     */
    private List<String> visitedStationIds = new ArrayList<>();
    /**
     * Server id of this station's favorite record, set by checkFavorite or addFavorite and passed
     * to cancelFavorite; it stays null until one of those succeeds.
     */
    private Long favoriteId;
    /**
     * Color of the line most recently drawn, used for the line-number badge and the entrance and
     * strategy text of that block.
     */
    private int lineColor;

    /**
     * Mirrors the favorite icon: the favorite button calls cancelFavorite when true and
     * addFavorite when false.
     */
    private boolean isFavorite = false;
    //标识是否登录过
    private boolean isLogin = false;

    /**
     * Page name paired in MobclickAgent.onPageStart and onPageEnd, so both calls must use the same
     * string.
     */
    private final String pageName = "MetroInfoActivity";

    /**
     * Renders the view through its drawing cache, re-encodes it as a JPEG at quality 40, and
     * writes the decoded result to screenshotPath, returning the file BitmapSaver reports.
     */
    private File captureView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bm = view.getDrawingCache();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 40 trades image detail for a smaller upload, since this file is sent to the
        // server in shareScreenshot.
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] fileBytes = baos.toByteArray();
        // Decoding the compressed bytes yields a bitmap independent of the view's cache, so the
        // saved image survives the cache being turned off below.
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(fileBytes), null, null);
        //存储截图文件
        File file = BitmapSaver.saveBitmap(bitmap, screenshotPath);
        // Turning the cache off again releases the cached bitmap and stops later drawing from
        // paying for it.
        view.setDrawingCacheEnabled(false);
        return file;
    }

    /**
     * Returns the first candidate, in list order, that existing does not contain, or null when
     * candidates is empty or every entry is already present; for existing [A] and candidates [A,
     * B, C] it returns B.
     */
    public String findMissingItem(List<String> existing, List<String> candidates) {
        String missing = null;
        for (int i = 0; i < candidates.size(); i++) {
            if (!existing.contains(candidates.get(i))) {
                missing = candidates.get(i);
                break;
            }
        }
        return missing;
    }

    /**
     * Builds one line per index of ground, combining the ground, hall and platform codes at that
     * index into a label. hall and platform must be at least as long as ground, or the loop throws
     * ArrayIndexOutOfBoundsException; an empty ground array returns an empty string.
     */
    private String formatFacilityStatus(String[] ground, String[] hall, String[] platform) {
        String result = "";
        for (int i = 0; i < ground.length; i++) {
            // Codes are "0" for none, "1" for present and "2" for unavailable; a "2" is replaced
            // by the unavailable text first, so every value other than "0" or "1" is printed as it
            // stands.
            String groundStatus = ground[i];
            String hallStatus = hall[i];
            String platformStatus = platform[i];

            //设施出入口状态，0表示无，1表示有，2表示暂不可用状态
            if (groundStatus.equals("2")) {
                groundStatus = "不可用";
            }
            if (hallStatus.equals("2")) {
                hallStatus = "不可用";
            }
            if (platformStatus.equals("2")) {
                platformStatus = "不可用";
            }

            // The branches cover all 27 mixes of "0", "1" and other values, so each index adds
            // exactly one label. For example, ground "1", hall "2", platform "0" turns hall into
            // the unavailable text and matches the ground-hall branch that prints "有-" followed by
            // that text.
            if (groundStatus.equals("0") && hallStatus.equals("0") && platformStatus.equals("0")) {
                result += "(无)";
            } else if (groundStatus.equals("1") && hallStatus.equals("0") && platformStatus.equals("0")) {
                result += "地面--> 有";
            } else if (groundStatus.equals("0") && hallStatus.equals("1") && platformStatus.equals("0")) {
                result += "站厅--> 有";
            } else if (groundStatus.equals("0") && hallStatus.equals("0") && platformStatus.equals("1")) {
                result += "站台--> 有";
            } else if (groundStatus.equals("1") && hallStatus.equals("1") && platformStatus.equals("0")) {
                result += "地面-站厅--> 有-有";
            } else if (groundStatus.equals("1") && hallStatus.equals("0") && platformStatus.equals("1")) {
                result += "地面-站台--> 有-有";
            } else if (groundStatus.equals("0") && hallStatus.equals("1") && platformStatus.equals("1")) {
                result += "站厅-站台--> 有-有";
            } else if (groundStatus.equals("1") && hallStatus.equals("1") && platformStatus.equals("1")) {
                result += "地面-站厅-站台--> 有-有-有";
            } else if (!groundStatus.equals("1") && !groundStatus.equals("0") && hallStatus.equals("0") && platformStatus.equals("0")) {
                result += "地面-->\b\b" + groundStatus;
            } else if (groundStatus.equals("0") && !hallStatus.equals("1") && !hallStatus.equals("0") && platformStatus.equals("0")) {
                result += "站厅-->\b\b" + hallStatus;
            } else if (groundStatus.equals("0") && hallStatus.equals("0") && !platformStatus.equals("1") && !platformStatus.equals("0")) {
                result += "站台-->\b\b" + platformStatus;
            } else if (!groundStatus.equals("1") && !groundStatus.equals("0") && !hallStatus.equals("1") && !hallStatus.equals("0") && platformStatus.equals("0")) {
                result += "地面-站厅-->\b\b" + groundStatus + "-" + hallStatus;
            } else if (!groundStatus.equals("1") && !groundStatus.equals("0") && hallStatus.equals("0") && !platformStatus.equals("1") && !platformStatus.equals("0")) {
                result += "地面-站台-->\b\b" + groundStatus + "-" + platformStatus;
            } else if (groundStatus.equals("0") && !hallStatus.equals("1") && !hallStatus.equals("0") && !platformStatus.equals("1") && !platformStatus.equals("0")) {
                result += "站厅-站台-->\b\b" + hallStatus + "-" + platformStatus;
            } else if (!groundStatus.equals("1") && !groundStatus.equals("0") && !hallStatus.equals("1") && !hallStatus.equals("0") && !platformStatus.equals("1") && !platformStatus.equals("0")) {
                result += "地面-站厅-站台-->\b\b" + groundStatus + "-" + hallStatus + "-" + platformStatus;
            } else if (groundStatus.equals("1") && !hallStatus.equals("1") && !hallStatus.equals("0") && platformStatus.equals("0")) {
                result += "地面-站厅-->\b\b有-" + hallStatus;
            } else if (!groundStatus.equals("1") && !groundStatus.equals("0") && hallStatus.equals("1") && platformStatus.equals("0")) {
                result += "地面-站厅-->\b\b" + groundStatus + "-有";
            } else if (!groundStatus.equals("1") && !groundStatus.equals("0") && hallStatus.equals("0") && platformStatus.equals("1")) {
                result += "地面-站台-->\b\b" + groundStatus + "-有";
            } else if (groundStatus.equals("1") && hallStatus.equals("0") && !platformStatus.equals("1") && !platformStatus.equals("0")) {
                result += "地面-站台-->\b\b有-" + platformStatus;
            } else if (groundStatus.equals("0") && hallStatus.equals("1") && !platformStatus.equals("1") && !platformStatus.equals("0")) {
                result += "站厅-站台-->\b\b有-" + platformStatus;
            } else if (groundStatus.equals("0") && !hallStatus.equals("1") && !hallStatus.equals("0") && platformStatus.equals("1")) {
                result += "站厅-站台-->\b\b" + hallStatus + "-有";
            } else if (groundStatus.equals("1") && !hallStatus.equals("1") && !hallStatus.equals("0") && !platformStatus.equals("1") && !platformStatus.equals("0")) {
                result += "地面-站厅-站台-->\b\b有-" + hallStatus + "-" + platformStatus;
            } else if (!groundStatus.equals("1") && !groundStatus.equals("0") && hallStatus.equals("1") && !platformStatus.equals("1") && !platformStatus.equals("0")) {
                result += "地面-站厅-站台-->\b\b" + groundStatus + "-有-" + platformStatus;
            } else if (!groundStatus.equals("1") && !groundStatus.equals("0") && !hallStatus.equals("1") && !hallStatus.equals("0") && platformStatus.equals("1")) {
                result += "地面-站厅-站台-->\b\b" + groundStatus + "-" + hallStatus + "-有";
            } else if (groundStatus.equals("1") && hallStatus.equals("1") && !platformStatus.equals("1") && !platformStatus.equals("0")) {
                result += "地面-站厅-站台-->\b\b有-有-" + platformStatus;
            } else if (groundStatus.equals("1") && !hallStatus.equals("1") && !hallStatus.equals("0") && platformStatus.equals("1")) {
                result += "地面-站厅-站台-->\b\b有-" + hallStatus + "-有";
            } else if (!groundStatus.equals("1") && !groundStatus.equals("0") && hallStatus.equals("1") && platformStatus.equals("1")) {
                result += "地面-站厅-站台-->\b\b" + groundStatus + "-有-有";
            }
            // Each index ends with a newline, so three entries give three lines, the last with a
            // trailing newline.
            result += "\n";
        }
        return result;
    }

    /**
     * Registers the station as a favorite of the logged-in user; favoriteType is parsed from the
     * second entry of the favoriteType resource array and the same value is used by onStart's
     * checkFavorite.
     */
    private void addFavorite() {
        //显示进度条
        progressLayout.setVisibility(View.VISIBLE);
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String userId = preferences.getString("userId", null);
        //收藏类型的值
        int favoriteType = Integer.parseInt(getResources().getStringArray(R.array.favoriteType)[1]);
        // No picture path is attached to a station favorite, so an empty string is sent.
        String path = "";
        ApiClient.wheelService.sendUserFavorite(userId, favoriteType, stationId, stationName, cityCode, timeStamp, path).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostStatus>() {
            public void handleStatus(PostStatus status) {
                // Only status 1 counts as success; then the icon switches and the returned record
                // id is kept so a later tap can cancel this exact record.
                if (status.getStatus() == 1) {
                    Toast.makeText(MetroInfoActivity.this, R.string.favorite_success, Toast.LENGTH_SHORT).show();
                    TitleBarThreeButtons topBar = new TitleBarThreeButtons(getWindow().getDecorView());
                    //切换收藏图标
                    topBar.setSecondRightIcon(R.drawable.icon_is_favorite);
                    isFavorite = true;
                    favoriteId = status.getUserFavorite().getId();
                } else {
                    Toast.makeText(MetroInfoActivity.this, R.string.favorite_fail, Toast.LENGTH_SHORT).show();
                    isFavorite = false;
                }
            }

            // RxJava calls either onCompleted or onError to end the call, so the overlay is hidden
            // on both paths.
            @Override
            public void onCompleted() {
                //隐藏进度条
                progressLayout.setVisibility(View.INVISIBLE);
            }

            // A failed request leaves isFavorite and the icon unchanged, so the next tap tries to
            // add again.
            @Override
            public void onError(Throwable e) {
                Toast.makeText(MetroInfoActivity.this, R.string.favorite_fail, Toast.LENGTH_SHORT).show();
                //隐藏进度条
                progressLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNext(PostStatus status) {
                handleStatus(status);
            }
        });
    }

    /**
     * Deletes the favorite record with the given id and restores the plain favorite icon on
     * success.
     */
    private void cancelFavorite(final Long favoriteId) {
        //显示进度条
        progressLayout.setVisibility(View.VISIBLE);
        ApiClient.wheelService.cancelFavorite(favoriteId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostStatus>() {
            public void handleStatus(PostStatus status) {
                if (status.getStatus() == 1) {
                    Toast.makeText(MetroInfoActivity.this, R.string.cancel_favorite_success, Toast.LENGTH_SHORT).show();
                    TitleBarThreeButtons topBar = new TitleBarThreeButtons(getWindow().getDecorView());
                    //切换收藏图标
                    topBar.setSecondRightIcon(R.drawable.icon_favorite);
                    isFavorite = false;
                } else {
                    Toast.makeText(MetroInfoActivity.this, R.string.cancel_favorite_fail, Toast.LENGTH_SHORT).show();
                    // On failure the flag stays true, matching the filled icon that is still
                    // shown, so the next tap retries the cancel.
                    isFavorite = true;
                }
            }

            @Override
            public void onCompleted() {
                //隐藏进度条
                progressLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MetroInfoActivity.this, R.string.cancel_favorite_fail, Toast.LENGTH_SHORT).show();
                //隐藏进度条
                progressLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNext(PostStatus status) {
                handleStatus(status);
            }
        });
    }

    /**
     * Fills a ShareSDK OnekeyShare dialog with the same URL as title link, content link and site
     * link, attaches the local screenshot, and shows it over this activity.
     */
    private void showShare(String title, String text, String imagePath, String url) {
        final OnekeyShare oks = new OnekeyShare();
        //分享标题
        oks.setTitle(title);
        //分享信息包的Url
        oks.setTitleUrl(url);
        //分享文本
        oks.setText(text);
        //分享的图片路径
        oks.setImagePath(imagePath);
        //分享链接
        oks.setUrl(url);
        //分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        //分享此内容的网站地址
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(MetroInfoActivity.this);
    }

    /**
     * Picasso fetches the picture asynchronously and sets it on the station image view when it
     * arrives.
     */
    private void loadImage(String url) {
        Picasso.with(this).load(url).into(subwayImage);
    }

    /**
     * Asks the server whether this user already saved the target; when status is 1 it records the
     * favorite id and switches to the filled icon, otherwise it only clears the flag.
     */
    private void checkFavorite(String userId, int favoriteType, String targetId) {
        ApiClient.wheelService.getFavoriteStatus(userId, favoriteType, targetId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FavoriteStatus>() {
            public void handleStatus(FavoriteStatus status) {
                if (status.getStatus() == 1) {
                    isFavorite = true;
                    favoriteId = status.getId();
                    TitleBarThreeButtons topBar = new TitleBarThreeButtons(getWindow().getDecorView());
                    //切换收藏图标
                    topBar.setSecondRightIcon(R.drawable.icon_is_favorite);
                } else {
                    isFavorite = false;
                }
            }

            // No overlay is shown for this check, so nothing needs to be hidden when it ends.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MetroInfoActivity.this, R.string.is_favorite_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(FavoriteStatus status) {
                handleStatus(status);
            }
        });
    }

    /**
     * Screenshots the content area, uploads it with the user id as a multipart map, and on success
     * opens the share sheet pointing at the server's copy.
     */
    private void shareScreenshot() {
        //显示进度条
        progressLayout.setVisibility(View.VISIBLE);
        String userId = preferences.getString("userId", null);
        // The capture happens on the main thread before the upload, so the file exists when the
        // request body is built.
        File file = captureView(contentLayout);
        Map<String, RequestBody> map = new HashMap<>();
        RequestBody filePart = RequestBody.create(MediaType.parse("image/*"), file);
        // The map key closes the quoted part name and adds a filename attribute, so the file part
        // carries the screenshot's file name.
        map.put("file\"; filename=\"" + file.getName(), filePart);
        map.put("userId", RequestBody.create(MediaType.parse("text/plain"), userId));
        ApiClient.wheelService.sendShare(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ShareStatus>() {
            public void handleStatus(ShareStatus status) {
                if (status.getStatus() == 1) {
                    // The title is the current station name plus the screen title; it is used as
                    // the share text, while the bare station name is passed as the dialog title.
                    String shareTitle = stationName + getString(R.string.metro_detailInfo_title);
                    String shareText = shareTitle;
                    String relativePath = status.getPath();
                    //拼接访问服务端的Url
                    String shareImageUrl = ApiClient.getShareUrl(relativePath);
                    //启动分享
                    showShare(stationName, shareText, screenshotPath, shareImageUrl);
                } else {
                    Toast.makeText(MetroInfoActivity.this, R.string.message_share_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCompleted() {
                //隐藏进度条
                progressLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MetroInfoActivity.this, R.string.message_share_fail, Toast.LENGTH_SHORT).show();
                //隐藏进度条
                progressLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNext(ShareStatus status) {
                handleStatus(status);
            }
        });
    }

    /**
     * Requests one station's details and appends a new station block to subwayInfoLayout.
     * startFlag is the depth of the transfer chain, starting at 1; after drawing, it may request
     * one unvisited transfer station and recurse with startFlag plus one, so each block is added
     * only after the previous response.
     */
    public void loadSubwayInfo(final int startFlag, final String cityCode, final String stationId) {
        ApiClient.wheelService.getSubwayInfo(cityCode, stationId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SubwayInfoResult>() {
            @Override
            public void onCompleted() {
                //隐藏进度条
                progressLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getApplication(), R.string.message_metro_detail_fail, Toast.LENGTH_SHORT).show();

                //隐藏进度条
                progressLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNext(SubwayInfoResult result) {
                SubwayInfo subwayInfo = result.getSubwayInfo();
                //访问成功，但是地铁信息为空
                if (subwayInfo == null) {
                    Toast.makeText(getApplication(), R.string.message_metro_detail, Toast.LENGTH_SHORT).show();
                    //隐藏图片控件
                    subwayImage.setVisibility(View.GONE);
                    // A successful response without station data closes the screen after the
                    // toast; this also happens if a transfer station returns nothing.
                    finish();
                } else {
                    String path = subwayInfo.getPicturePath();

                    // The image is loaded only when a picture path exists; otherwise the image
                    // view keeps what it already shows.
                    if (!TextUtils.isEmpty(path)) {
                        //图片访问路径
                        imageUrl = ApiClient.getImageUrl(path);
                        loadImage(imageUrl);
                    }
                    String lineName = subwayInfo.getLineName();
                    String stationName = subwayInfo.getName();
                    // The local variable shadows the field, so the explicit outer-class prefix is
                    // needed to store the name for sharing and error reports.
                    MetroInfoActivity.this.stationName = stationName;
                    //换乘车站ID
                    String changeStationId = subwayInfo.getChangeSationId();
                    //无障碍地铁出入口
                    String wheelEntrance = subwayInfo.getWheelEntrance();
                    //无障碍地铁出行策略
                    String wheelStrategy = subwayInfo.getStrategyInfo();
                    //无障碍厕所
                    Integer wheelwcFlag = subwayInfo.getWheelWcFlag();
                    String wheelwcTxt = subwayInfo.getWheelWcTxt();

                    //升降梯状态
                    String ztGround = subwayInfo.getZtGround();
                    String ztHall = subwayInfo.getZtHall();
                    String ztPlatform = subwayInfo.getZtPlatform();

                    String sjptGround = subwayInfo.getSjptGround();
                    String sjptHall = subwayInfo.getSjptHall();
                    String sjptPlatform = subwayInfo.getSjptPlatform();

                    String pltjGround = subwayInfo.getPltjGround();
                    String pltjHall = subwayInfo.getPltjHall();
                    String pltjPlatform = subwayInfo.getPltjPlatform();

                    //地铁容器布局
                    LinearLayout layoutSubway = (LinearLayout) findViewById(R.id.subwayInfoLayout);
                    //加载地铁布局
                    LayoutInflater inflater = getLayoutInflater();
                    // Inflating with a null parent and then adding the view gives one independent
                    // block per station, so repeated calls stack blocks instead of overwriting
                    // one.
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_subway, null);
                    layoutSubway.addView(layout);
                    //线路号码文本框
                    TextView textLineNum = (TextView) layout.findViewById(R.id.textLineNum);
                    //无障碍地铁出入口文本框
                    TextView textEntrance = (TextView) layout.findViewById(R.id.textEntrance);
                    //无障碍乘车策略文本框
                    TextView textStrategy = (TextView) layout.findViewById(R.id.textStrategy);
                    //无障碍卫生间文本框
                    TextView textWC = (TextView) layout.findViewById(R.id.textWC);
                    //电梯文本框
                    TextView textLift = (TextView) layout.findViewById(R.id.textLift);
                    TextView textSJPT = (TextView) layout.findViewById(R.id.textSJPT);
                    TextView textPLC = (TextView) layout.findViewById(R.id.textPLC);
                    // The color is looked up by the activity's city code and this station's line
                    // name; an empty result falls back to the default color resource, otherwise
                    // the string must be a form Color.parseColor accepts, such as #RRGGBB.
                    String color = CommonUtils.readLineColor(MetroInfoActivity.this, MetroInfoActivity.this.cityCode, lineName);

                    if (TextUtils.isEmpty(color)) {
                        lineColor = ContextCompat.getColor(MetroInfoActivity.this, R.color.color_default);
                    } else {
                        lineColor = Color.parseColor(color);
                    }
                    //截取线路号码信息
                    String lineNum = "";
                    // For a name containing the line suffix, the text before it is kept, so "10号线"
                    // gives "10"; a name without the suffix keeps only its first character, and an
                    // empty name gives an empty badge.
                    if (TextUtils.isEmpty(lineName)) {
                        lineNum = "";
                    } else if (lineName.contains("号线")) {
                        lineNum = lineName.substring(0, lineName.indexOf("号线"));
                    } else {
                        lineNum = lineName.substring(0, 1);
                    }
                    //设置站点名称
                    stationNameText.setText(stationName);
                    //显示线路的号码
                    textLineNum.setText(lineNum);
                    //获取背景对象并设置其颜色
                    GradientDrawable drawable = (GradientDrawable) textLineNum.getBackground().mutate();
                    // The background was mutated just above, so this color changes only this
                    // block's badge and not other views built from the same drawable resource.
                    drawable.setColor(lineColor);
                    //显示无障碍出入口
                    if (!TextUtils.isEmpty(wheelEntrance)) {
                        // "0" is shown as the none text and "-1" as blank; any other value is
                        // shown as it is, and an empty value leaves the layout's default text.
                        if (wheelEntrance.equals("0")) {
                            wheelEntrance = "无";
                        } else if (wheelEntrance.equals("-1")) {
                            wheelEntrance = "";
                        }
                        textEntrance.setText(wheelEntrance);
                    }
                    textEntrance.setTextColor(lineColor);

                    //显示无障碍乘车策略
                    if (TextUtils.isEmpty(wheelStrategy)) {
                        // With no strategy text the row is removed from the layout instead of
                        // showing empty.
                        textStrategy.setVisibility(View.GONE);
                    } else {
                        textStrategy.setText(wheelStrategy);
                        textStrategy.setTextColor(lineColor);
                        textStrategy.setVisibility(View.VISIBLE);
                    }

                    //显示无障碍厕所
                    if (wheelwcFlag != null && wheelwcFlag == 1) {
                        //为1，但是信息为空，则显示“有”
                        if (TextUtils.isEmpty(wheelwcTxt)) {
                            wheelwcTxt = "有";
                        }
                        // Flag 1 shows the server text, or the present text when that is empty; a
                        // null flag or any other value falls to the none text.
                        textWC.setText(wheelwcTxt);
                    } else {
                        //其他情况都显示“无”
                        textWC.setText("（无）");
                    }

                    //显示电梯出入口信息
                    String[] ztGroundArray = ztGround.split("\\|");
                    // Each of the nine status strings is split on the pipe, one segment per
                    // entrance, so all must be non-null and the hall and platform strings must
                    // have at least as many segments as the ground string.
                    String[] ztHallArray = ztHall.split("\\|");
                    String[] ztPlatformArray = ztPlatform.split("\\|");
                    // The same formatter serves all three facility groups, each with its own
                    // ground, hall and platform codes.
                    String facility = formatFacilityStatus(ztGroundArray, ztHallArray, ztPlatformArray);
                    textLift.setText(facility);

                    String[] sjptGroundArray = sjptGround.split("\\|");
                    String[] sjptHallArray = sjptHall.split("\\|");
                    String[] sjptPlatformArray = sjptPlatform.split("\\|");
                    facility = formatFacilityStatus(sjptGroundArray, sjptHallArray, sjptPlatformArray);
                    textSJPT.setText(facility);

                    String[] pltjGroundArray = pltjGround.split("\\|");
                    String[] pltjHallArray = pltjHall.split("\\|");
                    String[] pltjPlatformArray = pltjPlatform.split("\\|");
                    facility = formatFacilityStatus(pltjGroundArray, pltjHallArray, pltjPlatformArray);
                    textPLC.setText(facility);

                    if (!TextUtils.isEmpty(changeStationId)) {
                        //发现新的换乘车站ID，则进行数据加载
                        int count = changeStationId.split("\\|").length;
                        // The pipe-separated transfer ids are copied into a list so
                        // findMissingItem can pick the first one not yet visited.
                        List<String> list = new ArrayList<>();
                        Collections.addAll(list, changeStationId.split("\\|"));

                        // Recursion stops when the depth reaches the number of listed ids or when
                        // all are visited. For a start id S whose field is "S|T": count is 2, 1 <
                        // 2, T is chosen and loaded at depth 2; if T's response also lists two
                        // ids, 2 < 2 fails and loading ends.
                        if (startFlag < count) {
                            String stationId = findMissingItem(visitedStationIds, list);
                            if (stationId != null) {
                                // The id is recorded before the request, so a later response
                                // listing it again will not load it a second time.
                                visitedStationIds.add(stationId);
                                loadSubwayInfo(startFlag + 1, MetroInfoActivity.this.cityCode, stationId);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the two bottom buttons; both pass the original stationId, while the error report
     * takes the latest stationName.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.buttonChange:
                //跳转到某地周边信息界面
                intent = new Intent();
                // The surroundings screen gets the city code and the original station id, not any
                // transfer station loaded later.
                intent.setClass(this, SurroundActivity.class);
                bundle = new Bundle();
                bundle.putString("cityCode", cityCode);
                bundle.putString("stationId", stationId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.buttonSubmit:
                //只有登录用户才能纠错
                if (isLogin) {
                    //地铁类型值
                    errorType = getResources().getStringArray(R.array.errorType)[1];
                    // The error type is the second entry of the errorType resource array, the same
                    // index favorites use in their type array.
                    intent = new Intent(MetroInfoActivity.this, SendErrorActivity.class);
                    bundle = new Bundle();
                    bundle.putString("errorType", errorType);
                    bundle.putString("errorId", stationId);
                    bundle.putString("errorName", stationName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.surround_error_fail, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds the title bar and its handlers, binds the views, reads cityCode and stationId from
     * the intent extras, and starts the first station load at depth 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_info);

        // The share and favorite handlers read isLogin when tapped, so they see the value onStart
        // sets rather than the initial false.
        TitleBarThreeButtons topBar = new TitleBarThreeButtons(getWindow().getDecorView());
        topBar.setTitle(getString(R.string.metro_detailInfo_title));
        topBar.setLeftIcon(R.drawable.refactor_back_selector);
        topBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置分享图标
        topBar.setRightIcon(R.drawable.icon_share);
        topBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing requires a logged-in user because the upload sends the stored user id.
                if (isLogin) {
                    shareScreenshot();
                } else {
                    Toast.makeText(MetroInfoActivity.this, R.string.message_share_refuse, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //设置收藏图标
        topBar.setSecondRightIcon(R.drawable.icon_favorite);
        topBar.setSecondRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single button toggles by isFavorite, which starts false and is set by
                // checkFavorite once the server confirms an existing favorite.
                if (isLogin) {
                    if (isFavorite) {
                        cancelFavorite(favoriteId);
                    } else {
                        addFavorite();
                    }
                } else {
                    Toast.makeText(MetroInfoActivity.this, R.string.surround_favorite_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });

        subwayImage = (ImageView) findViewById(R.id.imageSubway);
        changeButton = (Button) findViewById(R.id.buttonChange);
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        //站点名称文本框
        stationNameText = (TextView) findViewById(R.id.textStationName);
        //内容容器
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        //感谢文本框
        thanksText = (TextView) findViewById(R.id.textThanks);
        //获取地铁车站信息
        Bundle bundle = getIntent().getExtras();
        // The intent must carry cityCode; it is compared below and used in every request.
        cityCode = bundle.getString("cityCode");
        stationId = bundle.getString("stationId");
        // The starting id is recorded first, so transfer loading never requests this station
        // again.
        visitedStationIds.add(stationId);
        //加载详情信息
        loadSubwayInfo(1, cityCode, stationId);

        // The thanks text stays visible only for the city whose code is first in the cityCode
        // resource array.
        if (!cityCode.equals(getResources().getStringArray(R.array.cityCode)[0])) {
            //非第一个城市不显示感谢文本
            thanksText.setVisibility(View.INVISIBLE);
        }
        //监听按钮单击事件
        changeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        //初始化加载布局
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // Returning true consumes every touch on the overlay, so the content underneath cannot be
        // tapped while a request runs.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //将此设置为true确保不再传播event
                return true;
            }
        });
        // Fixed file name in the app's cache path, so each new screenshot replaces the previous
        // one.
        screenshotPath = BitmapSaver.getCachePath(this) + "/screenshot.jpg";
    }

    /**
     * Ends the Umeng page record started in onResume, so each visible stretch of this screen is
     * counted once.
     */
    @Override
    public void onPause() {
        super.onPause();
        //设置当前界面结束
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Starts the Umeng page record under the same name that onPause ends.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    /**
     * Runs on each return to the screen, so logging in elsewhere and coming back updates isLogin
     * and refreshes the favorite state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The shared preferences come from the application object and must be in place before the
        // login flag and user id are read below.
        preferences = ((MyApplication) getApplication()).preferences;
        //获取用户是否登录过
        isLogin = preferences.getBoolean("isLogin", false);
        // The favorite check runs only for logged-in users, with the same type index addFavorite
        // uses and the original station id.
        if (isLogin) {
            checkFavorite(preferences.getString("userId", null), Integer.parseInt(getResources().getStringArray(R.array.favoriteType)[1]), stationId);
        }
    }
}
