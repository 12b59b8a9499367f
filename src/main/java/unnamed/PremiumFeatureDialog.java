/*
 * Shows a cancelable, light-themed dialog describing one premium feature. newInstance stores the
 * VaultFeatures value as a serializable argument. onCreate reads it back and reports an impression
 * carrying the feature's tracking name. onCreateView fills the icon, title, headline, explanation
 * and a premium-only line from it, and the close image dismisses the dialog. Create the dialog
 * through newInstance so that the argument exists before onCreate reads it.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stash.analytics.bi.BiEvent;
import com.velvitra.stash.premium.data.VaultFeatures;

import java.util.HashMap;

public class PremiumFeatureDialog extends ConfigurableDialogFragment implements View.OnClickListener {

    private VaultFeatures features;
    private View.OnClickListener dismissListener;

    public static PremiumFeatureDialog newInstance(VaultFeatures features) {
        PremiumFeatureDialog dialog = new PremiumFeatureDialog();
        Bundle bundle = new Bundle();
        // This key must match the one read back in onCreate.
        bundle.putSerializable("premium_feature", features);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setLightTheme(true);

        // Fragment arguments survive re-creation, so features is restored from them every time
        // onCreate runs.
        if (getArguments() != null) {
            features = (VaultFeatures) getArguments().getSerializable("premium_feature");
        }

        HashMap<String, Object> map = new HashMap<>();
        // The impression event carries the feature's tracking name under the key feature.
        map.put("feature", features.getTrackingName());
        BiReporter.track(BiEvent.DIALOGS__PREMIUM_MORE_INFO_IMPRESSION, map);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_premium_feature, container, false);
        ImageView featureIcon = view.findViewById(R.id.imgFeature);
        TextView featureTitle = view.findViewById(R.id.txtFeatureTitle);
        TextView freeVersionDialog = view.findViewById(R.id.txtFreeVersionDialog);
        TextView premiumExclusiveDialog = view.findViewById(R.id.txtPremiumExclusiveDialog);
        TextView description = view.findViewById(R.id.txtFeatureDescription);
        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        featureIcon.setImageResource(features.getIcon());
        featureTitle.setText(features.getTitle());
        freeVersionDialog.setText(features.getHeadlineDialog());
        // The format's placeholder receives the resolved title string, not the title's resource
        // id.
        premiumExclusiveDialog.setText(String.format(getString(R.string.dialog_premium_feature_premium_exclusive_desc), getString(features.getTitle())));
        description.setText(features.getExplanationDialog());
        return view;
    }

    @Override
    public void onClick(View view) {
        // A set dismissListener is notified only after dismiss() has been requested.
        dismiss();
        if (dismissListener != null) {
            dismissListener.onClick(view);
        }
    }

}
