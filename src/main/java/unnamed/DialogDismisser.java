/*
 * Adapts a support DialogFragment to the dismiss callback, so closing through the callback
 * dismisses that fragment.
 */
package unnamed;

import android.support.v4.app.DialogFragment;

public final class DialogDismisser implements FilterContracts.DismissCallback {

	private final DialogFragment dialogFragment;

	public DialogDismisser(DialogFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	@Override
	public void close() {
		dialogFragment.dismiss();
	}
}
