/*
 * Checks camera and external storage before UploadInfoActivity opens its picker, using request
 * code 6. If both are already granted, openPicker runs immediately. A past refusal shows the
 * activity's camera rationale with a request object; otherwise the system dialog is shown. The
 * code-6 result leads to openPicker, onCameraNeverAskAgain or onCameraDenied.
 */
package oblano.barrierfree;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UploadInfoPermissions {

    private static final String[] cameraStoragePermissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestCameraAndStorage(UploadInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraStoragePermissions)) {
            target.openPicker();
            return;
        }

        if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraStoragePermissions)) {
            target.showCameraRationale(new UploadInfoPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, cameraStoragePermissions, 6);
        }
    }

    static void onPermissionResult(UploadInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 6:
                // With results {granted, denied} this is false, so a camera grant alone does not
                // open the picker.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openPicker();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraStoragePermissions)) {
                    target.onCameraNeverAskAgain();
                } else {
                    target.onCameraDenied();
                }
                break;
        }
    }

    /**
     * Weak so a rationale that stays up past the activity's end does not keep it in memory.
     */
    private static final class UploadInfoPermissionRequest implements PermissionRequest {
        private final WeakReference<UploadInfoActivity> weakTarget;

        private UploadInfoPermissionRequest(UploadInfoActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            UploadInfoActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, cameraStoragePermissions, 6);
            }
        }

        @Override
        public void cancel() {
            UploadInfoActivity target = weakTarget.get();
            if (target != null) {
                target.onCameraDenied();
            }
        }
    }
}
