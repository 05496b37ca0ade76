/*
 * Lists saved upload records, each row showing a checkbox, a numbered name, a formatted creation
 * time and an edit button that opens UploadInfoActivity for that record. Checkbox states live in a
 * static map keyed by row position. The constructor fills the map with false for each row, getView
 * reads it, and other code reaches it through getCheckedStates. Rows are recycled through a holder
 * kept in the view tag.
 */
package oblano.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import oblano.barrierfree.R;
import oblano.barrierfree.UploadInfoActivity;
import oblano.model.UploadInfo;
import oblano.util.CommonUtils;

import java.util.HashMap;
import java.util.List;

// 保存列表中的适配器
public class SavedListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UploadInfo> uploadInfos;
    private Context context;

    /**
     * Static, so each new adapter replaces the map seen by every caller of getCheckedStates; keys
     * run from 0 to one less than the list size at construction.
     */
    private static HashMap<Integer, Boolean> checkedStates;

    public SavedListAdapter(Context context, List<UploadInfo> uploadInfos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.uploadInfos = uploadInfos;
        checkedStates = new HashMap<>();
        // Entries are created only here, one per row present at construction.
        for (int i=0; i<this.uploadInfos.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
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
        SavedListViewHolder holder;
        if (convertView==null) {
            holder = new SavedListViewHolder();
            convertView = inflater.inflate(R.layout.item_save_list, null);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
            holder.infoView = (TextView)convertView.findViewById(R.id.textInfo);
            holder.dateView = (TextView)convertView.findViewById(R.id.textDate);
            holder.editButton = (ImageButton)convertView.findViewById(R.id.buttonEdit);
            convertView.setTag(holder);
        } else {
            holder = (SavedListViewHolder)convertView.getTag();
        }
        String name = uploadInfos.get(position).getName();
        // Final so the click listener below can capture it; each bind installs a new listener,
        // replacing the one a recycled row carried.
        final long id = uploadInfos.get(position).getId();
        String date = CommonUtils.formatDateTime(uploadInfos.get(position).getCreateTime());
        // Numbering is 1-based: position 0 with name "Ramp" shows "1.Ramp".
        holder.infoView.setText((position+1) + "." + name);
        holder.dateView.setText(date);
        // The checkbox is set from the map on every bind, so a reused row takes this position's
        // state, not the previous row's.
        holder.checkBox.setChecked(getCheckedStates().get(position));
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UploadInfoActivity.class);
                Bundle bundle = new Bundle();
                // The extras carry a flag marking the saved-list origin and the record's id.
                bundle.putBoolean("isSavePage", true);
                bundle.putLong("id", id);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public final class SavedListViewHolder {
        public CheckBox checkBox;
        public TextView infoView;
        public TextView dateView;
        public ImageButton editButton;
    }
}
