/*
 * Adapts one stored target object to many listener interfaces. Each callback casts target to the
 * type it expects and forwards to it, so only the callbacks matching the object given at
 * construction can be used; the others fail the cast. The callbacks cover corruption handling,
 * dialog completion, share request and session events, delayed popup steps, billing activity
 * results and install-referrer setup. The popup callbacks share state only through the
 * controller's handler, where pending runnables are tagged with their request so that later events
 * can cancel them.
 */
package app.model

import a0.SdkContext
import a0.SdkFlags
import a0.ShareException
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.RemoteException
import android.os.ResultReceiver
import android.os.SystemClock
import b0.EventLogger
import com.adjust.sdk.x
import com.android.billingclient.api.ProxyBillingActivityV2
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.internal.play_billing.zze
import H.CorruptionException
import H.CorruptionHandler
import i.EntryItem
import i.PopupController
import i.PopupEntry
import i.ShareCallback
import i.ShareRequest
import i.ShareSession
import j.ActivityHolder
import j.ItemEventListener
import j.ResultListener
import o0.ActivityResults
import o0.CompletionListener
import o0.DialogHostFragment
import Q0.UnaryFunction
import Y0.StringUtils
import t0.CrashGuard

class CallbackAdapter : CorruptionHandler, androidx.activity.result.b_2, ItemEventListener, ShareCallback, ResultListener, CompletionListener, InstallReferrerStateListener {
    @JvmField
    var target: Any? = null

    constructor(target: Any?) {
        this.target = target
    }
    constructor(produceNewData: UnaryFunction) {
        target = produceNewData
    }
    constructor(map: Map<*, *>) {
        target = map
    }
    /**
     * Leaves target null, so every callback that casts it fails.
     */
    constructor()

    /**
     * Does nothing unless SdkFlags.isEnabled() is true; otherwise forwards the bundle and name to
     * the EventLogger target.
     */
    fun logInternalEvent(bundle: Bundle?, eventName: String?) {
        if (SdkFlags.isEnabled()) {
            (target as EventLogger).logEvent(bundle, eventName)
        }
    }
    override fun handleCorruption(exception: CorruptionException): Any? {
        // Returns whatever the stored function produces for the exception.
        return (target as UnaryFunction).invoke(exception)
    }

    override fun onComplete(bundle: Bundle?, error: ShareException?) {
        // If the fragment is no longer attached to an activity, the result is dropped. Otherwise
        // the activity gets RESULT_OK (-1) when there is no error and RESULT_CANCELED (0) when
        // there is one. The result intent is built from the original intent, the bundle and the
        // error, and then the activity finishes.
        var activity: Activity? = (target as DialogHostFragment).getActivity()
        activity?.let {
            val intent: Intent = activity.getIntent()
            activity.setResult(if (null == error) -1 else 0, ActivityResults.createResultIntent(intent, bundle, error))
            activity.finish()
        }
    }

    /**
     * A session's parent root is closed with false before the holder's callback hears of the
     * close; the callback is optional.
     */
    override fun onRequestClosed(request: ShareRequest, closeAll: Boolean) {
        val sdkCallback: ShareCallback?
        if (request is ShareSession) {
            request.parent.getRoot().close(false)
        }

        sdkCallback = (target as ActivityHolder).callback
        sdkCallback?.onRequestClosed(request, closeAll)
    }
    /**
     * A null session and a missing callback both yield false.
     */
    override fun onSessionOpened(session: ShareSession?): Boolean {
        if (session == null) {
            return false
        }
        val sdkCallback: ShareCallback? = (target as ActivityHolder).callback
        return sdkCallback?.onSessionOpened(session) ?: false
    }
    /**
     * Cancels every pending popup runnable, then finds the entry whose request is the same object
     * (identity, not equals) and schedules the follow-up with the entry after it. Example: with
     * entries A, B, C, a request matching B gives nextEntry C, and one matching C gives null. If
     * nothing matches, nothing is scheduled, but the earlier cancellation still stands.
     */
    override fun onItemEntered(request: ShareRequest, item: EntryItem) {
        val popup = target as PopupController
        val handler = popup.handler
        // A null token removes all callbacks and messages, not only those of this request.
        handler.removeCallbacksAndMessages(null)
        val entries = popup.entries
        val size = entries.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (request === (entries[index] as PopupEntry).request) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        index++
        val nextEntry: PopupEntry? = if (index < entries.size) entries[index] as PopupEntry else null
        // Run the follow-up 200 ms later, tagged with the request so it can be cancelled
        val runnable = x(this, nextEntry, item, request, 1)
        val time = SystemClock.uptimeMillis() + 200L
        popup.handler.postAtTime(runnable, request, time)
    }
    /**
     * Cancels only the runnables posted with this request as token, leaving other requests'
     * follow-ups in place.
     */
    override fun onItemExited(request: ShareRequest, item: EntryItem) {
        (target as PopupController).handler.removeCallbacksAndMessages(request)
    }
    /**
     * Handles the result of the alternative-billing-only dialog. It derives a billing response
     * code from the returned intent through zze.zzf, sends that code and the intent's extras to
     * the activity's receiver if one is set, and logs any non-success. The activity finishes in
     * every case.
     */
    override fun c(result: Any?) {
        val activityResult = result as androidx.activity.result.a_2
        val activity = target as ProxyBillingActivityV2
        val data: Intent? = activityResult.b
        val billingResultCode: Int = zze.zzf(data, "ProxyBillingActivityV2").a
        var receiver: ResultReceiver? = activity.c

        if (null != receiver) {
            // Extras are null when no intent came back.
            receiver.send(billingResultCode, if (null == data) null else data.getExtras())
        }

        val resultCode = activityResult.a
        // Logged when the activity result is anything but RESULT_OK or the billing code is
        // non-zero.
        if (resultCode != -1 || billingResultCode != 0) {
            zze.zzl(
                "ProxyBillingActivityV2",
                "Alternative billing only dialog finished with resultCode " + resultCode + " and billing's responseCode: " + billingResultCode
            )
        }

        activity.finish()
    }

    /**
     * Returns at once while CrashGuard reports this object disabled; any throwable in the body
     * goes to CrashGuard instead of propagating.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        if (CrashGuard.isDisabled(this)) {
            return;
        }
        try {
            // Only OK and FEATURE_NOT_SUPPORTED set is_referrer_updated; any other response code
            // leaves it untouched.
            when (responseCode) {
                InstallReferrerClient.InstallReferrerResponse.OK -> {
                    val referrerDetails: ReferrerDetails
                    try {
                        referrerDetails = (target as InstallReferrerClient).getInstallReferrer()
                    } catch (e: RemoteException) {
                        // A remote failure returns without setting the updated flag.
                        return
                    }
                    val installReferrer = referrerDetails.getInstallReferrer()
                    // The referrer string is saved only when it contains one of the two marker
                    // substrings, while the updated flag below is set whether or not it matched.
                    // Mode 0 opens the private preferences file, and apply writes asynchronously.
                    if (null != installReferrer && (StringUtils.contains(installReferrer, "fb") || StringUtils.contains(
                            installReferrer,
                            "facebook"
                        ))
                    ) {
                        val sharedPreferences =
                            SdkContext.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                        sharedPreferences.edit().putString("install_referrer", installReferrer).apply()
                    }
                    val sharedPreferences2 =
                        SdkContext.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                    sharedPreferences2.edit().putBoolean("is_referrer_updated", true).apply()
                }
                InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                    val sharedPreferences3 =
                        SdkContext.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                    sharedPreferences3.edit().putBoolean("is_referrer_updated", true).apply()
                }
            }
        } catch (throwable: Throwable) {
            CrashGuard.handleThrowable(this, throwable);
        }
    }
    override fun onInstallReferrerServiceDisconnected() {

    }

}
