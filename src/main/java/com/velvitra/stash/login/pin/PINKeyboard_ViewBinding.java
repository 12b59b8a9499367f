/*
 * Binds PINKeyboard's four pin_code images and its backspace image to views in an inflated layout
 * and sends backspace clicks to decreasePIN. The backspace view is both the mBackspace field and
 * the click source, so a single lookup feeds both, and backspaceView keeps it for unbind. unbind
 * clears the fields and the listener and throws if called again.
 */
package com.velvitra.stash.login.pin;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PINKeyboard_ViewBinding implements Unbinder
{
    private PINKeyboard target;

    private View backspaceView;

    @UiThread
    public PINKeyboard_ViewBinding( final PINKeyboard target, View source )
    {
        this.target = target;

        View view;
        target.mPinCode1 = Utils.findRequiredViewAsType( source, R.id.pin_code_1, "field 'mPinCode1'",
                ImageView.class );
        target.mPinCode2 = Utils.findRequiredViewAsType( source, R.id.pin_code_2, "field 'mPinCode2'",
                ImageView.class );
        target.mPinCode3 = Utils.findRequiredViewAsType( source, R.id.pin_code_3, "field 'mPinCode3'",
                ImageView.class );
        target.mPinCode4 = Utils.findRequiredViewAsType( source, R.id.pin_code_4, "field 'mPinCode4'",
                ImageView.class );
        // findRequiredView only checks that the view exists; castView then checks its type, so one
        // lookup serves the field and the click listener.
        view = Utils.findRequiredView( source, R.id.backspace, "field 'mBackspace' and method 'decreasePIN'" );
        target.mBackspace = Utils.castView( view, R.id.backspace, "field 'mBackspace'",
                ImageView.class );
        backspaceView = view;
        // Repeated taps arriving before the debouncing listener re-enables itself are dropped, so
        // a burst of taps calls decreasePIN once.
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick( View clicked )
            {
                target.decreasePIN();
            }
        } );
    }

    @Override
    public void unbind()
    {
        PINKeyboard target = this.target;
        // Throws on a second call since target is nulled on the first.
        if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );
        this.target = null;

        target.mPinCode1 = null;
        target.mPinCode2 = null;
        target.mPinCode3 = null;
        target.mPinCode4 = null;
        target.mBackspace = null;

        // Removing the listener releases its captured reference to the keyboard.
        backspaceView.setOnClickListener( null );
        backspaceView = null;
    }
}
