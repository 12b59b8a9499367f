/*
 * Each sign-in provider gets three strings: the app's own id, a display name, and the provider id
 * that Firebase uses. Lookups by app id go through Companion.findById or the static getById
 * shortcut. ProvidersCallback matches on firebaseProvider instead, so the two ids must not be
 * mixed up.
 */
package com.velvitra.stash.account.auth;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Provider object for detailed information about signIn providers.
 */
public enum Provider {
    //@formatter:off
    EMAIL(
            "email",
            "E-mail",
            "password"),
    FACEBOOK(
            "fb",
            "Facebook",
            "facebook.com"),
    GOOGLE(
            "google",
            "Google",
            "google.com");
    //@formatter:on

    public static final Companion Companion = new Companion(null);

    @NotNull
    private final String id;

    /**
     * Fixed label text, not a string resource, so it is not translated.
     */
    @NotNull
    private final String displayName;

    /**
     * Compared by exact string against the provider ids returned by a Firebase provider query.
     */
    @NotNull
    private final String firebaseProvider;

    public final String getDisplayName() {
        return this.displayName;
    }

    @NotNull
    public final String getFirebaseProvider() {
        return this.firebaseProvider;
    }

    public final String getId() {
        return this.id;
    }

    /**
     * Null checks run once per constant when the enum class loads.
     */
    Provider(@NotNull String id, @NotNull String displayName, @NotNull String firebaseProvider) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(displayName, "displayName");
        Intrinsics.checkParameterIsNotNull(firebaseProvider, "firebaseProvider");
        this.id = id;
        this.displayName = displayName;
        this.firebaseProvider = firebaseProvider;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Exact, case-sensitive match on the app id only. For example, "fb" gives FACEBOOK, while
         * "facebook.com" or "FB" gives null.
         */
        @Nullable
        public final Provider findById(@NotNull String id) {
            Intrinsics.checkParameterIsNotNull(id, "id");
            // The scan follows declaration order, and because the ids are distinct, the first
            // match is the only one.
            for (Provider provider : Provider.values()) {
                if (Intrinsics.areEqual((Object) provider.getId(), (Object) id)) {
                    return provider;
                }
            }
            return null;
        }
    }

    /**
     * Adds no check of its own and relies on findById to reject a null id.
     */
    @Nullable
    public static final Provider getById(@NotNull String id) {
        return Provider.Companion.findById(id);
    }
}
