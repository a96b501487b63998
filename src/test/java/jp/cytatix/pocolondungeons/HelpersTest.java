/*
 * Checks the helpers the engine calls: preferences and files in GRFileUtility, device facts in
 * GRDeviceInfo, GRCipher together with the build mode that the engine answers, and MainActivity's
 * clipboard, screen, vibration, memory, margin and signing calls. Each test launches MainActivity
 * first, and some set the screen qualifiers or the package signature before launch to get a given
 * layout or code.
 */
package jp.cytatix.pocolondungeons;

import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.cytatix.pocolondungeons.lib.GRCipher;
import jp.cytatix.pocolondungeons.lib.GRCopyPasteBoard;
import jp.cytatix.pocolondungeons.lib.GRDeviceInfo;

import org.cocos2dx.lib.NativeEngine;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpersTest extends AppTestBase {

    /**
     * Makes the parent folders and writes a file of zero bytes of the given length, so tests can
     * build trees of empty and non-empty files.
     */
    private static File write(File file, int length) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[length]);
        return file;
    }

    @Test
    public void fileUtilityPreferencesAndFiles() throws Exception {
        start("");
        // Missing keys give "" for strings, -1 for ints, and the passed default for booleans.
        assertEquals("", GRFileUtility.getPreferenceStringValue("none"));
        assertEquals(-1, GRFileUtility.getPreferenceIntValue("none"));
        assertTrue(GRFileUtility.getPreferenceBooleanValue("none", true));
        GRFileUtility.setPreferenceValue("s", "v");
        GRFileUtility.setPreferenceValue("i", 7);
        GRFileUtility.setPreferenceBooleanValue("b", true);
        assertEquals("v", GRFileUtility.getPreferenceStringValue("s"));
        assertEquals(7, GRFileUtility.getPreferenceIntValue("i"));
        assertTrue(GRFileUtility.getPreferenceBooleanValue("b", false));
        // Clearing removes every key, so the int read falls back to -1.
        GRFileUtility.clearPreferenceValue();
        assertEquals(-1, GRFileUtility.getPreferenceIntValue("i"));

        assertEquals(activity.getFilesDir() + File.separator, GRFileUtility.getFullPathFileName("x.dat"));
        // Folder, name and extension are joined with a dot before the extension: "/a/", "b" and
        // "png" give "/a/b.png".
        assertEquals("/a/b.png", GRFileUtility.getFullPathFileNameExt("/a/", "b", "png"));
        // A size of zero counts as downloadable, while Long.MAX_VALUE does not.
        assertTrue(GRFileUtility.checkDownloadable(0));
        assertFalse(GRFileUtility.checkDownloadable(Long.MAX_VALUE));

        File dir = new File(activity.getFilesDir(), "check");
        write(new File(dir, "empty"), 0);
        new File(dir, "sub").mkdirs();
        // An empty file and an empty subfolder still count as empty; only a file with bytes, here
        // three bytes one level down, makes the folder non-empty.
        assertTrue(GRFileUtility.checkEmpty(dir));
        write(new File(dir, "sub/full"), 3);
        assertFalse(GRFileUtility.checkEmpty(dir));

        File cache = activity.getCacheDir();
        write(new File(cache, "old/file"), 1);
        // Returns true and removes the cache folder itself, not only its contents.
        assertTrue(GRFileUtility.clearCacheFiles());
        assertFalse(cache.exists());
    }

    @Test
    public void monsterSacMovesToTheCacheExceptTimingFiles() throws Exception {
        start("");
        // Files at the top and in a subfolder are expected to move, while the timing subfolder
        // stays behind.
        File source = new File(activity.getFilesDir(), "Download/common/sac/monster");
        write(new File(source, "a.sac"), 2);
        write(new File(source, "sub/b.sac"), 2);
        write(new File(source, "timing/t.sac"), 2);

        GRFileUtility.moveMonsterSACToCache();

        File moved = new File(activity.getCacheDir(), "Download/common/sac/monster");
        assertTrue(new File(moved, "a.sac").isFile() && new File(moved, "sub/b.sac").isFile());
        // Moved files are gone from the source, and no timing folder appears in the cache.
        assertFalse(new File(moved, "timing").exists() || new File(source, "a.sac").exists());
        assertTrue(new File(source, "timing/t.sac").isFile());
    }

    @Test
    public void deviceInfo() throws Exception {
        start("");
        // The default qualifiers give a phone-sized screen, reported as AndroidMobile;
        // tabletSizeIsAndroid shows the other value.
        assertEquals("AndroidMobile", GRDeviceInfo.generateDeviceType());
        // Any input gives 32 lowercase hex digits.
        assertTrue(GRDeviceInfo.generateDeviceHash("x").matches("[0-9a-f]{32}"));
        // Two digits per byte, zero-padded and lowercase: 0x0a gives "0a" and 0xff gives "ff".
        assertEquals("0aff", GRDeviceInfo.bytesToHexString(new byte[] {0x0a, (byte) 0xff}));
        // The result stays empty until a registration id is stored under PROPERTY_REG_ID, after
        // which that id is returned.
        assertEquals("", GRDeviceInfo.generateDeviceToken(""));
        activity.getSharedPreferences(activity).edit().putString(MainActivity.PROPERTY_REG_ID, "reg").commit();
        assertEquals("reg", GRDeviceInfo.generateDeviceToken(""));
        assertEquals(BuildConfig.VERSION_NAME, GRDeviceInfo.generateVersion());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "first-id");
        assertEquals("first-id", GRDeviceInfo.getMacAddress("mac"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "second-id");
        // The first id read is kept, so changing ANDROID_ID afterwards does not change the answer.
        assertEquals("first-id", GRDeviceInfo.getMacAddress("mac"));

        WifiManager wifi = activity.getApplicationContext().getSystemService(WifiManager.class);
        WifiInfo connection = wifi.getConnectionInfo();
        shadowOf(connection).setInetAddress(InetAddress.getByName("192.168.1.5"));
        // The address comes back in dotted form.
        assertEquals("192.168.1.5", GRDeviceInfo.getWifiAddress());

        // No Android id and no MAC address: the engine's thread gets an answer, and Wi-Fi, on as the
        // device starts, stays on.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        shadowOf(connection).setMacAddress("");
        // The call runs on its own daemon thread, so a hang fails the join below instead of
        // blocking the whole test run.
        Thread engineThread = new Thread(() -> GRDeviceInfo.getMacAddress("no-mac"));
        engineThread.setDaemon(true);
        engineThread.start();
        engineThread.join(5000);
        assertFalse(engineThread.isAlive());
        // Wi-Fi must still be on after the lookup.
        assertTrue(wifi.isWifiEnabled());

        // The id this install keeps, at launch and again on request; a late call from an earlier
        // test's thread may also be in the engine's list.
        String launchId = "GRDeviceInfo.setDeviceAdID(" + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId() + ")";
        awaitEngine(launchId);
        // Clearing the record shows that the second call comes from generateDeviceAdID and not
        // from the launch.
        NativeEngine.reset();
        GRDeviceInfo.generateDeviceAdID();
        awaitEngine(launchId);
    }

    @Test
    public void tabletSizeIsAndroid() {
        // An 800 by 1280 dp screen, set before launch, counts as a tablet.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        start("");
        assertEquals("Android", GRDeviceInfo.generateDeviceType());
    }

    @Test
    public void cipherAndBuildMode() {
        start("");
        // With the engine answering 3 for build mode, nothing is logged under the GRCipher.crypt
        // tag.
        NativeEngine.answer("GRUtility.getBuildModeJNI", 3);
        byte[] key = "0123456789abcdef".getBytes();
        byte[] iv = "fedcba9876543210".getBytes();
        // Mode 0 encrypts and mode 1 decrypts; with the same 16-byte key and iv, the round trip
        // gives back the text.
        byte[] sealed = GRCipher.crypt(0, "plain text".getBytes(), key, iv);
        assertEquals("plain text", new String(GRCipher.crypt(1, sealed, key, iv)));
        // A five-byte key yields a one-byte result instead of ciphertext.
        assertEquals(1, GRCipher.crypt(0, "plain", "short", "fedcba9876543210").length);

        assertTrue(ShadowLog.getLogsForTag("GRCipher.crypt").isEmpty());
        NativeEngine.answer("GRUtility.getBuildModeJNI", 0);
        GRCipher.crypt(0, "plain", "0123456789abcdef", "fedcba9876543210");
        // In build mode 0 the key and iv are logged only as their lengths.
        assertEquals("encrypt:key(16) iv(16)", ShadowLog.getLogsForTag("GRCipher.crypt").get(0).msg);

        NativeEngine.answer("GRUtility.getBuildModeJNI", 1);
        // Mode 1 counts as debug test; 2 maps to STAGING, which does not; any unknown value such
        // as 9 maps to NONE.
        assertTrue(GRUtility.isBuildModeDebugTest());
        NativeEngine.answer("GRUtility.getBuildModeJNI", 2);
        assertEquals(GRUtility.BuildMode.STAGING, GRUtility.getBuildMode());
        assertFalse(GRUtility.isBuildModeDebugTest());
        NativeEngine.answer("GRUtility.getBuildModeJNI", 9);
        assertEquals(GRUtility.BuildMode.NONE, GRUtility.getBuildMode());
    }

    @Test
    public void screenClipboardVibrationAndMemory() {
        start("");
        GRCopyPasteBoard.copy("copied");
        assertEquals("copied", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        MainActivity.setApplicationCanSleep(false);
        // Passing false sets FLAG_KEEP_SCREEN_ON, and passing true clears it again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        MainActivity.setApplicationCanSleep(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MainActivity.vibrate();
        // The pattern in milliseconds: wait 0, vibrate 200, pause 100, vibrate 300.
        assertArrayEquals(new long[] {0, 200, 100, 300}, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
        assertTrue(GRDeviceInfo.hasVibrator());

        activity.onLowMemory();
        activity.onTrimMemory(80);
        // The low-memory and trim callbacks each notify the engine once.
        assertEquals(2, Collections.frequency(engine(), "MainActivity.memoryWarningCallback()"));
        assertEquals("Dungeons", MainActivity.getApplicationName(activity));
        // 35 is the SDK level these tests run under.
        assertEquals(35, MainActivity.getAPILevel());
    }

    @Test
    public void sideMarginsOnAWideScreen() {
        start("");
        // On a wide screen the game view is shifted right to sit in the middle.
        float offset = activity.getGLSurfaceView().getTranslationX();
        assertTrue(offset > 0);
        // The left margin is reported as the negative of that shift, and the top margin as zero.
        assertEquals(-offset, MainActivity.getMarginLeft(), 0f);
        assertEquals(0f, MainActivity.getMarginTop(), 0f);
        // The first child of the content view is the frame, and its child at index 1 is the left
        // bar image.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ImageView left = (ImageView) frame.getChildAt(1);
        // The bar sits just left of the game view: its shift is the view's shift minus its own
        // width, within half a pixel.
        assertEquals(offset - left.getLayoutParams().width, left.getTranslationX(), 0.5f);
    }

    @Test
    public void topMarginOnATallScreenAndSigningCode() throws Exception {
        // A 320 by 720 dp screen is taller than the game, so the view is shifted down instead.
        RuntimeEnvironment.setQualifiers("w320dp-h720dp-mdpi");
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID);
        // The signature is given as hex "abcd", so its bytes are 0xab and 0xcd.
        info.signatures = new Signature[] {new Signature("abcd")};
        start("");
        float offset = activity.getGLSurfaceView().getTranslationY();
        assertTrue(offset > 0);
        // The top margin equals the shift and is positive, unlike the left margin.
        assertEquals(offset, MainActivity.getMarginTop(), 0f);
        assertEquals(0f, MainActivity.getMarginLeft(), 0f);
        byte[] digest = MessageDigest.getInstance("MD5").digest(new byte[] {(byte) 0xab, (byte) 0xcd});
        // getCode is the MD5 of the signing bytes written as 32 lowercase hex digits, with leading
        // zeros kept.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), MainActivity.getCode());
    }
}
