/*
 * Fills a grid with images, one per URL in the list passed in, loading each through Picasso into a
 * reused ImageView. UploadCommentAdapter hands it full image URLs for a comment's photos.
 */
package oblano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import oblano.barrierfree.R;

import java.util.List;

public class ThumbnailGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> urls;
    private LayoutInflater inflater;

    public ThumbnailGridAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    /**
     * Returns the URL string at the position.
     */
    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailViewHolder holder;
        if(convertView == null) {
            holder = new ThumbnailViewHolder();
            convertView = inflater.inflate(R.layout.item_grid_layout, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageComment);
            convertView.setTag(holder);
        } else {
            holder = (ThumbnailViewHolder) convertView.getTag();
        }
        String imageUrl = urls.get(position);
        // Picasso ties the request to the target view, so a recycled cell's earlier load is
        // replaced by this one.
        Picasso.with(context).load(imageUrl).into(holder.imageView);

        return convertView;
    }

    class ThumbnailViewHolder {
        public ImageView imageView;
    }
}
