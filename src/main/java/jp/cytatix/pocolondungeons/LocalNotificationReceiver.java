/*
 * Turns a received broadcast into a status bar notification. It reads a notification id and a
 * message from the intent's extras. It builds a PendingIntent that brings MainActivity to the
 * front, then posts the notification under the app name as its title.
 */
package jp.cytatix.pocolondungeons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class LocalNotificationReceiver extends android.content.BroadcastReceiver {

    public LocalNotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no extra the id defaults to 0, and posting again with the same id replaces the
        // earlier notification.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        String channelID = "pocolondungeons_notification";
        Intent appIntent = null;
        PendingIntent pendingIntent = null;

        // From Android 12 (API S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is added there; older versions get only FLAG_UPDATE_CURRENT.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            appIntent = new Intent(context, MainActivity.class);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 0 with the same target intent reuses one PendingIntent, which
            // FLAG_UPDATE_CURRENT updates in place.
            pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            appIntent = new Intent(context, MainActivity.class);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String title = MainActivity.getApplicationName(context);
        // 通知の表示 --- ここから ---
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);
        builder.setSmallIcon(AppResources.drawable.status_bar_icon);
        builder.setContentTitle(title);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);
        builder.setContentText(message);
        builder.setTicker(message);
        // The notification is dismissed when the user taps it.
        builder.setAutoCancel(true);
        // Uses the device's default sound, vibration and light pattern.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setContentIntent(pendingIntent);
        // --- ここまで ---

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

}
