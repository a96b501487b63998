/*
 * Turns an incoming push message into one status-bar notification. onReceive first hands the
 * intent to the parent handler, then posts a notification built from the intent's extras, with the
 * app label as title and the "message" extra as text. Tapping the notification opens AlertActivity
 * with the same extras and "showDialog" set to false.
 */
package jp.cytatix.pocolondungeons;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.growthbeat.utils.PermissionUtils;
import com.growthpush.handler.BaseReceiveHandler;
import com.growthpush.handler.OnlyNotificationReceiveHandler;
import com.growthpush.view.AlertActivity;

/**
 * 通知のみを表示する受信ハンドラ
 */
public class GROnlyNotificationReceiveHandler extends OnlyNotificationReceiveHandler {
    private BaseReceiveHandler.Callback callback;

    public GROnlyNotificationReceiveHandler() {

        this.callback = new BaseReceiveHandler.Callback();
    }


    public GROnlyNotificationReceiveHandler(final BaseReceiveHandler.Callback callback) {

        // Chains to the no-argument constructor first, so the default callback exists before
        // setCallback is applied.
        this();
        this.setCallback(callback);
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {

        super.onReceive(context, intent);

        addNotification(context, intent);
    }


    @Override
    protected void addNotification(final Context context, final Intent intent) {

        // Nothing is posted unless extras exist, because the message text and sound flag are read
        // from them.
        if (context == null || intent == null || intent.getExtras() == null) {
            return;
        }
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = generateNotification(context, intent.getExtras());
        // The tag is fixed per package and the id is always 1, so each new push replaces the
        // notification already shown rather than adding another.
        notificationManager.notify("GrowthPush" + context.getPackageName(), 1, notification);
    }

    private Notification generateNotification(final Context context, final Bundle extras) {
        //アプリケーションのアイコンとタイトルを取り出す
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        // These defaults stay in place if the package lookup fails, because the exception is
        // swallowed; the title is then empty.
        int iconId = 0;
        String title = "";
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            iconId = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
            title = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (final PackageManager.NameNotFoundException e) {
        }
        final String message = extras.getString("message");
        boolean sound = false;
        // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" enables sound
        // while "yes" or "1" leaves it false.
        if (extras.containsKey("sound")) {
            sound = Boolean.valueOf(extras.getString("sound"));
        }

        final Intent alertIntent = new Intent(context, AlertActivity.class);
        alertIntent.putExtras(extras);
        alertIntent.putExtra("showDialog", false);
        alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final PendingIntent pIntent = PendingIntent.getActivity(context, 0, alertIntent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder notificationBuilder;
        //OSのバージョンチェック
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            notificationBuilder = new NotificationCompat.Builder(context, "pocolondungeons_notification");
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        notificationBuilder.setTicker(title);
        notificationBuilder.setSmallIcon(R.drawable.status_bar_icon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);

        // DEFAULT_ALL turns on default sound, vibration and lights together, so it is applied only
        // when sound is requested and the VIBRATE permission is granted.
        if (sound && PermissionUtils.permitted(context, Manifest.permission.VIBRATE)) {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        return notificationBuilder.build();
    }
}
