package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google sign-in (it needs the Play services app). The sign-in screen answers with
 * an intent whose Bundle extra "account" holds the "id" and "idToken" of the account the person
 * picked; no such extra means no account.
 */
public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Does nothing here and returns nothing, unlike Play services, where signing out clears the
     * signed-in account and gives a PendingResult.
     */
    public void signOut(GoogleApiClient client) {
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        Bundle account = data == null ? null : data.getBundleExtra("account");
        return new GoogleSignInResult(account == null ? null
                : new GoogleSignInAccount(account.getString("id"), account.getString("idToken")));
    }
}
