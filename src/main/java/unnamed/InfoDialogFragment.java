/*
 * Shows a bottom-anchored info panel whose header is the form_title_step string formatted with a
 * stored position, and whose close button dismisses it. newInstance sets that position before the
 * fragment is shown.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvitra.stash.widgets.SpannableStringRoboto;

public class InfoDialogFragment extends ConfigurableDialogFragment{

    private int position;

    /**
     * position lives only in a field, so an instance made without newInstance, or one recreated by
     * the system, shows 0.
     */
    public static InfoDialogFragment newInstance(int position) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        fragment.setPosition(position);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the full-screen and gravity settings are in place before the dialog
        // is built.
        setFullScreen(true).setGravity(Gravity.BOTTOM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_dialog_fragment, container, false);

        TextView headerText = (TextView) view.findViewById(R.id.info_dialog_header);
        // position fills the format argument of form_title_step.
        headerText.setText(getString(R.string.form_title_step, position));

        ((SpannableStringRoboto) view.findViewById(R.id.info_dialog_text)).setSpanableString(2131230955);
        // The close control simply dismisses the fragment.
        view.findViewById(R.id.info_dialog_close).setOnClickListener(v -> onCloseClicked(v));

        return view;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
