/*
 * Guards image picking in SendErrorActivity behind camera and external storage permissions, using
 * request code 4. requestCameraAndStorage picks images at once when both are held, otherwise shows
 * the activity's rationale or the system dialog. onPermissionResult, given the result for code 4,
 * picks images when all were granted and otherwise reports a permanent or a plain refusal.
 */
package oblano.barrierfree;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SendErrorPermissions {

    private static final String[] cameraStoragePermissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestCameraAndStorage(SendErrorActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraStoragePermissions)) {
            target.pickImages();
            return;
        }

        if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraStoragePermissions)) {
            target.showRationale(new SendErrorPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, cameraStoragePermissions, 4);
        }
    }

    static void onPermissionResult(SendErrorActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case 4:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.pickImages();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraStoragePermissions)) {
                target.showNeverAskAgain();
            } else {
                target.showPermissionDenied();
            }
            break;
        }
    }

    private static final class SendErrorPermissionRequest implements PermissionRequest {
        private final WeakReference<SendErrorActivity> weakTarget;

        /**
         * A weak reference lets the activity be collected while the rationale is still up.
         */
        private SendErrorPermissionRequest(SendErrorActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            SendErrorActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, cameraStoragePermissions, 4);
            }
        }

        @Override
        public void cancel() {
            SendErrorActivity target = weakTarget.get();
            if (target != null) {
                target.showPermissionDenied();
            }
        }
    }
}
