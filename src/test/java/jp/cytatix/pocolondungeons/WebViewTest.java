/*
 * Tests GRWebViewHelper, which the engine calls by index to create web views, load pages, change
 * their look and visibility, and navigate. The tests idle the main looper after each call before
 * checking the views. create() records indexes so deleteWebViews removes them after each test.
 * webViews() finds the views in the content view through their LinearLayout wrappers. onGLThread
 * asks canGoBack-style questions from a separate thread, and these only finish while the main
 * looper keeps running. Each view's client reports page finish, load errors and links in the
 * game's scheme to the engine, and answers HTTP auth with the credentials given at creation.
 */
package jp.cytatix.pocolondungeons;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewTest extends AppTestBase {
    /**
     * Every index made through create is deleted after the test, so no view stays attached.
     */
    private final List<Integer> created = new ArrayList<>();
    /**
     * A single thread standing in for the engine's GL thread in onGLThread.
     */
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();

    private int create() {
        // The two arguments are the HTTP auth user name and password that the view's client
        // answers with. Indexes rise by one per view.
        int index = GRWebViewHelper.create("u", "p");
        created.add(index);
        // Idling lets the creation take effect, so the view is in the content view before the
        // index is used.
        ShadowLooper.idleMainLooper();
        return index;
    }

    @After
    public void deleteWebViews() {
        for (int index : created) {
            // An index deleted during the test is deleted again here, which
            // deletedOrUnknownIndexIsIgnored shows is harmless.
            GRWebViewHelper.delete(index);
        }
        ShadowLooper.idleMainLooper();
        glThread.shutdown();
    }

    /** The web views in the content view, in the order they were created. */
    private List<GRWebView> webViews() {
        List<GRWebView> found = new ArrayList<>();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Each web view is the first child of its own LinearLayout, and every other child of
            // the content view is skipped.
            if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(0) instanceof GRWebView) {
                found.add((GRWebView) ((LinearLayout) child).getChildAt(0));
            }
        }
        return found;
    }

    /** Asks as the engine does, from its own thread, while the main thread runs. */
    private boolean onGLThread(Callable<Boolean> question) throws Exception {
        Future<Boolean> answer = glThread.submit(question);
        // The question needs main-thread work to finish, so the loop idles the looper every 5 ms
        // until the future is done.
        while (!answer.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return answer.get();
    }

    /** Loads two pages; the test plays the renderer, which enters each in the history. */
    private static void loadTwoPages(int index, GRWebView webView) {
        for (String url : new String[] {"https://example.test/1", "https://example.test/2"}) {
            GRWebViewHelper.loadURL(index, url, "");
            shadowOf(webView).pushEntryToHistory(url);
        }
        ShadowLooper.idleMainLooper();
    }

    private static MotionEvent touch(int action) {
        // A single-pointer event at (1, 1) with no meta state, timed now.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0);
    }

    @Test
    public void createdWebViewLoadsAndReportsToTheEngine() {
        start("");
        int first = create();
        // A second create returns the next index.
        assertEquals(first + 1, create());
        GRWebView webView = webViews().get(0);
        assertEquals(2, webViews().size());
        // The wrapper's top padding follows the GL view's vertical translation.
        assertEquals((int) activity.getGLSurfaceView().getTranslationY(), ((View) webView.getParent()).getPaddingTop());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        GRWebViewHelper.loadURL(first, "https://example.test/plain", "");
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.test/plain", shadowOf(webView).getLastLoadedUrl());
        // Headers are split on & and =. A part without =, such as b, is dropped, which leaves only
        // a=1.
        GRWebViewHelper.loadURL(first, "https://example.test/headers", "a=1&b");
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.test/headers", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Map.of("a", "1"), shadowOf(webView).getLastAdditionalHttpHeaders());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client's callbacks are called directly in place of the renderer, and each must reach
        // the engine with this view's index.
        client.onPageFinished(webView, "https://example.test/headers");
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.test/x");
        String[] credentials = new String[2];
        client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                credentials[0] = username;
                credentials[1] = password;
            }
        }, "example.test", "realm");
        // A link in the game's scheme goes to the engine and returns true. An https link returns
        // false and is left to the view. The final check shows neither was loaded through loadUrl.
        assertTrue(client.shouldOverrideUrlLoading(webView, "pocolondungeons://invite?id=7"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.test/next"));

        assertTrue(engine().contains("GRWebViewHelper.didFinishLoad(" + first + ", https://example.test/headers)"));
        assertTrue(engine().contains("GRWebViewHelper.didFailLoadWithError(" + first + ", net::ERR_NAME_NOT_RESOLVED)"));
        // The auth handler gets the u and p given to create.
        assertEquals("u/p", credentials[0] + "/" + credentials[1]);
        assertTrue(engine().contains("MainActivity.webviewCallCpp(pocolondungeons://invite?id=7)"));
        assertEquals("https://example.test/headers", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void webViewSettingsAndVisibility() {
        start("");
        int first = create();
        int second = create();
        GRWebView webView = webViews().get(0);
        GRWebView other = webViews().get(1);

        // x, y, width and height become the wrapper's left margin, top margin, width and height.
        GRWebViewHelper.setRect(first, 10, 20, 300, 200);
        GRWebViewHelper.setOpaque(first, false);
        GRWebViewHelper.stopHardwareAccelerated(first);
        GRWebViewHelper.setScrollEnable(first, false);
        ShadowLooper.idleMainLooper();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(List.of(10, 20, 300, 200), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        assertEquals(Color.TRANSPARENT, shadowOf(webView).getBackgroundColor());
        // stopHardwareAccelerated puts the view on a software layer.
        assertEquals(View.LAYER_TYPE_SOFTWARE, webView.getLayerType());
        // With scrolling off, a move event is consumed and returns true. Once scrolling is on, the
        // touch listener lets moves through and returns false.
        assertTrue(webView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE)));
        GRWebViewHelper.setScrollEnable(first, true);
        GRWebViewHelper.setOpaque(first, true);
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(webView).getOnTouchListener().onTouch(webView, touch(MotionEvent.ACTION_MOVE)));
        // An opaque view gets a white background, and a non-opaque one a transparent background.
        assertEquals(Color.WHITE, shadowOf(webView).getBackgroundColor());

        GRWebViewHelper.setVisible(first, false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, webView.getVisibility());
        GRWebViewHelper.hideAll();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, other.getVisibility());
        // showAllExceptIndex shows every view but the given one, so the first becomes visible
        // again while the second stays gone.
        GRWebViewHelper.showAllExceptIndex(second);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(webView.getVisibility(), other.getVisibility()));
        GRWebViewHelper.showAll();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, other.getVisibility());
    }

    @Test
    public void backKeyGoesBackInTheHighestVisibleWebViewElseToTheGame() throws Exception {
        start("");
        int first = create();
        int second = create();
        GRWebView webView = webViews().get(1);
        loadTwoPages(first, webViews().get(0));
        loadTwoPages(second, webView);
        assertTrue(onGLThread(() -> GRWebViewHelper.canGoBack(second)));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // Back goes to the visible view created last. Only that view goes back, and the key counts
        // as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(0, shadowOf(webViews().get(0)).getGoBackInvocations());

        GRWebViewHelper.hideAll();
        ShadowLooper.idleMainLooper();
        // With every web view hidden, the activity gives the GL view's answer, and no web view
        // goes back again.
        assertEquals(Cocos2dxGLSurfaceView.getInstance().onKeyDown(KeyEvent.KEYCODE_BACK, back),
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void deletedOrUnknownIndexIsIgnored() throws Exception {
        start("");
        int index = create();
        GRWebView webView = webViews().get(0);
        GRWebViewHelper.loadURL(index, "https://example.test/1", "");
        GRWebViewHelper.loadURL(index, "https://example.test/2", "");
        ShadowLooper.idleMainLooper();

        // Deleting detaches the view from its wrapper and destroys it. The shadow is kept so its
        // counters can be read afterwards.
        GRWebViewHelper.delete(index);
        ShadowLooper.idleMainLooper();
        ShadowWebView shadow = shadowOf(webView);
        assertNull(webView.getParent());
        assertTrue(shadow.wasDestroyCalled());

        // Every call below uses the deleted index and must leave the destroyed view untouched. The
        // -1 checks cover an index that never existed.
        GRWebViewHelper.loadURL(index, "https://example.test/3", "");
        GRWebViewHelper.reload(index);
        GRWebViewHelper.goBack(index);
        GRWebViewHelper.goForward(index);
        GRWebViewHelper.setVisible(index, true);
        GRWebViewHelper.setRect(index, 1, 2, 3, 4);
        GRWebViewHelper.delete(index);
        ShadowLooper.idleMainLooper();
        assertFalse(onGLThread(() -> GRWebViewHelper.canGoBack(index)));
        assertFalse(onGLThread(() -> GRWebViewHelper.canGoForward(-1) || GRWebViewHelper.canGoBack(-1)));
        // The last loaded page is still the second one, and no reload or navigation ran after the
        // delete.
        assertEquals("https://example.test/2", shadow.getLastLoadedUrl());
        assertEquals(0, shadow.getReloadInvocations() + shadow.getGoBackInvocations() + shadow.getGoForwardInvocations());
    }
}
