/*
 * Custom FrameLayout that inflates a fixed layout into itself and forwards taps on two rows to an
 * AccountPresenter held in a nullable field. Callers attach the presenter with setPresenter and
 * detach it with clearPresenter, and a tap with no presenter attached does nothing. The setters
 * write text and visibility into child views found through findCachedView, which memoizes
 * findViewById results in a HashMap keyed by view id. The one-argument constructor reaches the
 * two-argument one through the default-arguments constructor, and only the two-argument one
 * inflates.
 */
package com.velvitra.stash.more.account;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velvitra.stash.widgets.SafeImageView;

import java.util.HashMap;

import unnamed.AccountContract.AccountPresenter;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ResourceIds2.ViewIds;

public final class AccountInfoView extends FrameLayout
{
    private AccountPresenter presenter;
    private HashMap viewCache;

    public AccountInfoView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        // Inflating with this view as root and attach set to true makes the layout's views
        // children of this view, so findViewById can reach them.
        LayoutInflater.from( context ).inflate( 2131492892, (ViewGroup )this,
                true );
        // Click listeners are not installed in the layout editor's preview, where isInEditMode
        // returns true.
        if ( !this.isInEditMode() ) {
            ( (RelativeLayout )this.findCachedView( ViewIds.emailLayout ) )
                    .setOnClickListener( (OnClickListener )(new OnClickListener()
            {
                public final void onClick( View v )
                {
                    // The presenter is read at tap time, so a presenter set or cleared after
                    // construction is honored.
                    AccountPresenter presenter = AccountInfoView.getPresenter( AccountInfoView.this );
                    if ( presenter != null ) {
                        presenter.onEditName();
                    }

                }
            } ) );
            ( (RelativeLayout )this.findCachedView( ViewIds.nameLayout ) )
                    .setOnClickListener( (OnClickListener )(new OnClickListener()
            {
                public final void onClick( View v )
                {
                    AccountPresenter presenter = AccountInfoView.getPresenter( AccountInfoView.this );
                    if ( presenter != null ) {
                        presenter.onEditPhone();
                    }

                }
            } ) );
        }

    }

    /**
     * Static accessor through which the anonymous listeners read the private presenter field.
     */
    public static final AccountPresenter getPresenter( AccountInfoView view )
    {
        return view.presenter;
    }

    public final void setPresenter( AccountPresenter presenter )
    {
        // Throws on null, so clearPresenter is the only way to detach the presenter.
        Intrinsics.checkParameterIsNotNull( presenter, "presenter" );
        this.presenter = presenter;
    }

    public final void clearPresenter()
    {
        this.presenter = (AccountPresenter )null;
    }

    public final void setEmailInfo( String email )
    {
        Intrinsics.checkParameterIsNotNull( email, "email" );
        AppCompatTextView emailView = (AppCompatTextView )this.findCachedView( ViewIds.emailInfo );
        Intrinsics.checkExpressionValueIsNotNull( emailView, "emailInfo" );
        emailView.setText( ( CharSequence )email );
    }

    public final void setNameInfo( String name )
    {
        Intrinsics.checkParameterIsNotNull( name, "name" );
        AppCompatTextView nameView = (AppCompatTextView )this.findCachedView( ViewIds.nameInfo );
        Intrinsics.checkExpressionValueIsNotNull( nameView, "nameInfo" );
        nameView.setText( ( CharSequence )name );
    }

    public final void setEmailWarningShown( boolean shown ) {
        RelativeLayout emailLayout = (RelativeLayout)this.findCachedView(ViewIds.emailLayout);
        Intrinsics.checkExpressionValueIsNotNull(emailLayout, "emailLayout");
        // The row accepts clicks only while the warning is shown.
        emailLayout.setClickable(shown);
        AppCompatTextView emailWarning = (AppCompatTextView)this.findCachedView(ViewIds.emailWarning);
        Intrinsics.checkExpressionValueIsNotNull(emailWarning, "emailWarning");
        // The warning and the send icon always share the same visibility.
        emailWarning.setVisibility(shown ? View.VISIBLE : View.GONE);
        SafeImageView sendEmailConfirmation = (SafeImageView)this.findCachedView(ViewIds.sendEmailConfirmation);
        Intrinsics.checkExpressionValueIsNotNull(sendEmailConfirmation, "sendEmailConfirmation");
        sendEmailConfirmation.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    // Default-arguments constructor: bit 2 of the mask means attrs was left out
    public AccountInfoView( Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker )
    {
        this( context, ( mask & 2 ) != 0 ? (AttributeSet )null : attrs );
    }

    public AccountInfoView( Context context )
    {
        // With mask 2 the null attrs is used, so this path ends at the two-argument constructor
        // with no attributes.
        this(context, (AttributeSet)null, 2, (DefaultConstructorMarker)null);
    }

    public View findCachedView( int id )
    {
        // The cache is created on first lookup rather than at construction.
        if ( this.viewCache == null ) {
            this.viewCache = new HashMap();
        }

        View view = ( View )this.viewCache.get( id );
        // An id absent from the layout also misses the cache on later calls, since the stored null
        // reads back like a missing entry, so findViewById runs again each time.
        if ( view == null ) {
            view = this.findViewById( id );
            this.viewCache.put( id, view );
        }

        return view;
    }
}
