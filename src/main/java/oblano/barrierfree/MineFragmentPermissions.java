/*
 * Requests the camera permission for MineFragment before it offers upload choices. If the host
 * activity already holds the permission, showUploadChoice runs directly; if the user refused
 * before, the fragment gets a request object for its rationale; else the fragment asks with code
 * 3. onCameraPermissionResult turns the answer for code 3 into showUploadChoice,
 * onCameraNeverAskAgain or showCameraDenied.
 */
package oblano.barrierfree;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@Deprecated
final class MineFragmentPermissions {

    /**
     * Only the camera is asked for here, unlike the camera-and-storage sets in the activity
     * helpers.
     */
    private static final String[] cameraPermissions = new String[]{"android.permission.CAMERA"};

    static void requestCameraPermission(MineFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), cameraPermissions)) {
            target.showUploadChoice();
            return;
        }

        if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
            target.showCameraRationale(new MineFragmentPermissions.MineCameraPermissionRequest(target));
        } else {
            PermissionUtils.requestPermissions(target, cameraPermissions, 3);
        }
    }

    static void onCameraPermissionResult(MineFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showUploadChoice();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                    target.onCameraNeverAskAgain();
                } else {
                    target.showCameraDenied();
                }
                break;
        }
    }

    /**
     * Keeps the fragment weakly; when it has been collected, proceed and cancel are both no-ops,
     * so a late tap on the rationale does nothing.
     */
    private static final class MineCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<MineFragment> weakTarget;

        private MineCameraPermissionRequest(MineFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MineFragment target = this.weakTarget.get();
            if (target != null) {
                PermissionUtils.requestPermissions(target, cameraPermissions, 3);
            }
        }

        @Override
        public void cancel() {
            MineFragment target = this.weakTarget.get();
            if (target != null) {
                target.showCameraDenied();
            }
        }
    }
}
