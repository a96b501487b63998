/*
 * Holds only an account id and ID token, both fixed when built.
 */
package com.google.android.gms.auth.api.signin;

/** Stand-in for a signed-in Google account. */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
