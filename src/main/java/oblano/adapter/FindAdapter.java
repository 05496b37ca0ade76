/*
 * Feeds a RecyclerView with the news rows followed by one footer row and no header, so an adapter
 * position is also a newsList index. Each news row shows or hides its thumbnail and greys its
 * title when the id is in the caller's read-id list. It also shows the source and the formatted
 * date, and reports a click with the row's position at click time. setFooterState picks one of
 * three footer messages and rebinds every row. The item click listener is called directly, so it
 * needs to be set before a row is tapped.
 */
package oblano.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import oblano.barrierfree.R;
import oblano.model.BFNews;
import oblano.util.CommonUtils;
import oblano.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class FindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, so the adapter has to be notified after the caller adds or removes news.
     */
    private List<BFNews> newsList;
    /**
     * Replaced in the constructor by the caller's list. Adding an id there and then calling
     * refreshItem greys that title.
     */
    private List<Long> readIds = new ArrayList<>();
    private int footerCount = 1;
    /**
     * The values 1, 2 and 3 select the start, complete and end loading texts, starting at 2.
     */
    private int footerState = 2;

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    public FindAdapter(Context context, List<BFNews> newsList, List<Long> readIds) {
        this.context = context;
        this.newsList = newsList;
        this.readIds = readIds;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 1 for news and 2 for the footer.
        if (viewType == 1) {
            return new NewsHolder(inflater.inflate(R.layout.item_news_recycler, parent, false));
        } else if (viewType == 2) {
            return new FooterHolder(inflater.inflate(R.layout.main_footer, parent, false));
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsHolder) {
            // With no header offset, the position indexes newsList directly.
            BFNews news = newsList.get(position);
            String thumbnail = news.getThumbnail();
            Long id = news.getId();
            // Visibility is set on both branches because recycled holders keep the state left by
            // their previous row.
            if (TextUtils.isEmpty(thumbnail)) {
                ((NewsHolder) holder).thumbnailView.setVisibility(View.GONE);
            } else {
                ((NewsHolder) holder).thumbnailView.setVisibility(View.VISIBLE);
                loadImage(thumbnail, ((NewsHolder) holder).thumbnailView);
            }
            ((NewsHolder) holder).titleView.setText(news.getTitle());
            // Both branches set a colour, so a recycled row does not stay grey.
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
                    // Read when the click happens, because rows may have moved since this holder
                    // was bound.
                    int adapterPos = holder.getAdapterPosition();
                    itemClickListener.onItemClick(((NewsHolder) holder).itemLayout, adapterPos);
                }
            });
        } else if (holder instanceof FooterHolder) {
            // Any other state leaves the text from the previous bind.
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
        // With 4 news items there are 5 rows, and position 4 is the footer.
        return newsList.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (footerCount != 0 && position >= newsList.size()) {
            return 2;
        }
        return 1;
    }

    public void setFooterState(int state) {
        footerState = state;
        // Rebinds every row so the footer shows the new text.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void refreshItem(int position) {
        // The position here is a newsList index, because there is no header row.
        notifyItemChanged(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View childView, int position);
    }

    /**
     * 加载图片
     */
    private void loadImage(String path, ImageView thumbnail) {
        // The image arrives in the background, and a newer request into the same view replaces the
        // older one.
        Picasso.with(context)
                .load(path)
                .into(thumbnail);
    }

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
