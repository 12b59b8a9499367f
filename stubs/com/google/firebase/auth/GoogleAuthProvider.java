// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): credentials from a Google ID
// token. The token is a JWT; its payload names the person ("sub") and the email ("email").
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

public final class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    /**
     * The access token is ignored here; the real credential carries it with the ID token.
     */
    public static AuthCredential getCredential(final String idToken, final String accessToken) {
        final JSONObject claims = readClaims(idToken);
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return PROVIDER_ID;
            }

            @Override
            String secret() {
                return idToken;
            }

            @Override
            String email() {
                return claims == null ? null : claims.optString("email", null);
            }

            @Override
            String subject() {
                return claims == null ? null : claims.optString("sub", null);
            }
        };
    }

    private static JSONObject readClaims(String idToken) {
        if (idToken == null) {
            return null;
        }
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(payload, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
