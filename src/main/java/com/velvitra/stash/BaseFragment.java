package com.velvitra.stash;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's fragments: calls through to the hosting {@link BaseActivity}.
 */
public class BaseFragment extends Fragment {

    /** The common error dialogs, shown by {@link BaseActivity#showAlertDialog(ErrorDialog)}. */
    public enum ErrorDialog {
        /**
         * Title and message are string resources passed to AlertDialog.Builder.
         */
        EXTERNAL_MEMORY_OUT(R.string.error_external_memory_out_title, R.string.error_external_memory_out_message);

        final int titleRes;
        final int messageRes;

        ErrorDialog(int titleRes, int messageRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }
    }

    protected Context mContext;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both fields hold the same attach context, and neither is cleared on detach.
        this.mContext = context;
        this.context = context;
    }

    public boolean hasArgument(String key) {
        // False when the fragment has no arguments at all.
        return getArguments() != null && getArguments().containsKey(key);
    }

    /** True when the fragment handles the back press itself. */
    public boolean consumesBack() {
        // By default the activity handles back.
        return false;
    }

    /** A view of this fragment's layout by id (subclasses cache the lookups). */
    public View findCachedView(int id) {
        View view = getView();
        // Null before the view exists, after it is destroyed, or when no view has the id.
        return view == null ? null : view.findViewById(id);
    }

    /**
     * This class keeps no cache, so there is nothing to clear here.
     */
    public void clearViewCache() {
    }

    /** The fragment's view; fails when it has none yet (or any more). */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    public String getClassName() {
        return getClass().getSimpleName();
    }

    public void setActionBarTitleRes(int titleRes) {
        Activity activity = getActivity();
        // Does nothing when detached or hosted by another kind of activity. The same holds for the
        // calls below.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setActionBarTitleRes(titleRes);
        }
    }

    public void setActionBarTitle(CharSequence title) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setActionBarTitle(title);
        }
    }

    public void refreshOptionsMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public void replaceFragmentByName(String name, int containerId, boolean addToBackStack) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).replaceFragmentByName(name, containerId, addToBackStack);
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True while the fragment is added to an activity that is not finishing. */
    public boolean isActivityUsable() {
        Activity activity = getActivity();
        // Checks isAdded as well as the activity, so a detached fragment does not count as usable.
        return isAdded() && activity != null && !activity.isFinishing();
    }

    /** Shows the dialog with the given id (0: the progress dialog) unless one is already shown. */
    public void showDialogById(int id, boolean cancelable) {
        // Skipped after the state is saved, since show commits a transaction and would throw. Also
        // skipped while a dialog with this tag exists, so at most one is shown.
        if (!isActivityUsable() || getFragmentManager() == null || getFragmentManager().isStateSaved()
                || getFragmentManager().findFragmentByTag(DIALOG_TAG) != null) {
            return;
        }
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setCancelable(cancelable);
        dialog.show(getFragmentManager(), DIALOG_TAG);
    }

    /** Dismisses the dialog shown by showDialogById, once the screen is back to the user. */
    public void trackScreen() {
        if (getFragmentManager() == null) {
            return;
        }
        android.support.v4.app.Fragment dialog = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        // Allows state loss, so the dismiss also works after the state is saved.
        if (dialog instanceof android.support.v4.app.DialogFragment) {
            ((android.support.v4.app.DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    /** Shows the loading dialog (style 1: horizontal, 0: spinner) owned by the given tag. */
    public void postDialogWithTag(int style, boolean indeterminate, String tag) {
        unnamed.FragmentMessenger.INSTANCE.showLoadingResource(getActivity(), style, indeterminate, tag);
    }

    /** Dismisses the loading dialog of postDialogWithTag owned by the given tag. */
    public void trackScreenName(String tag) {
        unnamed.FragmentMessenger.INSTANCE.dismiss(tag);
    }

    /**
     * One tag for all fragments, so fragments sharing a fragment manager share the single dialog.
     */
    private static final String DIALOG_TAG = "base_fragment_dialog";

    /** The progress dialog of showDialogById. */
    public static class ProgressDialogFragment extends android.support.v4.app.DialogFragment {
        @Override
        public android.app.Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
            android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());
            // Indeterminate spinner with no message.
            dialog.setIndeterminate(true);
            return dialog;
        }
    }
}
