/*
 * Shows a non-cancelable dialog built from the cleardata_dialog layout, whose clearData button
 * erases the app's own user data through ActivityManager.clearApplicationUserData.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvitra.stash.R;

public class ClearDataDialogFragment extends ConfigurableDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cleardata_dialog, container, false);
        view.findViewById(R.id.clearData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                // The system deletes the app's files, databases and preferences and stops its
                // process, so no code after this call in the app can be relied on.
                am.clearApplicationUserData();
            }
        });

        return view;
    }
}
