/*
 * Full-screen dialog fragment that collects a PIN twice on a PINKeyboard, then hands the second
 * entry to a PinEntryCallback and dismisses itself. showPinDialog is the entry point: it replaces
 * any fragment tagged "dialog", sets the mode and callback, and shows the dialog. onCreateView
 * picks the icon, title and subtitle for setup mode or the other mode. In setup mode it also gives
 * the keyboard the PIN LoginController already holds as the blocked value. The keyboard listener
 * drives the two-step flow through firstPin and rewrites the subtitle text and color on mismatch,
 * blocked and changed input.
 */
package com.velvitra.stash.login.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvitra.stash.R;
import com.velvitra.stash.login.LoginController;

import unnamed.ConfigurableDialogFragment;

public class PINKeyboardDialog extends ConfigurableDialogFragment
{
    /**
     * Bundle key under which setupMode survives fragment recreation.
     */
    private static final String STATE_SETUP_MODE = "setupMode";

    /**
     * Set by showPinDialog before the dialog is shown and restored in onCreate after recreation;
     * onCreateView reads it, so it must hold its final value before the view is built.
     */
    private boolean setupMode = false;
    /**
     * Null until the first full entry; once set, the next full entry counts as the confirmation.
     */
    private String firstPin;

    public interface PinEntryCallback
    {
        void onPinEntered( String pin );
    }

    /**
     * Set only through setDismissListener, which showPinDialog calls before showing.
     */
    private PinEntryCallback listener;

    @BindView( R.id.icon )
    ImageView mIcon;
    @BindView( R.id.title )
    TextView mTitle;
    @BindView( R.id.subtitle )
    TextView mSubtitle;
    @BindView( R.id.keyboard )
    PINKeyboard mKeyboard;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setFullScreen( true );

        if ( savedInstanceState != null ) {
            // Falls back to false when the key is absent from the bundle.
            setupMode = savedInstanceState.getBoolean( STATE_SETUP_MODE, false );
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        outState.putBoolean( STATE_SETUP_MODE, setupMode );
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState )
    {
        final View view = inflater.inflate( 2131492968, container, false );
        ButterKnife.bind( this, view );

        if ( setupMode ) {
            mIcon.setImageResource( 2131230981 );
            mTitle.setText( 2131755361 );
            mSubtitle.setText( 2131755362 );

            // The keyboard receives the currently stored PIN as blocked; onBlockedPin below is the
            // callback that updates the subtitle for that case.
            mKeyboard.setBlockedPIN( new LoginController( getContext() ).getPin() );
        }
        else {
            mIcon.setImageResource( 2131230964 );
            mTitle.setText( 2131755927 );
            mSubtitle.setText( 2131755928 );
        }

        mKeyboard.setListener( new PINKeyboard.PinEntryListener()
        {
            @Override
            public void onPinEntered( String pin )
            {
                // The first entry is stored, the second one must confirm it
                if ( firstPin != null ) {
                    // Passes the second entry, not firstPin, and dismisses even if the fragment's
                    // state was already saved.
                    listener.onPinEntered( pin );
                    dismissAllowingStateLoss();
                }
                else {
                    firstPin = pin;
                    // Clearing the keyboard and giving it firstPin to compare against readies it
                    // for the confirmation entry, after which the subtitle switches to the mode's
                    // confirm prompt.
                    mKeyboard.reset();
                    mKeyboard.setComparePin( firstPin );
                    if ( setupMode ) {
                        mSubtitle.setText( 2131755363 );
                    }
                    else {
                        mSubtitle.setText( 2131755929 );
                    }
                }
            }

            @Override
            public void onMismatch()
            {
                mSubtitle.setText( 2131755699 );
                // onMismatch and onBlockedPin use the same color resource, while onPinChanged uses
                // a different one.
                mSubtitle.setTextColor( getResources().getColor( 2131099800 ) );
            }

            @Override
            public void onPinChanged()
            {
                // Restores the PIN login method's own description text, replacing any error
                // message left by the handlers above and below.
                mSubtitle.setText( LoginController.LoginMethods.PIN.getToolbarDescription().intValue() );
                mSubtitle.setTextColor( getResources().getColor( 2131099810 ) );
            }

            @Override
            public void onBlockedPin()
            {
                mSubtitle.setText( 2131755365 );
                mSubtitle.setTextColor( getResources().getColor( 2131099800 ) );
            }
        } );

        return view;
    }

    @OnClick
    public void close()
    {
        // Bound to the close view by PINKeyboardDialog_ViewBinding; dismisses without delivering
        // any PIN to the callback.
        dismissAllowingStateLoss();
    }

    private void setSetupMode( boolean setupMode )
    {
        this.setupMode = setupMode;
    }

    void setDismissListener( PinEntryCallback listener )
    {
        this.listener = listener;
    }

    public static void showPinDialog( FragmentManager fragmentManager,
                                      boolean setupMode,
                                      PinEntryCallback listener )
    {
        // A null manager shows nothing, and the callback is never called.
        if ( fragmentManager == null ) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Removing an earlier fragment with the same tag in the same transaction keeps only one
        // dialog of this tag on screen, and addToBackStack lets the back action pop the whole
        // transaction.
        Fragment prev = fragmentManager.findFragmentByTag( "dialog" );
        if ( prev != null ) {
            ft.remove( prev );
        }
        ft.addToBackStack( null );

        PINKeyboardDialog fragment = new PINKeyboardDialog();
        fragment.setSetupMode( setupMode );
        fragment.setDismissListener( listener );
        fragment.show( ft, "dialog" );
    }
}
