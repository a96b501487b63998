/*
 * Checks local and push notifications. Local ones are scheduled with AlarmManager; when the alarm
 * fires they are posted on MainActivity's channel, with a tap intent that brings MainActivity
 * back, and cancelling clears alarms by id. Push messages go through
 * GROnlyNotificationReceiveHandler, which keeps a single notification that opens the alert
 * activity.
 */
package jp.cytatix.pocolondungeons;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.growthpush.view.AlertActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        // The shadow exposes what was scheduled, so tests can read alarms without waiting for
        // them.
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    private static Intent savedIntent(PendingIntent pendingIntent) {
        // Returns the intent a pending intent would fire, without firing it.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void localNotificationIsScheduledAndPostedOnTheChannel() throws Exception {
        start("");
        NotificationChannel channel = activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(MainActivity.NOTIFICATION_CHANNEL_ID);
        assertEquals("通知設定", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.getDescription().startsWith("運営からのお知らせ"));

        long before = System.currentTimeMillis();
        MainActivity.showLocalNotification("Earlier", 30, 3);
        MainActivity.showLocalNotification("Stamina full", 60, 3);
        long after = System.currentTimeMillis();
        // Using id 3 twice leaves one alarm: the second call replaces the first.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time is now plus the delay in seconds, 60 s giving 60,000 ms, bounded by the
        // clock readings taken before and after.
        assertTrue(alarm.getTriggerAtMs() >= before + 60_000 && alarm.getTriggerAtMs() <= after + 60_000);

        // Firing the alarm's pending intent and then running the main looper posts the
        // notification.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        // The notification id is the one passed to showLocalNotification.
        Notification notification = notifications().getNotification(3);
        assertEquals(MainActivity.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals("Dungeons", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Stamina full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The message fills both the short and the expanded text.
        assertEquals("Stamina full", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.status_bar_icon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = savedIntent(notification.contentIntent);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of starting another
        // one.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, open.getFlags());

        // Releasing the channel deletes it from the system.
        MainActivity.releaseNotificationChannel();
        assertNull(activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(MainActivity.NOTIFICATION_CHANNEL_ID));
    }

    @Test
    public void cancellingRemovesTheAlarmsOfIdsZeroToThirteen() {
        start("");
        // Ids inside the range 0 to 13 and one just outside it.
        for (int id : new int[] {0, 3, 13, 14}) {
            MainActivity.showLocalNotification("m", 60, id);
        }

        MainActivity.cancelLocalNotification(3);
        // Cancelling one id removes only that id's alarm.
        assertEquals(3, alarms().getScheduledAlarms().size());
        MainActivity.cancelAllLocalNotification();

        // cancelAll reaches only ids 0 to 13, so the alarm for 14 survives, identified by its
        // notification_id extra.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(14, savedIntent(alarms().getNextScheduledAlarm().operation).getIntExtra("notification_id", -1));
    }

    @Test
    public void pushShowsOneNotificationThatOpensTheAlert() {
        start("");
        GROnlyNotificationReceiveHandler handler = new GROnlyNotificationReceiveHandler();
        handler.onReceive(activity, new Intent().putExtra("message", "Earlier").putExtra("sound", "true"));
        // The second message replaces the first under the same tag and id 1.
        handler.onReceive(activity, new Intent().putExtra("message", "Hello").putExtra("sound", "true"));

        assertEquals(1, notifications().size());
        Notification notification = notifications().getNotification("GrowthPush" + activity.getPackageName(), 1);
        assertNotNull(notification);
        assertEquals("Dungeons", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping opens the alert activity, not MainActivity.
        assertEquals(AlertActivity.class.getName(), savedIntent(notification.contentIntent).getComponent().getClassName());
    }

    @Test
    public void pushWithoutExtrasPostsNothing() {
        start("");
        new GROnlyNotificationReceiveHandler().onReceive(activity, new Intent());
        // Without a message extra, nothing is posted.
        assertEquals(0, notifications().size());
    }
}
