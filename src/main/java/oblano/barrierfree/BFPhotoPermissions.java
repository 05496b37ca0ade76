/*
 * Gates two features of BFPhotoActivity behind runtime permissions: camera plus external storage
 * before picking images, and fine location before locating. Each request method runs the action at
 * once if everything is already granted. Otherwise it either hands the activity a request object
 * so it can show a rationale, or asks the system directly. The system's answer comes back through
 * onPhotoPermissionResult, which tells the two flows apart by request code 0 or 1 and calls the
 * matching granted, denied or never-ask-again method.
 */
package oblano.barrierfree;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BFPhotoPermissions {

    /**
     * Both entries are checked and requested together, so a grant of only one of them counts as a
     * refusal in the result handler.
     */
    private static final String[] cameraStoragePermissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] locationPermission = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    static void requestPhotoPermissions(BFPhotoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraStoragePermissions)) {
            target.pickImages();
            return;
        }

        // This check is true when the user refused before without choosing never ask again. The
        // activity then shows its explanation and decides, through the request object, whether to
        // proceed or cancel.
        if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraStoragePermissions)) {
            target.showCameraRationale(new CameraStoragePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, cameraStoragePermissions, 0);
        }
    }

    /**
     * For code 0 with results {granted, denied}, verifyPermissions fails. The rationale check then
     * separates a plain refusal (onCameraDenied) from a permanent one, where the system no longer
     * shows the dialog (onCameraNeverAskAgain). Codes other than 0 and 1 fall through the switch
     * untouched.
     */
    static void onPhotoPermissionResult(BFPhotoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickImages();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraStoragePermissions)) {
                    target.onCameraNeverAskAgain();
                } else {
                    target.onCameraDenied();
                }
                break;
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.locate();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, locationPermission)) {
                    target.onLocationNeverAskAgain();
                } else {
                    target.onLocationDenied();
                }
                break;
        }
    }

    static void requestLocationPermission(BFPhotoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, locationPermission)) {
            target.locate();
            return;
        }

        if (PermissionUtils.shouldShowRequestPermissionRationale(target, locationPermission)) {
            target.showLocationRationale(new LocationPermissionRequest(target));
        } else {
            // Uses code 1, distinct from the camera flow's 0, so the shared result handler can
            // tell which action to resume.
            ActivityCompat.requestPermissions(target, locationPermission, 1);
        }
    }

    /**
     * Holds the activity weakly so a pending rationale does not keep a finished activity alive;
     * once it has been collected, proceed and cancel do nothing.
     */
    private static final class CameraStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<BFPhotoActivity> weakTarget;

        private CameraStoragePermissionRequest(BFPhotoActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            BFPhotoActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, cameraStoragePermissions, 0);
            }
        }

        @Override
        public void cancel() {
            BFPhotoActivity target = this.weakTarget.get();
            if (target != null) {
                target.onCameraDenied();
            }
        }
    }

    private static final class LocationPermissionRequest implements PermissionRequest {
        private final WeakReference<BFPhotoActivity> weakTarget;

        private LocationPermissionRequest(BFPhotoActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            BFPhotoActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, locationPermission, 1);
            }
        }

        @Override
        public void cancel() {
            BFPhotoActivity target = this.weakTarget.get();
            if (target != null) {
                target.onLocationDenied();
            }
        }
    }
}
