package oblano.barrierfree;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import oblano.model.LoginInfo;
import oblano.net.ApiClient;
import oblano.server.StubServer;
import oblano.util.GeoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.plugins.RxJavaHooks;
import rx.subjects.PublishSubject;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: the server stand-in runs once per JVM, Rx io work runs at
 * once on the calling thread (main-thread delivery still goes through the paused main looper),
 * and MainActivity's static tab state starts fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Captured when each test instance is built, so the After step can put back whatever a test
     * swapped in with unreachable(), failing() or holding().
     */
    private final ApiClient.ApiService2 wheelService = ApiClient.wheelService;
    private final ApiClient.ApiService2 communicateService = ApiClient.communicateService;
    /** Exceptions thrown in the app's Rx callbacks, which a device would crash on. */
    private final List<Throwable> crashes = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Before
    public void resetApp() {
        // Set before any activity exists, so every io-scheduled request in the test runs
        // synchronously inside the call that starts it.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        // Collects errors that would otherwise reach Rx's default handler, so the After step can
        // fail the test on them.
        RxJavaHooks.setOnError(crashes::add);
        // These statics outlive a single test in the shared JVM; without the reset, one test's
        // tab, fragments or picked place would leak into the next.
        MainActivity.fragments.clear();
        // A fresh placeholder keeps currentFragment non-null.
        MainActivity.currentFragment = new android.app.Fragment();
        MainActivity.currentTab = 0;
        MainActivity.selectedLocation = null;
        MainActivity.locationPicked = false;
    }

    @After
    public void restoreServices() {
        // Restored before the assertion below, so a test that failed on a crash still leaves the
        // real services for the next test.
        ApiClient.wheelService = wheelService;
        ApiClient.communicateService = communicateService;
        // Back to Rx's default error handling.
        RxJavaHooks.setOnError(null);
        // Compared against an empty list so that a failure message lists the collected exceptions.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    protected static SharedPreferences prefs() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).preferences;
    }

    /** Registers a new user on the server stand-in, stores it as logged in, returns its id. */
    protected static String loginNewUser() {
        // "139" plus 8 digits of microseconds mod 10^8. For example, nanoTime 123456789012345
        // gives 123456789012, then 56789012, then "13956789012". Calls at least a microsecond
        // apart get distinct numbers, and the sequence repeats every 100 seconds.
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        // Login needs the account to exist, so registration comes first; both block until the
        // first answer.
        ApiClient.wheelService.register(phone, "abc123").toBlocking().first();
        LoginInfo info = ApiClient.wheelService.login(phone, "abc123").toBlocking().first();
        String userId = info.getUserInfo().getUserId();
        // commit() rather than apply(), so the value is on disk before the next activity reads it.
        prefs().edit().putBoolean("isLogin", true).putString("userId", userId).commit();
        return userId;
    }

    protected static void idle() {
        // Runs main-looper tasks that are due now without moving the clock. Delayed tasks need
        // idleFor().
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the looper clock forward, running tasks posted with a delay up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Goes back to the caller the way Android does when the started screen has finished: the
     * caller stops, restarts and starts, gets the screen's result, then resumes.
     */
    protected static void returnTo(ActivityController<? extends Activity> caller, Intent request, Activity finished) {
        // Android delivers the result after restart and before resume, so code in the caller's
        // onResume already sees it.
        caller.pause().stop().restart();
        shadowOf(caller.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        caller.resume();
        idle();
    }

    /** Gives GPS a last fix at the BD-09 point and the geocoder an address in Beijing there. */
    protected static void prepareLocation(LatLng bd) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix and the geocoder address carry GCJ-02 coordinates, while the caller passes
        // BD-09.
        LatLng gcj = GeoUtils.convertToGcjCoord(bd);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(gcj.latitude);
        fix.setLongitude(gcj.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        answerGeocoder(address("北京市", "西城区", "西直门", gcj));
    }

    protected static Address address(String city, String district, String feature, LatLng gcj) {
        Address a = new Address(Locale.CHINA);
        a.setAdminArea(city);
        a.setLocality(city);
        a.setSubLocality(district);
        a.setFeatureName(feature);
        a.setAddressLine(0, city + district + feature);
        a.setLatitude(gcj.latitude);
        a.setLongitude(gcj.longitude);
        return a;
    }

    protected static void answerGeocoder(Address... addresses) {
        // Hands the shadow a fresh ArrayList rather than the fixed-size Arrays.asList view.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(new ArrayList<>(Arrays.asList(addresses)));
    }

    protected static void assertCentre(MapView mapView, LatLng point, float zoom) {
        MapStatus status = mapView.getMap().getMapStatus();
        // Zoom within 0.001. The centre is within 1e-4 degrees, about 11 m of latitude.
        assertEquals(zoom, status.zoom, 0.001);
        assertEquals(point.latitude, status.target.latitude, 1e-4);
        assertEquals(point.longitude, status.target.longitude, 1e-4);
    }

    /** A service at a closed port: every call fails as with an unreachable server. */
    protected static ApiClient.ApiService2 unreachable(String service) {
        // Nothing answers on port 9 of the loopback address here, so each request ends in a
        // connection error. Retrofit requires the base URL to end in "/".
        return service("http://127.0.0.1:9/" + service + "/", new OkHttpClient());
    }

    /** A service built as ApiClient builds its own, at the given base and through the given client. */
    protected static ApiClient.ApiService2 service(String baseUrl, OkHttpClient client) {
        // Same converter and call adapter as the app, so answers parse and arrive as Observables
        // just as in production.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(ApiClient.ApiService2.class);
    }

    /** The server's service with one method answering a network error. */
    protected static ApiClient.ApiService2 failing(final String method) {
        final ApiClient.ApiService2 real = ApiClient.wheelService;
        // Matches by method name only, so every overload with that name fails.
        return (ApiClient.ApiService2) Proxy.newProxyInstance(ApiClient.ApiService2.class.getClassLoader(),
                new Class<?>[]{ApiClient.ApiService2.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals(method)) {
                            // Returned as an error Observable rather than thrown, so the failure
                            // reaches the subscriber's onError like a real network error.
                            return Observable.error(new IOException("no network"));
                        }
                        return m.invoke(real, args);
                    }
                });
    }

    /** Calls of the held method since the last holding(). */
    protected static int heldCalls;
    /**
     * Only one gate exists. A later holding() replaces it, and calls still waiting on the earlier
     * gate are not reached by release().
     */
    private static PublishSubject<Object> gate;

    /**
     * The service with one method's calls held in flight: each reaches the server only at
     * release(), as a slow network answers late; heldCalls counts them.
     */
    protected static ApiClient.ApiService2 holding(final ApiClient.ApiService2 real, final String method) {
        heldCalls = 0;
        gate = PublishSubject.create();
        return (ApiClient.ApiService2) Proxy.newProxyInstance(ApiClient.ApiService2.class.getClassLoader(),
                new Class<?>[]{ApiClient.ApiService2.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals(method)) {
                            heldCalls++;
                            // Retrofit's Rx calls send the request on subscription, so deferring
                            // the subscription until the gate emits holds the request itself.
                            return ((Observable<?>) m.invoke(real, args)).delaySubscription(gate);
                        }
                        return m.invoke(real, args);
                    }
                });
    }

    /** Lets the held calls through and delivers their answers. */
    protected static void release() {
        // With the immediate io scheduler, the held requests run during this onNext. idle() then
        // delivers the answers posted to the main thread.
        gate.onNext(null);
        gate.onCompleted();
        idle();
    }

    /** Waits until the row's avatar has its picture from the server. */
    protected static void awaitAvatar(View row) throws InterruptedException {
        ImageView avatar = (ImageView) row.findViewById(R.id.imageAvatar);
        // The picture arrives through real time as well as looper time, so each round sleeps 50 ms
        // and advances the looper 50 ms. That gives up to 100 rounds, about 5 s.
        for (int i = 0; i < 100 && !(avatar.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            idleFor(50);
        }
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
    }

    /** Shows the list's last row and drags up there, as a user reaching the end does. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(100);
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // Starts at 70% of the height and moves 40 px up per step, ending 200 px higher. For a
        // 1000 px list that is 700 to 500 over 300 ms.
        float y = list.getHeight() * 0.7f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y - 200, 0));
        // Gives the scroll and any load triggered at the end two seconds of looper time.
        idleFor(2000);
    }

    /**
     * The pull gesture ends in a view animation whose end Robolectric doesn't draw, so the layout's
     * own refresh listener (the app's) is called as the finished pull would call it.
     */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            // Reads the support library's private field by name. A listener must already be set,
            // or the cast result is null.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // Turns a failed reflective lookup into a test failure.
            throw new AssertionError(e);
        }
        idle();
    }
}
