/*
 * Hosts the app's six tab screens as fragments kept in static fields, so other classes such as
 * LoginFragment can switch tabs through showCurrentFragment. Each fragment's index in fragments is
 * its tab number and also its tag in the FragmentManager. The radio group maps buttons to those
 * numbers, sending the user button to tab 3 (account) when logged in and online, and to tab 4
 * (login) otherwise. The current tab is saved across recreation, and restored fragments are found
 * again by tag. Location-picker results are stored in static fields and switch to the map tab, and
 * a second back press within two seconds exits.
 */
package oblano.barrierfree;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import oblano.util.NetworkUtils;
import oblano.view.ImagePagerView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements MainFragment.OnFragmentInteractionListener {


    /**
     * Static so showCurrentFragment can be called without an instance; onCreate replaces it with
     * the current activity's manager, so a call before onCreate finds it null.
     */
    public static FragmentManager fragmentManager = null;
    /**
     * Fragment hidden by the next tab switch; it starts as a placeholder that is never added to a
     * container.
     */
    public static Fragment currentFragment = new Fragment();
    /**
     * Index equals tab number: 0 home, 1 map, 2 find, 3 account, 4 login, 5 moments. Both branches
     * of onCreate must fill the list in this order.
     */
    public static List<Fragment> fragments = new ArrayList<>();

    /**
     * Set together with selectedLocation by onActivityResult and exposed as public statics.
     */
    public static boolean locationPicked = false;

    public static LatLng selectedLocation;

    /**
     * Index into fragments of the tab to show; the radio listener, LoginFragment and state restore
     * set it before calling showCurrentFragment.
     */
    public static int currentTab = 0;

    RadioGroup tabGroup;
    RadioButton mapRadio;

    public ProgressBar progressBar;
    private ImagePagerView imagePager;

    private boolean loggedIn;
    private SharedPreferences preferences;

    /**
     * Time of the back press that showed the exit toast; it starts at 0, so the first press only
     * shows the toast.
     */
    private long lastBackPressTime = 0;

    public static void showCurrentFragment() {

        // On the first visit to a tab, its fragment is added to R.id.container under a tag made
        // from the tab number, e.g. "4" for the login screen; later visits only show it. The
        // previous fragment is hidden, not removed, so each tab keeps its state.
        // commitAllowingStateLoss lets this run from callbacks that arrive after state was saved.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!fragments.get(currentTab).isAdded()) {
            ft.hide(currentFragment).add(R.id.container, fragments.get(currentTab), currentTab + "");
        } else {
            ft.hide(currentFragment).show(fragments.get(currentTab));
        }

        currentFragment = fragments.get(currentTab);
        ft.commitAllowingStateLoss();
    }

    /**
     * After the activity is recreated, the restored fragments are already added. Here each one is
     * shown or hidden to match currentTab; a tab never opened before is left to showCurrentFragment,
     * which adds it when it is first chosen.
     */
    private void refreshFragmentVisibility() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (!fragments.get(i).isAdded()) {
                continue;
            }
            if (i == currentTab) {
                ft.show(fragments.get(i));
            } else {
                ft.hide(fragments.get(i));
            }
        }
        ft.commitAllowingStateLoss();
        currentFragment = fragments.get(currentTab);
    }

    /**
     * The fragment restored under the tag, or the given new one when none was.
     */
    private Fragment restored(String tag, Fragment fresh) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment != null ? fragment : fresh;
    }

    public void showImagePager(List<String> imageUrls, int position) {
        imagePager.setVisibility(View.VISIBLE);
        imagePager.setImages(this, imageUrls, position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are used, and the picker must return lonBd and latBd extras.
        // LatLng takes latitude first, so the pair is passed in the reverse of the order it was
        // read.
        if (resultCode == RESULT_OK) {

            double lonBd = data.getExtras().getDouble("lonBd");
            double latBd = data.getExtras().getDouble("latBd");
            selectedLocation = new LatLng(latBd, lonBd);
            locationPicked = true;

            // Requests 21, 22 and 23 all check the map button, whose listener sets tab 1 and shows
            // the map; any other request code only stores the location.
            switch (requestCode) {
                case 21:
                    mapRadio.setChecked(true);
                    break;
                case 22:
                    mapRadio.setChecked(true);
                    break;
                case 23:
                    mapRadio.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        long currentTime = System.currentTimeMillis();

        // Worked case: a press at 10000 ms shows the toast. A press at 11500 ms (1500 ms later)
        // finishes and ends the process, but one at 12500 ms (2500 ms later) shows the toast again
        // and restarts the window.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragmentManager = getFragmentManager();
        preferences = ((MyApplication) getApplication()).preferences;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imagePager = (ImagePagerView) findViewById(R.id.imagePagerView);

        tabGroup = (RadioGroup) findViewById(R.id.label);
        mapRadio = (RadioButton) findViewById(R.id.mapButton);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                switch (checkedId) {
                    case R.id.homeButton:
                        currentTab = 0;
                        break;
                    case R.id.mapButton:
                        currentTab = 1;
                        break;
                    case R.id.findButton:
                        currentTab = 2;
                        break;
                    case R.id.MomentButton:
                        currentTab = 5;
                        break;
                    // The login flag and the network are checked on every selection, so once
                    // LoginFragment stores isLogin, the next tap opens the account tab instead of
                    // the login tab.
                    case R.id.userButton:

                        loggedIn = preferences.getBoolean("isLogin", false);
                        if (!loggedIn || !NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                            currentTab = 4;

                        } else {
                            currentTab = 3;

                        }
                        break;
                    default:
                        break;
                }
                // Runs for every change, including an unknown id, which re-shows the tab already
                // current.
                showCurrentFragment();
            }
        });

        if (savedInstanceState != null) {
            // Falls back to tab 0 if the key was never written.
            currentTab = savedInstanceState.getInt("STATE_FRAGMENT_SHOW", 0);

            fragments.clear();

            // The order here must match the order used when the list is first built, because each
            // index is the fragment's tag. A tab never opened before has no fragment to find, so
            // it gets a new one.
            fragments.add(restored("0", new MainFragment()));
            fragments.add(restored("1", new MapFragment()));
            fragments.add(restored("2", new FindFragment()));
            fragments.add(restored("3", new MineFragment()));
            fragments.add(restored("4", new LoginFragment()));
            fragments.add(restored("5", new MomentFragment()));

            // Restored fragments are already attached, so this only corrects their visibility
            // rather than adding them again.
            refreshFragmentVisibility();

        } else {

            // The static list, tab and shown fragment may still hold an earlier activity's; a
            // fresh start begins again from the home tab, as its checked button shows.
            fragments.clear();
            currentTab = 0;
            currentFragment = new Fragment();
            fragments.add(new MainFragment());
            fragments.add(new MapFragment());
            fragments.add(new FindFragment());
            fragments.add(new MineFragment());
            fragments.add(new LoginFragment());
            fragments.add(new MomentFragment());
            showCurrentFragment();

        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Key read back by onCreate when the activity is recreated.
        outState.putInt("STATE_FRAGMENT_SHOW", currentTab);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onStart() {
        super.onStart();

    }
    @Override
    protected void onStop() {
        super.onStop();

    }



}
