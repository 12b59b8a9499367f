/*
 * Callback for the success or failure of a permission request.
 */
package unnamed;

public interface PermissionListener {
    void onSuccess();

    void onFailure();
}
