package com.velvitra.stash.login.pin;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zendesk.sdk.R;

import unnamed.ClickListenerAdapter;
import unnamed.ViewFinder;

/**
 * Binds the dialog's icon, title, subtitle and keyboard, and routes clicks on the close view to
 * close().
 */
public class PINKeyboardDialog_ViewBinding implements Unbinder
{
    private PINKeyboardDialog target;

    private View closeView;

    @UiThread
    public PINKeyboardDialog_ViewBinding( PINKeyboardDialog target, View source )
    {
        this.target = target;

        View view;
        // R here is the class imported from com.zendesk.sdk, so icon and title resolve through
        // that class.
        target.mIcon = ViewFinder.findViewAsType( source, R.id.icon, "field 'mIcon'", ImageView.class );
        target.mTitle = ViewFinder.findViewAsType( source, R.id.title, "field 'mTitle'", TextView.class );
        target.mSubtitle = ViewFinder.findViewAsType( source, 2131297052, "field 'mSubtitle'",
                TextView.class );
        target.mKeyboard = ViewFinder.findViewAsType( source, 2131296908, "field 'mKeyboard'",
                PINKeyboard.class );
        // Only a click target is needed here, so the view is looked up untyped and kept in
        // closeView.
        view = ViewFinder.findView( source, 2131296653, "method 'close'" );
        closeView = view;
        view.setOnClickListener( new ClickListenerAdapter()
        {
            @Override
            public void doClick( View clicked )
            {
                target.close();
            }
        } );
    }
}
