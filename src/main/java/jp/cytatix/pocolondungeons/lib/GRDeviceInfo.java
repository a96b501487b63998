/*
 * Gathers device and app facts for the game. These are a screen-size class, OS and model strings,
 * a hashed key, a stored push registration id, the app version name, a persisted device
 * identifier, the Wi-Fi IPv4 address, vibrator support and the advertising ID. Most methods read
 * from MainActivity or the Cocos2dx context and return a string at once. generateDeviceAdID
 * instead looks the ID up on a background thread and hands it to native code through
 * setDeviceAdID. getMacAddress saves its result in preferences under the caller's key and returns
 * that stored value on later calls.
 */
package jp.cytatix.pocolondungeons.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.security.MessageDigest;
import java.util.UUID;

import jp.cytatix.pocolondungeons.GRFileUtility;
import jp.cytatix.pocolondungeons.MainActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * デバイス情報取得
 *
 */
public class GRDeviceInfo {

    /**
     * Implemented in native code, and called from the worker thread started in generateDeviceAdID
     * rather than from the UI thread.
     */
    public static native void setDeviceAdID(String adId);

    /*
     * この部分からデータ取得のplugin
     */

    // 端末の種類を返す
    public static String generateDeviceType() {
        Display display = MainActivity.getInstance().getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Pixels divided by dots per inch gives each side in inches, and the diagonal is their
        // Pythagorean length. For example, 1080 x 1920 at 480 dpi is 2.25 by 4 inches, about 4.59
        // inches across, so it returns "AndroidMobile".
        double x = metrics.widthPixels / metrics.xdpi;
        double y = metrics.heightPixels / metrics.ydpi;
        double screenInches = Math.sqrt(y * y + x * x);
        // インチ(画面サイズ)からTablet or Mobile
        if (screenInches > 6.5) {
            return "Android";
        } else {
            return "AndroidMobile";
        }
    }

    // デバイスをユニークに特定するIDを生成
    // Android ID、引数、現在時刻を連結し、そのハッシュ値を生成
    public static String generateDeviceHash(String appendingString) {
        Context context = MainActivity.getAppContext();

        Log.d("", "getDeviceHash in:");
        String androidID = "";

        // Android ID の取得
        androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The current time in milliseconds is part of the input, so each call gives a different
        // hash even for the same device and argument.
        String originalKey = androidID + appendingString
                + System.currentTimeMillis();
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
        }
        md.reset();
        md.update(originalKey.getBytes());
        Log.d("", "getDeviceHash out:");

        // The 16-byte MD5 digest becomes a 32-character lowercase hex string.
        return bytesToHexString(md.digest());
    }

    static public String bytesToHexString(byte[] bytes) {
        StringBuffer hexString = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255. Values below 16 get a
            // leading zero so every byte takes two digits; for example, 10 becomes "0a".
            int value = bytes[i] & 0xFF;
            if (value < 0x10) {
                hexString.append(Integer.toHexString(0));
            }
            hexString.append(Integer.toHexString(value));
        }
        return hexString.toString();
    }

    // デバイストークンを返す
    public static String generateDeviceToken(String appendingString) {
        MainActivity activity = MainActivity.getInstance();

        final SharedPreferences prefs = activity
                .getSharedPreferences(activity.getApplicationContext());
        // Only reads the id already stored under "registration_id". A missing value comes back as
        // an empty string, never null.
        String registrationId = prefs.getString("registration_id", null);
        if (registrationId == null) {
            registrationId = "";
        }

        return registrationId;

    }

    // OSのバージョンを返す
    public static String generateOSVersion() {
        return Build.VERSION.RELEASE;
    }

    // 端末のモデル名を返す
    public static String generatePlatform() {
        return Build.MODEL;
    }

    // OSのUUIDを取得
    public static String generateUUID() {
        // A new random UUID on each call, unrelated to the device.
        return UUID.randomUUID().toString();
    }

    // バージョン情報を返す
    public static String generateVersion() {
        // TODO: XMLで設定したものを返す
        Context context = MainActivity.getInstance();
        PackageInfo packageInfo = null;
        try {
            // Looks up this app's own package to read its versionName.
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    public static String generateDeviceInfo() {
        String Fingerprint = Build.FINGERPRINT; // ビルドのフィンガープリント
        String Model = Build.MODEL; // モデル
        String Manafacturer = Build.MANUFACTURER; // メーカ
        String Versionrelease = Build.VERSION.RELEASE; // バージョンのリリース名
        // The four values are joined by commas in a fixed order: fingerprint, model, manufacturer,
        // release.
        return Fingerprint + "," + Model + "," + Manafacturer + ","
                + Versionrelease;
    }

    public static String getPhoneName() {
        // 機種名の取得
        return Build.MODEL;
    }

    /** [機種依存] Mac Address を取得 */
    public static String getMacAddress(String key) {
        // When a non-empty value is stored under key, it is returned unchanged, so the first
        // identifier saved is reused on every later call. Only an empty stored value starts a new
        // lookup.
        String macAddress = GRFileUtility.getPreferenceStringValue(key);

        if (macAddress.equals("")) {
            // ANDROID IDの取得
            macAddress = Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            Log.d("macAddress", "AndroidID = " + macAddress);

            //AndroidID が無い場合Mac Addressの取得に切り替える。
            if (macAddress.length()==0) {

                WifiManager wifiMgr = (WifiManager) Cocos2dxActivity.getContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                macAddress = wifiMgr.getConnectionInfo().getMacAddress();

                // WiFi オフの状態だと、Mac Addr が取れない
                try
                {
                    // Switches Wi-Fi on and back to how the user had it until a MAC address is
                    // read, at most ten times; with none read, nothing is stored.
                    boolean wifiEnabled = wifiMgr.isWifiEnabled();
                    int tries = 0;
                    // The post-increment compares before counting up, so tries 0 through 9 run.
                    // The loop stops early as soon as a non-empty address is read.
                    while ((null == macAddress || "".equals(macAddress)) && tries++ < 10) {
                        wifiMgr.setWifiEnabled(true);
                        macAddress = wifiMgr.getConnectionInfo().getMacAddress();
                        wifiMgr.setWifiEnabled(wifiEnabled);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                
            }

            
            //取得した値をキーに保存
            GRFileUtility.setPreferenceValue(key, macAddress);
        }
        
        //macアドレス取得
        return macAddress;
        
    }//End getMacAddress

    /** IPアドレスを入手. */
    public static String getWifiAddress() {
        WifiManager wifiMgr = (WifiManager) Cocos2dxActivity.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int wifiAddress = wifiInfo.getIpAddress();
        return String.format("%d.%d.%d.%d", 
                wifiAddress & 0xff, 
                wifiAddress >> 8 & 0xff, 
                wifiAddress >> 16 & 0xff, 
                wifiAddress >> 24 & 0xff
            );
    }//getWifiAddress

    /** バイブレーション可 */
    public static boolean hasVibrator() {
          Vibrator vibrator = (Vibrator) MainActivity.getInstance().getSystemService(Activity.VIBRATOR_SERVICE);
          boolean hasVibrator = vibrator.hasVibrator();
          
          Log.d("hasVibrator", "hasVibrator = " + String.valueOf(hasVibrator));
          
          return hasVibrator;
    }//hasVibrator
    
    public static void generateDeviceAdID()
    {
        // The advertising ID lookup blocks, so it runs on a new thread and this method returns at
        // once. The ID reaches native code later through setDeviceAdID. On any exception only a
        // log line is written, and setDeviceAdID is not called.
        new Thread(new Runnable(){
            @Override
            public void run()
            {
                try
                {
                    Log.d("GRDeviceInfo", "generateDeviceAdID() start");
                    
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxActivity.getContext().getApplicationContext());
                    
                    Log.d("GRDeviceInfo", "generateDeviceAdID() end");
                    
                    final String id = adInfo.getId();
                    // The limit-ad-tracking flag is only logged; only the ID is passed to native
                    // code.
                    final boolean isLAT = adInfo.isLimitAdTrackingEnabled();

                    Log.d("GRDeviceInfo", "advertisingId : " + id);
                    Log.d("GRDeviceInfo", "OptoutFlag : " + String.valueOf(isLAT));
                    
                    setDeviceAdID(id);
                }
                catch (Exception ex)
                {
                    //ここではエラーを無視する
                    Log.d("GRDeviceInfo", "Exception!!!");
                }
            }
        }).start();
    }//generateDeviceAdID
}
