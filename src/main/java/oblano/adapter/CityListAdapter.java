/*
 * Drives a city picker list whose first two rows are special: row 0 shows the current location
 * state, and row 1 embeds a grid of hot cities. Every later row is a city name under an optional
 * section letter. The constructor inserts two entries at the front of the caller's list so that
 * list positions and adapter positions line up, then records where each section starts for index
 * lookups. Location progress reaches the adapter through setLocateState. Taps in any row go to a
 * single OnCityClickListener, either as a selected city name or as a request to retry locating.
 */
package oblano.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import oblano.barrierfree.R;
import oblano.model.City;
import oblano.model.LocateState;
import oblano.util.SectionIndexUtils;
import oblano.view.WrapHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<City> cities;
    private OnCityClickListener cityClickListener;
    /**
     * Maps a section key to the position where that key begins. It is filled once in the
     * constructor.
     */
    private HashMap<String, Integer> positionMap;
    /**
     * Same length as the list. It holds the key at each position that starts a section and null
     * everywhere else.
     */
    private String[] sectionKeys;
    // 111 locating, 666 failed, 888 located
    private int locateState = LocateState.LOCATING;
    /**
     * Shown only while locateState is SUCCESS, and also passed on when the locate row is tapped in
     * that state.
     */
    private String locateCityName;

    public CityListAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
        inflater = LayoutInflater.from(context);
        if (cities == null) {
            cities = new ArrayList<>();
        }
        // These two inserts change the caller's list itself, shifting every real city down by two.
        // Row types 0 and 1 rely on these two slots.
        cities.add(0, new City("定位", "0"));
        cities.add(1, new City("热门", "1"));

        int size = cities.size();
        positionMap = new HashMap<>();
        sectionKeys = new String[size];
        // Walks neighbours: a position opens a section when its key differs from the one before.
        // Example: if position 1 has another key and positions 2 to 4 have keys X, X, Y, then X
        // maps to 2 and Y maps to 4. If a key returns after a different one, put overwrites it
        // with the later position.
        for (int i = 0; i < size; i++) {
            String key = SectionIndexUtils.getSectionKey(cities.get(i).getPinyin());
            // Position 0 has no predecessor, so it is compared against an empty string.
            String preKey = (i >= 1) ? SectionIndexUtils.getSectionKey(cities.get(i - 1).getPinyin()) : "";
            if (!TextUtils.equals(key, preKey)) {
                positionMap.put(key, i);
                sectionKeys[i] = key;
            }
        }
    }

    public int findSectionPosition(String key) {
        Integer position = positionMap.get(key);
        // Returns -1 for a key that never opened a section, so callers can tell a missing key
        // apart from a real position.
        return position == null ? -1 : position;
    }

    public City getCity(int position) {
        return cities == null ? null : cities.get(position);
    }

    public interface OnCityClickListener {
        void onCitySelected(String cityName);
        void onLocateRetry();
    }

    public void setOnCityClickListener(OnCityClickListener onCityClickListener) {
        this.cityClickListener = onCityClickListener;
    }

    /**
     * Stores the state and the name together, then redraws, which rebuilds row 0 with the new text
     * and click behaviour.
     */
    public void setLocateState(int state, String cityName) {
        this.locateState = state;
        this.locateCityName = cityName;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns: 0 for the locate row, 1 for the
        // hot-city row, 2 for every city row.
        return 3;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 0 gives 0, position 1 gives 1, and position 5 gives 2.
        return position >= 2 ? 2 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0: {
                // Rows 0 and 1 are inflated afresh on every call rather than reusing convertView,
                // so their text and listeners match the current locateState.
                convertView = inflater.inflate(R.layout.view_locate_city, parent, false);
                ViewGroup layoutLocate = (ViewGroup) convertView.findViewById(R.id.layout_locate);
                TextView tvLocatedCity = (TextView) convertView
                        .findViewById(R.id.tv_located_city);

                // A state outside the three constants leaves the text as inflated from the layout.
                switch (locateState) {
                    case LocateState.LOCATING:
                        tvLocatedCity.setText(context.getString(R.string.locating));
                        break;

                    case LocateState.SUCCESS:
                        tvLocatedCity.setText(locateCityName);
                        break;
                    case LocateState.FAILED:
                        tvLocatedCity.setText(R.string.located_failed);
                        break;
                }
                layoutLocate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap does nothing while LOCATING. FAILED asks the listener to retry,
                        // and SUCCESS selects the located city name.
                        if(locateState == LocateState.FAILED) {
                            if(cityClickListener != null) {
                                cityClickListener.onLocateRetry();
                            }
                        } else if(locateState == LocateState.SUCCESS) {
                            if(cityClickListener != null) {
                                cityClickListener.onCitySelected(locateCityName);
                            }
                        }
                    }
                });
                break;
            }
            case 1: {
                convertView = inflater.inflate(R.layout.view_hot_city, parent, false);
                WrapHeightGridView gvHotCity = (WrapHeightGridView) convertView.findViewById(R.id.gridview_hot_city);
                // A new HotCityAdapter is made each time row 1 is drawn, and the click handler
                // reads the name from that same instance.
                final HotCityAdapter hotCityAdapter = new HotCityAdapter(context);
                gvHotCity.setAdapter(hotCityAdapter);
                gvHotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (cityClickListener != null) {
                            cityClickListener.onCitySelected(hotCityAdapter.getCityName(position));
                        }
                    }
                });
                break;
            }
            case 2: {
                CityViewHolder holder;
                // Only city rows share type 2, so a recycled view here carries a CityViewHolder
                // tag.
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.item_city_listview, parent, false);
                    holder = new CityViewHolder();
                    holder.letterText = (TextView) convertView.findViewById(R.id.tv_item_city_listview_letter);
                    holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_city_listview_name);
                    convertView.setTag(holder);
                } else {
                    holder = (CityViewHolder) convertView.getTag();
                }
                if(position >= 1) {
                    final String cityName = cities.get(position).getName();
                    holder.nameText.setText(cityName);
                    // The letter header shows only on the first city of a section. It uses the
                    // same neighbour test as the constructor, so visible headers line up with
                    // findSectionPosition.
                    String key = SectionIndexUtils.getSectionKey(cities.get(position).getPinyin());
                    String preKey = (position >= 1) ? SectionIndexUtils.getSectionKey(cities.get(position - 1).getPinyin()) : "";
                    if (!TextUtils.equals(key, preKey)) {
                        holder.letterText.setVisibility(View.VISIBLE);
                        holder.letterText.setText(key);
                    } else {
                        holder.letterText.setVisibility(View.GONE);
                    }
                    // Each bind replaces the listener with one holding this row's final cityName,
                    // so a recycled view reports the city it now shows.
                    holder.nameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(cityClickListener != null) {
                                cityClickListener.onCitySelected(cityName);
                            }
                        }
                    });
                }
                break;
            }
        }
        return convertView;
    }

    public static class CityViewHolder {
        TextView letterText;
        TextView nameText;
    }
}
