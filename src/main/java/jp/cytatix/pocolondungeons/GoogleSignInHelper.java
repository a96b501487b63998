/*
 * Wraps a GoogleApiClient set up for Google sign-in that requests only the account id. The owning
 * activity must call onStart and onStop to connect and disconnect the client. signIn launches the
 * sign-in screen under REQUEST_CODE, and the activity must pass its results to onActivityResult.
 * That method reports the outcome to native code through signInSuccess or signInFail.
 */
package jp.cytatix.pocolondungeons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Identifies this helper's sign-in results among the activity's results.
     */
    private static final int REQUEST_CODE = 900000;

    private GoogleApiClient mGoogleApiClient;
    private boolean mConnecting = false;

    public GoogleSignInHelper(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder()
                .requestId()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(activity, this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public static native void signInSuccess(String id, String token);

    public static native void signInFail();

    /**
     * Returns true when the result belonged to this helper and was consumed, false so that the
     * caller can handle other request codes.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                if (result.isSuccess()) {
                    GoogleSignInAccount account = result.getSignInAccount();

                    String id = account.getId();
                    // Null id or token are replaced with empty strings, so the native side always
                    // receives non-null values.
                    if (id == null) {
                        id = new String();
                    }
                    // The options request only the id and not an id token, so Google Sign-In can
                    // return null here.
                    String idToken= account.getIdToken();
                    if (idToken == null) {
                        idToken= new String();
                    }

                    Log.d("GoogleSignInHelper", id);

                    signInSuccess(id, idToken);
                } else {
                    signInFail();
                }
            } else {
                // A cancelled or otherwise non-OK activity result also counts as a failure.
                signInFail();
            }

            return true;
        }

        return false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("GoogleSignInHelper", "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("GoogleSignInHelper", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("GoogleSignInHelper", "onConnectionFailed");
    }

    public void onStart() {
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        mConnecting = true;
    }

    public void onStop() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        mConnecting = false;
    }

    public void signIn(Activity activity) {
        if (mGoogleApiClient.isConnected()) {
            // Clears any previously signed-in account before a new sign-in flow starts.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }

        Intent i = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(i, REQUEST_CODE);
    }
}
