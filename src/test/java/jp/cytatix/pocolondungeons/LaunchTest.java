/*
 * Checks what a launch gives the engine: the files and cache folder paths, each with a trailing
 * separator; a RESUMED lifecycle; and the notification channel. It also checks that a launch link
 * reaches the engine only once, even when the activity pauses and resumes.
 */
package jp.cytatix.pocolondungeons;

import android.app.NotificationManager;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchGivesTheEngineItsFoldersAndReachesResumed() {
        start("");

        assertTrue(engine().contains("MainActivity.setInternalPath(" + activity.getFilesDir() + File.separator + ")"));
        assertTrue(engine().contains("MainActivity.setCachePath(" + activity.getCacheDir() + File.separator + ")"));
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertNotNull(activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(MainActivity.NOTIFICATION_CHANNEL_ID));
    }

    @Test
    public void launchLinkReachesTheEngineOnce() {
        start("pocolondungeons://invite?id=7");
        // Resuming after a pause must not hand the same link to the engine again.
        controller.pause().resume();

        assertEquals(1, Collections.frequency(engine(),
                "MainActivity.sendReferralCampaignUrlCallback(pocolondungeons://invite?id=7)"));
        // The invite host reaches its own callback with the id parameter, besides the referral
        // callback that gets the full link.
        assertEquals(1, Collections.frequency(engine(), "MainActivity.customUrlInviteCallback(invite, 7)"));
    }
}
