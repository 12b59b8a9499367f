/*
 * Reads the Firebase dynamic link carried by an activity's launch intent and turns it into a
 * LaunchPlan for a listener. A matched link starts an activity list, and its parameters are
 * collected into a Bundle. The path runs from start to handleActivity, then to the success
 * listener and resolveUri, then to parseParams and createLaunchRequest. Any check that fails ends
 * in onNoLink instead.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.google.common.base.Splitter;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.launch.DynamicLink;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.launch.LaunchTrackData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class DynamicLinkLauncher {
    /**
     * One shared handler with no fields, so every call to start goes through the same stateless
     * object.
     */
    public static final DynamicLinkHandler instance = new DynamicLinkHandler((DefaultConstructorMarker) null);

    public static final void start(Activity activity, LinkListener listener) {
        instance.handleActivity(activity, listener);
    }

    public interface LinkListener {
        public void onLinkResolved(LaunchPlan launchPlan);
        public void onNoLink();
    }

    public static final class DynamicLinkHandler {

        // the link is split at '?' into the link itself and its query parameters
        private final void resolveUri(Uri dynamicUri, LinkListener listener) {
            String link = dynamicUri.toString();
            if (StringsKt.contains((CharSequence) link, (CharSequence) "?", false)) {
                // With limit 0 the text splits at every '?', so "h?a=1?b=2" gives three parts and
                // only "a=1" is ever parsed.
                List parts = StringsKt.split((CharSequence) link, new String[]{"?"}, false, 0);
                if (!parts.isEmpty()) {
                    CharSequence path = (CharSequence) parts.get(0);
                    if (path != null && !StringsKt.isBlank(path)) {
                        // The whole text before '?', scheme included, is the lookup key; an
                        // unknown host yields null and falls through to onNoLink.
                        DynamicLink dynamicLink = DynamicLink.Companion.findByHost((String) parts.get(0));
                        if (dynamicLink != null && parts.size() > 1) {
                            CharSequence query = (CharSequence) parts.get(1);
                            if (query != null && !StringsKt.isBlank(query)) {
                                Bundle bundle = DynamicLinkLauncher.instance.parseParams(dynamicLink, (String) parts.get(1));
                                if (bundle != null) {
                                    listener.onLinkResolved(DynamicLinkLauncher.instance.createLaunchRequest(dynamicLink, bundle));
                                    // Returning here keeps onNoLink from also firing after a
                                    // successful resolve.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // Reached on every failed check: no '?', blank path, unknown link, missing or blank
            // query, or incomplete parameters.
            listener.onNoLink();
        }

        // returns null unless every parameter the link needs is present
        private final Bundle parseParams(DynamicLink link, String params) {
            Map<String, String> values;
            try {
                // Guava rejects an entry without '=' or a repeated key with
                // IllegalArgumentException, so "id=5&flag" yields null.
                values = Splitter.on('&').trimResults().withKeyValueSeparator("=").split((CharSequence) params);
            } catch (IllegalArgumentException e) {
                return null;
            }
            Bundle bundle = new Bundle();
            // Only the keys the link declares are copied, so extra query keys are dropped and one
            // missing key rejects the whole link.
            for (String key : link.getParams()) {
                if (values.containsKey(key)) {
                    bundle.putString(key, values.get(key));
                    continue;
                }
                return null;
            }
            return bundle;
        }

        private final LaunchPlan createLaunchRequest(DynamicLink link, Bundle bundle) {
            link.trackClick();
            // setupExtraArgs runs before getExtraArgs is read; extra args then overwrite any
            // same-named query values in the bundle.
            link.setupExtraArgs();
            bundle.putAll(link.getExtraArgs());
            LaunchTrackData data = new LaunchTrackData(LaunchSource.DYNAMIC_LINK, "");
            ArrayList activities = CollectionsKt.arrayListOf(new Class[]{link.getActivityClass()});
            // GalleryActivity is put first for links that go through home, unless it is already
            // the target, so [X] becomes [GalleryActivity, X].
            if (link.getLaunchType().goThruAppHome && !Intrinsics.areEqual(activities.get(0), GalleryActivity.class)) {
                activities.add(0, GalleryActivity.class);
            }

            return new LaunchPlan(activities, "", bundle, data);
        }

        public final void handleActivity(Activity activity, LinkListener listener) {
            // The lookup is asynchronous, so the listener is called later from the task callbacks,
            // not before this returns.
            FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent()).addOnSuccessListener(new DynamicLinkSuccessListener(listener)).addOnFailureListener(new DynamicLinkFailureListener(listener));
        }

        private DynamicLinkHandler() {
        }

        public DynamicLinkHandler(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        // lets the success listener reach the private resolver
        public static final void access$resolveUri(DynamicLinkHandler handler, Uri dynamicUri, LinkListener listener) {
            handler.resolveUri(dynamicUri, listener);
        }
    }
}
