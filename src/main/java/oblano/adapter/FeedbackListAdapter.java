/*
 * Shows a numbered list of feedback entries, each with its text and formatted submit time. When an
 * entry has been answered, a reply block appears under it. The reply block holds a fixed prefix
 * before the reply text and, when one is present, the formatted reply time. Views are reused
 * through a holder stored in each row's tag.
 */
package oblano.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import oblano.barrierfree.R;
import oblano.model.Feedback;
import oblano.util.CommonUtils;

import java.util.List;

public class FeedbackListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Feedback> feedbacks;

    public FeedbackListAdapter(Context context, List<Feedback> feedbacks) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.feedbacks = feedbacks;
    }

    /**
     * Holds the five child views found once per inflated row, so rebinding only changes text and
     * visibility.
     */
    private final class FeedbackViewHolder {
        private TextView infoText;
        private TextView dateText;
        private TextView checkedText;
        private TextView checkedTimeText;
        private LinearLayout replyLayout;
    }

    @Override
    public int getCount() {
        return feedbacks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so the entry itself is reachable only through the list
        // passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackViewHolder holder;
        if(convertView == null) {
            holder = new FeedbackViewHolder();
            convertView = inflater.inflate(R.layout.item_feedback_list, null);
            holder.infoText = (TextView) convertView.findViewById(R.id.textInfo);
            holder.dateText = (TextView) convertView.findViewById(R.id.textDate);
            holder.checkedText = (TextView) convertView.findViewById(R.id.textChecked);
            holder.checkedTimeText = (TextView) convertView.findViewById(R.id.textCheckedTime);
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);
            convertView.setTag(holder);
        } else {
            holder = (FeedbackViewHolder) convertView.getTag();
        }
        String info = feedbacks.get(position).getInfo();
        String feedbackTime = feedbacks.get(position).getFeedbackTime();
        String date = CommonUtils.formatDateTime(feedbackTime);
        // isReply is a boxed Integer, so the null check comes first. Only a value of exactly 1
        // shows the reply block; null or any other value hides it.
        Integer isReply = feedbacks.get(position).getIsReply();
        if(isReply != null && 1 == isReply) {
            String replyInfo = feedbacks.get(position).getReplyInfo();
            String replyTime = feedbacks.get(position).getReplyTime();
            String replyText = "管理员回复：" + replyInfo;
            // When the reply time is empty, the time view is cleared.
            if(!TextUtils.isEmpty(replyTime)) {
                String timeText = CommonUtils.formatDateTime(replyTime);
                holder.checkedTimeText.setText(timeText);
            } else {
                holder.checkedTimeText.setText("");
            }
            holder.checkedText.setText(replyText);
            // A recycled row may have hidden the block for an unanswered entry, so it is shown
            // again explicitly here. The else branch hides it in the opposite case.
            holder.replyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }
        // Numbering starts at 1 because 1 is added to position before the concatenation.
        holder.infoText.setText(position + 1 + "." + info);
        holder.dateText.setText(date);
        return convertView;
    }
}
