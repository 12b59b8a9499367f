package unnamed;

/**
 * Confirmation before leaving a shared folder; the activity's listener does the leaving.
 */
public final class ResourceIdsFragment extends ConfirmDialogFragment2 {

    /**
     * Only the texts are set here. Button handling comes from ConfirmDialogFragment2 and the
     * activity's listener.
     */
    @Override
    public int getTitleRes() {
        return R.string.shared_folder_leave_title;
    }

    @Override
    public int getMessageRes() {
        return R.string.shared_folder_leave_message;
    }

    @Override
    public int getPositiveTextRes() {
        return R.string.confirm;
    }

    @Override
    public int getNegativeTextRes() {
        return R.string.cancel;
    }
}
