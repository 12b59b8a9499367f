/*
 * Callback for a selected file path and for completion.
 */
package unnamed;

public interface ResultListener {

	void onSelected(String filePath);

	void onDone();
}
