/*
 * PIN screen callbacks: confirm prompt, success, coded errors and lockout-expiry notice.
 */
package unnamed;

public interface PinView extends MessageView, UnlockDelayTask.OnUnlockedListener {
    void onPinConfirm();
    @Override
    void onSuccess();
    void onErrorCode(int errorCode);

    @Override
    void onError(int errorCode, CharSequence charSequence);
}
