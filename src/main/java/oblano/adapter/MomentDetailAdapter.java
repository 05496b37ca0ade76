/*
 * Lays out a moment's detail screen in one RecyclerView: a header row for the moment itself, one
 * row per comment, and a loading-status footer. The header offsets every comment position, so both
 * getItemViewType and the comment lookup account for headerCount before indexing the comments
 * list. All rows are filled in onBindViewHolder from data passed to the constructor. Taps on
 * header thumbnails and on a comment's button call methods on the hosting MomentDetailActivity, so
 * the context must be one. setLoadState changes only the footer text and then triggers a full
 * rebind.
 */
package oblano.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import oblano.barrierfree.MomentDetailActivity;
import oblano.barrierfree.R;
import oblano.model.CommentAndUserInfo;
import oblano.model.Moment;
import oblano.model.MomentAndUserInfoAndFriendship;
import oblano.model.MomentComment;
import oblano.model.UserInfo;
import oblano.net.ApiClient;
import oblano.util.CommonUtils;
import oblano.view.MomentGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 评论列表Adapter
 */
public class MomentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private MomentAndUserInfoAndFriendship headerMoment;
    private List<CommentAndUserInfo> comments;
    private LayoutInflater inflater;

    /**
     * Id of the viewer; a comment's button is shown only when that comment's author id equals this
     * value.
     */
    private String currentUserId;

    /**
     * Both counts are 1, so the header always sits at position 0 and the footer at the last
     * position.
     */
    private int headerCount = 1;
    private int footerCount = 1;
    /**
     * Footer state: 1 while loading, 2 when loading has finished, 3 when there is nothing more. It
     * starts at 2.
     */
    private int loadState = 2;

    public MomentDetailAdapter(Context context, MomentAndUserInfoAndFriendship headerMoment, List<CommentAndUserInfo> comments, String currentUserId) {
        this.context = context;
        this.headerMoment = headerMoment;
        this.comments = comments;
        this.currentUserId = currentUserId;
        this.inflater = LayoutInflater.from(context);
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 2 comments the count is 1 + 2 + 1 = 4: position 0 is the header, positions 1 and 2
        // are comments, and position 3 is the footer. With no comments there are still two rows.
        return headerCount + comments.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        int total = comments.size();
        // Header positions come first (type 0), positions from headerCount plus the comment count
        // onward are the footer (type 2), and the rest are comments (type 1). For 2 comments,
        // position 3 is at least 2 + 1, so it is the footer.
        if (headerCount != 0 && position < headerCount) {
            return 0;
        } else if (footerCount != 0 && position >= total + headerCount) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof MomentDetailHeaderViewHolder){
            // The header always shows the moment passed to the constructor, so its content does
            // not depend on position.
            final Moment moment = headerMoment.getMoment();
            UserInfo userInfo = headerMoment.getUserInfo();
            String avatarUrl = userInfo.getAvatarUrl();
            if(!TextUtils.isEmpty(avatarUrl)){
                // Avatar values containing "http" load as they are; any other value is turned into
                // a server image URL by ApiClient.getImageUrl.
                if(avatarUrl.contains("http")){//完整地址
                    Picasso.with(context).load(avatarUrl).into(((MomentDetailHeaderViewHolder) holder).avatarImage);
                }else{//服务器图片
                    Picasso.with(context).load(ApiClient.getImageUrl(avatarUrl)).into(((MomentDetailHeaderViewHolder) holder).avatarImage);
                }
            }
            String userName = userInfo.getUserName();
            String nickName = userInfo.getNickName();
            String showName = userInfo.getShowName();
            if(!TextUtils.isEmpty(showName)){
                ((MomentDetailHeaderViewHolder) holder).showName.setText(showName);
            }else if(!TextUtils.isEmpty(nickName)){
                ((MomentDetailHeaderViewHolder) holder).showName.setText(nickName);
            }else if(!TextUtils.isEmpty(userName)){
                ((MomentDetailHeaderViewHolder) holder).showName.setText(userName);
            }
            String createTime = moment.getCreateTime();
            if(!TextUtils.isEmpty(createTime)){
                ((MomentDetailHeaderViewHolder) holder).timeText.setText(CommonUtils.formatDate(createTime));
            }
            String textInfo = moment.getTextInfo();
            if(!TextUtils.isEmpty(textInfo)){
                ((MomentDetailHeaderViewHolder) holder).detailText.setText(textInfo);
            }
            String originalPic = moment.getOriginalPic();
            if(!TextUtils.isEmpty(originalPic)){
                final List<String> photos = new ArrayList<>();
                // The '|'-separated paths become the photo list, with the pipe escaped because
                // split takes a regex. For example, "a.jpg|b.jpg" yields two thumbnails.
                Collections.addAll(photos, originalPic.split("\\|"));
                ((MomentDetailHeaderViewHolder) holder).imageGrid.setVisibility(View.VISIBLE);
                ThumbnailGridAdapter gridAdapter = new ThumbnailGridAdapter(context, photos);
                ((MomentDetailHeaderViewHolder) holder).imageGrid.setAdapter(gridAdapter);
                ((MomentDetailHeaderViewHolder) holder).imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // A tapped thumbnail hands every photo of the moment, with the tapped index,
                    // to MomentDetailActivity.showImages.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ((MomentDetailActivity) context).showImages(photos, position);
                    }
                });
            }else{
                ((MomentDetailHeaderViewHolder) holder).imageGrid.setVisibility(View.GONE);
            }
            Integer commentsCount = moment.getCommentsCount();
            // Header counts carry a text label before the number: 5 comments show as 评论5 and 5
            // likes show as 点赞5.
            if(commentsCount != null){
                ((MomentDetailHeaderViewHolder) holder).commentsCount.setText("评论"+commentsCount);
            }
            Integer likesCount = moment.getLikesCount();
            if(likesCount != null){
                ((MomentDetailHeaderViewHolder) holder).likeCount.setText("点赞"+likesCount);
            }
            Integer isLike = headerMoment.getIsLike();
            // An isLike of 1 gives red text with upload_star; null or any other value gives gray
            // text with upload_star_bg.
            if(isLike != null && isLike == 1){
                ((MomentDetailHeaderViewHolder) holder).likeCount.setTextColor(Color.RED);
                Drawable draw = ContextCompat.getDrawable(context,R.drawable.upload_star);
                ((MomentDetailHeaderViewHolder) holder).likeCount.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
            }else{
                ((MomentDetailHeaderViewHolder) holder).likeCount.setTextColor(Color.GRAY);
                Drawable draw = ContextCompat.getDrawable(context,R.drawable.upload_star_bg);
                ((MomentDetailHeaderViewHolder) holder).likeCount.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
            }
            Integer relationType = headerMoment.getRelationType();
            // The relation button is hidden when the type is null or 3 and shown for every other
            // value. Its label is not set here.
            if(relationType == null){
                ((MomentDetailHeaderViewHolder) holder).relationButton.setVisibility(View.GONE);
            }else if(relationType == 3){
                ((MomentDetailHeaderViewHolder) holder).relationButton.setVisibility(View.GONE);
            }else{
                ((MomentDetailHeaderViewHolder) holder).relationButton.setVisibility(View.VISIBLE);
            }
            ((MomentDetailHeaderViewHolder) holder).relationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }else if(holder instanceof MomentDetailCommentViewHolder){
            // Subtracting headerCount maps an adapter position to a list index, so position 1
            // reads the first comment.
            UserInfo userInfo = comments.get(position - headerCount).getcUserInfo();
            final MomentComment comment = comments.get(position - headerCount).getComment();
            String avatarUrl = userInfo.getAvatarUrl();
            if(!TextUtils.isEmpty(avatarUrl)){
                if(avatarUrl.contains("http")){//完整地址
                    Picasso.with(context).load(avatarUrl).into(((MomentDetailCommentViewHolder) holder).avatarImage);
                }else{//服务器图片
                    Picasso.with(context).load(ApiClient.getImageUrl(avatarUrl)).into(((MomentDetailCommentViewHolder) holder).avatarImage);
                }
            }else{
                // Cancelling any pending load and clearing the drawable keeps a recycled comment
                // row from showing the avatar of the comment it displayed before.
                Picasso.with(context).cancelRequest(((MomentDetailCommentViewHolder) holder).avatarImage);
                ((MomentDetailCommentViewHolder) holder).avatarImage.setImageDrawable(null);
            }
            String userName = userInfo.getUserName();
            String nickName = userInfo.getNickName();
            String showName = userInfo.getShowName();
            // The display name falls back from showName to nickName to userName, and is cleared
            // when all three are empty.
            if(!TextUtils.isEmpty(showName)){
                ((MomentDetailCommentViewHolder) holder).showName.setText(showName);
            }else if(!TextUtils.isEmpty(nickName)){
                ((MomentDetailCommentViewHolder) holder).showName.setText(nickName);
            }else if(!TextUtils.isEmpty(userName)){
                ((MomentDetailCommentViewHolder) holder).showName.setText(userName);
            }else{
                ((MomentDetailCommentViewHolder) holder).showName.setText("");
            }
            String createdTime = comment.getCreatedTime();
            if(!TextUtils.isEmpty(createdTime)){
                ((MomentDetailCommentViewHolder) holder).timeText.setText(CommonUtils.formatDate(createdTime));
            }
            String textInfo = comment.getTextInfo();
            if(!TextUtils.isEmpty(textInfo)){
                ((MomentDetailCommentViewHolder) holder).detailText.setText(textInfo);
            }else{
                ((MomentDetailCommentViewHolder) holder).detailText.setText("");
            }
            String userId = comment.getUserId();
            // The button appears only on the viewer's own comments, and only when both ids are
            // non-empty. INVISIBLE rather than GONE keeps the button's space, so the row layout is
            // the same either way.
            if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(currentUserId) && userId.equals(currentUserId)){
                ((MomentDetailCommentViewHolder) holder).deleteButton.setVisibility(View.VISIBLE);
            }else{
                ((MomentDetailCommentViewHolder) holder).deleteButton.setVisibility(View.INVISIBLE);
            }
            ((MomentDetailCommentViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap passes the viewer's id, this comment's msgId and cid, empty text and
                    // 0 to postReply on MomentDetailActivity.
                    int msgId = comment.getMsgId();
                    int cid = comment.getCid();
                    ((MomentDetailActivity) context).postReply(currentUserId, msgId, cid, "", 0);
                }
            });
        }else if (holder instanceof MomentDetailFooterViewHolder){
            // Unlike the feed footer, state 2 shows the completed text even when there are no
            // comments. Values outside 1 to 3 leave the text unchanged.
            switch (loadState) {
                case 1: // 加载中
                    ((MomentDetailFooterViewHolder) holder).footText.setText(R.string.bf_loading_start);
                    break;
                case 2: // 加载完成
                    ((MomentDetailFooterViewHolder) holder).footText.setText(R.string.bf_loading_complete);
                    break;
                case 3: // 加载到底
                    ((MomentDetailFooterViewHolder) holder).footText.setText(R.string.bf_loading_end);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 0, 1 or 2, so the null return is never reached.
        if (viewType == 0) {
            return new MomentDetailHeaderViewHolder(inflater.inflate(R.layout.item_moment_header, parent, false));
        } else if (viewType == 1) {
            return new MomentDetailCommentViewHolder(inflater.inflate(R.layout.item_moment_comment, parent, false));
        } else if (viewType == 2) {
            return new MomentDetailFooterViewHolder(inflater.inflate(R.layout.main_footer, parent, false));
        }
        return null;
    }

    /**
     * Looks up the header's views once. It uses the same view ids as the feed row, but inflates
     * from item_moment_header.
     */
    private static class MomentDetailHeaderViewHolder extends RecyclerView.ViewHolder{
        CircleImageView avatarImage;
        TextView showName;
        TextView timeText;
        TextView detailText;
        MomentGridView imageGrid;
        TextView commentsCount;
        TextView likeCount;
        Button relationButton;

        private MomentDetailHeaderViewHolder(View view){
            super(view);
            avatarImage = (CircleImageView) view.findViewById(R.id.imageAvatar);
            showName = (TextView) view.findViewById(R.id.showName);
            timeText = (TextView) view.findViewById(R.id.textTime);
            detailText = (TextView) view.findViewById(R.id.textDetail);
            imageGrid = (MomentGridView) view.findViewById(R.id.gridView);
            commentsCount = (TextView) view.findViewById(R.id.commentsCount);
            likeCount = (TextView) view.findViewById(R.id.likeCount);
            relationButton = (Button) view.findViewById(R.id.buttonRight);
        }

    }

    /**
     * Looks up a comment row's views once. The view with id buttonRight is the button that appears
     * only on the viewer's own comments.
     */
    private static class MomentDetailCommentViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarImage;
        TextView showName;
        TextView timeText;
        TextView detailText;
        Button deleteButton;

        private MomentDetailCommentViewHolder(View view) {
            super(view);
            avatarImage = (CircleImageView) view.findViewById(R.id.imageAvatar);
            showName = (TextView) view.findViewById(R.id.showName);
            timeText = (TextView) view.findViewById(R.id.textTime);
            detailText = (TextView) view.findViewById(R.id.textDetail);
            deleteButton = (Button) view.findViewById(R.id.buttonRight);
        }

    }

    /**
     * Footer row holding only the status text, inflated from the same main_footer layout as the
     * feed's footer.
     */
    private static class MomentDetailFooterViewHolder extends RecyclerView.ViewHolder {
        TextView footText;

        private MomentDetailFooterViewHolder(View view) {
            super(view);
            footText = (TextView) view.findViewById(R.id.bfFootText);
        }

    }

}
