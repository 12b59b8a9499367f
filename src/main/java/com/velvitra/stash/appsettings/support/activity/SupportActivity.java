/*
 * Hosts a SupportRequestFragment under a toolbar with a fixed title, handing the fragment the
 * launching intent's extras as its arguments.
 */
package com.velvitra.stash.appsettings.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ResourceIds2;
import unnamed.SupportRequestFragment;

public final class SupportActivity extends BaseActivity {

    /**
     * Holds no members; its public constructor only takes a marker and delegates to the private
     * one.
     */
    public static final Companion companion = new Companion(null);
    private HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492894);
        setSupportActionBar((Toolbar) getCachedView(ResourceIds2.ViewIds.toolbar));

        setActionBarTitleRes(2131755090);

        // The fragment is named by its class name and receives the intent's extras, which are null
        // when the intent carried none.
        final String name = SupportRequestFragment.class.getName();
        final Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        replaceFragmentByNameWithArgs(
                name, R.id.container, intent.getExtras(), false);
    }

    /**
     * Finds a view once and keeps it in a lazily created map keyed by id; a lookup that returned
     * null is repeated on the next call.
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

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
