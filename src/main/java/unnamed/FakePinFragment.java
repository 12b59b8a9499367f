/*
 * Settings screen for the fake PIN feature: it sets up the toolbar, builds a FakePinPresenter from
 * a FakePinController and a PremiumManager, and forwards taps on the disableFeature row to that
 * presenter. The presenter is attached in onViewCreated, which immediately sets the switch state.
 * It is detached in onDestroyView, before the cached views are dropped.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.widgets.SwitchCustom;

import java.util.HashMap;

public final class FakePinFragment extends BaseFragment implements FakePinContract.View2 {
    /**
     * Maps view ids to views found under the fragment's root view; getCachedView fills it lazily.
     */
    private HashMap viewCache;
    private FakePinContract.Presenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131493000, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = this.getActivity();
        // Only a BaseActivity host gets the toolbar as its action bar and the title.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setSupportActionBar((Toolbar) this.getCachedView(R.id.toolbar));
            this.setActionBarTitleRes(2131755367);
        }

        this.presenter = this.createPresenter();
        // attachView calls straight back into setFakePinEnabled, so the views must already exist
        // at this point.
        this.presenter.attachView(this);
        ((RelativeLayout) this.getCachedView(R.id.disableFeature)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                presenter.toggleFakePin();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching first stops the presenter from calling setFakePinEnabled or close on this
        // fragment after its views are gone.
        this.presenter.onDone();
        // The cached views belong to the destroyed hierarchy, so they are dropped; the next view
        // is looked up afresh.
        this.clearViewCache();
    }

    @Override
    public void setFakePinEnabled(boolean enabled) {
        SwitchCustom switchButton = (SwitchCustom) this.getCachedView(R.id.switchBtn);
        switchButton.setChecked(enabled);
    }

    @Override
    public void close() {
        FragmentActivity activity = this.getActivity();
        // After detaching from its activity the fragment has no host to send the back press to, so
        // nothing happens.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private final FakePinContract.Presenter createPresenter() {
        FakePinController pinController = new FakePinController(this.requireContext());
        PremiumManager premiumManager = new PremiumManager(this.requireContext());
        return new FakePinPresenter(premiumManager, pinController);
    }

    /**
     * Looks up a view by id and caches it.
     */
    public View getCachedView(int id) {
        // The map is created on first use.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            // Before the view exists, or after it is destroyed, this returns null and caches
            // nothing.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            // An id that is not found caches null, so every later call for it searches again.
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }
}
