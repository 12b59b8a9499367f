/*
 * Shows the About screen for a logged-in user: onCreate sets the layout, makes the toolbar the
 * action bar with an up button and places an AboutFragment in the container.
 */
package com.velvitra.stash.appsettings.about;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;

import java.util.HashMap;

import unnamed.AboutFragment;
import unnamed.ResourceIds2;

public final class AboutActivity extends RequireLoginActivity {
    private HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492894);
        setSupportActionBar((Toolbar) getCachedView(ResourceIds2.ViewIds.toolbar));

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        replaceFragment(new AboutFragment(), R.id.container, false);
    }

    /**
     * Finds a view once and keeps it in a lazily created map keyed by id; ids whose lookup
     * returned null are looked up again on the next call.
     */
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
