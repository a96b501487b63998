/*
 * Runs Facebook login and passes its outcome to native code. The constructor registers one
 * callback on the shared LoginManager, and signIn starts the login. The result comes back only
 * after the hosting activity forwards its onActivityResult here, which hands it on to the callback
 * manager. Success sends the user id and token to native code, while cancel and error both end in
 * signInFail.
 */
package jp.cytatix.pocolondungeons;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook login, reporting results to native code like GoogleSignInHelper.
 */
public class FacebookSignInHelper {
    private final CallbackManager mCallbackManager;

    public FacebookSignInHelper(Activity activity) {
        // One manager per helper; it links the activity results forwarded below to the callback
        // registered next.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Log.d("FacebookSignInHelper", accessToken.getUserId());
                // Native code receives the id and the token as two separate strings, id first.
                signInSuccess(accessToken.getUserId(), accessToken.getToken());
            }

            @Override
            public void onCancel() {
                // Cancel is reported exactly like an error, so native code cannot tell the two
                // apart.
                signInFail();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FacebookSignInHelper", "onError: " + error.getMessage());
                signInFail();
            }
        });
    }

    public static native void signInSuccess(String id, String token);

    public static native void signInFail();

    /**
     * Returns true only when the result belongs to the Facebook login.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Without this forwarding from the activity, none of the callbacks above would ever run.
        return mCallbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    public void signIn(Activity activity) {
        // Only the public_profile read permission is requested.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }
}
