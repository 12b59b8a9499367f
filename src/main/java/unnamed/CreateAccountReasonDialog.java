/*
 * Simple dialog whose title, description and confirm label come from string resources. After the
 * base class builds the view, it changes the description's text gravity. View lookups are cached
 * by id until the view is destroyed.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.velvitra.stash.widgets.VaultSimpleDialog;

import java.util.HashMap;

public final class CreateAccountReasonDialog extends VaultSimpleDialog {

    /**
     * Created on first lookup; maps a view id to the view found under the fragment's root, and is
     * emptied in onDestroyView.
     */
    private HashMap viewCache;
    private ButtonListener buttonListener;

    @NonNull
    @Override
    public String getTitle() {
        String string = getString(2131755986);
        return string;
    }

    @Nullable
    @Override
    public String getDescription() {
        return getString(2131755985);
    }

    @NonNull
    @Override
    public String getConfirmText() {
        return getString(2131755984);
    }

    @Nullable
    @Override
    public ButtonListener getListener() {
        return this.buttonListener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated, so the description view already exists in the inflated
        // layout.
        View descriptionView = this.findCachedView(R.id.textDialogDescription);

        TextView textDialogDescription = (TextView) descriptionView;
        textDialogDescription.setGravity(8388611);
    }

    @Override
    public View findCachedView(int imageId) {

        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null from the map triggers a fresh findViewById, whether the id was never looked up or
        // was stored as null.
        View cached = (View) this.viewCache.get(imageId);
        if (cached == null) {
            View view = this.getView();
            // Before the view is created or after it is destroyed there is nothing to search, so
            // null is returned and nothing is cached.
            if (view == null) {
                return null;
            }

            cached = view.findViewById(imageId);
            this.viewCache.put(imageId, cached);
        }

        return cached;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache here keeps views from the destroyed hierarchy from being returned
        // once a new view is created.
        this.clearViewCache();
    }
}
