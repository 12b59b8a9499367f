/*
 * Callbacks that track one operation: its start, progress updates, then completion, error or
 * cancellation.
 */
package unnamed;

public interface StatusListener
{
	void onStart ();

	void onProgress ( int progress );

	void onComplete ();

	void onError ();

	void onCancel ();
}
