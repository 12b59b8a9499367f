/*
 * Hosts the account setup screens in one content frame and is the factory for their navigators. A
 * fresh start shows ChooseAccountFragment, and the activity result is preset to cancelled. Each of
 * the five presenter contracts gets its own createPresenter overload, which returns a new
 * navigator bound to this activity, so screens move between steps through the activity rather than
 * directly. Activity results are passed on to whichever fragment currently fills the content
 * frame. View lookups go through a lazily built id-to-view cache, and the Companion builds the
 * Intent that launches this activity.
 */
package com.velvitra.stash.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.R;
import com.velvitra.stash.appsettings.support.activity.SupportActivity;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

import unnamed.ChooseAccountFragment;
import unnamed.ChooseAccountNavigator;
import unnamed.ActivityLoginNavigator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.EnterEmailNavigator;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LoginContract;
import unnamed.LoginNavigator;
import unnamed.ResetPasswordContract;
import unnamed.SignInContract;
import unnamed.SignUpContract;
import unnamed.SignUpContract2;
import unnamed.SignupNavigator;

public final class SetupAccountActivity
        extends BaseActivity
        implements
        LoginContract.PresenterFactory,
        SignInContract.PresenterFactory,
        SignUpContract.PresenterFactory,
        ResetPasswordContract.PresenterFactory,
        SignUpContract2.PresenterFactory {

    /**
     * Static holder for createIntent, so callers can build the launch Intent without an instance.
     */
    public static final Companion Companion = new Companion(null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setup);
        // Cancelled is the default outcome, so leaving setup before any later setResult call
        // reports cancellation to the launching activity.
        setResult(RESULT_CANCELED);
        // Must come after setContentView, because before that findViewById, and so the cache,
        // would return null for the toolbar.
        setSupportActionBar((Toolbar) getCachedView(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }
        // Only on first creation: after recreation the fragment manager restores the earlier
        // fragment itself, and adding another would stack a duplicate over it.
        if (savedInstanceState == null) {
            replaceFragment((Fragment) new ChooseAccountFragment(), R.id.content_frame, false);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu != null) {
            // onPrepareOptionsMenu runs each time the menu is prepared, and inflating adds items,
            // so clearing first keeps the support item from being added again.
            menu.clear();
        }
        getMenuInflater().inflate(R.menu.menu_account_setup_events, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item leaves num null, so the support check below is skipped and only the
        // superclass handles the call.
        Integer num = null;
        if (item != null) {
            num = Integer.valueOf(item.getItemId());
        }
        if (num != null && num.intValue() == R.id.btn_menu_support) {
            openSupport();
        }
        // Support is opened and the superclass is still consulted, so the return value always
        // comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment currently in content_frame receives the result; replaced fragments no
        // longer hold that container and are not notified.
        Fragment findFragmentById = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (findFragmentById != null) {
            findFragmentById.onActivityResult(requestCode, resultCode, data);
        }
    }

    private final void openSupport() {
        startActivity(new Intent((Context) this, SupportActivity.class));
    }

    /**
     * Each overload only null-checks the presenter and never keeps it. It returns a fresh
     * navigator on every call, so two presenters never share one.
     */
    @Override
    public SignInContract.Navigator createPresenter(@NotNull SignInContract.Presenter presenter) {
        Intrinsics.checkParameterIsNotNull(presenter, "presenter");
        return (SignInContract.Navigator) new ChooseAccountNavigator((AppCompatActivity) this);
    }

    @Override
    public SignUpContract.Navigator createPresenter(@NotNull SignUpContract.Presenter presenter) {
        Intrinsics.checkParameterIsNotNull(presenter, "presenter");
        return (SignUpContract.Navigator) new EnterEmailNavigator((AppCompatActivity) this);
    }

    @Override
    public ResetPasswordContract.Navigator createPresenter(@NotNull ResetPasswordContract.Presenter presenter) {
        Intrinsics.checkParameterIsNotNull(presenter, "presenter");
        return (ResetPasswordContract.Navigator) new LoginNavigator((AppCompatActivity) this);
    }

    @Override
    public SignUpContract2.Navigator createPresenter(@NotNull SignUpContract2.Presenter presenter) {
        Intrinsics.checkParameterIsNotNull(presenter, "presenter");
        return (SignUpContract2.Navigator) new SignupNavigator((AppCompatActivity) this);
    }

    @Override
    public LoginContract.Navigator createPresenter(@NotNull LoginContract.Presenter presenter) {
        Intrinsics.checkParameterIsNotNull(presenter, "presenter");
        return (LoginContract.Navigator) new ActivityLoginNavigator((AppCompatActivity) this);
    }

    /**
     * Created on first use by getCachedView and keyed by view id, with the id boxed to Integer.
     */
    private HashMap viewCache;

    public View getCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        // An id that findViewById cannot resolve is stored as null, and because get then returns
        // null again, every call for that id repeats the lookup.
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final Intent createIntent(@NotNull Context context, int requestCode) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intent intent = new Intent(context, SetupAccountActivity.class);
            // The int argument is stored under the extra key "arg_item_count", so any reader of
            // the Intent has to use that same key.
            intent.putExtra("arg_item_count", requestCode);
            return intent;
        }
    }
}
