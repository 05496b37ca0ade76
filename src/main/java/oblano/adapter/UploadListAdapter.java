/*
 * Lists uploaded records, each row showing a numbered name, a formatted creation time and a reply
 * area whose content depends on the record's isChecked value. Values 1 and 2 pick different status
 * strings and show the formatted checked time when one is present. Null or any other value hides
 * the reply area. Rows are recycled through a holder kept in the view tag, so each bind resets the
 * visibility and text that a previous item may have changed.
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
import oblano.model.UploadInfo;
import oblano.util.CommonUtils;

import java.util.List;

// UploadList中的适配器
public class UploadListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UploadInfo> uploadInfos;
    private Context context;

    public UploadListAdapter(Context context, List<UploadInfo> uploadInfos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.uploadInfos = uploadInfos;
    }

    @Override
    public int getCount() {
        return uploadInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UploadListViewHolder holder;
        if (convertView==null) {
            holder = new UploadListViewHolder();
            convertView = inflater.inflate(R.layout.item_upload_list, null);
            holder.infoView = (TextView)convertView.findViewById(R.id.textInfo);
            holder.dateView = (TextView)convertView.findViewById(R.id.textDate);
            holder.checkedView = (TextView)convertView.findViewById(R.id.textChecked);
            holder.checkedTimeView = (TextView)convertView.findViewById(R.id.textCheckedTime);
            holder.replyLayout = (LinearLayout)convertView.findViewById(R.id.replyLayout);
            convertView.setTag(holder);
        } else {
            holder = (UploadListViewHolder)convertView.getTag();
        }
        String name = uploadInfos.get(position).getName();
        String date = CommonUtils.formatDateTime(uploadInfos.get(position).getCreateTime());
        // Position 4 with name "Ramp" shows "5.Ramp".
        holder.infoView.setText((position+1) + "." + name);
        holder.dateView.setText(date);
        // 复用的视图可能之前被隐藏过
        holder.replyLayout.setVisibility(View.VISIBLE);
        // Boxed and possibly null; each branch tests for null before comparing, so the comparison
        // never unboxes a null.
        Integer isChecked = uploadInfos.get(position).getIsChecked();
        if (isChecked != null && 1==isChecked) {
            String checkedTime = uploadInfos.get(position).getCheckedTime();
            holder.checkedView.setText(R.string.mine_checked_1);
            // When checkedTime is empty the time is cleared, so a recycled row shows no time from a
            // previous item.
            if (!TextUtils.isEmpty(checkedTime)) {
                String checkedTimeString = CommonUtils.formatDateTime(checkedTime);
                holder.checkedTimeView.setText(checkedTimeString);
            } else {
                holder.checkedTimeView.setText("");
            }
        } else if (isChecked != null && 2==isChecked) {
            String checkedTime = uploadInfos.get(position).getCheckedTime();
            holder.checkedView.setText(R.string.mine_checked_2);
            if (!TextUtils.isEmpty(checkedTime)) {
                String checkedTimeString = CommonUtils.formatDateTime(checkedTime);
                holder.checkedTimeView.setText(checkedTimeString);
            } else {
                holder.checkedTimeView.setText("");
            }
        } else {    // 未审核时隐藏审核信息
            // Only the layout is hidden; its status and time texts keep their old values, and the
            // layout is made visible again at the start of the next bind.
            holder.replyLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Fields are looked up once, in getView's inflate branch, and reused for every later bind of
     * the same row.
     */
    public final class UploadListViewHolder {
        public TextView infoView;
        public TextView dateView;
        private TextView checkedView;
        private TextView checkedTimeView;
        private LinearLayout replyLayout;
    }
}
