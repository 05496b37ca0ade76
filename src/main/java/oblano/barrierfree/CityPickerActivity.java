/*
 * Lets the user pick a city from a full list or by search, and returns the chosen name to the
 * activity that started it. initData opens the city database, reads every city into the list
 * adapter and creates an empty search adapter; initViews then binds the lists, the side letter
 * bar, the search box and its clear button. onCreate must run initData before initViews, because
 * the views attach adapters created there. It then runs updateSelectedCity, which passes the
 * "cityName" extra from the launching intent to the list adapter. A tap in either list ends in
 * finishWithCity.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oblano.adapter.CityAdapter;
import oblano.adapter.CityListAdapter;
import oblano.db.CityDatabase;
import oblano.model.City;
import oblano.model.LocateState;
import oblano.view.SideLetterBar;
import oblano.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CityPickerActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView searchResultListView;

    /**
     * Filled from the launching intent's "cityName" extra in onCreate; updateSelectedCity compares
     * it with the empty string.
     */
    private String cityName = "";

    private final String TAG = "CityPickerActivity";

    private ListView cityListView;
    private SideLetterBar sideLetterBar;
    private EditText searchEdit;
    private ImageView clearButton;
    private ViewGroup emptyView;

    private CityListAdapter cityAdapter;
    private CityAdapter searchAdapter;

    private List<City> cities;
    private CityDatabase cityDatabase;

    /**
     * Chooses the list adapter's locate state: FAILED with no name when cityName is empty,
     * otherwise SUCCESS with that name. It reads cityAdapter, so it only works once initData has
     * run.
     */
    private void updateSelectedCity() {

        // 666: no city passed in, 888: show the passed city
        if (cityName.equals("")) {
            cityAdapter.setLocateState(LocateState.FAILED, null);
        } else {
            cityAdapter.setLocateState(LocateState.SUCCESS, cityName);
        }
    }

    /**
     * Common exit for both lists. It shows the name in a toast, puts it in the result intent under
     * "cityName" with result code 1, and closes the activity.
     */
    private void finishWithCity(String name) {
        Toast.makeText(this, name, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("cityName", name);
        setResult(1, intent);
        finish();
    }

    /**
     * The database is prepared before anything is read, and the same CityDatabase instance serves
     * the full list here and every later search. The search adapter starts with no cities until
     * afterTextChanged fills it.
     */
    private void initData() {
        cityDatabase = new CityDatabase(this);
        cityDatabase.initDatabase();
        cities = cityDatabase.getAllCities();
        cityAdapter = new CityListAdapter(this, cities);
        cityAdapter.setOnCityClickListener(new CityListAdapter.OnCityClickListener() {
            @Override
            public void onCitySelected(String name) {
                finishWithCity(name);
            }

            // Retry requests from the list's locate row do nothing here.
            @Override
            public void onLocateRetry() {
            }
        });
        searchAdapter = new CityAdapter(this, null);
    }

    private void initViews() {
        cityListView = (ListView) findViewById(R.id.listview_all_city);
        cityListView.setAdapter(cityAdapter);
        TextView overlay = (TextView) findViewById(R.id.tv_letter_overlay);
        sideLetterBar = (SideLetterBar) findViewById(R.id.side_letter_bar);
        sideLetterBar.setOverlay(overlay);
        sideLetterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // Maps the touched letter to the first row of its section and jumps the full list
                // there.
                int position = cityAdapter.findSectionPosition(letter);
                cityListView.setSelection(position);
            }

        });
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // An empty keyword hides the clear button, the empty view and the result list, so
                // the full city list shows again.
                if (TextUtils.isEmpty(keyword)) {
                    clearButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.VISIBLE);
                    // Each edit runs a new database search on the whole current text; nothing is
                    // kept between keystrokes.
                    List<City> result = cityDatabase.searchCity(keyword);
                    // A null or empty result shows the empty view and empties the search adapter,
                    // so no earlier match stays listed.
                    if (result == null || result.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        searchAdapter.setCities(new ArrayList<City>());
                    } else {
                        emptyView.setVisibility(View.GONE);
                        searchAdapter.setCities(result);
                    }
                }
            }
        });
        // emptyView, searchResultListView and clearButton are looked up after the watcher is
        // registered. The watcher only reads them once the user types, which is after initViews
        // has returned.
        emptyView = (ViewGroup) findViewById(R.id.empty_view);

        searchResultListView = (ListView) findViewById(R.id.listview_search_result);
        searchResultListView.setAdapter(searchAdapter);
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the search adapter's current results, which afterTextChanged
                // set last.
                City city = searchAdapter.getCity(i);
                String name = city.getName();
                finishWithCity(name);
            }
        });
        clearButton = (ImageView) findViewById(R.id.iv_search_clear);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search_clear:
                // Setting empty text also fires afterTextChanged, which hides these same views;
                // the explicit hides below repeat that.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                searchResultListView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_picker);

        TitleBar titleBar = new TitleBar(getWindow().getDecorView());
        titleBar.setTitle(getString(R.string.select_city))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title bar's back action finishes without setResult, so the caller
                        // gets no city.
                        CityPickerActivity.this.finish();
                    }
                });

        initData();
        initViews();

        Bundle bundle = getIntent().getExtras();
        // Read after initViews so updateSelectedCity can hand it to the adapter built in initData.
        cityName = bundle.getString("cityName");

        updateSelectedCity();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page and session tracking come in pairs: both end here and both restart in
        // onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
}
