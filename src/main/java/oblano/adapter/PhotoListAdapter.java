/*
 * Shows a numbered list of photos, each with its name and formatted photo time. It uses a row
 * shape that has a reply block, but that block is hidden on every bind.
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
import oblano.model.BFPhoto;
import oblano.util.CommonUtils;

import java.util.List;

public class PhotoListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<BFPhoto> photos;

    public PhotoListAdapter(Context context, List<BFPhoto> photos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.photos = photos;
    }

    /**
     * The adapter sets the private fields directly, since Java lets an enclosing class reach the
     * private members of its inner class.
     */
    public final class PhotoViewHolder {
        public TextView textInfo;
        public TextView textDate;
        private TextView textChecked;
        private TextView textCheckedTime;
        private LinearLayout replyLayout;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so the photo itself is reachable only through the list
        // passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if(convertView == null) {
            holder = new PhotoViewHolder();
            convertView = inflater.inflate(R.layout.item_upload_list, null);
            holder.textInfo = (TextView) convertView.findViewById(R.id.textInfo);
            holder.textDate = (TextView) convertView.findViewById(R.id.textDate);
            holder.textChecked = (TextView) convertView.findViewById(R.id.textChecked);
            holder.textCheckedTime = (TextView) convertView.findViewById(R.id.textCheckedTime);
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        String info = photos.get(position).getName();
        String photoTime = photos.get(position).getPhotoTime();
        // An empty or null time gives an empty date, so formatDateTime only receives a non-empty
        // string.
        String date = TextUtils.isEmpty(photoTime) ? "" : CommonUtils.formatDateTime(photoTime);
        // Position 0 shows as "1." followed by the name.
        holder.textInfo.setText(position + 1 + "." + info);
        holder.textDate.setText(date);
        // Hidden on every bind, so no photo row shows the reply block, whatever the layout's
        // default.
        holder.replyLayout.setVisibility(View.GONE);
        return convertView;
    }
}
