package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvitra.stash.R;
import com.velvitra.stash.onboarding.OnboardingActivity;

/**
 * The onboarding page: the welcome with the terms and the three ways on, then the landing that
 * asks for the files to hide. The choices go to the hosting OnboardingActivity.
 */
public final class ReplacementFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The welcome and grant-access layouts both live in this one view.
        return inflater.inflate(R.layout.fragment_onboarding_welcome, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment works only inside OnboardingActivity; any other host throws
        // ClassCastException here.
        final OnboardingActivity host = (OnboardingActivity) requireActivity();
        view.findViewById(R.id.onboardingImportNowButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Import now swaps the welcome layout for the grant-access layout in place, before
                // the host is told. The other buttons leave the layouts as they are.
                view.findViewById(R.id.onboardingWelcomeLayout).setVisibility(View.GONE);
                view.findViewById(R.id.onboardingGrantAccessLayout).setVisibility(View.VISIBLE);
                host.onImportNow();
            }
        });
        view.findViewById(R.id.onboardingImportLaterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onImportLater();
            }
        });
        view.findViewById(R.id.onboardingLoginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onLogIn();
            }
        });
        view.findViewById(R.id.onboardingChooseFilesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onChooseFiles();
            }
        });
    }
}
