/*
 * Hosts the screen for choosing an unlock method. onCreate sets the layout, makes the toolbar the
 * action bar with an up button, creates an UnlockMethodNavigator for this activity and places a
 * SecurityOptionsFragment in the container. Fragments reach the navigator through getActions, and
 * activity results go to its onPasscodeChanged, so both rely on onCreate having run.
 */
package com.velvitra.stash.appsettings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import unnamed.ResourceIds2;
import unnamed.SecurityOptionsFragment;
import unnamed.UnlockContracts;
import unnamed.UnlockMethodNavigator;

public final class ChooseUnlockMethodActivity extends RequireLoginActivity
        implements UnlockContracts.UnlockActionsProvider {

    /**
     * Set in onCreate; getActions and onActivityResult throw an uninitialized-property exception
     * while it is still null.
     */
    private UnlockContracts.UnlockActions navigator;
    private HashMap viewCache;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492894);
        setSupportActionBar((Toolbar) getCachedView(ResourceIds2.ViewIds.toolbar));

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        this.navigator = new UnlockMethodNavigator(this);
        replaceFragment(new SecurityOptionsFragment(),
                R.id.container, false);
    }

    @Override
    public UnlockContracts.UnlockActions getActions() {
        UnlockContracts.UnlockActions navigator = this.navigator;
        if (navigator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigator");
        }
        return navigator;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        UnlockContracts.UnlockActions navigator = this.navigator;
        if (navigator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigator");
        }
        navigator.onPasscodeChanged(requestCode, resultCode);
    }


    @Override
    public void onBackPressed() {
        // The fragment in the container is told about the back press, but the result of
        // consumesBack is not checked, so super.onBackPressed runs in every case.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment)fragment).consumesBack();
        }

        super.onBackPressed();
    }

    /**
     * Looks an id up once with findViewById and stores the view under the boxed id; a lookup that
     * returned null is stored as null, so it is searched again on the next call.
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
