package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games' sign-in client (games v2 is not served): signIn() is the person
 * signing in; the state lasts until {@link #signOut}.
 */
public class GamesSignInClient {
    private static volatile boolean signedIn;

    public Task<AuthenticationResult> signIn() {
        // Succeeds at once without any sign-in screen, unlike Play Games.
        signedIn = true;
        return isAuthenticated();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    /** The person signs out in the Play Games app. */
    public static void signOut() {
        signedIn = false;
    }
}
