/*
 * Callback pair reporting success or an error code with text.
 */
package unnamed;

public interface MessageView {
	void onSuccess();
	void onError(int errorCode, CharSequence message);
}
