/*
 * Receives the outcomes of an authentication attempt: an intent result, success, an error message,
 * finish or cancel.
 */
package unnamed;

import android.content.Intent;

public interface AuthCallbacks {

    void onIntentResult(Intent intent);

    void onSuccess();

    void onError(String error);

    void onFinish();

    void onCancel();
}
