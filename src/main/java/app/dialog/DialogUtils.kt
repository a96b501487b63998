/*
 * Collects unrelated helpers in one class: companion functions that render a view as an HTML
 * fragment, dump the visible window hierarchy to a PrintWriter, shorten text for that dump, and
 * wrap a web image URL in JSON, plus instance callbacks. The dump path reads its option words
 * through containsIgnoreCase, and dumpViewTag uses truncate to keep a tag on one line. Apart from
 * kind, instances hold no state, so one object can serve several listener interfaces at once; only
 * the view-model factory method branches on kind.
 */
package app.dialog

import app.model.ImageShareContent
import a0.ShareException
import Y0.StringUtils
import o0.UrlUtils
import p.RoundRectDrawable
import p.RoundRectMath
import O.CardHolder
import v0.ViewInfo
import v0.WindowInspector
import H.CorruptionException
import H.CorruptionHandler
import N.DefaultViewModel
import android.net.Uri
import android.view.View
import android.view.WindowManager
import androidx.cardview.widget.CardView
import androidx.fragment.app.U_2
import androidx.fragment.app.X_2
import androidx.lifecycle.J_2
import androidx.lifecycle.L_2
import com.google.android.datatransport.Transformer
import com.google.android.gms.internal.play_billing.zzlk
import i.ShareCallback
import i.ShareRequest
import i.ShareSession
import java.io.PrintWriter
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject

open class DialogUtils : CorruptionHandler, L_2, Transformer<zzlk, Any?>, ShareCallback {
    @JvmField
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * The fragment argument is not kept; only the kind value 9 is stored.
     */
    constructor(fragment: U_2) {
        kind = 9
    }
    companion object {
        @JvmField
        var instance: DialogUtils? = null

        @JvmStatic
        fun buildViewHtml(viewInfo: ViewInfo, screenshot: String): String {
            // The escaped less-than sequence is restored first, then escaped newlines are dropped
            // and escaped quotes unescaped; the two Kotlin replace calls match literal text, not
            // patterns.
            val cleanedScreenshot = StringUtils.replace(screenshot, "\\u003C", "<")
                .replace("\\n", "")
                .replace("\\\"", "\"")

            val cropLeft = viewInfo.left
            val cropTop = viewInfo.top
            val cropRight = viewInfo.right
            val cropBottom = viewInfo.bottom
            // Drop the surrounding quotes of the escaped content
            val escapedContent = cleanedScreenshot.substring(1, cleanedScreenshot.length - 1)

            return String.format(
                "<html id=\"%s\" data-rect=\"%d,%d,%d,%d\">%s</html>",
                viewInfo.viewId,
                cropLeft,
                cropTop,
                cropRight,
                cropBottom,
                escapedContent
            )
        }

        @JvmStatic
        fun containsIgnoreCase(haystack: Array<String>?, needle: String): Boolean {
            return if (haystack != null) {
                val iterator = haystack.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (needle.equals(next, ignoreCase = true)) {
                        return true
                    }
                }
                false
            } else {
                false
            }
        }

        @JvmStatic
        fun dumpViewHierarchy(prefix: String, writer: PrintWriter, args: Array<String>?): Boolean {
            if (args == null) {
                return false
            }

            var flag = true

            if (args.size != 0 && "e2e" == args[0]) {
                // Reuses the shared inspector, creating and storing one on first use.
                val windowInspector =
                    WindowInspector.instance ?: WindowInspector().also { WindowInspector.instance = it }

                if (windowInspector != null) {
                    writer.print(prefix)
                    writer.println("Top Level Window View Hierarchy:")

                    val dumpAllRoots = containsIgnoreCase(args, "all-roots")
                    val dumpTopRootOnly = containsIgnoreCase(args, "top-root")
                    val applyWebviewEvents = containsIgnoreCase(args, "webview")
                    val includeProps = containsIgnoreCase(args, "props")

                    try {
                        val windowInfos = windowInspector.rootsProvider.listRoots()
                        if (windowInfos != null && !windowInfos.isEmpty()) {
                            // Reverses the returned list in place, so iteration starts from the
                            // root listed last.
                            Collections.reverse(windowInfos)
                            var previousLayoutParam: WindowManager.LayoutParams? = null

                            // Visit visible roots from the top; stop at the first root whose
                            // window type is not adjacent to the previously dumped one.
                            for (windowInfo in windowInfos) {
                                if (windowInfo != null) {
                                    val rootView = windowInfo.rootView
                                    if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
                                        val layoutParam = windowInfo.layoutParams
                                        // The first visible root is always dumped. Without
                                        // all-roots, each later root is dumped only if its window
                                        // type differs by exactly 1 from the last dumped root;
                                        // invisible roots are skipped and do not reset that
                                        // comparison. Example: types 2, 1, 1000 dump the first two
                                        // and stop at 1000, since 1000 minus 1 is not 1.
                                        if (!dumpAllRoots &&
                                            (previousLayoutParam != null) &&
                                            (Math.abs(layoutParam.type - previousLayoutParam.type) != 1)
                                        ) {
                                            break
                                        }

                                        // Nested output is indented two spaces beyond the caller's
                                        // prefix.
                                        windowInspector.dumpView(
                                            "$prefix  ",
                                            writer,
                                            rootView,
                                            0,
                                            0,
                                            applyWebviewEvents,
                                            includeProps
                                        )

                                        previousLayoutParam = layoutParam
                                        // With top-root, the loop ends after the first dumped
                                        // root, even when all-roots is also given.
                                        if (!dumpTopRootOnly) {
                                            continue
                                        }
                                        break
                                    }
                                }
                            }

                            // Runs only when at least one root was listed, whether the loop ended
                            // by break or by running out.
                            windowInspector.extraDumper.dump(writer)
                        }
                    } catch (e: Exception) {
                        // A failure is written to the same writer and the method still returns
                        // true, so the return value cannot tell a partial dump from a full one.
                        writer.println("Failure in view hierarchy dump: " + e.message)
                    }
                }
            } else {
                flag = false
            }

            return flag
        }

        @JvmStatic
        fun dumpViewTag(writer: PrintWriter, view: View) {
            var tag: Any? = view.getTag()
            if (tag !is String) {
                return
            }

            val tagString: String = tag
            if (tagString.isEmpty()) {
                return
            }

            writer.print(" app:tag/")
            writer.print(truncate(tagString, 60))
        }

        @JvmStatic
        fun truncate(text: CharSequence?, maxLen: Int): String {
            if (text.isNullOrEmpty()) {
                return ""
            }

            var result = text.toString()
            // Replaced first, so a space before a line break does not become two spaces.
            result = StringUtils.replace(result, " \n", " ")
            result = StringUtils.replace(result, "\n", " ")
            result = StringUtils.replace(result, "\"", "")

            return if (result.length > maxLen) {
                "${result.substring(0, maxLen)}..."
            } else {
                result
            }
        }

        @JvmStatic
        fun createImageJson(image: ImageShareContent): JSONObject {
            val imageUrl: Uri? = image.imageUrl

            if (!UrlUtils.isWebUri(imageUrl)) {
                throw ShareException("Only web images may be used in OG objects shared via the web dialog")
            }

            return JSONObject().apply {
                try {
                    put("url", imageUrl.toString())
                } catch (e: JSONException) {
                    throw ShareException("Unable to attach images", e)
                }
            }
        }
    }
    /**
     * Delegates to the Int constructor, so kind is 5.
     */
    constructor(json: JSONObject) : this(5) {
        val billingPeriod = json.optString("billingPeriod")
        val priceCurrencyCode = json.optString("priceCurrencyCode")
        val formattedPrice = json.optString("formattedPrice")
        val priceAmountMicros = json.optLong("priceAmountMicros")
        val recurrenceMode = json.optInt("recurrenceMode")
        val billingCycleCount = json.optInt("billingCycleCount")

    }

    /**
     * Does nothing for any request.
     */
    override fun onRequestClosed(request: ShareRequest, closeAll: Boolean) {
    }

    override fun apply(input: zzlk): Any? {
        return input.zzh()
    }

    /**
     * Creates a view model by kind: 2 gives a DefaultViewModel, 11 gives X_2 built with true, and
     * any other kind instantiates modelClass through its no-argument constructor. The first two
     * cases ignore modelClass. Reflection failures are rethrown as RuntimeException naming the
     * class, and a result that is not a J_2 fails the cast.
     */
    override fun b(modelClass: Class<*>): J_2 {
        return when (kind) {
            2 -> DefaultViewModel()
            11 -> X_2(true)
            else -> try {
                modelClass.newInstance() as J_2
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of " + modelClass, e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of " + modelClass, e)
            }
        }
    }

    /**
     * Rethrows the exception unchanged, so this handler never recovers from corruption.
     */
    override fun handleCorruption(exception: CorruptionException): Any? {
        throw exception
    }

    /**
     * Declines every session.
     */
    override fun onSessionOpened(session: ShareSession?): Boolean {
        return false
    }

    /**
     * Pushes the elevation and the card's compat-padding and corner-overlap settings into the
     * rounded-rect background, then recomputes the shadow padding. The holder's background must be
     * a RoundRectDrawable and its cardView a CardView, or the casts throw.
     */
    fun updateCardElevation(cardHolder: CardHolder, value: Float) {
        val roundRect = cardHolder.background as RoundRectDrawable
        val card = cardHolder.cardView as CardView

        val useCompatPadding = card.getUseCompatPadding()
        val preventCornerOverlap = card.getPreventCornerOverlap()

        // Bounds are updated and a redraw requested only when one of the three values changed, so
        // repeated calls with the same settings cause no invalidation.
        if (value != roundRect.elevation ||
            roundRect.compatPadding != useCompatPadding ||
            roundRect.preventOverlap != preventCornerOverlap
        ) {
            roundRect.elevation = value
            roundRect.compatPadding = useCompatPadding
            roundRect.preventOverlap = preventCornerOverlap
            roundRect.updateBounds(null)
            roundRect.invalidateSelf()
        }

        // Without compat padding no space is reserved for the shadow, so all four paddings are
        // cleared.
        if (!card.getUseCompatPadding()) {
            cardHolder.setShadowPadding(0, 0, 0, 0)
        } else {
            val drawable = cardHolder.background as RoundRectDrawable
            val radius = drawable.radius
            val elevation = drawable.elevation

            // Rounded up to whole pixels so the padding is never smaller than the computed shadow;
            // for example, 3.2 becomes 4. The values are passed as horizontal, vertical,
            // horizontal, vertical.
            val horizontalPadding = Math.ceil(
                RoundRectMath.horizontalPadding(elevation, radius, card.getPreventCornerOverlap()).toDouble()
            ).toInt()

            val verticalPadding = Math.ceil(
                RoundRectMath.verticalPadding(elevation, radius, card.getPreventCornerOverlap()).toDouble()
            ).toInt()

            cardHolder.setShadowPadding(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
            )
        }
    }
}
