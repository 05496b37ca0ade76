/*
 * Shows a numbered list of a user's favorites with a formatted time beside each. Each line is the
 * favorite's name followed by a label for its type. Type labels come from two parallel
 * string-array resources: the type number is looked up in one, and the label at the same index is
 * taken from the other.
 */
package oblano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import oblano.barrierfree.R;
import oblano.model.UserFavorite;
import oblano.util.CommonUtils;

import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<UserFavorite> favorites;

    public FavoriteListAdapter(Context context, List<UserFavorite> favorites) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.favorites = favorites;
    }

    public final class FavoriteViewHolder {
        public TextView infoText;
        public TextView dateText;
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so the favorite at a position is reachable only through
        // the list given to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteViewHolder holder;
        if(convertView == null) {
            holder = new FavoriteViewHolder();
            convertView = inflater.inflate(R.layout.item_favorite_list, null);
            holder.infoText = (TextView) convertView.findViewById(R.id.textInfo);
            holder.dateText = (TextView) convertView.findViewById(R.id.textDate);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) convertView.getTag();
        }
        String info = favorites.get(position).getFavoriteName();
        int favoriteType = favorites.get(position).getFavoriteType();
        // Matches on the type's decimal string, so type 3 is looked up as "3" in the favoriteType
        // array.
        int index = CommonUtils.indexOf(context.getResources().getStringArray(R.array.favoriteType), String.valueOf(favoriteType));
        // An unmatched type gives an index below zero and an empty label. Otherwise the favorite
        // array needs an entry at the index found in favoriteType.
        String type = index < 0 ? "" : context.getResources().getStringArray(R.array.favorite)[index];
        String time = favorites.get(position).getTime();
        String date = CommonUtils.formatDateTime(time);
        // The int addition runs before the string concatenation, so position 0 shows as "1."
        // followed by the name and label.
        holder.infoText.setText(position + 1 + "." + info + type);
        holder.dateText.setText(date);
        return convertView;
    }
}
