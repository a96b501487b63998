package org.cocos2dx.host;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import jp.cytatix.pocolondungeons.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (a host part, not the game): starts MainActivity under Robolectric, with the launch
 * link given on the command line, takes it to resumed, idles, prints what the engine received (the
 * engine stand-in prints each call as it comes) and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The Play Store bind actions, unbindable here as on a device without the Play Store. */
    public static final String[] PLAY_STORE_ACTIONS = {
            "com.google.android.play.core.integrityservice.BIND_INTEGRITY_SERVICE",
            "com.google.android.play.core.expressintegrityservice.BIND_EXPRESS_INTEGRITY_SERVICE",
    };

    public static void main(String[] args) {
        System.setProperty("start.link", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts MainActivity as the launcher or a link would, and brings it to resumed. */
    public static ActivityController<MainActivity> launch(String link) {
        for (String action : PLAY_STORE_ACTIONS) {
            shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(action);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Runs the JDK's keytool with these arguments; its output is not shown. */
    public static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }

    /** Signs the package as an install on a device would: one certificate, made here with keytool. */
    private static void sign() throws Exception {
        File keys = File.createTempFile("start", ".p12");
        keys.delete();
        keytool("-genkeypair", "-alias", "start", "-keyalg", "RSA", "-dname", "CN=start", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "secret");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        keys.delete();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[] {new Signature(store.getCertificate("start").getEncoded())};
    }

    @Test
    public void run() throws Exception {
        sign();
        ActivityController<MainActivity> controller = launch(System.getProperty("start.link", ""));
        MainActivity activity = controller.get();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        NotificationChannel channel = notifications.getNotificationChannel(MainActivity.NOTIFICATION_CHANNEL_ID);
        System.out.println("MainActivity: " + activity.getLifecycle().getCurrentState() + ", notification channel: "
                + (channel == null ? "none" : channel.getId() + " (" + channel.getName() + ")")
                + ", code: " + MainActivity.getCode());
        controller.pause().stop().destroy();
        System.out.println("MainActivity: " + activity.getLifecycle().getCurrentState());
    }
}
