package unnamed;

/**
 * Reports how a task ended: success, error or cancel.
 */
public interface TaskCallback {

    /**
     * Called on success
     */
    void onSuccess();

    /**
     * Called on error
     *
     * @param message error message
     */
    void onError(String message);

    /**
     * Called on cancel
     */
    void onCancel();

}
