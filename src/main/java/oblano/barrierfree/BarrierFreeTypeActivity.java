/*
 * Shows one facility type record read from the "markerInfo" parcelable in the launching intent:
 * its name, location, details, and kind, type and condition names resolved through CommonUtils. A
 * pipe-separated picture path becomes image URLs in a banner, and tapping an image makes the
 * overlay ImagePagerView visible at that index. A title bar back icon finishes the activity, and
 * pause and resume report the page and the session to the analytics agent.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import oblano.net.ApiClient;
import oblano.model.BarrierFreeType;
import oblano.model.MarkerInfo;
import oblano.util.BannerImageLoader;
import oblano.util.CommonUtils;
import oblano.view.ImagePagerView;
import oblano.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BarrierFreeTypeActivity extends AppCompatActivity {
    private TextView nameView;
    private TextView locationView;
    private TextView kindView;
    private TextView typeView;
    private TextView conditionView;
    private TextView detailView;

    private Banner banner;      //图片控件
    private ImagePagerView imagePagerView;
    /**
     * Shared by the banner and the click listener, so a tapped index maps to the same URL in the
     * pager.
     */
    private List<String> imageUrls = new ArrayList<>();

    private final String pageName = "BarrierFreeTypeActivity";

    private void initBanner(Banner banner, List<String> imgs) {
        banner.setBannerStyle(1);// 设置样式
        banner.setImageLoader(new BannerImageLoader());// 设置加载器
        banner.setImages(imgs);// 设置图片资源
        banner.isAutoPlay(false);// 禁止自动播放
        banner.setIndicatorGravity(6);// 设置指示器位置（当banner模式中有指示器时）
        banner.setOnBannerListener(bannerListener);
        banner.start(); // 启动轮播图
    }

    /**
     * Created with the activity; imagePagerView is assigned in onCreate before showType starts the
     * banner, so any click finds it set.
     */
    private OnBannerListener bannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            imagePagerView.setVisibility(View.VISIBLE);
            imagePagerView.setImages(BarrierFreeTypeActivity.this, imageUrls, position);
        }
    };

    /**
     * A null record gives a failure toast and leaves the views as inflated; otherwise every view
     * below is written.
     */
    private void showType(BarrierFreeType type) {
        if (!"".equals(type) && type != null) {
            String name = type.getName();
            String coordinate = type.getLocation();
            int kind = type.getKind();
            int btype = type.getType();
            int condition = type.getCondition();
            String details = type.getDetails();
            String picture = type.getPicturePath();

            // "x.png|y.png" gives two URLs and starts the banner; an empty path, or one made only
            // of separators (which splits to an empty array), leaves the banner unstarted.
            if (!TextUtils.isEmpty(picture) && picture.split("\\|").length > 0) {
                String[] pictures = picture.split("\\|");
                for (String aPicture : pictures) {
                    imageUrls.add(ApiClient.getImageUrl(aPicture));
                }
                initBanner(banner, imageUrls);
            }
            // Kind, type and condition arrive as integer codes and are turned into display strings
            // here.
            String kindName = CommonUtils.getKindName(this, kind);
            String typeName = CommonUtils.getBFTypeName(this, btype);
            String conditionName = CommonUtils.getBFConditionName(this, condition);
            nameView.setText(name);
            // The location is shown as stored, without formatting.
            locationView.setText(coordinate);
            kindView.setText(kindName);
            typeView.setText(typeName);
            conditionView.setText(conditionName);
            detailView.setText(details);
        } else {
            Toast.makeText(this, R.string.message_barrierfree_fail, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barrier_free_type);

        nameView = findViewById(R.id.textBF);
        locationView = findViewById(R.id.textLocation);
        kindView = findViewById(R.id.textKind);
        typeView = findViewById(R.id.textType);
        conditionView = findViewById(R.id.textCondition);
        detailView = findViewById(R.id.textDetail);
        banner = findViewById(R.id.bfBanner);

        TitleBar titleBar = new TitleBar(getWindow().getDecorView());
        titleBar.setTitle(getString(R.string.barrier_info_title))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Assigned before showType runs, so a banner tap can always show the overlay.
        imagePagerView = findViewById(R.id.imagePagerView);

        // The intent must carry "markerInfo"; showType comes last because it writes to every view
        // bound above.
        Intent intent = getIntent();
        MarkerInfo info = intent.getParcelableExtra("markerInfo");
        BarrierFreeType type = info.getBarrierFreeType();
        showType(type);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }
}
