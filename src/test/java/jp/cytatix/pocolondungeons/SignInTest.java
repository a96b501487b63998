/*
 * Checks the sign-in bridges of MainActivity. For Google and Facebook sign-in, MainActivity starts
 * an activity for result. The test answers it through answer(), and the outcome must reach the
 * engine as signInSuccess with an id and token, or as signInFail. The Play Games tests use the
 * GamesSignInClient and AchievementsClient doubles: connectGoogle reports the signed-in state and
 * stores it in the isGoogleLogin preference. Unlocking achievements and showing the achievements
 * screen happen only while signed in.
 */
package jp.cytatix.pocolondungeons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    /**
     * Builds a result whose account bundle holds the id and token. Either may be null, to check
     * how empty fields are passed on.
     */
    private static Intent account(String id, String idToken) {
        Bundle account = new Bundle();
        account.putString("id", id);
        account.putString("idToken", idToken);
        return new Intent().putExtra("account", account);
    }

    /**
     * Takes the activity MainActivity started for result and checks its action and request code.
     * It then feeds the chosen result back, which runs MainActivity's result handling.
     */
    private ShadowActivity.IntentForResult answer(String action, int requestCode, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started;
    }

    @Test
    public void googleSignInReportsThePickedAccount() {
        start("");
        assertFalse(activity.isFinishing());

        MainActivity.googleSignIn();
        // Google sign-in must use request code 900000, and the picked id and token become the
        // success arguments.
        answer(GoogleSignInApi.ACTION_SIGN_IN, 900000, Activity.RESULT_OK, account("g-1", "t-1"));
        MainActivity.googleSignIn();
        // A null id and token are reported as empty strings, giving signInSuccess(, ).
        answer(GoogleSignInApi.ACTION_SIGN_IN, 900000, Activity.RESULT_OK, account(null, null));

        assertTrue(engine().contains("GoogleSignInHelper.signInSuccess(g-1, t-1)"));
        assertTrue(engine().contains("GoogleSignInHelper.signInSuccess(, )"));
    }

    @Test
    public void googleSignInCanceledOrWithoutAccountFails() {
        start("");
        MainActivity.googleSignIn();
        // A canceled result, and an OK result with no account extra, both count as failures.
        answer(GoogleSignInApi.ACTION_SIGN_IN, 900000, Activity.RESULT_CANCELED, null);
        MainActivity.googleSignIn();
        answer(GoogleSignInApi.ACTION_SIGN_IN, 900000, Activity.RESULT_OK, new Intent());

        // Only the last two engine calls are compared, so calls made during start do not matter.
        assertEquals(List.of("GoogleSignInHelper.signInFail()", "GoogleSignInHelper.signInFail()"),
                engine().subList(engine().size() - 2, engine().size()));
    }

    @Test
    public void facebookSignInReportsTheLogin() {
        start("");
        MainActivity.facebookSignIn();
        // The LoginManager double's action and request code identify the Facebook flow. user_id
        // and access_token become the success arguments.
        answer(LoginManager.ACTION_LOGIN, LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "f-1").putExtra("access_token", "ft-1"));

        assertTrue(engine().contains("FacebookSignInHelper.signInSuccess(f-1, ft-1)"));
    }

    @Test
    public void facebookSignInCanceledOrFailedFails() {
        start("");
        MainActivity.facebookSignIn();
        answer(LoginManager.ACTION_LOGIN, LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        MainActivity.facebookSignIn();
        // An error extra turns even an OK result into a failure.
        answer(LoginManager.ACTION_LOGIN, LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("error", "network"));

        assertEquals(List.of("FacebookSignInHelper.signInFail()", "FacebookSignInHelper.signInFail()"),
                engine().subList(engine().size() - 2, engine().size()));
        // Facebook failures must be reported to the Facebook helper only.
        assertFalse(engine().contains("GoogleSignInHelper.signInFail()"));
    }

    @Test
    public void playGamesSignInThenAchievements() {
        start("");
        signedOut();
        // connectGoogle(false) only reports the state. While signed out it returns false and the
        // preference stays 0.
        assertFalse(MainActivity.connectGoogle(false));
        assertEquals(0, GRFileUtility.getPreferenceIntValue("isGoogleLogin"));

        // connectGoogle(true) starts sign-in, and the preference becomes 1 only after the looper
        // has run the result.
        MainActivity.connectGoogle(true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, GRFileUtility.getPreferenceIntValue("isGoogleLogin"));
        assertTrue(MainActivity.connectGoogle(false));

        // sendActivity takes either a number or an achievement id. The number 3 unlocks the first
        // id asserted below, and "x" is unlocked as given.
        MainActivity.sendActivity(3);
        MainActivity.sendActivity("x");
        List<String> unlocked = AchievementsClient.unlocked();
        assertEquals(List.of("CgkIlYna2-AcEAIQAw", "x"), unlocked.subList(unlocked.size() - 2, unlocked.size()));

        // The achievements screen is started for result with request code 9002, once the looper
        // idles.
        MainActivity.showAchievements();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shown.intent.getAction());
        assertEquals(9002, shown.requestCode);
    }

    @Test
    public void signedOutUnlocksAndShowsNothing() {
        start("");
        signedOut();
        // The count is taken after signing out, so unlocks from earlier tests do not change the
        // comparison.
        int unlocked = AchievementsClient.unlocked().size();

        MainActivity.sendActivity(3);
        MainActivity.sendActivity("x");
        MainActivity.showAchievements();
        ShadowLooper.idleMainLooper();

        assertEquals(unlocked, AchievementsClient.unlocked().size());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The person is signed out of Play Games, and the app has seen it. */
    private static void signedOut() {
        // Signing out the double does not by itself change what MainActivity holds. The state
        // query plus the looper idle update it, leaving isGoogleLogin at 0.
        GamesSignInClient.signOut();
        MainActivity.connectGoogle(false);
        ShadowLooper.idleMainLooper();
    }
}
