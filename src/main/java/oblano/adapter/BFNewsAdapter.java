/*
 * Feeds a RecyclerView with one header row, then the news rows, then one footer row.
 * getItemViewType picks the row type from its position, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. The header has five buttons that all report to the one
 * child-click listener, plus an auto-playing banner built from the banner news. Tapping a slide
 * opens NewsDetailActivity with that news's link, or shows a toast when the link is empty. News
 * rows grey out titles whose id is in the caller's read-id list, and the footer shows the loading
 * message chosen by setFooterState. Both click listeners are called directly, so they need to be
 * set before the user taps.
 */
package oblano.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import oblano.barrierfree.NewsDetailActivity;
import oblano.barrierfree.R;
import oblano.model.BFNews;
import oblano.util.BannerImageLoader;
import oblano.util.CommonUtils;
import oblano.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class BFNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference and read again on every header bind, so the banner reflects the caller's
     * current list each time the header is rebound.
     */
    private List<BFNews> bannerNews;
    /**
     * Kept by reference, and its size sets how many rows sit between header and footer, so the
     * adapter has to be notified whenever the caller changes it.
     */
    private List<BFNews> newsList;
    /**
     * The constructor replaces this empty list with the caller's own list. Adding an id there and
     * then calling refreshItem turns that title grey.
     */
    private List<Long> readIds = new ArrayList<>();
    /**
     * titles, detailLinks and thumbnails are parallel lists rebuilt during the header bind, so one
     * banner slide index picks the same news in all three.
     */
    private List<String> titles;
    /**
     * Stays null until a header bind sees at least one banner news item. The banner listener that
     * reads it is attached only in setupBanner, which runs after the list is filled.
     */
    private List<String> detailLinks;
    private List<String> thumbnails = new ArrayList<>();
    // 定义headerposition
    private int headerCount = 1;
    /**
     * Positions from headerCount + newsList.size() onward are treated as the footer.
     */
    private int footerCount = 1;
    /**
     * The values 1, 2 and 3 select the start, complete and end loading texts. It starts at 2.
     */
    private int footerState = 2;

    private Context context;
    private LayoutInflater inflater;
    private OnChildClickListener childClickListener;
    private OnItemClickListener itemClickListener;

    // the listener to handle banner clicks
    private OnBannerListener bannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            // The slide index lines up with detailLinks because a link is stored only alongside a
            // non-empty thumbnail. With banner news A, B (no image), C, slide 1 gets C's link.
            String detailLink = detailLinks.get(position);
            if (TextUtils.isEmpty(detailLink)) {
                Toast.makeText(context, "暂无详情", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("detailLink", detailLink);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    };

    public BFNewsAdapter(Context context, List<BFNews> bannerNews, List<BFNews> newsList, List<Long> readIds) {
        this.context = context;
        this.bannerNews = bannerNews;
        this.newsList = newsList;
        this.readIds = readIds;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These codes are the ones getItemViewType returns: 0 for the header, 1 for news and 2 for
        // the footer.
        if (viewType == 0) {
            return new HeaderHolder(inflater.inflate(R.layout.main_header, parent, false));
        } else if (viewType == 1) {
            return new NewsHolder(inflater.inflate(R.layout.item_news_recycler, parent, false));
        } else if (viewType == 2) {
            return new FooterHolder(inflater.inflate(R.layout.main_footer, parent, false));
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).photoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    childClickListener.onChildClick(view);
                }
            });
            ((HeaderHolder) holder).infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    childClickListener.onChildClick(view);
                }
            });
            ((HeaderHolder) holder).trafficButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    childClickListener.onChildClick(view);
                }
            });
            ((HeaderHolder) holder).schoolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    childClickListener.onChildClick(view);
                }
            });
            ((HeaderHolder) holder).tourButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    childClickListener.onChildClick(view);
                }
            });
            // With no banner news, the three lists keep whatever they held before; on the first
            // bind of a new adapter thumbnails starts out empty.
            int bannerCount = bannerNews.size();
            if (bannerCount > 0) {
                thumbnails = new ArrayList<>();
                detailLinks = new ArrayList<>();
                titles = new ArrayList<>();
                for (int i = 0; i < bannerCount; i++) {
                    BFNews news = bannerNews.get(i);
                    String image = news.getThumbnail();
                    String detailLink = news.getDetailLink();
                    String title = news.getTitle();
                    // An item without an image is left out of all three lists together, which
                    // keeps their indexes aligned.
                    if (!TextUtils.isEmpty(image)) {
                        thumbnails.add(image);
                        detailLinks.add(detailLink);
                        titles.add(title);
                    }
                }
            }
            // When no banner item has an image, a toast reports the failure and the banner is not
            // set up.
            if (thumbnails.size() > 0) {
                setupBanner(((HeaderHolder) holder).banner, thumbnails, titles);
            } else {
                Toast.makeText(context, R.string.get_top_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (holder instanceof NewsHolder) {
            // Adapter position 0 is the header, so position 1 maps to newsList index 0.
            BFNews news = newsList.get(position - headerCount);
            String thumbnail = news.getThumbnail();
            Long id = news.getId();
            // GONE frees the image's space for the text. Visibility is set on both branches
            // because a recycled holder may keep the state left by a previous row.
            if (TextUtils.isEmpty(thumbnail)) {
                ((NewsHolder) holder).thumbnailView.setVisibility(View.GONE);
            } else {
                ((NewsHolder) holder).thumbnailView.setVisibility(View.VISIBLE);
                loadImage(thumbnail, ((NewsHolder) holder).thumbnailView);
            }
            ((NewsHolder) holder).titleView.setText(news.getTitle());
            // Both branches set a colour, so a recycled holder never carries over the grey of an
            // already-read row.
            if (ListUtils.containsId(id, readIds)) {
                ((NewsHolder) holder).titleView.setTextColor(Color.GRAY);
            } else {
                ((NewsHolder) holder).titleView.setTextColor(ContextCompat.getColor(context, R.color.color_title_black));
            }
            ((NewsHolder) holder).sourceView.setText(news.getSource());
            String pubDate = CommonUtils.formatDate(news.getPubDate());
            ((NewsHolder) holder).timeView.setText(pubDate);
            ((NewsHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens instead of using the bound
                    // position, because rows can shift after binding.
                    int adapterPos = holder.getAdapterPosition();
                    // Subtracting headerCount turns the adapter position into a newsList index;
                    // adapter position 3 becomes index 2.
                    itemClickListener.onItemClick(((NewsHolder) holder).itemLayout, adapterPos - headerCount);
                }
            });
        } else if (holder instanceof FooterHolder) {
            // Any state other than 1, 2 or 3 leaves the text from the holder's previous bind.
            switch (footerState) {
                case 1:
                    ((FooterHolder) holder).footerText.setText(R.string.bf_loading_start);
                    break;
                case 2:
                    ((FooterHolder) holder).footerText.setText(R.string.bf_loading_complete);
                    break;
                case 3:
                    ((FooterHolder) holder).footerText.setText(R.string.bf_loading_end);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // With 5 news items this gives 1 + 5 + 1 = 7 rows.
        return headerCount + newsList.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 news items, position 0 is the header, positions 1 to 5 are news, and position 6
        // is the footer.
        if (headerCount != 0 && position < headerCount) {
            return 0;
        } else if (footerCount != 0 && position >= (newsList.size() + headerCount)) {
            return 2;
        }
        return 1;
    }

    public void setFooterState(int state) {
        footerState = state;
        // This rebinds every row, header included, so the banner lists are rebuilt and the banner
        // is set up again.
        notifyDataSetChanged();
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.childClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Takes an adapter position, so a newsList index from onItemClick needs headerCount added
     * back; index 2 becomes position 3.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public interface OnChildClickListener {
        void onChildClick(View v);
    }

    public interface OnItemClickListener {
        void onItemClick(View childView, int position);
    }

    /**
     * 配置Banner参数
     */
    private void setupBanner(Banner banner, List<String> imageUrls, List<String> titles) {
        banner.setBannerStyle(5); // 设置指定风格
        banner.setImageLoader(new BannerImageLoader()); // 指定自己实现的ImageLoader去加载图片
        // imageUrls and titles are filled in the same loop, so slide i shows title i.
        banner.setImages(imageUrls); // 设置轮播的图片资源集合
        banner.setBannerAnimation(Transformer.Default);//设置banner动画效果
        banner.setBannerTitles(titles);                //设置标题集合
        banner.isAutoPlay(true);                       //设置自动轮播
        banner.setDelayTime(3800);                     //设置轮播时间
        banner.setIndicatorGravity(6);                 //设置指示器位置
        // bannerListener reads detailLinks by the slide position it receives.
        banner.setOnBannerListener(bannerListener);//设置点击事件
        banner.start(); //banner设置方法全部调用完毕后最后调用
    }

    /**
     * 加载图片
     */
    private void loadImage(String path, ImageView thumbnail) {
        // Picasso fetches the image in the background and puts it into the view once it arrives. A
        // newer request into the same view replaces the older one.
        Picasso.with(context)
                .load(path)
                .into(thumbnail);
    }

    /**
     * The header views are looked up once here, so binding does not search the layout again.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {
        Banner banner;
        ImageButton photoButton;
        ImageButton infoButton;
        ImageButton trafficButton;
        ImageButton schoolButton;
        ImageButton tourButton;
        private HeaderHolder(View header) {
            super(header);
            banner = (Banner) header.findViewById(R.id.banner);
            photoButton = (ImageButton) header.findViewById(R.id.buttonPhoto);
            infoButton = (ImageButton) header.findViewById(R.id.buttonInfo);
            trafficButton = (ImageButton) header.findViewById(R.id.buttonTraffic);
            schoolButton = (ImageButton) header.findViewById(R.id.buttonSchool);
            tourButton = (ImageButton) header.findViewById(R.id.buttonTour);
        }
    }

    /**
     * Caches the views of one news row so that rebinding a recycled row only sets their content.
     */
    private static class NewsHolder extends RecyclerView.ViewHolder {
        ConstraintLayout itemLayout;
        ImageView thumbnailView;
        TextView titleView;
        TextView timeView;
        TextView sourceView;
        private NewsHolder(View item) {
            super(item);
            thumbnailView = (ImageView) item.findViewById(R.id.imageView);
            titleView = (TextView) item.findViewById(R.id.textTitle);
            timeView = (TextView) item.findViewById(R.id.textTime);
            sourceView = (TextView) item.findViewById(R.id.textSource);
            itemLayout = (ConstraintLayout) item.findViewById(R.id.item_layout);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        private FooterHolder(View footer) {
            super(footer);
            footerText = (TextView) footer.findViewById(R.id.bfFootText);
        }
    }
}
