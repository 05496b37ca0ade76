/*
 * Runs a full app start under Robolectric and saves a picture of each main tab. It builds the
 * splash activity and advances the paused clock three seconds. It then builds MainActivity from
 * the intent the splash started. Each of the five tabs is clicked in turn and given about two
 * seconds of real and simulated time. Its decor view is then drawn into an ARGB bitmap, written as
 * a numbered PNG, and its visible texts are printed. The tabs and names arrays are paired by
 * index, so they must keep the same length and order.
 */
package oblano.barrierfree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app from its launcher screen against the server
 * stand-in and saves a picture of each main tab to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's next screen is read only after three seconds of simulated time, so the
        // splash's delayed work has had its chance to run.
        idleFor(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        File dir = new File("target/screens");
        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
        // below throws instead.
        dir.mkdirs();
        int[] tabs = {R.id.homeButton, R.id.mapButton, R.id.findButton, R.id.MomentButton, R.id.userButton};
        String[] names = {"home", "map", "find", "moments", "user"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Picasso loads pictures on its own threads: give them real time to arrive.
            for (int wait = 0; wait < 20; wait++) {
                // Twenty rounds of a 100 ms real sleep plus 100 ms of simulated time. Background
                // loaders get wall-clock time, then their posted results run on the main looper.
                Thread.sleep(100);
                idleFor(100);
            }
            View root = main.getWindow().getDecorView();
            // createBitmap throws if the decor view's width or height is zero, so the window must
            // already be laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Names are 1-based and follow the array order, e.g. index 0 gives "1-home.png" and
            // index 4 gives "5-user.png".
            File file = new File(dir, (i + 1) + "-" + names[i] + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("== " + names[i] + " (" + file + "):" + texts);
        }
    }

    /**
     * Depth-first walk that appends every shown TextView with non-empty text as " [text]". Buttons
     * count too, since they are TextViews. isShown is false for anything inside a hidden parent,
     * so whole hidden subtrees (such as other tabs' views) add nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
