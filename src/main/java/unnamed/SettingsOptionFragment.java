/*
 * Base for settings option screens: it keeps the option that identifies the screen, sets the
 * action bar title from it on each resume, merges saved state into the arguments, and provides a
 * per-id view cache that is cleared when the view is destroyed.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;
import android.view.View;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.appsettings.SettingsController;

import java.util.HashMap;

/**
 * Base fragment for a settings option screen.
 */
public abstract class SettingsOptionFragment extends BaseFragment {
    private HashMap viewCache;
    private final SettingsController.SettingsOptions settingsOption;

    /**
     * On recreation, copies every saved entry into the arguments, creating an empty Bundle first
     * if there were none, so code reading the arguments sees the saved values; a saved key
     * overwrites an argument with the same key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            if(this.getArguments() == null) {
                this.setArguments(new Bundle());
            }

            Bundle arguments = this.getArguments();
            if(arguments != null) {
                arguments.putAll(savedInstanceState);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.setActionBarTitleRes(this.settingsOption.getHeaderTitle());
    }

    /**
     * Returns null without caching when there is no root view; a lookup that finds nothing is
     * stored as null and retried on the next call.
     */
    public View findViewCached(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return (View)view;
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if(cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public SettingsOptionFragment(SettingsController.SettingsOptions settingsOption) {
        super();
        Intrinsics.checkParameterIsNotNull(settingsOption, "option");
        this.settingsOption = settingsOption;
    }
}
