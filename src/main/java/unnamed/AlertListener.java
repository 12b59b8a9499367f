/*
 * Receives the delete and open taps that AlertAdapter reports, each with the attachment and its
 * bound position.
 */
package unnamed;

public interface AlertListener {
    void onDeleteAlert(PhotoAttachment alert, int position);
    void onOpenAlert(PhotoAttachment alert, int position);
}
