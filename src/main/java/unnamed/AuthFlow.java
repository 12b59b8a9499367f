/*
 * Base for one sign-in flow tied to a fragment, a provider and a reason; subclasses start it in
 * onStart and handle activity results in onAuthResult. signIn gathers key/value pairs from the
 * current Firebase user and passes them with the provider to the shared AuthenticationController
 * login. That login reports back through the AuthAPI.AuthFlowListener the caller supplies. A
 * separate AuthListener for UI events is held in a settable field.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.account.auth.AuthAPI;
import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.account.auth.Reason;
import com.velvitra.stash.authentication.AuthenticationController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class AuthFlow {
    private AuthListener listener;
    private final BaseFragment fragment;
    private final Provider provider;
    private final Reason reason;

    public final BaseFragment getFragment() {
        return this.fragment;
    }

    public final Provider getProvider() {
        return this.provider;
    }

    protected final Reason getReason() {
        return this.reason;
    }

    protected final AuthAPI getAuthApi() {
        return this.authApi;
    }

    private final AuthAPI authApi;

    public final void setListener(AuthFlow.AuthListener listener) {
        this.listener = listener;
    }

    public final AuthFlow.AuthListener getListener() {
        return this.listener;
    }

    /**
     * Passes an empty extras list, so only the user-derived pairs are sent.
     */
    public final void signIn(Context context, String userToken, AuthCredential credential, AuthAPI.AuthFlowListener listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.signInWithExtras(context, userToken, credential, (List)(new ArrayList()), listener);
    }

    /**
     * With no signed-in Firebase user, the listener is dismissed and no login is attempted.
     * Otherwise the pairs are added in a fixed order: user hash (the Firebase uid), email (an
     * empty string when absent), the optional user token, and then any caller extras appended
     * last.
     */
    protected final void signInWithExtras(Context context, String userToken, AuthCredential credential, List<Pair<String, String>> extrasKey, AuthAPI.AuthFlowListener listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(firebaseAuth, "FirebaseAuth.getInstance()");
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if(firebaseUser == null) {
            Logger.logInfo(this.getClass().getName(), "Firebase User is null ");
            listener.onDismiss();

        } else {
            if(credential != null) {
                // Starts linking the given credential to the current Firebase user.
                firebaseUser.linkWithCredential(credential);
            }

            List conversionParams = (List)(new ArrayList());
            conversionParams.add(new Pair("USER_KEY_HASH", firebaseUser.getUid()));
            String email = firebaseUser.getEmail();
            conversionParams.add(new Pair("USER_KEY_EMAIL", email != null?email:""));
            if(userToken != null) {
                conversionParams.add(new Pair("USER_KEY_UID", userToken));
            }

            if(extrasKey != null) {
                conversionParams.addAll((Collection)extrasKey);
            }

            // Copies the pairs into a new list before handing them, with this flow's provider and
            // the caller's listener, to the shared controller.
            AuthenticationController.Companion.getInstance().login(context, CollectionsKt.toList((Iterable)conversionParams), this.provider, listener);
        }
    }

    public abstract void onStart();

    public abstract void onAuthResult(AuthActivityResult result);

    /**
     * All three arguments are checked as non-null, and each flow creates its own AuthAPI instance.
     */
    public AuthFlow(BaseFragment fragment, Provider provider, Reason authReason) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        Intrinsics.checkParameterIsNotNull(provider, "provider");
        Intrinsics.checkParameterIsNotNull(authReason, "authReason");
        this.fragment = fragment;
        this.provider = provider;
        this.reason = authReason;
        this.authApi = new AuthAPI();
    }

    /**
     * UI callbacks, kept apart from the listener passed to signIn; the field stays null until
     * setListener is called.
     */
    public interface AuthListener {
        void onAuthSuccess(DeviceConflictData data);

        void onProviderLinked(String id, Provider provider);

        void onCancelled();

        void onAuthError(AuthError error);

        void onAuthStarted(AuthFlow flow);

        void onDismissed();
    }
}
