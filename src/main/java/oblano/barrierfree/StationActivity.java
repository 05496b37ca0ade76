/*
 * Lists buildings of one kind fetched from the service and lets the user filter them by typing.
 * The kind comes from the "type" extra and picks the title, and the list is loaded again each time
 * the screen starts. For type "8" a tap opens StationInfoActivity with the item's htmlName. For
 * any other type, the tapped item's longitude and latitude are returned to the caller as the
 * activity result.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oblano.adapter.BuildListAdapter;
import oblano.model.BuildList;
import oblano.model.BuildListResult;
import oblano.net.ApiClient;
import oblano.view.TitleBar;

import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class StationActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Replaced on every load, and the adapter is rebuilt around the new list.
     */
    private List<BuildList> stations;
    private String type;
    SearchView searchView;
    ListView stationList;

    private final String tag = "StationActivity";

    /**
     * The type parameter, captured by the click listener, decides what a tap does.
     */
    public void loadStations(String region, final String type) {
        ApiClient.wheelService.getBuildList(region, type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BuildListResult>() {
                    // Each result installs a new adapter and a new click listener, replacing the
                    // previous ones.
                    public void handleResult(BuildListResult result) {
                        stations = result.getBuildList();
                        stationList.setAdapter(new BuildListAdapter(StationActivity.this, stations));
                        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (type.equals("8")) {
                                    // The item comes from the adapter, so it matches the filtered list.
                                    String htmlName = ((BuildList) parent.getItemAtPosition(position)).getHtmlName();
                                    // An empty or null htmlName means there is no detail page, so
                                    // a toast is shown instead of opening one.
                                    if (TextUtils.isEmpty(htmlName)) {
                                        Toast.makeText(StationActivity.this, R.string.traffic_info_refuse, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Intent intent = new Intent(StationActivity.this, StationInfoActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("htmlName", htmlName);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                } else {
                                    // Read from the tapped item and sent back under lonBd and
                                    // latBd; the screen then closes with RESULT_OK.
                                    Double longitude = ((BuildList) parent.getItemAtPosition(position)).getLonBd();
                                    Double latitude = ((BuildList) parent.getItemAtPosition(position)).getLatBd();

                                    Intent returnIntent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putDouble("lonBd", longitude);
                                    bundle.putDouble("latBd", latitude);
                                    returnIntent.putExtras(bundle);

                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Uses the application context for the toast rather than the activity.
                        Toast.makeText(StationActivity.this.getApplication(), R.string.message_data, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BuildListResult result) {
                        handleResult(result);
                    }
                });

    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled with no data, so the caller can tell that no item was
        // chosen.
        setResult(RESULT_CANCELED, null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
        }

        String titleString = "";
        // Known codes set a title, and any other code leaves it empty. Without a type the screen
        // finishes, and onStart skips loading.
        if (type != null) {
            switch (type) {
                case "10":
                    titleString = getString(R.string.place_title);
                    break;
                case "9":
                    titleString = getString(R.string.school_title);
                    break;
                case "1":
                    titleString = getString(R.string.tour_title);
                    break;
                case "8":
                    titleString = getString(R.string.traffic_station);
                    break;
            }
        } else {
            finish();
        }

        new TitleBar(getWindow().getDecorView())
                .setTitle(titleString)
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        searchView = (SearchView) findViewById(R.id.searchStation);
        stationList = (ListView) findViewById(R.id.listStation);
        //生成过滤器
        stationList.setTextFilterEnabled(true);
        //显示搜索按钮
        searchView.setIconifiedByDefault(false);
        //为搜索框设置事件监听
        searchView.setOnQueryTextListener(this);
        //显示“提交”按钮
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getResources().getString(R.string.traffic_station_search));

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing filters the list through the ListView text filter; clearing the box removes the
        // filter so all items show again.
        if (!TextUtils.isEmpty(newText)) {
            //设置过滤
            stationList.setFilterText(newText);
        } else {
            stationList.clearTextFilter();
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happened as the text changed.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (type != null) {
            // Loaded in onStart, so coming back from the detail page fetches the list again; the
            // region value is fixed.
            loadStations("110000", type);
        }
    }
}
