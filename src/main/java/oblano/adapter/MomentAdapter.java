/*
 * Binds a feed of moments, each with its author info and the viewer's relation to that author, to
 * a RecyclerView followed by one loading-status footer row. getItemViewType maps positions inside
 * the list to type 1 and the extra last position to type 2, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills it. Like and follow taps are not handled here: they
 * go, with the holder's current adapter position, to the listeners set through
 * setOnLikeClickListener and setOnRelationClickListener, which must be set before the user taps.
 * Row and comment-area taps open MomentDetailActivity with the whole item, and image taps go to
 * the hosting MainActivity.
 */
package oblano.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import oblano.barrierfree.MainActivity;
import oblano.barrierfree.MomentDetailActivity;
import oblano.barrierfree.R;
import oblano.model.Moment;
import oblano.model.MomentAndUserInfoAndFriendship;
import oblano.model.UserInfo;
import oblano.net.ApiClient;
import oblano.util.CommonUtils;
import oblano.view.MomentGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 好友圈Adapter
 */
public class MomentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MomentAndUserInfoAndFriendship> moments;
    private LayoutInflater inflater;
    private OnRelationClickListener relationClickListener;
    private OnLikeClickListener likeClickListener;
    /**
     * Holds the relation type of the most recently bound item, since each bind overwrites it; the
     * relation click handler reads the item's own value instead of this field.
     */
    private Integer relationType;

    // 列表尾 loading
    private int showFooter = 1;
    /**
     * Footer state read when the footer is bound: 1 while loading, 2 when loading has finished, 3
     * when there is nothing more to load. It starts at 2.
     */
    private int loadState = 2;

    public MomentAdapter(Context context, List<MomentAndUserInfoAndFriendship> moments) {
        this.context = context;
        this.moments = moments;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * notifyDataSetChanged rebinds every row, including the footer, which is how the new state
     * reaches the footer text.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    public void setOnLikeClickListener(OnLikeClickListener onLikeClickListener) {
        this.likeClickListener = onLikeClickListener;
    }

    public void setOnRelationClickListener(OnRelationClickListener onRelationClickListener) {
        this.relationClickListener = onRelationClickListener;
    }

    @Override
    public int getItemCount() {
        // showFooter is 1, so there is always one row beyond the moments: with 3 moments the count
        // is 4 and position 3 is the footer, and an empty list still yields the single footer row.
        return moments.size() + showFooter;
    }

    @Override
    public int getItemViewType(int position) {
        int total = moments.size();
        // Any position at or past the list size is the footer (type 2), and everything before it
        // is a moment (type 1).
        if (showFooter != 0 && position >= total) { // 最后一个
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MomentViewHolder) { // item
            // The position indexes moments directly because the only extra row is the footer, and
            // it comes last.
            final MomentAndUserInfoAndFriendship item = moments.get(position);
            final Moment moment = item.getMoment();
            final UserInfo userInfo = item.getUserInfo();
            String avatarUrl = userInfo.getAvatarUrl();
            // Values containing "http" are loaded as full URLs; any other value is turned into a
            // server image URL by ApiClient.getImageUrl.
            if(!TextUtils.isEmpty(avatarUrl)){
                if(avatarUrl.contains("http")){//完整地址
                    Picasso.with(context).load(avatarUrl).into(((MomentViewHolder) holder).avatarImage);
                }else{//服务器图片
                    Picasso.with(context).load(ApiClient.getImageUrl(avatarUrl)).into(((MomentViewHolder) holder).avatarImage);
                }
            }else{
                // Cancelling first stops an earlier load for this recycled holder from landing
                // after the image is cleared, so a row without an avatar shows none instead of a
                // previous row's picture.
                Picasso.with(context).cancelRequest(((MomentViewHolder) holder).avatarImage);
                ((MomentViewHolder) holder).avatarImage.setImageDrawable(null);
            }
            String userName = userInfo.getUserName();
            String nickName = userInfo.getNickName();
            String showName = userInfo.getShowName();
            // Name preference is showName, then nickName, then userName. If all are empty the text
            // is cleared.
            if(!TextUtils.isEmpty(showName)){
                ((MomentViewHolder) holder).showName.setText(showName);
            }else if(!TextUtils.isEmpty(nickName)){
                ((MomentViewHolder) holder).showName.setText(nickName);
            }else if(!TextUtils.isEmpty(userName)){
                ((MomentViewHolder) holder).showName.setText(userName);
            }else{
                ((MomentViewHolder) holder).showName.setText("");
            }
            String createTime = moment.getCreateTime();
            if(!TextUtils.isEmpty(createTime)){
                ((MomentViewHolder) holder).timeText.setText(CommonUtils.formatDate(createTime));
            }
            String textInfo = moment.getTextInfo();
            if(!TextUtils.isEmpty(textInfo)){
                ((MomentViewHolder) holder).detailText.setText(textInfo);
            }else{
                ((MomentViewHolder) holder).detailText.setText("");
            }
            String originalPic = moment.getOriginalPic();
            if(!TextUtils.isEmpty(originalPic)){
                final List<String> photos = new ArrayList<>();
                // The field holds picture paths joined by '|'. The pipe is escaped because split
                // takes a regex, in which a bare | would match the empty string between every
                // character. For example, "a.jpg|b.jpg" gives two photos.
                Collections.addAll(photos, originalPic.split("\\|"));
                ((MomentViewHolder) holder).imageGrid.setVisibility(View.VISIBLE);
                // A new grid adapter is built on every bind, so the grid shows this item's photos
                // and not those of the row the holder displayed before.
                ThumbnailGridAdapter gridAdapter = new ThumbnailGridAdapter(context, photos);
                ((MomentViewHolder) holder).imageGrid.setAdapter(gridAdapter);
                ((MomentViewHolder) holder).imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // The tap opens the whole photo list at the tapped index in MainActivity's
                    // image pager; the cast requires the adapter to have been created with a
                    // MainActivity context.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ((MainActivity) context).showImagePager(photos, position);
                    }
                });
            }else{
                ((MomentViewHolder) holder).imageGrid.setVisibility(View.GONE);
            }
            Integer commentsCount = moment.getCommentsCount();
            if(commentsCount != null){
                ((MomentViewHolder) holder).commentsCount.setText(commentsCount+"");
            }
            ((MomentViewHolder) holder).commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {// 评论
                    // Passes the whole item to the detail screen as a Parcelable extra under the
                    // key "momentAndUF".
                    Intent intent = new Intent(context, MomentDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("momentAndUF", item);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            Integer likesCount = moment.getLikesCount();
            if(likesCount != null){
                ((MomentViewHolder) holder).likeCount.setText(likesCount+"");
            }
            Integer isLike = item.getIsLike();
            // An isLike of 1 gives red text with the upload_star drawable; null or any other value
            // gives gray text with upload_star_bg.
            if(isLike != null && isLike == 1){
                ((MomentViewHolder) holder).likeCount.setTextColor(Color.RED);
                Drawable draw = ContextCompat.getDrawable(context,R.drawable.upload_star);
                ((MomentViewHolder) holder).likeCount.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
            }else{
                ((MomentViewHolder) holder).likeCount.setTextColor(Color.GRAY);
                Drawable draw = ContextCompat.getDrawable(context,R.drawable.upload_star_bg);
                ((MomentViewHolder) holder).likeCount.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
            }
            ((MomentViewHolder) holder).likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {// 点赞
                    // The like state is read from the item at tap time, not at bind time, and
                    // inverted: 1 becomes 0, while 0 or null becomes 1. The adapter changes
                    // nothing itself; updating the item and redrawing the row are left to the
                    // listener.
                    Integer msgId = moment.getMsgId();
                    Integer isLike = item.getIsLike();
                    int newLikeState = 0;
                    if(isLike != null && isLike == 1){
                        newLikeState = 0;
                    }else{
                        newLikeState = 1;
                    }
                    // getAdapterPosition gives the row's position at tap time, which stays correct
                    // even if rows were inserted or removed after this bind.
                    likeClickListener.onLikeClick(((MomentViewHolder) holder).likeLayout, holder.getAdapterPosition(), msgId, newLikeState);
                }
            });
            // relationType selects the button: null hides it, 0 or 2 label it 关注 (follow), 1
            // labels it 已关注 (following), and 3 labels it 本人 (self). Visibility is reset to VISIBLE
            // first because a recycled holder may still be hidden from an earlier item whose type
            // was null.
            relationType = item.getRelationType();
            ((MomentViewHolder) holder).relationButton.setVisibility(View.VISIBLE);
            if(relationType == null){
                ((MomentViewHolder) holder).relationButton.setVisibility(View.GONE);
            }else if(relationType == 0 || relationType == 2){
                ((MomentViewHolder) holder).relationButton.setText("关注");
            }else if(relationType == 1){
                ((MomentViewHolder) holder).relationButton.setText("已关注");
            }else if(relationType == 3){
                ((MomentViewHolder) holder).relationButton.setText("本人");
            }
            ((MomentViewHolder) holder).relationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String userId = moment.getUserId();
                    // The relation type is read from the item again at click time and passed,
                    // together with the author's userId and the current position, to the relation
                    // listener.
                    int relationType = item.getRelationType();
                    relationClickListener.onRelationClick(((MomentViewHolder) holder).relationButton, holder.getAdapterPosition(), userId, relationType);
                }
            });
            ((MomentViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {// 评论
                    // Tapping anywhere on the row opens the same detail screen as the comment area
                    // does.
                    Intent intent = new Intent(context, MomentDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("momentAndUF", item);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof MomentFooterViewHolder) { // footer
            // Values other than 1, 2 and 3 leave the footer text as it was.
            switch (loadState) {
                case 1: // 加载中
                    ((MomentFooterViewHolder) holder).footText.setText(R.string.bf_loading_start);
                    break;
                case 2: // 加载完成
                    // When loading has finished and there are no moments, an empty-feed message is
                    // shown instead of the completed message.
                    if(moments.size() > 0){
                        ((MomentFooterViewHolder) holder).footText.setText(R.string.bf_loading_complete);
                    }else{
                        ((MomentFooterViewHolder) holder).footText.setText(R.string.bf_loading_null);
                    }
                    break;
                case 3: // 加载到底
                    ((MomentFooterViewHolder) holder).footText.setText(R.string.bf_loading_end);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 1 or 2, so this adapter never reaches the null return.
        if (viewType == 1) {
            return new MomentViewHolder(inflater.inflate(R.layout.item_moment_recycler, parent, false));
        } else if (viewType == 2) {
            return new MomentFooterViewHolder(inflater.inflate(R.layout.main_footer, parent, false));
        }
        return null;
    }

    /**
     * Looks up the child views of one moment row once, so each bind does not repeat findViewById.
     */
    private static class MomentViewHolder extends RecyclerView.ViewHolder{
        CircleImageView avatarImage;
        TextView showName;
        TextView timeText;
        TextView detailText;
        MomentGridView imageGrid;
        TextView commentsCount;
        TextView likeCount;
        Button relationButton;
        LinearLayout commentLayout;
        LinearLayout likeLayout;
        ConstraintLayout itemLayout;

        private MomentViewHolder(View view){
            super(view);
            itemLayout = (ConstraintLayout) view.findViewById(R.id.itemLayout);
            avatarImage = (CircleImageView) view.findViewById(R.id.imageAvatar);
            showName = (TextView) view.findViewById(R.id.showName);
            timeText = (TextView) view.findViewById(R.id.textTime);
            detailText = (TextView) view.findViewById(R.id.textDetail);
            imageGrid = (MomentGridView) view.findViewById(R.id.gridView);
            commentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
            likeLayout = (LinearLayout) view.findViewById(R.id.likeLayout);
            commentsCount = (TextView) view.findViewById(R.id.commentsCount);
            likeCount = (TextView) view.findViewById(R.id.likeCount);
            relationButton = (Button) view.findViewById(R.id.buttonRight);
        }

    }

    /**
     * Holds only the status text of the footer row, inflated from main_footer.
     */
    private static class MomentFooterViewHolder extends RecyclerView.ViewHolder {
        TextView footText;

        private MomentFooterViewHolder(View view) {
            super(view);
            footText = (TextView) view.findViewById(R.id.bfFootText);
        }

    }

    /**
     * Receives the tapped like area, the row's current position, the moment's msgId and the state
     * to switch to: 1 to like, 0 to unlike.
     */
    public interface OnLikeClickListener {
        public void onLikeClick(View view, int position, Integer msgId, int newLikeState);
    }

    /**
     * Receives the relation button, the row's current position, the author's userId and the
     * relation type read at tap time.
     */
    public interface OnRelationClickListener {
        public void onRelationClick(View view, int position, String userId, int relationType);
    }

}
