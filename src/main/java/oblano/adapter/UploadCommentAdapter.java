/*
 * Binds a RecyclerView of user comments followed by one footer row that reports paging progress.
 * Each comment row shows the author's avatar and name, the date, a star rating and the text. It
 * can also show a grid of photos, and tapping a photo hands the URLs to the hosting activity. The
 * footer text follows loadState, which the caller updates through setLoadState.
 */
package oblano.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import oblano.barrierfree.BarrierFreeActivity;
import oblano.barrierfree.R;
import oblano.model.UploadComment;
import oblano.model.UploadCommentList;
import oblano.model.UserInfo;
import oblano.net.ApiClient;
import oblano.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adds one to the item count for the footer. With 0, every position would be a comment row.
     */
    private int hasFooter = 1;
    // 1 loading, 2 complete, 3 end
    private int loadState = 2;
    private Context context;
    private List<UploadCommentList> comments;
    private LayoutInflater inflater;

    private static final int COMMENT = 1;
    private static final int FOOTER = 2;

    public UploadCommentAdapter(Context context, List<UploadCommentList> comments) {
        this.context = context;
        this.comments = comments;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Redraws the whole list, which rebinds the footer with the new state.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: three comments give a count of four, with the footer at position 3.
        return comments.size() + hasFooter;
    }

    @Override
    public int getItemViewType(int position) {
        int commentsSize = comments.size();
        // Any position at or past the comment count is the footer. With three comments, only
        // position 3 qualifies.
        return (hasFooter == 0 || position < commentsSize) ? COMMENT : FOOTER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CommentViewHolder) {
            // Indexing cannot overrun here, because getItemViewType sends only positions below
            // comments.size() to comment holders.
            UploadCommentList comment = comments.get(position);
            UploadComment uploadComment = comment.getUploadComment();
            UserInfo userInfo = comment.getUserInfo();
            String avatarUrl = userInfo.getAvatarUrl();
            if(!TextUtils.isEmpty(avatarUrl)) {
                // A value containing "http" is used as a full URL. Anything else is treated as a
                // path and turned into a URL by ApiClient.
                if(avatarUrl.contains("http")) {
                    Picasso.with(context).load(avatarUrl).into(((CommentViewHolder) holder).avatar);
                } else {
                    Picasso.with(context).load(ApiClient.getImageUrl(avatarUrl)).into(((CommentViewHolder) holder).avatar);
                }
            } else {
                // Cancelling and then clearing stops a recycled row from showing the previous
                // author's avatar. It also stops that avatar from arriving late from a load still
                // running.
                Picasso.with(context).cancelRequest(((CommentViewHolder) holder).avatar);
                ((CommentViewHolder) holder).avatar.setImageDrawable(null);
            }
            String userName = userInfo.getUserName();
            if(!TextUtils.isEmpty(userName)) {
                ((CommentViewHolder) holder).userName.setText(userName);
            } else {
                ((CommentViewHolder) holder).userName.setText("");
            }
            String createTime = uploadComment.getCreateTime();
            if(!TextUtils.isEmpty(createTime)) {
                ((CommentViewHolder) holder).createTime.setText(CommonUtils.formatDate(createTime));
            }
            Float star = uploadComment.getStar();
            // Unboxing a null star throws here. A star of 0 or below shows no stars.
            if(star > 0) {
                ((CommentViewHolder) holder).ratingBar.setRating(star);
            } else {
                ((CommentViewHolder) holder).ratingBar.setRating(0);
            }
            String details = uploadComment.getDetails();
            if(!TextUtils.isEmpty(details)) {
                ((CommentViewHolder) holder).details.setText(details);
            } else {
                ((CommentViewHolder) holder).details.setText("");
            }
            // img holds several image paths joined by vertical bars. The bar is escaped because
            // split takes a regular expression. Example: "a.jpg|b.jpg" gives two URLs, one per
            // grid cell.
            String img = uploadComment.getImg();
            if(!TextUtils.isEmpty(img)) {
                List<String> imageUrls = new ArrayList<>();
                String[] images = img.split("\\|");
                for (String url: images) {
                    imageUrls.add(ApiClient.getImageUrl(url));
                }
                ((CommentViewHolder) holder).imageGrid.setVisibility(View.VISIBLE);
                // A fresh grid adapter is made on every bind, so the grid shows only this
                // comment's photos.
                final ThumbnailGridAdapter gridAdapter = new ThumbnailGridAdapter(context, imageUrls);
                ((CommentViewHolder) holder).imageGrid.setAdapter(gridAdapter);
                ((CommentViewHolder) holder).imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // The context is cast to BarrierFreeActivity here, so it must be one. The
                    // tapped grid position is passed along with the full URL list.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ((BarrierFreeActivity)context).showImages(imageUrls, position);
                    }
                });
            } else {
                ((CommentViewHolder) holder).imageGrid.setVisibility(View.GONE);
            }
        } else if(holder instanceof FooterViewHolder) {
            // A state outside 1 to 3 leaves the footer text as it was from the layout or from the
            // last bind.
            switch (loadState) {
                case 1:
                    ((FooterViewHolder)holder).footerText.setText(R.string.bf_loading_start);
                    break;
                case 2:
                    // When loading completes with no comments, the footer shows the empty-list
                    // text instead of the completed text.
                    if(comments.size() > 0) {
                        ((FooterViewHolder) holder).footerText.setText(R.string.bf_loading_complete);
                    } else {
                        ((FooterViewHolder) holder).footerText.setText(R.string.bf_loading_null);
                    }
                    break;
                case 3:
                    ((FooterViewHolder)holder).footerText.setText(R.string.bf_loading_end);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only COMMENT or FOOTER, so holder is never left null.
        RecyclerView.ViewHolder holder = null;
        if(viewType == COMMENT) {
            holder = new CommentViewHolder(inflater.inflate(R.layout.item_comment_recycler, parent, false));
        } else if(viewType == FOOTER) {
            holder = new FooterViewHolder(inflater.inflate(R.layout.main_footer, parent, false));
        }
        return holder;
    }

    /**
     * Looks up the six child views once per created row.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView userName;
        TextView createTime;
        RatingBar ratingBar;
        TextView details;
        GridView imageGrid;
        private CommentViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.imageAvatar);
            userName = (TextView) itemView.findViewById(R.id.showName);
            createTime = (TextView) itemView.findViewById(R.id.textTime);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBF);
            details = (TextView) itemView.findViewById(R.id.textDetail);
            imageGrid = (GridView) itemView.findViewById(R.id.gridView);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        private FooterViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.bfFootText);
        }
    }
}
