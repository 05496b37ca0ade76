// Stand-in for PermissionsDispatcher's PermissionRequest (permissions.dispatcher.PermissionRequest).
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
