/*
 * Compound view that inflates its own layout and shows a message next to a Lottie animation chosen
 * by a CloudBackupStatus. The constructor reads the initial text and status from XML attributes;
 * afterwards setText and setIcon update them, with setIcon restarting the animation only when the
 * status actually changes. Child views are looked up once and cached in a map keyed by view id.
 */
package com.velvitra.stash.cloud.providers.velvitra.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.velvitra.stash.cloud.widgets.CloudBackupStatus;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ModuleResources;

public final class VelviTraSettingsCloudInfo extends RelativeLayout {
    /**
     * Starts as DISABLED, so an XML or setIcon value of DISABLED does not start any animation.
     */
    private CloudBackupStatus backupStatus;
    /**
     * Created lazily on first lookup and holds children by id.
     */
    private HashMap viewCache;

    public final void setText(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        AppCompatTextView textView = (AppCompatTextView) this.findCachedViewById(ModuleResources.ViewIds.msg);
        Intrinsics.checkExpressionValueIsNotNull(textView, "msg");
        textView.setText((CharSequence) text);
    }

    public final void setIcon(CloudBackupStatus icon) {
        Intrinsics.checkParameterIsNotNull(icon, "icon");
        // Skipping an unchanged status avoids restarting an animation that is already playing.
        if (this.backupStatus != icon) {
            this.backupStatus = icon;
            this.updateAnimation();
        }
    }

    private final void updateAnimation() {
        LottieAnimationView animationView = (LottieAnimationView) this.findCachedViewById(ModuleResources.ViewIds.animView);
        // The running animation is cancelled before the new resource is loaded, and repeat count
        // and mode come from the status each time.
        animationView.cancelAnimation();
        animationView.setAnimation(this.backupStatus.getIconAnimResId());
        animationView.setRepeatCount(this.backupStatus.getIconAnimRepeatCount());
        animationView.setRepeatMode(this.backupStatus.getIconAnimRepeatMode());
        animationView.playAnimation();
    }

    public VelviTraSettingsCloudInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.backupStatus = CloudBackupStatus.DISABLED;
        LayoutInflater.from(context).inflate(2131493104, (ViewGroup) this, true);
        // Attribute index 1 holds the message and index 0 the status id. A missing message becomes
        // an empty string, and a missing status reads as -1, which findById turns into null,
        // leaving the status DISABLED.
        TypedArray attributesArray = context.getTheme().obtainStyledAttributes(attrs, ModuleResources.Styleables.VelviTraSettingsCloudInfo, 0, 0);
        try {
            String msg = attributesArray.getString(1);
            if (msg == null) {
                msg = "";
            }

            this.setText(msg);
            CloudBackupStatus status = CloudBackupStatus.Companion.findById(attributesArray.getInt(0, -1));
            if (status != null) {
                this.setIcon(status);
            }
        } finally {
            // Recycling in finally returns the TypedArray even when setText or setIcon throws.
            attributesArray.recycle();
        }
    }

    // default-argument constructor: bit 2 of the mask drops attrs
    public VelviTraSettingsCloudInfo(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
        // With mask 2, for example from the one-argument constructor, attrs is replaced by null;
        // otherwise it is passed through unchanged.
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs);
    }

    public VelviTraSettingsCloudInfo(final Context context) {
        this(context, null, 2, null);
    }

    public View findCachedViewById(final int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        final HashMap viewCache = this.viewCache;
        View view;

        // A missing child is looked up with findViewById and stored. A null result is stored too,
        // but it reads back as null and is looked up again on the next call.
        if ((view = (View) viewCache.get(id)) == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }
}
