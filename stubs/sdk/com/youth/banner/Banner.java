// Stand-in for the Banner 1.x carousel (com.youth.banner.Banner): a ViewPager of images with titles and auto-play.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * start() makes one page per image through the ImageLoader (createImageView, then displayImage).
 * Styles 3, 4 and 5 show the current page's title in a bar at the bottom; indicators are not
 * drawn. With auto-play on, the pages move on every delay while the banner is attached.
 * Clicking a page calls OnBannerClick(index of that image). performClick() on the banner itself
 * clicks the page now shown, so a test can call {@code banner.performClick()}.
 */
public class Banner extends FrameLayout {

    private final ViewPager viewPager;
    private final TextView titleView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<View> pages = new ArrayList<>();
    private List<?> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;
    private int bannerStyle = 1;
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private boolean attached;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = pages.size();
            if (count > 1) {
                int next = (viewPager.getCurrentItem() + 1) % count;
                // Going from the last page back to the first jumps without animation, while Banner
                // 1.x keeps scrolling forward through its extra wrap-around pages.
                viewPager.setCurrentItem(next, next != 0);
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x80000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad / 2, pad, pad / 2);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        this.images = imageUrls == null ? new ArrayList<>() : new ArrayList<>(imageUrls);
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            viewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            // A transformer class that cannot be instantiated clears any transformer here, whereas
            // Banner 1.x only logs an error and keeps the old one.
            viewPager.setPageTransformer(false, null);
        }
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles = titles == null ? new ArrayList<String>() : new ArrayList<>(titles);
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /**
     * The gravity is ignored because no indicator is drawn, while in Banner 1.x it places the
     * indicator.
     */
    public Banner setIndicatorGravity(int type) {
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Banner start() {
        handler.removeCallbacks(autoPlayTask);
        List<View> made = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            View page = null;
            if (imageLoader != null) {
                page = imageLoader.createImageView(getContext());
            }
            if (page == null) {
                page = new ImageView(getContext());
            }
            if (page instanceof ImageView) {
                ((ImageView) page).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), images.get(i), page);
            }
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            made.add(page);
        }
        pages = made;
        viewPager.setAdapter(new PagesAdapter(made));
        viewPager.setCurrentItem(0, false);
        showTitle(0);
        scheduleAutoPlay();
        return this;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        int current = viewPager.getCurrentItem();
        if (current >= 0 && current < pages.size()) {
            return pages.get(current).performClick() || handled;
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        scheduleAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private void scheduleAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
        if (attached && autoPlay && pages.size() > 1) {
            handler.postDelayed(autoPlayTask, delayTime);
        }
    }

    private void showTitle(int position) {
        boolean withTitle = bannerStyle == 3 || bannerStyle == 4 || bannerStyle == 5;
        // When titles and images differ in count, pages without a title just hide the bar, while
        // Banner 1.x throws a RuntimeException in start() for title styles.
        if (withTitle && position >= 0 && position < titles.size() && position < pages.size()) {
            titleView.setText(titles.get(position));
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    private static class PagesAdapter extends PagerAdapter {
        private final List<View> pages;

        PagesAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
