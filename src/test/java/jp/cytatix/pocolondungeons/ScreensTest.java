/*
 * Checks DialogActivity, whose negative button starts MainActivity and whose positive button or a
 * thirteen-second timer finishes it and exits the process, and then GRVideoActivity's layout.
 * Before each test a SecurityManager turns System.exit into a SecurityException, and the dialog is
 * built. exitedWithin runs the main looper over a span of time and catches that exception, so an
 * exit becomes a true result instead of stopping the JVM. Each test therefore starts with the
 * dialog shown and its timer counting from zero.
 */
package jp.cytatix.pocolondungeons;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import jp.cytatix.pocolondungeons.lib.GRVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Kept so a test can recreate the same activity, which restarts its dialog and timer.
     */
    private ActivityController<DialogActivity> dialogController;
    private DialogActivity dialogActivity;

    /** Refuses the process exit the dialog asks for, so that the test goes on. */
    @Before
    public void refuseExit() {
        // Installed before the dialog is opened, so no exit can happen while it is being built.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // The status goes into the message, and exitedWithin requires it to be 0.
                throw new SecurityException("exit " + status);
            }

            // Left empty so every other permission check passes, and only exits are refused.
            @Override
            public void checkPermission(Permission permission) {
            }
        });
        dialogController = openDialog();
        dialogActivity = dialogController.get();
    }

    private static ActivityController<DialogActivity> openDialog() {
        // The message extra becomes the dialog's body text, as the first test asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("message", "Stamina full");
        // setup runs the lifecycle through resume, so the dialog is already showing when this
        // returns.
        return Robolectric.buildActivity(DialogActivity.class, intent).setup();
    }

    @After
    public void allowExit() {
        // Removing the manager lets later tests and the runner exit normally.
        System.setSecurityManager(null);
    }

    /** Runs the main looper for the given time; returns whether the process tried to exit. */
    private static boolean exitedWithin(Duration duration) {
        try {
            // Idling for the duration runs the delayed runnables due within it, such as the
            // dialog's timer. Duration.ZERO runs only what is due now.
            ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
            return false;
        } catch (SecurityException exit) {
            // An exit with any status other than 0 fails the test here.
            assertEquals("exit 0", exit.getMessage());
            return true;
        }
    }

    @Test
    public void dialogLaunchesTheGameOnceAndNothingElseActs() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dungeons RPG", shadowOf(dialog).getTitle().toString());
        assertEquals("Stamina full", shadowOf(dialog).getMessage().toString());
        assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
        // The negative button launches the game, and the positive one closes.
        assertEquals("起動する", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(exitedWithin(Duration.ZERO));
        Intent game = shadowOf(dialogActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TOP, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, game.getFlags());

        // After one launch, a second launch click, a close click and waiting past the timer all do
        // nothing: no exit and no new activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 14 seconds is past the 13-second timer, so this also shows the launch stopped the timer.
        assertFalse(exitedWithin(Duration.ofSeconds(14)));
        assertNull(shadowOf(dialogActivity).getNextStartedActivity());
    }

    @Test
    public void laterDialogInTheSameProcessStillActsAfterALaunch() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The second of waiting lets delayed work from the launch run. A dialog opened afterwards
        // must still act on its close button, so the ignore-after-launch state belongs to one
        // dialog and not to the process.
        assertFalse(exitedWithin(Duration.ofSeconds(1)));
        DialogActivity later = openDialog().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(exitedWithin(Duration.ZERO));
        assertTrue(later.isFinishing());
    }

    @Test
    public void recreatedDialogLaunchesTheGameAndTheFirstTimerNoLongerActs() {
        // The first timer is 2 seconds in when the activity is recreated. After the launch, 14
        // more seconds reach 16, past both the first timer at 13 and the new one at 15, and
        // neither may exit.
        assertFalse(exitedWithin(Duration.ofSeconds(2)));
        DialogActivity recreated = dialogController.recreate().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(exitedWithin(Duration.ofSeconds(14)));
        assertEquals(MainActivity.class.getName(), shadowOf(recreated).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeButtonEndsTheProcess() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("閉じる", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(exitedWithin(Duration.ZERO));
        // Once finishing, the activity's timer no longer fires, so 14 more seconds bring no second
        // exit.
        assertTrue(dialogActivity.isFinishing());
        assertFalse(exitedWithin(Duration.ofSeconds(14)));
    }

    @Test
    public void dialogClosesByItselfAfterThirteenSeconds() {
        // 12 seconds is short of the timer, and one more second reaches 13. The timer then exits
        // and finishes the activity without starting the game.
        assertFalse(exitedWithin(Duration.ofSeconds(12)));
        assertTrue(exitedWithin(Duration.ofSeconds(1)));
        assertTrue(dialogActivity.isFinishing());
        assertNull(shadowOf(dialogActivity).getNextStartedActivity());
    }

    @Test
    public void videoScreenLaysOutTheVideoAndFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GRVideoActivity.class)
                .putExtra("VIDEO_NAME", "opening.mp4");
        // Only create runs, so the checks see what onCreate built, and the activity is already
        // finishing at that point.
        GRVideoActivity video = Robolectric.buildActivity(GRVideoActivity.class, intent).create().get();

        RelativeLayout layout = (RelativeLayout) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.BLACK, ((ColorDrawable) layout.getBackground()).getColor());
        VideoView view = (VideoView) layout.getChildAt(0);
        // The path is built from the application id and a resource id, and here that id is 0.
        assertEquals("android.resource://" + BuildConfig.APPLICATION_ID + "/0", shadowOf(view).getVideoPath());
        assertTrue(video.isFinishing());
    }
}
