/*
 * Asks for fine location on behalf of MapFragment and routes the outcome back to it.
 * requestLocationPermission checks the grant through the host activity from getActivity() and
 * calls onLocationPermissionGranted at once when it is held. Otherwise it shows the fragment's
 * rationale or requests through the fragment with code 2. onLocationPermissionResult handles only
 * that code.
 */
package oblano.barrierfree;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@Deprecated
final class MapFragmentPermissions {

    private static final String[] locationPermission = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    static void requestLocationPermission(MapFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), locationPermission)) {
            target.onLocationPermissionGranted();
            return;
        }

        if (PermissionUtils.shouldShowRequestPermissionRationale(target, locationPermission)) {
            target.onLocationRationale(new MapLocationPermissionRequest(target));
        } else {
            PermissionUtils.requestPermissions(target, locationPermission, 2);
        }
    }

    static void onLocationPermissionResult(MapFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onLocationPermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, locationPermission)) {
                    target.onLocationNeverAskAgain();
                } else {
                    target.onLocationPermissionDenied();
                }
                break;
        }
    }

    /**
     * Weak so that a rationale still showing after the fragment is gone cannot keep it reachable;
     * proceed repeats the code-2 request, cancel reports a plain denial.
     */
    private static final class MapLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<MapFragment> weakTarget;

        private MapLocationPermissionRequest(MapFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MapFragment target = weakTarget.get();
            if (target != null) {
                PermissionUtils.requestPermissions(target, locationPermission, 2);
            }
        }

        @Override
        public void cancel() {
            MapFragment target = weakTarget.get();
            if (target != null) {
                target.onLocationPermissionDenied();
            }
        }
    }
}
