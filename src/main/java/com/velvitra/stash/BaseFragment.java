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
        this.mContext = context;
        this.context = context;
    }

    public boolean hasArgument(String key) {
        return getArguments() != null && getArguments().containsKey(key);
    }

    /** True when the fragment handles the back press itself. */
    public boolean consumesBack() {
        return false;
    }

    /** The fragment's view; fails when it has none yet (or any more). */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    /** A view of this fragment's layout by id (subclasses cache the lookups). */
    public View findCachedView(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    public void clearViewCache() {
    }

    public String getClassName() {
        return getClass().getSimpleName();
    }

    public void setActionBarTitleRes(int titleRes) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setActionBarTitleRes(titleRes);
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
}
