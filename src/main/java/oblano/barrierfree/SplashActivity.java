/*
 * Shows a welcome image for at least 2.5 seconds, then opens MainActivity. With a network, it asks
 * the service for the current welcome version. If that matches the version stored in preferences,
 * the image saved in app files is shown; otherwise the image is downloaded, shown and saved, and
 * the new version is stored. With no network, or if the request fails, it goes straight to the
 * timed hand-off.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import oblano.model.BFVersion;
import oblano.net.ApiClient;
import oblano.util.BitmapSaver;
import oblano.util.NetworkUtils;

import java.io.File;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class SplashActivity extends AppCompatActivity {

    private long startTime;
    ImageView splashImage;
    private String welcomeUrl = ApiClient.getImageUrl("/data/bf_news/welcome.jpg"), welcomePath, welcomeVersion;
    private SharedPreferences prefs;
    /**
     * Kept in a field because Picasso holds targets only weakly, and a local target could be
     * collected before the download ends. On success the bitmap is shown and written to
     * welcomePath for later launches.
     */
    private Target picassoTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            splashImage.setImageBitmap(bitmap);
            BitmapSaver.saveBitmap(bitmap, welcomePath);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // No file was saved for the new version, so the next launch downloads it again.
            prefs.edit().remove("version_welcome").apply();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    private void loadWelcome() {
        // prefs is set here, before any request, because the target's failure callback uses it.
        prefs = ((MyApplication) getApplication()).preferences;
        welcomeVersion = prefs.getString("version_welcome", null);

        if (NetworkUtils.isNetworkAvailable(this)) {
            ApiClient.wheelService.getAppVersion()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BFVersion>() {
                        public void handleVersion(BFVersion bfVersion) {
                            String versionNewWelcome = bfVersion.getVersion_welcome();

                            // reuse the saved image while the welcome version is unchanged
                            if (!TextUtils.isEmpty(welcomeVersion) && !TextUtils.isEmpty(versionNewWelcome) && welcomeVersion.equals(versionNewWelcome)) {
                                File file = new File(welcomePath);
                                Picasso.with(SplashActivity.this).load(file).placeholder(R.drawable.first_welcome).into(splashImage);
                            } else {
                                Picasso.with(SplashActivity.this).load(welcomeUrl).placeholder(R.drawable.first_welcome).into(picassoTarget);
                                SharedPreferences.Editor editor = prefs.edit();
                                // The new version is stored before the download finishes; a
                                // failed download removes it again (onBitmapFailed).
                                editor.putString("version_welcome", versionNewWelcome);
                                editor.apply();
                            }

                            // The hand-off is scheduled right away; it does not wait for a
                            // downloaded image to arrive.
                            goToMain();
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Still moves on after the toast, so a failed request never leaves the
                            // app stuck on this screen.
                            Toast.makeText(SplashActivity.this, R.string.message_data, Toast.LENGTH_SHORT).show();
                            goToMain();
                        }

                        @Override
                        public void onNext(BFVersion bfVersion) {
                            handleVersion(bfVersion);
                        }
                    });
        } else {
            Toast.makeText(this, R.string.message_network, Toast.LENGTH_SHORT).show();
            goToMain();
        }
    }

    private void goToMain() {
        final Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // Example: if the version reply arrives 1000 ms after onCreate, the switch is delayed by
        // 1500 ms; if it arrives at 3000 ms, the switch happens at once.
        long elapsed = System.currentTimeMillis() - startTime;
        // keep the splash screen visible for at least 2.5 seconds
        if (elapsed < 2500) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    startActivity(intent);
                    finish();
                }
            }, 2500 - elapsed);
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Taken before loadWelcome so goToMain measures from the moment the screen was created.
        startTime = System.currentTimeMillis();
        splashImage = (ImageView) findViewById(R.id.splashImage);
        // Set before loadWelcome because both the reuse branch and the download target read it.
        welcomePath = getFilesDir().toString() + "/welcome.jpg";
        loadWelcome();
    }
}
