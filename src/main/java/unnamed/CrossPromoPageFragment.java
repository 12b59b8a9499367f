package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitra.stash.more.crosspromo.CrossPromoContract;

/**
 * One page of the More screen's cross promotion: the app's logo, its description and a button
 * that opens the app when it is installed, or else its page in the store.
 */
public final class CrossPromoPageFragment extends Fragment {
    private static final String ARG_DATA = "cross_promo_data";

    /**
     * Callers make pages through CrossPromoPageFragment.Companion.newInstance(data).
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public CrossPromoPageFragment newInstance(CrossPromoContract.Item.Data data) {
            CrossPromoPageFragment fragment = new CrossPromoPageFragment();
            Bundle arguments = new Bundle();
            // The data travels in the arguments so it survives fragment recreation; it must be
            // Serializable.
            arguments.putSerializable(ARG_DATA, data);
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cross_promo_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The arguments must be set as newInstance sets them; a page made otherwise fails here.
        final CrossPromoContract.Item.Data data = (CrossPromoContract.Item.Data) getArguments().getSerializable(ARG_DATA);
        ((ImageView) view.findViewById(R.id.crossPromoLogo)).setImageResource(data.getLogo());
        ((TextView) view.findViewById(R.id.crossPromoDescription)).setText(data.getDescription());
        Button button = view.findViewById(R.id.crossPromoButton);
        button.setText(data.getButtonText());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(data);
            }
        });
    }

    private void open(CrossPromoContract.Item.Data data) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so an
        // installed app may still go to the store.
        Intent launch = data.isAppInstalled()
                ? requireContext().getPackageManager().getLaunchIntentForPackage(data.getPkgName()) : null;
        if (launch != null) {
            startActivity(launch);
            return;
        }
        try {
            // The market scheme opens a store app; when none handles it, the store's web page is
            // opened.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + data.getPkgName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + data.getPkgName())));
        }
    }
}
