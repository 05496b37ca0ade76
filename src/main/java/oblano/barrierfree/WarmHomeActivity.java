/*
 * Shows barrier-free information for one station. onCreate sets up the title bar with a back
 * action, reads the city code and station id from the intent extras, binds the views and starts
 * one request. The request runs through ApiClient.wheelService on the io scheduler and delivers to
 * the main thread. There it hides the progress bar when done, and shows a failure toast on error
 * or when the result holds no data. onResume and onPause report page start and end to the
 * analytics agent under one tag.
 */
package oblano.barrierfree;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oblano.net.ApiClient;
import oblano.model.BarrierFree;
import oblano.model.BarrierFreeResult;
import oblano.view.TitleBar;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class WarmHomeActivity extends AppCompatActivity {

    /**
     * Bound from the layout in onCreate, before the request starts.
     */
    TextView bfTextView, locationTextView, regionTextView, areaTextView, leadingTextView, detailTextView;
    LinearLayout imageLayout;
    ProgressBar progressBar;

    /**
     * Used as the page name for both onPageStart and onPageEnd, so the two calls stay paired.
     */
    private final String tag = "WarmHomeActivity";
    private String cityCode, stationId;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warm_home);

        TitleBar titleBar = new TitleBar(getWindow().getDecorView());
        titleBar.setTitle(getString(R.string.barrier_info_title))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        // Expects extras carrying both keys; a missing key yields null, which is passed on to the
        // request as is.
        Bundle bundle = getIntent().getExtras();
        cityCode = bundle.getString("cityCode");
        stationId = bundle.getString("stationId");

        imageLayout = (LinearLayout) findViewById(R.id.imageLayout);
        bfTextView = (TextView) findViewById(R.id.textBF);
        locationTextView = (TextView) findViewById(R.id.textLocation);
        regionTextView = (TextView) findViewById(R.id.textRegion);
        areaTextView = (TextView) findViewById(R.id.textArea);
        leadingTextView = (TextView) findViewById(R.id.textLeading);
        detailTextView = (TextView) findViewById(R.id.textDetail);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        loadBarrierFree(cityCode, stationId);
    }

    /**
     * Starts one request for each call. The subscription is released in onDestroy, so a late reply
     * does not reach the finished activity.
     */
    private void loadBarrierFree(String cityCode, String stationId) {
        progressBar.setVisibility(View.VISIBLE);
        subscriptions.add(ApiClient.wheelService.getBarrierFreeResult(cityCode, stationId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<BarrierFreeResult>() {
                @Override
                public void onCompleted() {
                    // INVISIBLE keeps the bar's space in the layout, unlike GONE.
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(WarmHomeActivity.this, R.string.message_barrierfree_fail, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onNext(BarrierFreeResult result) {
                    // A null payload is reported with the same toast as a network error; the
                    // progress bar is hidden later by onCompleted.
                    BarrierFree barrierFree = result.getBarrierFreeResult();

                    if ("".equals(barrierFree) || barrierFree == null) {
                        Toast.makeText(WarmHomeActivity.this, R.string.message_barrierfree_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear unsubscribes everything added so far and leaves the container usable, unlike
        // unsubscribe.
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }
}
