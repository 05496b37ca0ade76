package oblano.barrierfree;

import android.app.Application;
import android.content.SharedPreferences;

import com.baidu.mapapi.SDKInitializer;

import org.litepal.LitePal;

import oblano.net.LocationHelper;

/**
 * Holds the app-wide preferences ("barrierfree": isLogin, userId, version_welcome) and the shared
 * location helper, and initialises the map and database libraries before any screen starts.
 */
public class MyApplication extends Application {

    public SharedPreferences preferences;
    public LocationHelper locationHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // 地图初始化须在任何 MapView 和 BitmapDescriptorFactory 使用之前
        SDKInitializer.initialize(this);
        // LitePal is set up once here, so DataSupport models such as BFReadNews can be saved and
        // queried from any activity.
        LitePal.initialize(this);
        // One private file shared by all screens; MyFeedbackActivity reads userId from it and gets
        // null when none is stored.
        preferences = getSharedPreferences("barrierfree", MODE_PRIVATE);
        locationHelper = new LocationHelper(getApplicationContext());
    }
}
