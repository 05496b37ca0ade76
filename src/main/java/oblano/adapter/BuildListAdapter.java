/*
 * Backs a list of buildings from a list handed in by the caller. It keeps two references:
 * allBuilds always points at the list given to the constructor, while builds is what the list
 * shows. The filter swaps builds for a new match list each time it publishes. Every row reads its
 * building from builds, and thumbnails are fetched through Picasso from a URL that ApiClient
 * builds from the stored thumbnail path.
 */
package oblano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import oblano.barrierfree.R;
import oblano.model.BuildList;
import oblano.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists buildings with a thumbnail, name and location. The list text filter keeps the buildings
 * whose name contains the text; getItem returns the shown building at a position.
 */
public class BuildListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private LayoutInflater inflater;
    private List<BuildList> builds;
    private List<BuildList> allBuilds;

    public BuildListAdapter(Context context, List<BuildList> builds) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.builds = builds;
        // Both fields start as the same list object, so before any filtering the shown list and
        // the source list are one and the same.
        this.allBuilds = builds;
    }

    @Override
    public int getCount() {
        return builds.size();
    }

    @Override
    public Object getItem(int position) {
        return builds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after filtering the same id can name a different building.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuildViewHolder holder;
        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // once per inflated row.
        if(convertView == null) {
            holder = new BuildViewHolder();
            convertView = inflater.inflate(R.layout.item_build_list, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageThumbnail);
            holder.infoText = (TextView) convertView.findViewById(R.id.textInfo);
            // The location goes into the view with id textDate.
            holder.locationText = (TextView) convertView.findViewById(R.id.textDate);
            convertView.setTag(holder);
        } else {
            holder = (BuildViewHolder) convertView.getTag();
        }
        String thumbnailUrl = builds.get(position).getThumbnail();
        loadImage(ApiClient.getImageUrl(thumbnailUrl), holder.thumbnail);
        String buildName = builds.get(position).getBuildName();
        holder.infoText.setText(buildName);
        String location = builds.get(position).getLocation();
        holder.locationText.setText(location);
        return convertView;
    }

    public final class BuildViewHolder {
        private ImageView thumbnail;
        private TextView infoText;
        private TextView locationText;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android's Filter runs this off the UI thread. It reads only allBuilds and builds
                // a fresh list, leaving builds untouched until publishResults.
                List<BuildList> matches = new ArrayList<>();
                for (BuildList build : allBuilds) {
                    // A null constraint keeps every building. Otherwise the match is a
                    // case-sensitive substring test, and buildings with no name are dropped.
                    // Example: the constraint "Hall" keeps "City Hall" but not "city hall".
                    if (constraint == null || build.getBuildName() != null && build.getBuildName().contains(constraint)) {
                        matches.add(build);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Falls back to the full list when no values came back. The swap is followed by
                // notifyDataSetChanged so that getCount and getView read the new list.
                builds = results.values == null ? allBuilds : (List<BuildList>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private void loadImage(String url, ImageView view) {
        Picasso.with(context).load(url).into(view);
    }
}
