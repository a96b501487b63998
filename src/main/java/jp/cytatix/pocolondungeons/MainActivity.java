/*
 * Hosts the cocos2d-x game on Android and gives native game code a set of static entry points that
 * all reach the activity through sActivity, which is set in onCreate and again in onRestart. Of
 * the helpers that use sActivity, only vibrate checks it for null. The class handles sharing, mail
 * and browser intents, local notifications scheduled with AlarmManager, Play Games sign-in and
 * achievements, Play Billing through a lifecycle-aware BillingClientLifecycle, Play Integrity
 * tokens and a Socket.IO connection. Results go back through the native methods declared here;
 * socket and reconnect work is queued onto the GL thread with queueEvent, and window and sign-in
 * work is posted with runOnUiThread. onCreate builds the shared state in a fixed order, drives
 * m_lifecycleRegistry so the billing observers become active, registers a connectivity receiver
 * that can trigger socket reconnects, and places optional margin images around the GL surface.
 */
package jp.cytatix.pocolondungeons;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import Y.g_2;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import jp.cytatix.pocolondungeons.lib.GRCopyPasteBoard;
import jp.cytatix.pocolondungeons.lib.GRDeviceInfo;
import jp.cytatix.pocolondungeons.lib.GRStoreKit;
import jp.cytatix.pocolondungeons.lib.billing.BillingClientLifecycle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity implements LifecycleOwner {

    private static final String TAG = "MainActivity";
    /**
     * The one activity reference every static entry point reads. It is assigned in onCreate after
     * super.onCreate, reassigned in onRestart, and never cleared in onDestroy.
     */
    private static MainActivity sActivity = null;
    /**
     * Holds Build.VERSION.SDK_INT once onCreate has run, and reads 0 before that.
     */
    private static int sApiLevel = 0;

    public static Context getAppContext() {
        // Dereferences sActivity, so a call made before onCreate sets it throws
        // NullPointerException.
        return sActivity.getApplicationContext();
    }

    public static MainActivity getInstance()
    {
        return sActivity;
    }

    static final int MC = ViewGroup.LayoutParams.MATCH_PARENT;
    static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    static boolean scrollFlg = true;

    /**
     * Returns the GL view's vertical translation only while the inherited
     * mTopBottomImageRenderFlag is set. This is the same offset onCreate uses to place the top
     * margin image directly above the GL view. Otherwise it returns 0.
     */
    public static float getMarginTop() {
        if( sActivity.mTopBottomImageRenderFlag ) {
            return sActivity.getGLSurfaceView().getTranslationY();
        }
        return 0.0f;
    }

    /**
     * Negates the GL view's horizontal translation, so a view shifted by -40 reports a left margin
     * of 40. Returns 0 when side margin images are off.
     */
    public static float getMarginLeft() {
        if( sActivity.mLeftRightImageRenderFlag ) {
            return -1.0f * sActivity.getGLSurfaceView().getTranslationX();
        }
        return 0.0f;
    }

    public static String getCustomUrlScheme() { return "pocolondungeons"; }

    /**
     * Window flags have to change on the UI thread, so the work is posted. true clears
     * FLAG_KEEP_SCREEN_ON so the screen may turn off, and false adds it.
     */
    public static void setApplicationCanSleep(final boolean canSleep) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (canSleep) {
                    sActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    sActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * Starts the view intent only when resolveActivity finds a handler. If there is none, the call
     * does nothing and reports nothing back.
     */
    public static void launchUrl(final String url) {
        // 通常スレッドの場合、UIスレッドではないのでメインスレッドRunOnUiThreadに依頼する
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                if (i.resolveActivity(sActivity.getPackageManager()) != null) { sActivity.startActivity(i); }
            }
        });
    }

    public static void openBrowser(String url, String params) {
        // Joins the two parts with a single '?' and no encoding, so url x with params a=1 opens
        // x?a=1.
        String wholeURL = url + "?" + params;
        launchUrl(wholeURL);
    }

    /**
     * Opens url in a viewer and passes headerParamString to the browser as extra request headers
     * through EXTRA_HEADERS. The parameter string is read as key=value pairs separated by '&'.
     */
    public static void openBrowserWithHeaderParam(final String url, final String headerParamString) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (!headerParamString.isEmpty()) {
                    Bundle b = new Bundle();
                    String[] params = headerParamString.split("&");
                    int headerCount = 0;
                    for (String param : params) {
                        // Only pairs that have a value are kept. "a=1&b" gives one header, a=1,
                        // and skips b. In "a=1=2" the value taken is "1", because only the first
                        // two pieces are read.
                        String[] keyValue = param.split("=");
                        if (keyValue.length > 1) {
                            b.putString(keyValue[0], keyValue[1]);
                            ++headerCount;
                        }
                    }
                    // The headers bundle is attached only if at least one pair parsed. An empty
                    // bundle is never sent.
                    if (headerCount > 0) {
                        i.putExtra(android.provider.Browser.EXTRA_HEADERS, b);
                    }
                }
                sActivity.startActivity(i);
            }
        });
    }

    public static void sendMessage(String target, String check, String text) {
        // Builds the text share in the shared static shareIntent. searchApp may then pin it to one
        // installed app, or replace it outright, before it starts.
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The boolean result is ignored. When no app matches, searchApp has already swapped
        // shareIntent for an ACTION_VIEW of target, so that URI opens instead and the text is
        // dropped.
        searchApp(target, check);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        sActivity.startActivity(shareIntent);
    }

    /**
     * Static intent shared by sendMessage, searchApp and both sendMail overloads. Each call
     * overwrites it, so the order within one call matters and overlapping calls would interfere.
     */
    private static Intent shareIntent;

    /**
     * Queries the activities that can take shareIntent and picks the first whose class name or
     * package name contains check. It sets that component so the intent goes straight to that app,
     * then returns true.
     */
    public static boolean searchApp(String target, String check) {

        final List<ResolveInfo> activities = sActivity.getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : activities) {
            // ここのfor文を回して、対象アプリのパッケージ名が見つかったと判断する。
            if (info.activityInfo.name.contains(check) || info.activityInfo.packageName.contains(check)) {
                // 見つかったらshareIntentにその対象アプリのパッケージ名とクラス名をセットする。
                // こうすることでintentにパッケージ名とクラス名が含まれ、インストールされている該当アプリが起動されるようになる。
                ComponentName cn = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                Log.d("", info.activityInfo.name);
                shareIntent.setComponent(cn);
                return true;
            }
        }
        // When nothing matches, target is treated as a fallback URI, for example a store or web
        // page, and replaces shareIntent. The method then returns false.
        shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        return false;
    }

    /**
     * The mailto: data with ACTION_SENDTO limits the chooser to mail apps. The subject comes from
     * the SUBJECT constant.
     */
    public static void sendMail(String text){
        shareIntent = new Intent(Intent.ACTION_SENDTO);
        shareIntent.setData(Uri.parse("mailto:"));
        try {
            // Both values are URL-decoded, so "a+b%21" becomes "a b!". If UTF-8 were unsupported
            // the extras would be skipped and the mail would still open empty.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode((SUBJECT),"UTF-8"));
            shareIntent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sActivity.startActivity(shareIntent);
    }
    /**
     * Same as the single-argument form, but the subject is supplied by the caller and decoded the
     * same way.
     */
    public static void sendMail(String subject, String text){
        shareIntent = new Intent(Intent.ACTION_SENDTO);
        shareIntent.setData(Uri.parse("mailto:"));
        try {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(subject,"UTF-8"));
            shareIntent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sActivity.startActivity(shareIntent);
    }
///////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void executeSocialShare(String text) {
        // Plain text share through the system chooser. It returns silently, with no native
        // callback, when no app accepts ACTION_SEND text/plain.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        PackageManager pm = sActivity.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(shareIntent, 0);
        if(infos.isEmpty()){
            return;
        }

        try {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text );
            sActivity.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares an image and text with one fixed package only. Each failure path reports back to
     * native code through its own callback.
     */
    public static void executeSocialShare(String text, String imagePath) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Setting the package restricts the query below to that single app. When it is absent the
        // list is empty and notFoundTwitterCallback runs.
        shareIntent.setPackage("com.twitter.android");
        shareIntent.setType("image/png");

        PackageManager pm = sActivity.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(shareIntent, 0);
        if(infos.isEmpty()){
            notFoundTwitterCallback();
            return;
        }

        File path = new File(imagePath);
        try {
            // The file has to lie under a path the app's FileProvider (authority applicationId +
            // ".fileprovider") exposes. Otherwise getUriForFile throws and the catch reports
            // notSupportShareImageCallback.
            Uri imageUri = FileProvider.getUriForFile(getAppContext(), BuildConfig.APPLICATION_ID + ".fileprovider", path);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            sActivity.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            notSupportShareImageCallback();
        }
    }

    /**
     * Native methods implemented in the game's native code and called from Java to deliver results
     * and events. Calling one before its implementation is registered throws UnsatisfiedLinkError.
     */
    public static native void webviewCallCpp(String str);
    public static native void customUrlInviteCallback(final String host, final String id);
    public static native void customUrlMultiCallback(final String host, final String hash);
    public static native void customUrlAppCoopCallback(final String host, final String appId, final String userId);
    public static native void prepareIntegrityFailureCallback(final String error);
    public static native void standardIntegrityTokenRequestSuccessCallback(final String token);
    public static native void standardIntegrityTokenRequestFailureCallback(final String error);
    public static native void soundRestart();
    public static native void soundMute();
    public static native void sendReferralCampaignUrlCallback(final String url);
    public static native void setInternalPath(String path);
    public static native void setCachePath(String path);
    public static native void memoryWarningCallback();
    public static native void notSupportShareImageCallback();
    public static native void notFoundTwitterCallback();
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String SUBJECT = "";

    /**
     * Returns the label from the manifest. A missing package, which cannot happen for the app's
     * own name, is rethrown unchecked.
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return applicationInfo.loadLabel(packageManager).toString();

        } catch (final PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get app name: "+ e);

        }
    }
    /**
     * Reads the manifest targetSdkVersion, not the SDK of the device the app is running on.
     */
    private static int getTargetSdkVersion(Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

            return applicationInfo.targetSdkVersion;

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);

        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Constant for the local notification channel ID.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "pocolondungeons_notification";
    /**
     * Notification channel localized name
     */
    private static final String NOTIFICATION_CHANNEL_TITLE = "通知設定";
    /**
     * Notification channel localized description
     */
    private static final String NOTIFICATION_CHANNEL_DESC =
            "運営からのお知らせ、ポポロンダンスの開催、体力回復完了等の通知の設定";
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public static int getAPILevel() { return sApiLevel; }
    /**
     * Deletes the channel created by createNotificationChannel. Later notifications posted to that
     * ID need the channel to be created again.
     */
    public static void releaseNotificationChannel() {
        NotificationManager manager = (NotificationManager)sActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // チャンネル削除（不要な場合に適宜削除）
        manager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
    }
    public static final String PROPERTY_REG_ID = "registration_id";

    // 管理コンポーネント
    private static GoogleSignInHelper signInHelper;
    private static FacebookSignInHelper facebookSignInHelper;

    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Lowercase hex MD5 of the app's signing certificate, set in onCreate. It stays null if the
     * lookup fails, and if there are several signatures it holds the last one's digest.
     */
    private static String m_code = null;
    ////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    private static GRWebViewHelper webViewHelper;
    private static GRStoreKit m_store;
    private static BillingClientLifecycle m_billingClientLifecycle;
    /**
     * Data URI of the intent that launched the activity or of the latest new intent, or "" when
     * launched without data.
     */
    private static String m_referralCampaignUrl;

    /**
     * Lifecycle handed to BillingClientLifecycle and to the LiveData observers. Its state is moved
     * by hand in onCreate, onStart, onResume and onDestroy.
     */
    private LifecycleRegistry m_lifecycleRegistry;
    @Override
    public Lifecycle getLifecycle() {
        return m_lifecycleRegistry;
    }

    /**
     * Ignores its argument and always opens the private preferences file named after TAG.
     */
    public SharedPreferences getSharedPreferences(Context context) {
        return getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * Schedules a one-shot broadcast to LocalNotificationReceiver delay_s seconds from now.
     * Scheduling again with the same notification_id replaces the earlier alarm, because the
     * PendingIntent is looked up by that ID.
     */
    public static void showLocalNotification(String message, int delay_s, int notification_id) {
        Log.v(TAG, "showLocalNotification");

        PendingIntent pendingIntent = getPendingIntent(message, notification_id);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // For example, delay_s 3600 fires about one hour after the call. RTC_WAKEUP wakes the
        // device when the time arrives.
        calendar.add(Calendar.SECOND, delay_s);

        // アラームマネージャーにIntentを登録する
        AlarmManager alarmManager = (AlarmManager)sActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        Log.d(TAG, "localPush set " + notification_id);
    }

    /**
     * Rebuilds the matching PendingIntent, which is matched by request code and intent, with
     * extras ignored, so a null message still finds it. The alarm is cancelled, then the
     * PendingIntent itself.
     */
    public static void cancelLocalNotification(int notification_id) {
        Log.v(TAG, "cancelLocalNotification");
        PendingIntent pendingIntent = getPendingIntent(null, notification_id);
        AlarmManager alarmManager = (AlarmManager)sActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent too means a later getBroadcast with the same ID creates a
        // fresh one instead of reusing this one.
        pendingIntent.cancel();
    }

    /**
     * Cancels IDs 0 to 13, fourteen in all. A notification scheduled with an ID of 14 or more is
     * left in place.
     */
    public static void cancelAllLocalNotification() {
        int id = 0;
        for (;id < 14; ++id) {
            cancelLocalNotification(id);
            Log.d(TAG, "localPush reset " + id);
        }
    }

    /**
     * The notification ID is both an extra and the request code. The request code is what keeps
     * PendingIntents for different IDs apart.
     */
    private static PendingIntent getPendingIntent(String message, int notification_id) {
        Intent intent = new Intent(sActivity.getApplicationContext(), LocalNotificationReceiver.class);

        intent.putExtra("notification_id", notification_id);
        intent.putExtra("message", message);

        PendingIntent activity = null;

        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added.
        // FLAG_UPDATE_CURRENT replaces the extras, such as the message, of an existing one.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            activity = PendingIntent.getBroadcast(sActivity.getApplicationContext(), notification_id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            activity = PendingIntent.getBroadcast(sActivity.getApplicationContext(), notification_id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return activity;
    }

    /**
     * Creates the high-importance channel that local notifications use, skipped when the target
     * SDK is below 26. Creating it again with the same ID does not add a duplicate.
     */
    public static void createNotificationChannel(Context context) {
        if (getTargetSdkVersion(context) < Build.VERSION_CODES.O) { return; }
        NotificationChannel notificationChannel =
                new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_TITLE,
                        NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(NOTIFICATION_CHANNEL_DESC);

        // Uses sActivity rather than the context argument, so it works only after onCreate has
        // assigned sActivity, which onCreate does before calling this.
        NotificationManager manager = (NotificationManager)sActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
    }

    /**
     * Returns true only when Play services are usable. A user-fixable problem shows the Play
     * services dialog. An unfixable one, or a dialog whose resources are missing, finishes the
     * activity. The result is false in every failure case.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                try {
                    apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } catch (Resources.NotFoundException e) {
                    Log.e(TAG, "This device is not supported.");
                    finish();
                }
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void sendRegistrationIdToBackend() {}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "ActivityIn onCreate.");
        // Play Games has to be initialized before any PlayGames client is requested, here or in
        // the sign-in helpers.
        PlayGamesSdk.initialize(this);

        PackageManager pm = getPackageManager();

        try
        {
            // Hashes each signing certificate. The catch keeps a failed lookup or digest from
            // stopping startup and leaves m_code null.
            PackageInfo info = pm.getPackageInfo( getPackageName(), PackageManager.GET_SIGNATURES );
            for( int i = 0; i < info.signatures.length; i++ )
            {
                Signature signature = info.signatures[i];

                MessageDigest md5 = MessageDigest.getInstance( "MD5" );

                byte[] digest = md5.digest( signature.toByteArray() );
                BigInteger bi = new BigInteger( 1, digest );
                // BigInteger drops leading zero bytes, and %032x pads the value back to the full
                // 32 hex digits of a 16-byte digest. A digest starting 0x0a therefore still begins
                // with "0a".
                m_code = new String(String.format( "%032x", bi ));
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        // The sign-in helpers exist before super.onCreate, so onStart and onActivityResult can use
        // them without null checks.
        signInHelper = new GoogleSignInHelper(this);
        facebookSignInHelper = new FacebookSignInHelper(this);

        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // A data URI on the launching intent is kept as the referral campaign URL and handed to
        // native code at once. Without one, the stored value is "", never null.
        Uri data = intent.getData();
        if(data != null) {
            m_referralCampaignUrl = data.toString();
            sendReferralCampaignUrlCallback(m_referralCampaignUrl);
        }
        else {
            m_referralCampaignUrl = "";
        }

        // From here on the static helpers can reach the activity. Everything below that uses
        // sActivity, such as createNotificationChannel, depends on this order.
        sActivity = this;
        webViewHelper = new GRWebViewHelper();

        // The registry has to exist before the observers below are attached, and before
        // getLifecycle is used.
        m_lifecycleRegistry = new LifecycleRegistry(this);
        m_lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        m_billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        // LifeCycle登録
        getLifecycle().addObserver(m_billingClientLifecycle);
        m_store = new GRStoreKit();

        // 購入のステータスが変化した
        m_billingClientLifecycle.purchaseUpdateEvent.observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                if (m_store == null) {
                    Log.e(TAG, "m_store == null");
                    // Without a store, the error is reported back through GRStoreKit.storeResult
                    // instead of dropping the update.
                    GRStoreKit.storeResult(6);
                    return;
                }
                m_store.purchaseUpdate(purchases);
            }
        });

        // 購入開始命令のイベント発生
        m_billingClientLifecycle.buyEvent.observe(this, new Observer<g_2>() {
            @Override
            public void onChanged(g_2 params) {
                if (params == null) {
                    Log.e(TAG, "billingFlowParams == null");
                    GRStoreKit.storeResult(6);
                    return;
                }

                // The billing flow needs a foreground activity, so MainActivity.this is passed,
                // not the application context.
                m_billingClientLifecycle.launchBillingFlow(MainActivity.this, params);
            }
        });

        //Cocos2dx setting
        setInternalPath(getFilesDir().getAbsolutePath() + File.separator);
        setCachePath(getCacheDir().getAbsolutePath() + File.separator);

        GRDeviceInfo.generateDeviceAdID();
        createNotificationChannel(this);

        int apiLevel = Build.VERSION.SDK_INT;
        sApiLevel = apiLevel;

        // The result is ignored. An unfixable error has already called finish, yet the rest of
        // onCreate still runs.
        checkPlayServices();
        GRCopyPasteBoard.init(this);
        // ハードウェアキー＞オーバーフローアイコン消去
        setOverflowButton(this.getWindow(), false);
        // 通信状態変化の検知開始
        initConnectivityActionReceiver();
        // アプリ内で画像がサーフェイス上にあるようにする
        if( getGLSurfaceView() != null )
        {
            // Puts the GL surface in the media-overlay layer with a transparent background, so
            // views in the frame layout can draw around it.
            getGLSurfaceView().setZOrderMediaOverlay(true);
            getGLSurfaceView().setBackgroundColor( Color.TRANSPARENT );
        }

        // The top and bottom images are scaled to the GL view's width and keep their aspect ratio.
        // The inherited mFrameLayout, mMarginImageZOrder and flags control where and how they are
        // placed.
        if( mTopBottomImageRenderFlag ) {
            Resources res = getResources();
            Bitmap topBmp = BitmapFactory.decodeResource(res, R.drawable.bg_top_margin_image);
            // For example, a GL width of 1080 and a bitmap 540 by 100 give scale 2.0, so the image
            // view is 1080 by 200.
            float scale = (float)getGLSurfaceView().getLayoutParams().width / (float)topBmp.getWidth();
            ImageView topView = new ImageView(this);
            ViewGroup.LayoutParams topViewParam = new ViewGroup.LayoutParams((int)(topBmp.getWidth() * scale), (int)(topBmp.getHeight() * scale));
            // Shifting the image up by its own height from the GL view's offset places its bottom
            // edge on the GL view's top edge.
            topView.setTranslationY(getGLSurfaceView().getTranslationY() - topViewParam.height);
            topView.setLayoutParams(topViewParam);
            topView.setImageBitmap(topBmp);
            topView.setScaleType(ImageView.ScaleType.FIT_XY);
            topView.setBackgroundColor(Color.TRANSPARENT);
            mFrameLayout.addView(topView);
            topView.setZ(mMarginImageZOrder);
            topView.setElevation(mMarginImageZOrder);

            Bitmap bottomBmp = BitmapFactory.decodeResource(res, R.drawable.bg_bottom_margin_image);
            scale = (float)getGLSurfaceView().getLayoutParams().width / (float)bottomBmp.getWidth();
            ImageView bottomView = new ImageView(this);
            ViewGroup.LayoutParams bottomViewParam = new ViewGroup.LayoutParams((int)(bottomBmp.getWidth() * scale), (int)(bottomBmp.getHeight() * scale));
            // Starts the bottom image at the GL view's offset plus its height, directly below it.
            bottomView.setTranslationY(getGLSurfaceView().getTranslationY() + getGLSurfaceView().getLayoutParams().height);
            bottomView.setLayoutParams(bottomViewParam);
            bottomView.setImageBitmap(bottomBmp);
            bottomView.setScaleType(ImageView.ScaleType.FIT_XY);
            bottomView.setBackgroundColor(Color.TRANSPARENT);
            mFrameLayout.addView(bottomView);
            bottomView.setZ(mMarginImageZOrder);
            bottomView.setElevation(mMarginImageZOrder);
        }
        // Side images are scaled to the GL view's height and sit directly left and right of it,
        // mirroring the top and bottom case.
        if( mLeftRightImageRenderFlag ) {
            Resources res = getResources();
            Bitmap leftBmp = BitmapFactory.decodeResource(res, R.drawable.bg_side_margin_image_left);
            // For example, a GL height of 1920 and a bitmap 200 by 960 give scale 2.0, so the view
            // is 400 by 1920. It is then shifted 400 left of the GL view's offset.
            float scale = (float)getGLSurfaceView().getLayoutParams().height / (float)leftBmp.getHeight();
            ImageView leftView = new ImageView(this);
            ViewGroup.LayoutParams leftViewParam = new ViewGroup.LayoutParams((int)(leftBmp.getWidth() * scale), (int)(leftBmp.getHeight() * scale));
            leftView.setTranslationX(getGLSurfaceView().getTranslationX() - leftViewParam.width);
            leftView.setLayoutParams(leftViewParam);
            leftView.setImageBitmap(leftBmp);
            leftView.setScaleType(ImageView.ScaleType.FIT_XY);
            leftView.setBackgroundColor(Color.TRANSPARENT);
            mFrameLayout.addView(leftView);
            leftView.setZ(mMarginImageZOrder);
            leftView.setElevation(mMarginImageZOrder);

            Bitmap rightBmp = BitmapFactory.decodeResource(res, R.drawable.bg_side_margin_image_right);
            scale = (float)getGLSurfaceView().getLayoutParams().height / (float)rightBmp.getHeight();
            ImageView rightView = new ImageView(this);
            ViewGroup.LayoutParams rightViewParam = new ViewGroup.LayoutParams((int)(rightBmp.getWidth() * scale), (int)(rightBmp.getHeight() * scale));
            rightView.setTranslationX(getGLSurfaceView().getTranslationX() + getGLSurfaceView().getLayoutParams().width);
            rightView.setLayoutParams(rightViewParam);
            rightView.setImageBitmap(rightBmp);
            rightView.setScaleType(ImageView.ScaleType.FIT_XY);
            rightView.setBackgroundColor(Color.TRANSPARENT);
            mFrameLayout.addView(rightView);
            rightView.setZ(mMarginImageZOrder);
            rightView.setElevation(mMarginImageZOrder);
        }

        // Android12でのスプラッシュの表示時間を短くする対応
        // 画面を初回描画している場合に、スプラッシュ非表示
        if(apiLevel >= Build.VERSION_CODES.S) {
            final View content = findViewById(android.R.id.content);
            content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Returning false cancels this draw pass. Once the surface flag is set, the
                    // listener removes itself so later frames are not checked.
                    if(getGLSurfaceView().getOnSurfaceCreatedFlag()) {
                        content.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * FLAG_NEEDS_MENU_KEY is read by reflection. If the field cannot be found or read, the window
     * is left unchanged.
     */
    public void setOverflowButton(Window window, boolean show )
    {
        int FLAG_NEEDS_MENU_KEY = 0;

        try {
            Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            FLAG_NEEDS_MENU_KEY = field.getInt(null);
        }
        catch (NoSuchFieldException e) {
            return;
        }
        catch (IllegalAccessException e) {
            return;
        }

        if(show) {
            window.addFlags(FLAG_NEEDS_MENU_KEY);
        }
        else
        {
            window.clearFlags( FLAG_NEEDS_MENU_KEY);
        }
    }

    /**
     * signInHelper gets the first chance at each result. facebookSignInHelper sees it only when
     * signInHelper returns false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (signInHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        facebookSignInHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "ActivityIn onStart.");
        super.onStart();
        // Moving to STARTED activates the billing LiveData observers registered in onCreate.
        m_lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        signInHelper.onStart();
    }

    // 復帰
    @Override
    public void onRestart() {
        Log.d(TAG, "ActivityIn onRestart.");
        super.onRestart();
        // Restores the static reference when the activity comes back from being stopped.
        sActivity = this;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "ActivityIn onResume.");
        super.onResume();
        // LifeCycleステータス変更
        m_lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        checkPlayServices();

        // インテント処理
        final Intent intent = getIntent();
        // Nothing is done without an intent, or when no activity resolves it.
        if (intent == null || intent.resolveActivity(getPackageManager()) == null) {
            return;
        }

        String action = intent.getAction();
        if(Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if(data != null) {
                String host = data.getHost();
                if("invite".equals(host)) {
                    customUrlInviteCallback(host, data.getQueryParameter("id"));
                }
                else if("multi".equals(host)) {
                    customUrlMultiCallback(host, data.getQueryParameter("h"));
                }
                else if("appcoop".equals(host)) {
                    customUrlAppCoopCallback(host, data.getQueryParameter("appId"), data.getQueryParameter("userId"));
                }
            }
            // Replaces the handled data with a bare scheme URI, which has no matching host. A
            // later onResume with the same intent then does not fire the callbacks again.
            intent.setData(Uri.parse("pocolondungeons://"));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Uri data = intent.getData();
        if(data != null) {
            m_referralCampaignUrl = data.toString();
            sendReferralCampaignUrlCallback(m_referralCampaignUrl);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "ActivityIn onPause.");
        super.onPause();
    }

    public static void setPausable() {
        pausable = true;
    }

    public static boolean pausable = false;

    @Override
    public void onStop() {
        // Stops the Google sign-in helper before the superclass stop.
        signInHelper.onStop();
        super.onStop();
        System.out.println("sign onStop");
    }

    // アクティビティ破棄
    @Override
    public void onDestroy() {
        Log.d(TAG, "ActivityIn onDestroy.");
        // Moving to DESTROYED detaches the lifecycle-bound LiveData observers. The connectivity
        // receiver registered in onCreate is unregistered here.
        m_lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        unregisterReceiver(connectivityActionReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // WebViewがバックキーを処理した場合はここで終了
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && GRWebViewHelper.backKeyAction()) {
            return true;
        }
        return Cocos2dxGLSurfaceView.getInstance().onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        // Both memory signals reach native code through the same warning callback.
        memoryWarningCallback();
    }

    @Override
    public void onTrimMemory(int level) {
        // Fires for every trim level, and the superclass handler is not called.
        memoryWarningCallback();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static void facebookSignIn() {
        facebookSignInHelper.signIn(sActivity);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static void googleSignIn() {
        signInHelper.signIn(sActivity);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String[] ACHIEVEMENT_FLAG = {
            "CgkIlYna2-AcEAIQAA",
            "CgkIlYna2-AcEAIQAQ",
            "CgkIlYna2-AcEAIQAg",
            "CgkIlYna2-AcEAIQAw",
            "CgkIlYna2-AcEAIQBA",
            "CgkIlYna2-AcEAIQBQ",
            "CgkIlYna2-AcEAIQBg",
            "CgkIlYna2-AcEAIQBw",
            "CgkIlYna2-AcEAIQCA",
            "CgkIlYna2-AcEAIQCQ",
            "CgkIlYna2-AcEAIQCg",
            "CgkIlYna2-AcEAIQCw",
            "CgkIlYna2-AcEAIQDA",
            "CgkIlYna2-AcEAIQDQ",
            "CgkIlYna2-AcEAIQDg",
            "CgkIlYna2-AcEAIQDw",
            "CgkIlYna2-AcEAIQEA",
            "CgkIlYna2-AcEAIQEQ",
            "CgkIlYna2-AcEAIQEg",
            "CgkIlYna2-AcEAIQEw",
            "CgkIlYna2-AcEAIQFA",
    };

    /**
     * Last known Play Games sign-in state. It is written only by the asynchronous listeners in
     * connectGoogle, and it gates sendActivity.
     */
    private static boolean sCachedSignedIn = false;

    /**
     * Optionally starts an interactive sign-in, and always queries the current sign-in state. Both
     * listeners save the outcome to sCachedSignedIn and to the isGoogleLogin preference as 1 or 0.
     */
    public static boolean connectGoogle(boolean isSignIn)
    {
        if(isSignIn) {
            sActivity.runOnUiThread(
                    () -> {
                        // Interactive sign-in runs on the UI thread. A failed task or an
                        // unauthenticated result both count as signed out.
                        PlayGames.getGamesSignInClient(sActivity).signIn().addOnCompleteListener(task -> {
                            sCachedSignedIn = (task.isSuccessful() && task.getResult().isAuthenticated());
                            GRFileUtility.setPreferenceValue("isGoogleLogin", sCachedSignedIn ? 1 : 0);
                        });
                    });
        }

        // 認証状態を確認してキャッシュを更新する
        PlayGames.getGamesSignInClient(sActivity).isAuthenticated().addOnCompleteListener(
                isAuthenticatedTask -> {
                    boolean isAuthenticated = (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated());
                    sCachedSignedIn = isAuthenticated;
                    GRFileUtility.setPreferenceValue("isGoogleLogin", isAuthenticated ? 1 : 0);
                });
        // The listeners complete later, so this returns the value left by earlier completions, not
        // the result of this call's requests.
        return sCachedSignedIn;
    }

    /**
     * Achievement unlocks are sent only while the cached state says signed in. Otherwise they are
     * dropped.
     */
    public static void sendActivity(final String flag) {
        if(!sCachedSignedIn) return;
        sActivity.setAchievement(flag);
    }


    public static void sendActivity(final int flag) {
        if(!sCachedSignedIn) return;
        sActivity.setAchievement(flag);
    }

    /**
     * Maps the index to an ID through ACHIEVEMENT_FLAG.
     */
    private void setAchievement(int arrayId ) {
        PlayGames.getAchievementsClient(this).unlock(ACHIEVEMENT_FLAG[arrayId]);
    }

    private void setAchievement(String achievementId )
    {
        PlayGames.getAchievementsClient(this).unlock(achievementId);
    }

    /**
     * Opens the achievements screen only after confirming the player is authenticated. Otherwise
     * it does nothing.
     */
    public static void showAchievements() {
        PlayGames.getGamesSignInClient(sActivity).isAuthenticated().addOnCompleteListener(
                isAuthenticatedTask -> {
                    boolean isAuthenticated = (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated());
                    if(isAuthenticated)
                        sActivity.onShowAchievementsRequested();
                });
    }

    /**
     * Shows the Play Games achievements UI with request code 9002. Its result comes back through
     * onActivityResult.
     */
    public void onShowAchievementsRequested() {
        PlayGames.getAchievementsClient(this).getAchievementsIntent()
                .addOnSuccessListener(intent
                        -> startActivityForResult(intent, 9002)
                );
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static void consumeProduct(String test0, String token) {
        // Only the purchase token is used, to consume the purchase. test0 is not read.
        m_billingClientLifecycle.consumePurchase(token);
    }

    /**
     * Forwards to BillingClientLifecycle.buy. The launch itself happens when buyEvent fires in the
     * observer set up in onCreate.
     */
    public static void startPurchase(String test0, int quantity, int isCharm) {
        m_billingClientLifecycle.buy(test0, quantity, isCharm);
    }

    // 起動時　sdkから未処理の購入を復帰させる
    public static void resumeUnfinishedPurchase() {
        // Copies the product IDs supplied by native code into a list for the product details
        // query.
        LinkedList<String> test0List = new LinkedList<>();

        for(String val : MainActivity.getClientProductIdList()) {
            test0List.add(val);
        }

        // With no product IDs there is nothing to query. The stored purchase info is cleared, and
        // result 0 is reported straight away.
        if(test0List.isEmpty()) {
            // 問い合わせが無いだけであれば、終了
            GRStoreKit.clearPurchaseInfoArray();
            GRStoreKit.checkUnfinishedPurchaseResult(0);
            return;
        }

        // Continues asynchronously in BillingClientLifecycle.
        m_billingClientLifecycle.queryProductDetailsInapp(test0List);
    }
    public static native String[] getClientProductIdList();

    /**
     * Returns the signing-certificate hash from onCreate, or null if it could not be computed.
     */
    public static String getCode() {
        return m_code;
    }
    public static String getReferralCampaignUrl() {
        return m_referralCampaignUrl;
    }
    /**
     * Vibrates once when a vibrator is present, and does nothing when the activity is null or the
     * device has none.
     */
    public static void vibrate() {
        if(MainActivity.getInstance() == null) {
            Log.d(TAG, "vibrate： メインアクティビティがnull");
            return;
        }

        Vibrator vibrator = (Vibrator)MainActivity.getInstance().getSystemService(VIBRATOR_SERVICE);

        if(!vibrator.hasVibrator()) {
            return;
        }

        // パターン配列　+ -1 =  一度だけ
        long pattern[] = {0, 200, 100, 300};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * m_store only gates the call; the data itself comes from a static GRStoreKit method. Callers
     * must handle null.
     */
    public static String[][] getPurchaseInfoArray() {
        if(m_store == null) {
            Log.e(TAG, "m_store(GRStoreKit)がnull");
            return null;
        }
        return GRStoreKit.getPurchaseInfoArray();
    }

    public static String[][] getStorePriceInfoArray() {
        if(m_store == null) {
            Log.e(TAG, "m_store(GRStoreKit)がnull");
            return null;
        }
        return GRStoreKit.getStorePriceInfoArray();
    }

    /**
     * Records the starting network type, then compares each connectivity broadcast against the
     * last recorded type to decide whether the socket needs reconnecting.
     */
    private void initConnectivityActionReceiver() {
        // 通信状態変化を検知するレシーバーの登録と初期状態の取得
        // 値の変化確認用に、初期状態の取得もここでやっておく
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // The first value uses the type name even when that network is not connected. Later values
        // use "NONE" whenever the network is offline.
        m_connectedType = (netInfo != null) ? netInfo.getTypeName() : "NONE";
        connectivityActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 通信状態が変化した
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

                boolean isConnected = (netInfo != null && netInfo.isConnected());
                String connectedType = isConnected ? netInfo.getTypeName() : "NONE";

                // For example, moving from WIFI to MOBILE counts as a change, while a repeated
                // WIFI broadcast does not.
                boolean changed = !m_connectedType.equals(connectedType);

                Log.d(TAG, "connectedState [" + (isConnected ? "online" : "offline") + ":" + m_connectedType + "->" + connectedType + "]");

                // オンラインに復帰した　いったんオフラインになっていてソケットが切れている可能性
                if(isConnected) {
                    if(!changed) {
                        if (m_SocketIO == null) {
                            // ソケットを維持してないので再接続判定
                            onConnectedChanged();
                            Log.d(TAG, "connectedState オンライン+通信状況変化なし, ソケット切れてる");
                        } else {
                            Log.d(TAG, "connectedState オンライン+通信状況変化なし, ソケット繋がってる");
                        }
                    } else {
                        Log.d(TAG, "connectedState オンライン+通信状況変化あり");
                        // オンラインだけど通信が変化した場合ソケットの切断も検知できていない状況
                        // ソケットは切断されているはずなので再接続の判定をする
                        onConnectedChanged();
                    }
                } else  {
                    // オフラインに移行した
                    Log.d(TAG, "connectedState オフライン");
                }
                // Saved after every broadcast, including offline ones, so a later return to the
                // same network counts as a change from "NONE".
                m_connectedType = connectedType;
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityActionReceiver, filter);
    }

    private BroadcastReceiver connectivityActionReceiver;
    private String m_connectedType;

    /**
     * Returns 0 when there is no network or it is not connected, 1 for Wi-Fi, 2 for mobile or
     * mobile DUN, and -1 for any other connected type.
     */
    public static int getNetworkState() {
        ConnectivityManager manager =
                (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if(networkInfo == null) return 0;
        if(!networkInfo.isConnected()) return 0;
        int result;
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                result = 1;
                break;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
                result = 2;
                break;
            default:
                result = -1;
        }
        return result;
    }

    public static void standardIntegrityTokenRequest(String requestHash) {
        // Stored statically, because when the provider must first be prepared, the request reads
        // the hash only once preparation succeeds. It then uses the most recently stored value.
        m_integrityTokenRequestHash = requestHash;
        // Once a provider has been prepared it is reused, and a token is requested straight away.
        if (m_integrityTokenProvider != null) {
            // トークンでリクエスト
            m_integrityTokenProvider.request(
                            StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                                    .setRequestHash(m_integrityTokenRequestHash)
                                    .build())
                    .addOnSuccessListener(integrityToken -> standardIntegrityTokenRequestSuccessCallback(integrityToken.token()))
                    .addOnFailureListener(e -> {
                        // Failures report the ApiException status code as text, and "0" for any
                        // other exception.
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            standardIntegrityTokenRequestFailureCallback(String.valueOf(apiException.getStatusCode()));
                        } else {
                            standardIntegrityTokenRequestFailureCallback(String.valueOf(0));
                        }
                    });
        } else {
            // トークンの準備
            IntegrityManagerFactory.createStandard(MainActivity.getAppContext())
                    .prepareIntegrityToken(
                            StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                                    // Integrity APIの管理設定リクエストに使用されているクラウドプロジェクト番号
                                    .setCloudProjectNumber(0L)
                                    .build())
                    .addOnSuccessListener(standardIntegrityTokenProvider -> {
                        // Cached so later calls skip preparation. Calls made while preparation is
                        // still pending find it null and prepare again.
                        m_integrityTokenProvider = standardIntegrityTokenProvider;
                        // トークンでリクエスト
                        m_integrityTokenProvider.request(
                                        StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                                                .setRequestHash(m_integrityTokenRequestHash)
                                                .build())
                                .addOnSuccessListener(integrityToken -> standardIntegrityTokenRequestSuccessCallback(integrityToken.token()))
                                .addOnFailureListener(e -> {
                                    if (e instanceof ApiException) {
                                        ApiException apiException = (ApiException) e;
                                        standardIntegrityTokenRequestFailureCallback(String.valueOf(apiException.getStatusCode()));
                                    } else {
                                        standardIntegrityTokenRequestFailureCallback(String.valueOf(0));
                                    }
                                });
                    })
                    // トークンの準備失敗
                    .addOnFailureListener(e -> {
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            prepareIntegrityFailureCallback(String.valueOf(apiException.getStatusCode()));
                        } else {
                            prepareIntegrityFailureCallback(String.valueOf(0));
                        }
                    });
        }
    }

    /**
     * Native code decides whether reconnecting is allowed. A reconnect count above 0 queues
     * SocketIOReconnect on the GL thread, and 0 only logs.
     */
    private void onConnectedChanged() {
        int reconnect = SocketIOgetReconnectCount();
        if(reconnect > 0) {
            Log.d("SocketIOCallBack", "connectedState: 再接続試行");
            GLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    SocketIOReconnect();
                }
            });
        } else {
            Log.d("SocketIOCallBack", "connectedState: 再接続可能数が0");
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private static IOCallback m_IOCallback = new IOCallback() {
        @Override
        public void onMessage(JSONObject json, IOAcknowledge ack) {
            Log.d("SocketIOCallBack", "onMessage");
            // Null payloads are dropped and never reach native code.
            if(json == null) return;
            GLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    SocketIOonMessage(json.toString());
                }
            });
        }

        @Override
        public void onMessage(String data, IOAcknowledge ack) {
            Log.d("SocketIOCallBack", "onMessage");
            if(data == null) return;
            GLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    SocketIOonMessage(data);
                }
            });
        }

        @Override
        public void on(String event, IOAcknowledge ack, Object... args) {
            Log.d("SocketIOCallBack", "on");
            // The first event argument is treated as the message string. The event is dropped when
            // the name or the message is null.
            String msg = (String)args[0];
            Log.d("SocketIOCallBack", "on event = " + event + ", msg = " + msg);
            if(event == null || msg == null) return;
            GLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    SocketIOonEventMessage(event, msg);
                }
            });
        }

        @Override
        public void onConnect() {
            Log.d("SocketIOCallBack", "onConnect");
            GLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    SocketIOonConnect();
                }
            });
        }

        @Override
        public void onDisconnect() {
            Log.d("SocketIOCallBack", "onDisconnect");
            GLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Native code is told about the close first. SocketIOClose then clears
                    // m_SocketIO, so the connectivity receiver sees no socket and may reconnect.
                    SocketIOonClose();
                    SocketIOClose();
                }
            });
        }

        @Override
        public void onError(SocketIOException socketIOException) {
            Log.d("SocketIOCallBack", "onError");
            GLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Connection failures raised in SocketIOConnect also come through here.
                    SocketIOonError();
                }
            });
        }
    };

    public static native void SocketIOonMessage(String msg);
    public static native void SocketIOonEventMessage(String event, String msg);
    public static native void SocketIOonConnect();
    public static native void SocketIOonClose();
    public static native void SocketIOonError();
    public static native boolean SocketIOReconnect();
    /**
     * Returns how many reconnect attempts native code still allows. onConnectedChanged reconnects
     * only when it is above 0.
     */
    public static native int SocketIOgetReconnectCount();

    /**
     * Drops any existing connection, ignoring errors, and opens a new one over https. The result
     * arrives through m_IOCallback, not through a return value.
     */
    public static void SocketIOConnect(String host, String port, String path) {
        Log.d("CallSocket", "SocketIOConnect");
        if(m_SocketIO != null) {
            try {
                m_SocketIO.disconnect();
            } catch(Exception e) {
            }
        }

        // Host, port and path are joined as given, so path must begin with '/' for a valid URL.
        String connectUrl = "https://" + host + ":" + port + path;
        Log.d("CallSocket", "SocketIOConnect url = " + connectUrl);

        // Cleared before construction, so a failure leaves no stale socket behind.
        m_SocketIO = null;
        try {
            m_SocketIO = new SocketIO(connectUrl, m_IOCallback);
        }catch (Exception e) {
            m_SocketIO = null;
            // A failed construction is reported like a socket error and reaches native code as
            // SocketIOonError on the GL thread.
            m_IOCallback.onError(new SocketIOException("Error on connect."));
        }
    }

    /**
     * Same as the three-argument form, with no path.
     */
    public static void SocketIOConnect(String host, String port) {
        Log.d("CallSocket", "SocketIOConnect");
        if(m_SocketIO != null) {
            try {
                m_SocketIO.disconnect();
            } catch(Exception e) {
            }
        }

        String connectUrl = "https://" + host + ":" + port;
        m_SocketIO = null;
        try {
            m_SocketIO = new SocketIO(connectUrl, m_IOCallback);
        }catch (Exception e) {
            m_SocketIO = null;
            m_IOCallback.onError(new SocketIOException("Error on connect."));
        }
    }
    public static void SocketIOClose() {
        Log.d("CallSocket", "SocketIOClose");
        // The field is cleared before disconnecting. A repeated call, or one from onDisconnect,
        // then finds null and does nothing.
        SocketIO sock = m_SocketIO;
        m_SocketIO = null;
        if(sock != null) {
            try {
                sock.disconnect();
            } catch(Exception e) {
            }
        }
    }
    /**
     * Emits on a new thread so the caller is never blocked. The result only means the thread
     * started, not that the event was sent. A null socket or a send error is swallowed inside the
     * thread.
     */
    public static boolean SocketIOemit(final String fevent, final String fmsg) {
        Log.d("CallSocket", "SocketIOemit");
        boolean bRet = false;
        try{
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try{
                        m_SocketIO.emit(fevent, fmsg);
                    }catch (Exception e) {
                    }
                }
            };
            thread.start();
            bRet = true;
        }catch(Exception e) {
        }
        return bRet;
    }
    /**
     * Sends on a new thread, with the same meaning of the return value and the same silent failure
     * as SocketIOemit.
     */
    public static boolean SocketIOsend(final String fmsg) {
        Log.d("CallSocket", "SocketIOSend");
        boolean bRet = false;
        try{
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try{
                        m_SocketIO.send(fmsg);
                    }catch (Exception e) {
                    }
                }
            };
            thread.start();
            bRet = true;
        }catch(Exception e) {
        }
        return bRet;
    }

    /**
     * Current connection, or null when none is open. The connectivity receiver checks it for null
     * to decide whether to reconnect.
     */
    private static SocketIO m_SocketIO = null;

    /**
     * Provider from the first successful preparation, reused by every later token request.
     */
    private static StandardIntegrityManager.StandardIntegrityTokenProvider m_integrityTokenProvider = null;
    /**
     * Request hash for the pending or latest token request, read when the request is built.
     */
    private static String m_integrityTokenRequestHash = "";

}
