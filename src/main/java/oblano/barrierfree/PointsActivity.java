/*
 * Shows the user's sign-in streak and point totals, and sends the points update when today's
 * sign-in has not yet succeeded. onCreate reads signDays and totalPoints from the intent extras;
 * if MineFragment.signedToday is already true it just displays them, otherwise loadPoints sends an
 * update of type 0 and fills the views from the reply. The outcome is kept in resultCode and, when
 * MineFragment.signRequested is set, returned to the caller with the total as a string on leaving.
 * A rules panel overlays the screen and is toggled by onClick.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oblano.net.ApiClient;
import oblano.model.PointUpload;
import oblano.view.TitleBar;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class PointsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView pointsText;
    private TextView totalText;
    private TextView signText;
    private TextView rulesText;
    RelativeLayout rulesLayout;
    private String userId;
    /**
     * Replaced by the server's value after a successful update; a value of 7 selects the larger
     * daily figure.
     */
    private int signDays = 0;
    /**
     * Boxed; taken from the extras, then from the reply, and returned as text under the key
     * totalP.
     */
    private Integer totalPoints;

    private final String tag = "PointsActivity";
    /**
     * Starts at 32 and only a successful update changes it to 31; either failure path sets it back
     * to 32.
     */
    private int resultCode = 32;
    /**
     * Holds the network subscription so onDestroy can drop it and no callback touches the views
     * after the activity is gone.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Both failure paths reset resultCode to 32 and clear MineFragment.signedToday, so the next
     * visit sends the update again.
     */
    private void loadPoints(String userId, int type) {
        subscriptions.add(ApiClient.wheelService.updatePoint(userId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PointUpload>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(PointsActivity.this, R.string.points_update_fail, Toast.LENGTH_SHORT).show();
                        resultCode = 32;
                        MineFragment.signedToday = false;
                    }

                    @Override
                    public void onNext(PointUpload result) {
                        int status = result.getStatus();
                        // On status 1 the shared flag is set, so reopening the screen shows the
                        // extras instead of sending another update; the displayed counts come from
                        // the reply.
                        if (status == 1) { // success
                            resultCode = 31;
                            MineFragment.signedToday = true;
                            signDays = result.getSignDays();
                            totalPoints = result.getTotalPoints();

                            signText.setText(String.format(getResources().getString(R.string.points_sign_all), signDays));
                            // The day figure is fixed: "13" when the streak is exactly 7,
                            // otherwise "3". For example signDays 6 shows 3, 7 shows 13, and 8
                            // shows 3.
                            String points = signDays == 7 ? "13" : "3";
                            pointsText.setText(points);
                            totalText.setText(totalPoints + "");

                            Toast.makeText(PointsActivity.this, R.string.points_update_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PointsActivity.this, R.string.points_update_fail, Toast.LENGTH_SHORT).show();
                            resultCode = 32;
                            MineFragment.signedToday = false;
                        }
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        // The result goes back only when MineFragment.signRequested is set. For example, with
        // extras totalPoints 120 and no update sent, the caller gets "120" with code 32.
        if (MineFragment.signRequested) {
            Intent data = new Intent();
            data.putExtra("totalP", totalPoints + "");
            setResult(resultCode, data);
            finish();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The rule button shows the overlay; the overlay's back button or a tap on the overlay
        // itself hides it.
        switch (v.getId()) {
            case R.id.buttonRule:
                rulesLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.buttonBack:
                rulesLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.rulesLayout:
                rulesLayout.setVisibility(View.INVISIBLE);
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);

        new TitleBar(getWindow().getDecorView()).setTitle(getString(R.string.points_title))
                .setLeftIcon(R.drawable.refactor_back_selector)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same result handling as onBackPressed, so the title bar back icon and
                        // the system back key report the same way.
                        if (MineFragment.signRequested) {
                            Intent data = new Intent();
                            data.putExtra("totalP", totalPoints + "");
                            setResult(resultCode, data);
                            finish();
                        } else {
                            finish();
                        }
                    }
                });

        Button showRules = (Button)findViewById(R.id.buttonRule);
        Button backButton = (Button)findViewById(R.id.buttonBack);
        pointsText = (TextView)findViewById(R.id.textPoints);
        totalText = (TextView)findViewById(R.id.textTotal);
        signText = (TextView)findViewById(R.id.textSign);
        rulesText = (TextView)findViewById(R.id.textRules);
        rulesLayout = (RelativeLayout)findViewById(R.id.rulesLayout);
        rulesLayout.setVisibility(View.INVISIBLE);
        showRules.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rulesLayout.setOnClickListener(this);

        // The rules string holds HTML; API 24 and above use the mode flag, older levels use the
        // one-argument form.
        String rulesHtml = getResources().getString(R.string.points_text_rule);
        Spanned spanned;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            spanned = Html.fromHtml(rulesHtml, Html.FROM_HTML_MODE_LEGACY);
        } else{
            spanned = Html.fromHtml(rulesHtml);
        }
        rulesText.setText(spanned);

        // Null when no user id is stored; passed to loadPoints as it is.
        userId = ((MyApplication)getApplication()).preferences.getString("userId", null);

        Bundle extras = getIntent().getExtras();
        // getInt yields 0 for an absent key.
        signDays = extras.getInt("signDays");
        totalPoints = extras.getInt("totalPoints");
        // 重进页面时是否更新数据
        if (MineFragment.signedToday) {
            signText.setText(String.format(getResources().getString(R.string.points_sign_all), signDays));
            String points = signDays == 7 ? "13" : "3";
            pointsText.setText(points);
            totalText.setText(totalPoints + "");
        } else {
            loadPoints(userId, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes the pending update so its callbacks cannot run against a destroyed
        // activity.
        subscriptions.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }
}
