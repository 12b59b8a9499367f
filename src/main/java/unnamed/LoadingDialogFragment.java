package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoadingDialogFragment extends ConfigurableDialogFragment {

    /**
     * The framework never cancels this dialog; the requested flag goes only to setDialogCancelable, and
     * this factory is the way to build it.
     */
    public static LoadingDialogFragment newInstance(boolean cancelable) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.setDialogCancelable(cancelable);
        fragment.setCancelable(false);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading_dialog, container);
        
        return view;
    }
}
