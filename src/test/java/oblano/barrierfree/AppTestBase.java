package oblano.barrierfree;

import android.content.SharedPreferences;
import android.os.Looper;

import oblano.model.LoginInfo;
import oblano.net.ApiClient;
import oblano.server.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: the server stand-in runs once per JVM, Rx io work runs at
 * once on the calling thread (main-thread delivery still goes through the paused main looper),
 * and MainActivity's static tab state starts fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Before
    public void resetApp() {
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        MainActivity.fragments.clear();
        MainActivity.currentFragment = new android.app.Fragment();
        MainActivity.currentTab = 0;
        MainActivity.selectedLocation = null;
        MainActivity.locationPicked = false;
    }

    protected static SharedPreferences prefs() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).preferences;
    }

    /** Registers a new user on the server stand-in, stores it as logged in, returns its id. */
    protected static String loginNewUser() {
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        ApiClient.wheelService.register(phone, "abc123").toBlocking().first();
        LoginInfo info = ApiClient.wheelService.login(phone, "abc123").toBlocking().first();
        String userId = info.getUserInfo().getUserId();
        prefs().edit().putBoolean("isLogin", true).putString("userId", userId).commit();
        return userId;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
