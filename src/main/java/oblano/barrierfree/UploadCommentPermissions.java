/*
 * Requires camera and external storage before UploadCommentActivity opens its image picker, with
 * request code 5. When both are already granted the picker opens straight away. Otherwise a
 * previous refusal leads to the activity's rationale with a request object, and a first request
 * goes straight to the system dialog. onPermissionResult maps the code-5 answer to
 * openImagePicker, onNeverAskAgain or showPermissionDenied.
 */
package oblano.barrierfree;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UploadCommentPermissions {

    private static final String[] cameraStoragePermissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The same code 5 is used here and in the request object's proceed, so both paths end in the
     * one branch of onPermissionResult.
     */
    static void requestCameraAndStorage(UploadCommentActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraStoragePermissions)) {
            target.openImagePicker();
            return;
        }

        if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraStoragePermissions)) {
            target.showRationale(new UploadCommentPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, cameraStoragePermissions, 5);
        }
    }

    static void onPermissionResult(UploadCommentActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openImagePicker();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraStoragePermissions)) {
                    target.onNeverAskAgain();
                } else {
                    target.showPermissionDenied();
                }
                break;
        }
    }

    /**
     * Held weakly so the request can outlive the activity without keeping it alive; proceed and
     * cancel are skipped once it is gone.
     */
    private static final class UploadCommentPermissionRequest implements PermissionRequest {
        private final WeakReference<UploadCommentActivity> weakTarget;

        private UploadCommentPermissionRequest(UploadCommentActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            UploadCommentActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, cameraStoragePermissions, 5);
            }
        }

        @Override
        public void cancel() {
            UploadCommentActivity target = weakTarget.get();
            if (target != null) {
                target.showPermissionDenied();
            }
        }
    }
}
