package oblano.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import oblano.adapter.ImagePagerAdapter;

import java.util.List;

/**
 * Full-screen image viewer: a ViewPager over the images, shown by the caller (VISIBLE) and hidden
 * again by a tap on an image or on the viewer itself.
 */
public class ImagePagerView extends FrameLayout {

    /**
     * The only child, created by init in every constructor.
     */
    private ViewPager viewPager;

    public ImagePagerView(Context context) {
        super(context);
        init(context);
    }

    public ImagePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImagePagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors, so the viewer looks and closes the same however it is
     * created.
     */
    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 点击空白处也关闭；可点击还能挡住下面的界面
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }

    // 显示图片（String 网络地址或 File 本地文件），从 position 开始
    public <T> void setImages(Context ctx, List<T> images, int position) {
        // Each call builds a new adapter, so the previous images and their click listener are
        // replaced as a whole.
        ImagePagerAdapter<T> adapter = new ImagePagerAdapter<T>(ctx, images);
        adapter.setOnItemClickListener(new ImagePagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int page) {
                // 点击图片关闭
                setVisibility(View.GONE);
            }
        });
        viewPager.setAdapter(adapter);
        // ViewPager clamps a position outside the list to the first or last page. Passing false
        // skips the slide, so the viewer opens straight on that page.
        viewPager.setCurrentItem(position, false);
    }
}
