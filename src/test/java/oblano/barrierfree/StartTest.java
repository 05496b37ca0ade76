/*
 * Checks the launch path. After three seconds of simulated time the splash must start MainActivity
 * and finish itself. One test then opens that MainActivity and checks the stored welcome version
 * and the visible home fragment. The other removes the active network first and expects the
 * network message as the latest toast, while the splash still hands over to MainActivity.
 */
package oblano.barrierfree;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /**
     * Shared by both tests: it fails the calling test unless the splash started MainActivity and
     * is finishing, and returns that intent for building the next screen.
     */
    private Intent startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void splashStoresTheWelcomeVersionAndOpensTheHomeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startSplash()).setup().get();
        idle();
        assertEquals("1", prefs().getString("version_welcome", null));
        assertTrue(MainActivity.currentFragment instanceof MainFragment);
        assertTrue(MainActivity.currentFragment.isVisible());
    }

    @Test
    public void offlineStartToastsAndStillOpensMain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the shadow reports no connection; startSplash still
        // asserts that MainActivity is started in this state.
        shadowOf(cm).setActiveNetworkInfo(null);
        startSplash();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_network),
                ShadowToast.getTextOfLatestToast());
    }
}
