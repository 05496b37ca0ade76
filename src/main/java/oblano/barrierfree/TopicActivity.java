/*
 * Shows a topic screen for one station: onCreate sets up the title bar, whose back icon finishes
 * the screen, looks up the text and image views, reads the city code and station id from the
 * launching Intent and requests the station's barrier-free result. Analytics page timing is paired
 * between onResume and onPause under a fixed page name.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oblano.net.ApiClient;
import oblano.model.BarrierFreeResult;
import oblano.view.TitleBar;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class TopicActivity extends AppCompatActivity {
    TextView barrierFreeView;
    TextView rankView;
    TextView entranceView;
    TextView detailView;
    ImageView imageView;
    private String cityCode;
    private String stationId;

    private void loadBarrierFreeInfo(String cityCode, String stationId) {
        // The request runs on an IO thread and its callbacks run on the main thread; a network
        // error shows only a short toast.
        ApiClient.wheelService.getBarrierFreeResult(cityCode, stationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BarrierFreeResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(TopicActivity.this, R.string.message_barrierfree_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BarrierFreeResult barrierFreeResult) {

                        barrierFreeResult.getBarrierFreeResult();


                    }
                });
    }

    private final String pageName = "TopicActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        TitleBar titleBar = new TitleBar(getWindow().getDecorView());
        titleBar.setTitle(getString(R.string.topic_title)).setLeftIcon(R.drawable.refactor_back_selector).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageView = (ImageView) findViewById(R.id.imageView);
        barrierFreeView = (TextView) findViewById(R.id.textBF);
        rankView = (TextView) findViewById(R.id.textRank);
        entranceView = (TextView) findViewById(R.id.textEntrance);
        detailView = (TextView) findViewById(R.id.textDetail);

        Intent intent = getIntent();
        // The launching Intent must carry extras; otherwise getExtras returns null and the reads
        // below throw NullPointerException.
        Bundle bundle = intent.getExtras();
        cityCode = bundle.getString("cityCode");
        stationId = bundle.getString("stationId");

        loadBarrierFreeInfo(cityCode, stationId);
    }

    @Override
    public void onPause() {
        super.onPause();

        // These pair with the start and resume calls in onResume, so each visible period is
        // recorded under this page name.
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }
}
