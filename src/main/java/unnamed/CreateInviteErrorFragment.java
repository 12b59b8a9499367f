package unnamed;

/**
 * Shown when an invite to a shared folder could not be created; one button closes it.
 */
public final class CreateInviteErrorFragment extends ConfirmDialogFragment {

    @Override
    public String getTitle() {
        return getString(R.string.shared_folder_invite_error_title);
    }

    @Override
    public String getMessage() {
        return getString(R.string.shared_folder_invite_error_message);
    }

    @Override
    public String getPositiveText() {
        return getString(android.R.string.ok);
    }

    @Override
    public String getNegativeText() {
        // No negative text: the dialog has only the OK button, which reports onConfirm.
        return null;
    }
}
