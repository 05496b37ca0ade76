/*
 * Backs a list of cities for an AdapterView, drawing each city's name into one inflated row and
 * reusing rows through a holder kept in the view tag. The held list may be null, and then the
 * adapter reports zero rows. setCities either adopts the given list or copies it into the held
 * one, then refreshes the attached view.
 */
package oblano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import oblano.barrierfree.R;
import oblano.model.City;

import java.util.List;

public class CityAdapter extends BaseAdapter {
    private List<City> cities;
    private Context context;

    public CityAdapter(Context context, List<City> cities) {
        this.cities = cities;
        this.context = context;
    }

    /**
     * Returns null only when no list is held; an out-of-range position is passed straight to the
     * list's get.
     */
    public City getCity(int position) {
        return (cities == null) ? null : cities.get(position);
    }

    /**
     * The first call keeps a reference to the given list; later calls replace the contents of the
     * held list in place, so any other holder of that list sees the change too.
     */
    public void setCities(List<City> cities) {
        if (this.cities == null) {
            this.cities = cities;
        } else {
            this.cities.clear();
            this.cities.addAll(cities);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (cities == null) ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its name
        // view cached in the tag; otherwise the cached holder saves a findViewById per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_search_result_listview, parent, false);
            holder = new CityViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_item_result_listview_name);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        holder.nameView.setText(cities.get(position).getName());
        return convertView;
    }

    public static class CityViewHolder{
        TextView nameView;
    }
}
