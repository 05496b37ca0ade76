/*
 * Hub screen for transport categories: all three image buttons are routed by view id through the
 * single onClick below, and the title bar's back icon finishes the screen. Analytics page timing
 * is paired between onResume and onPause under a fixed page name.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oblano.view.TitleBar;

public class TrafficActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton metroButton;
    ImageButton stationButton;
    ImageButton airportButton;

    @Override
    public void onClick(View v) {
        Intent intent;
        // Metro opens MetroActivity with no extras. The station button opens StationActivity with
        // the string extra "type" set to "8". The airport button opens nothing and only shows a
        // toast.
        switch (v.getId()) {
            case R.id.buttonMetro:
                intent = new Intent();
                intent.setClass(this, MetroActivity.class);
                startActivity(intent);
                break;
            case R.id.buttonStation:
                intent = new Intent();
                intent.setClass(this, StationActivity.class);
                intent.putExtra("type", "8");
                startActivity(intent);
                break;
            case R.id.buttonAirport:
                Toast.makeText(TrafficActivity.this, R.string.traffic_toast, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private final String pageName = "TrafficActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic);

        metroButton = (ImageButton) findViewById(R.id.buttonMetro);
        stationButton = (ImageButton) findViewById(R.id.buttonStation);
        airportButton = (ImageButton) findViewById(R.id.buttonAirport);

        // The activity itself listens to all three buttons, so any new button also needs its own
        // case in onClick, or a tap on it does nothing.
        metroButton.setOnClickListener(this);
        stationButton.setOnClickListener(this);
        airportButton.setOnClickListener(this);

        TitleBar titleBar = new TitleBar(getWindow().getDecorView());
        titleBar.setTitle(getString(R.string.traffic_title)).setLeftIcon(R.drawable.refactor_back_selector).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(TrafficActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(TrafficActivity.this);
    }
}
