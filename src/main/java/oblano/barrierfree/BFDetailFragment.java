/*
 * First tab of the facility screen. It reads the MarkerInfo parcelable from the host activity's
 * intent, takes its BarrierFree record and fills the name, rating, rank label, address, details,
 * and the entrance and inside facility texts. A pipe-separated picture field becomes image URLs
 * shown in a banner, and tapping an image asks the host BarrierFreeActivity to open a full-screen
 * pager at that index. The comment button reads the login flag from the application's shared
 * preferences at tap time and, when logged in, starts UploadCommentActivity with the station id
 * taken from the record and the stored user id.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import oblano.net.ApiClient;
import oblano.model.BarrierFree;
import oblano.model.MarkerInfo;
import oblano.util.BannerImageLoader;
import oblano.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class BFDetailFragment extends Fragment {
    private Banner banner;      //图片控件
    private TextView nameView;  // 无障碍设施名称
    private RatingBar ratingBar;    // 评分控件
    private TextView rankView;      // 网络评级
    private TextView locationView;      // 地址
    private TextView detailView;        // 设施详情
    private TextView entranceView;      // 是否有入口
    private TextView typeView;          // 入口无障碍设施类型
    private TextView insideView;        // 内部是否有无障碍设施
    private TextView insideTypeView;    // 内部无障碍设施类型
    /**
     * Lives as long as the fragment, not its view; the banner and the click listener both read
     * this same list, so a tapped index points to the same URL.
     */
    private List<String> imageUrls = new ArrayList<>();     // 设施图片链接集合

    private String pageName = "BFDetailFragment";
    /**
     * Set in showBarrierFree and read later by the comment button, so the button sends an id only
     * after a record has been shown.
     */
    private String stationId;

    private SharedPreferences prefs;
    private boolean isLogin;

    private void initBanner(Banner banner, List<String> images) {
        banner.setBannerStyle(1);// 设置样式
        banner.setImageLoader(new BannerImageLoader());// 设置加载器
        banner.setImages(images);// 设置图片资源
        banner.isAutoPlay(false);// 禁止自动播放
        banner.setIndicatorGravity(6);// 设置指示器位置（当banner模式中有指示器时）
        banner.setOnBannerListener(bannerListener);
        banner.start(); // 启动轮播图
    }

    /**
     * Casts the host activity, so this fragment must sit inside BarrierFreeActivity; position is
     * an index into imageUrls.
     */
    private OnBannerListener bannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            ((BarrierFreeActivity)getActivity()).showImages(imageUrls, position);
        }
    };

    /**
     * A null record gives a failure toast and leaves every view as inflated; otherwise each view
     * is filled from the record.
     */
    private void showBarrierFree(BarrierFree barrierFree) {
        if ("".equals(barrierFree) || barrierFree == null) {
            Toast.makeText(getActivity(), R.string.message_barrierfree_fail, Toast.LENGTH_SHORT).show();
        } else {
            String name = barrierFree.getName();
            float star = barrierFree.getStar();
            String rank = CommonUtils.getRankLabel(getActivity(), star);
            String location = barrierFree.getLocation();
            String detail = barrierFree.getDetails();
            String picture = barrierFree.getImg();
            int isEntrance = barrierFree.getIsEntrance();
            int isBarrierFree = barrierFree.getIsBarrierFree();
            stationId = barrierFree.getStationId();

            // "a.jpg|b.jpg" gives two URLs and starts the banner; a null or empty field, or one
            // made only of separators (which splits to an empty array), leaves the banner
            // unstarted.
            if (!TextUtils.isEmpty(picture) && picture.split("\\|").length > 0) {
                String[] pictures = picture.split("\\|");
                // imageUrls outlives the view, so it is emptied before a recreated view refills it.
                imageUrls.clear();
                for (String aPicture : pictures) {
                    imageUrls.add(ApiClient.getImageUrl(aPicture));
                }
                initBanner(banner, imageUrls);
            }
            nameView.setText(name);
            ratingBar.setRating(star);
            rankView.setText(rank);
            locationView.setText(location);
            // An empty detail hides the view instead of leaving a blank line.
            if (TextUtils.isEmpty(detail)) {
                detailView.setVisibility(View.GONE);
            } else {
                detailView.setText(detail);
                detailView.setVisibility(View.VISIBLE);
            }
            // Only 1 counts as having an entrance. Type codes are comma-separated, for example
            // "1,3" becomes two codes joined into names by CommonUtils. When the codes are empty,
            // typeView keeps its layout text.
            if (isEntrance == 1) {
                entranceView.setText(R.string.map_window_have);
                String entranceType = barrierFree.getEntranceType();
                if (!TextUtils.isEmpty(entranceType)) {
                    String[] entranceTypes = entranceType.split(",");
                    String entranceTypeName = CommonUtils.joinBFTypeNames(getActivity(), entranceTypes);
                    typeView.setText(entranceTypeName);
                }
            } else {
                entranceView.setText(R.string.map_window_none);
            }
            // Same rule as the entrance: only 1 shows the yes text and looks up the inside type
            // names.
            if (isBarrierFree == 1) {
                insideView.setText(R.string.bf_detail_yes);
                String barrierFreeType = barrierFree.getBarrierFreeType();
                if (!TextUtils.isEmpty(barrierFreeType)) {
                    String[] barrierFreeTypes = barrierFreeType.split(",");
                    String barrierFreeTypeName = CommonUtils.joinBFTypeNames(getActivity(), barrierFreeTypes);
                    insideTypeView.setText(barrierFreeTypeName);
                }
            } else {
                insideView.setText(R.string.bf_detail_no);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bf_detail, container, false);
        banner = view.findViewById(R.id.bfBanner);
        nameView = view.findViewById(R.id.textBF);
        ratingBar = view.findViewById(R.id.ratingBF);
        rankView = view.findViewById(R.id.bfRank);
        locationView = view.findViewById(R.id.textLocation);
        detailView = view.findViewById(R.id.textDetail);
        entranceView = view.findViewById(R.id.bfEntrance);
        typeView = view.findViewById(R.id.bfType);
        insideView = view.findViewById(R.id.bfInside);
        insideTypeView = view.findViewById(R.id.bfInsideType);
        Button button = view.findViewById(R.id.buttonComment);

        // The host intent must carry a "markerInfo" extra with a BarrierFree record; the views
        // above are bound first because showBarrierFree writes to them.
        Intent intent = getActivity().getIntent();
        MarkerInfo info = intent.getParcelableExtra("markerInfo");
        BarrierFree barrierFree = info.getBarrierFree();
        showBarrierFree(barrierFree);

        // Taken from the application object, so the host activity must belong to MyApplication.
        prefs = ((MyApplication) getActivity().getApplication()).preferences;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each tap rather than at creation, so a login made while this screen is
                // open counts on the next tap.
                isLogin = prefs.getBoolean("isLogin", false);
                String userId = prefs.getString("userId", null);
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), UploadCommentActivity.class);
                    intent.putExtra("stationId", stationId);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.upload_comment_refuse, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * The fragment reports only its page start and end; the host activity reports the session
     * pause and resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }
}
