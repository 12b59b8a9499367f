// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): credentials from a Facebook
// access token. The person is the user id the Facebook SDK holds for that token.
package com.google.firebase.auth;

import com.facebook.AccessToken;

public final class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(final String accessToken) {
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return PROVIDER_ID;
            }

            @Override
            String secret() {
                return accessToken;
            }

            @Override
            String email() {
                return null;
            }

            @Override
            String subject() {
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (accessToken == null || current == null || !accessToken.equals(current.getToken())) {
                    return null;
                }
                return current.getUserId();
            }
        };
    }
}
