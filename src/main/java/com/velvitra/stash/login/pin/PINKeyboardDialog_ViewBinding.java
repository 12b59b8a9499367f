/*
 * Binds PINKeyboardDialog's view fields to views in an inflated layout and sends clicks on one
 * view to close, under ButterKnife's Unbinder contract. The constructor fills mIcon, mTitle,
 * mSubtitle and mKeyboard and keeps the clicked view so unbind can detach its listener later.
 * unbind nulls every field the constructor set and can run only once.
 */
package com.velvitra.stash.login.pin;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PINKeyboardDialog_ViewBinding implements Unbinder
{
    private PINKeyboardDialog target;

    private View closeView;

    @UiThread
    public PINKeyboardDialog_ViewBinding( PINKeyboardDialog target, View source )
    {
        this.target = target;

        View view;
        // findRequiredViewAsType fails when the view is missing or of another type, and the quoted
        // text names the field in that error.
        target.mIcon = Utils.findRequiredViewAsType( source, R.id.icon, "field 'mIcon'", ImageView.class );
        target.mTitle = Utils.findRequiredViewAsType( source, R.id.title, "field 'mTitle'", TextView.class );
        target.mSubtitle = Utils.findRequiredViewAsType( source, 2131297052, "field 'mSubtitle'",
                TextView.class );
        target.mKeyboard = Utils.findRequiredViewAsType( source, 2131296908, "field 'mKeyboard'",
                PINKeyboard.class );
        view = Utils.findRequiredView( source, 2131296653, "method 'close'" );
        closeView = view;
        // The debouncing listener drops repeated clicks that arrive before it re-enables itself,
        // so a rapid double tap calls close once.
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick( View clicked )
            {
                target.close();
            }
        } );
    }

    @Override
    public void unbind()
    {
        PINKeyboardDialog target = this.target;
        // A second call throws because target is nulled on the first.
        if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );
        this.target = null;

        target.mIcon = null;
        target.mTitle = null;
        target.mSubtitle = null;
        target.mKeyboard = null;

        // Detaching the listener drops its reference to the dialog through the captured target.
        closeView.setOnClickListener( null );
        closeView = null;
    }
}
