/*
 * Hosts the facility detail screen: a ViewPager with a detail fragment and a comment fragment,
 * titled from string resources and linked to a TabLayout, plus a back button and a full-screen
 * image pager that the detail fragment opens through showImages. fragments and titles are filled
 * in the same order, so index i of each list describes the same tab. Pause and resume report the
 * page and the session to the analytics agent.
 */
package oblano.barrierfree;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

import oblano.adapter.BFPagerAdapter;
import oblano.view.ImagePagerView;

import java.util.ArrayList;
import java.util.List;

public class BarrierFreeActivity extends AppCompatActivity {
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    private ImagePagerView imagePagerView;
    private final String pageName = "BarrierFreeActivity";

    // 初始化Fragment
    private void initFragments() {
        BFDetailFragment detailFragment = new BFDetailFragment();
        UploadCommentFragment commentFragment = new UploadCommentFragment();
        fragments.add(detailFragment);
        fragments.add(commentFragment);
        titles.add(getResources().getString(R.string.bf_tab_0));
        titles.add(getResources().getString(R.string.bf_tab_1));
    }

    // 显示图片
    public void showImages(List<String> urls, int position) {
        imagePagerView.setVisibility(View.VISIBLE);
        imagePagerView.setImages(BarrierFreeActivity.this, urls, position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barrier_free);

        ImageButton button = findViewById(R.id.buttonBack);
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tablayout);
        initFragments();
        // Both lists must already be filled, since the adapter receives them here.
        viewPager.setAdapter(new BFPagerAdapter(getSupportFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Looked up last in onCreate; showImages needs it, and it is reached only through later
        // banner taps.
        imagePagerView = findViewById(R.id.imagePagerView);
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
