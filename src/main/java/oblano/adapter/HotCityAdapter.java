/*
 * Feeds a grid with six fixed city names held in memory, one name per cell. CityListAdapter builds
 * one of these for its hot-city row and reads the tapped name back with getCityName.
 */
package oblano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import oblano.barrierfree.R;

import java.util.ArrayList;
import java.util.List;

public class HotCityAdapter extends BaseAdapter {

    private Context context;
    private List<String> cities;

    public HotCityAdapter(Context context) {
        this.context = context;
        cities = new ArrayList<>();
        cities.add("北京");
        cities.add("上海");
        cities.add("广州");
        cities.add("深圳");
        cities.add("南京");
        cities.add("大连");
    }

    /**
     * Returns the name at a grid position, the same value that getItem gives.
     */
    public String getCityName(int position) {
        return cities == null ? null : cities.get(position);
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCityName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotCityViewHolder holder;
        if(convertView == null) {
            // Inflating against parent without attaching gives the cell layout params suited to
            // the grid.
            convertView = LayoutInflater
                    .from(context).inflate(R.layout.item_hot_city_gridview,
                            parent, false);
            holder = new HotCityViewHolder();
            holder.cityNameText = (TextView) convertView.findViewById(R.id.tv_hot_city_name);
            convertView.setTag(holder);
        } else {
            holder = (HotCityViewHolder) convertView.getTag();
        }
        holder.cityNameText.setText(cities.get(position));
        return convertView;
    }

    public static class HotCityViewHolder {
        TextView cityNameText;
    }
}
