/*
 * Carries one authentication flag fixed when built.
 */
package com.google.android.gms.games;

/** Stand-in for Play Games' authentication result. */
public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
