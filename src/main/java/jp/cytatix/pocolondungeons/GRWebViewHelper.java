/*
 * Manages web view overlays drawn above the game's GL surface, each addressed by an integer handle
 * that native code holds. create hands out a handle at once and builds the view later on the UI
 * thread, where it is registered in the shared webViews map. Most other calls post a Runnable to
 * the UI thread that looks the handle up and does nothing if it is absent. canGoBack and
 * canGoForward instead block the caller until a Callable run through sHandler returns. Page load
 * results travel back to native code through the two native callbacks.
 */
package jp.cytatix.pocolondungeons;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GRWebViewHelper {
	/**
	 * Handle-to-view map; entries are added only in create's UI runnable and removed only in
	 * delete's, while hideAll, showAll, showAllExceptIndex and backKeyAction read it on the
	 * calling thread.
	 */
	private static SparseArray<GRWebView> webViews = new SparseArray<GRWebView>();
	/**
	 * Next handle to hand out; it only increases, so the handle of a deleted view is never issued
	 * again.
	 */
	private static int counter = 0;
	/**
	 * Bound to the looper of whichever thread first loads this class; callInMainThread runs its
	 * work on that thread.
	 */
	private static Handler sHandler = new Handler(Looper.myLooper());

	/**
	 * Implemented in native code; the index is the handle returned by create.
	 */
	private static native void didFinishLoad(int index, String url);
	private static native void didFailLoadWithError(int index, String error);

    /**
     * Public entry point that forwards a finished load, with its handle and URL, to the native
     * side.
     */
    public static void _didFinishLoading(int index, String url) {
        GRWebViewHelper.didFinishLoad(index, url);
    }

    /**
     * Public entry point that forwards a load error, with its handle and message, to the native
     * side.
     */
    public static void _didFailLoadingWithError(int index, String error) {
        GRWebViewHelper.didFailLoadWithError(index, error);
    }

	/**
	 * WebView作成
	 *
	 * @param username ユーザ名
	 * @param password パスワード
	 * @return WebViewのインデックス
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static int create(final String username, final String password) {

		// The handle is returned before the view exists. When create is called off the UI thread,
		// later calls post their runnables behind this one, so they find the view once it is
		// registered.
		final int newIndex = counter++;

        MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GRWebView webView;
				try {
					 webView = new GRWebView(Cocos2dxActivity.getContext(), newIndex, username, password);
				} catch (Exception e) {
					// Construction failed: the handle is never registered, so every later call
					// that uses it does nothing.
					return;
				}
				
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				webView.setLayoutParams(params);
				webView.requestFocus(View.FOCUS_DOWN);

				LinearLayout linearLayout = new LinearLayout(MainActivity.getAppContext());
				linearLayout.addView(webView);
				linearLayout.setBackgroundColor(Color.TRANSPARENT);
				// Top padding matches the GL surface view's vertical translation, so the web view
				// shifts down by the same amount as the game view.
				linearLayout.setPadding(0, (int)MainActivity.getInstance().getGLSurfaceView().getTranslationY(), 0, 0);

				ViewGroup.LayoutParams activityParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// Adds the layout on top of the existing content at full size; the web view inside
				// it still wraps its content.
				MainActivity.getInstance().addContentView(linearLayout,activityParams);

				// Registered last, so other operations only ever see a view that is already
				// attached.
				GRWebViewHelper.webViews.put(newIndex, webView);
			}
		});

		return newIndex;
	}

	public static void delete(final int index) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GRWebView webView = GRWebViewHelper.webViews.get(index);
				if (webView == null) {
					return;	
				}

				// Removed from the map first, so calls that arrive later treat the handle as
				// deleted.
				GRWebViewHelper.webViews.remove(index);

				webView.stopLoading();
				// Clearing both clients stops further page callbacks from reaching the native
				// layer.
				webView.setWebViewClient(null);
				webView.setWebChromeClient(null);

				webView.setVisibility(View.GONE);
				// The parent is the LinearLayout built in create; it is detached from the content
				// view along with the web view.
				LinearLayout pv = (LinearLayout)webView.getParent();
				pv.removeView(webView);
				((ViewGroup)pv.getParent()).removeView(pv);
				
				// destroy() comes after the view is detached from its parent layout, and that
				// layout from the content view.
				webView.destroy();

                // Focus returns to the game view so it receives input again.
                Cocos2dxGLSurfaceView.getInstance().requestFocus();
			}
		});
	}

	public static void loadURL(final int index, final String url, final String param) {
		Log.d("GRWebViewHelper", url + " param: " + param);

		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GRWebView webView = GRWebViewHelper.webViews.get(index);
				if (webView == null) {
					return;
				}

				// An empty param loads the URL as is. Otherwise "a=1&b=2" becomes {a: 1, b: 2},
				// sent as extra HTTP request headers.
				if (param.isEmpty()) {
					webView.loadUrl(url);
				} else {
					HashMap<String, String> httpParams = new HashMap<>();
					String paramArray[] = param.split("&", 0);
					for (String i : paramArray) {
						// "c" with no '=' is dropped, and in "x=1=2" only the first value is kept,
						// so x maps to 1. No decoding is done.
						String p[] = i.split("=", 0);

						if (p.length > 1) {
							httpParams.put(p[0], p[1]);
						}
					}
					webView.loadUrl(url, httpParams);
				}
			}
		});
	}

	public static void reload(final int index) {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webView = GRWebViewHelper.webViews.get(index);
				if (webView != null) {
					webView.reload();
				}
			}
		});
	}

	public static void goBack(final int index) {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webView = GRWebViewHelper.webViews.get(index);
				if (webView != null) {
					webView.goBack();
				}
			}
		});
	}

	public static void goForward(final int index) {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webView = GRWebViewHelper.webViews.get(index);
				if (webView != null) {
					webView.goForward();
				}
			}
		});
	}

	/**
	 * Posts a FutureTask to sHandler and blocks on get until it has run; an exception thrown by
	 * the callable comes back wrapped in ExecutionException.
	 */
	public static <T> T  callInMainThread(Callable<T> callable) throws InterruptedException, ExecutionException {
		FutureTask<T> task = new FutureTask<T>(callable);
		sHandler.post(task);
		return task.get();
	}

	public static boolean canGoBack(final int index) {
		Callable<Boolean> callable = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				GRWebView webView = GRWebViewHelper.webViews.get(index);
				
				if (webView == null) {
					return false;
				}
				
				return webView.canGoBack();
			}
		};
		
		// A missing view, an interrupt or a failed call all produce false.
		boolean _backEnabled = false;
		try {
			_backEnabled = callInMainThread(callable);
		} catch (ExecutionException e) {
		} catch (InterruptedException e) {
		}

		return _backEnabled;
	}

	public static boolean canGoForward(final int index) {
		Callable<Boolean> callable = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				GRWebView webView = GRWebViewHelper.webViews.get(index);
				if (webView == null) {
					return false;
				}
				
				return webView.canGoForward();
			}
		};
		
		// Same fallback as canGoBack: false unless the lookup and call succeed.
		boolean _forwardEnabled = false;
		try {
			_forwardEnabled = callInMainThread(callable);
		} catch (ExecutionException e) {
		} catch (InterruptedException e) {
		}

		return _forwardEnabled;
	}

	public static void setOpaque(final int index, final boolean opaqueFlg) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GRWebView webView = GRWebViewHelper.webViews.get(index);
				if( webView != null ) {
					webView.setOpaque(opaqueFlg);
				}
			}
		});
	}

	public static void setRect(final int index, final int x, final int y, final int width, final int height) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GRWebView webView = GRWebViewHelper.webViews.get(index);
				if( webView != null ) {
					webView.setRect(x, y, width, height);
				}
			}
		});
	}

	public static void setVisible(final int index, final boolean isVisible) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GRWebView webView = GRWebViewHelper.webViews.get(index);

				if (webView == null) {
					return;
				}

				webView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				if (isVisible) {
					webView.requestFocus();
				}
			}
		});
	}

	public static void stopHardwareAccelerated(final int index) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GRWebView webView = GRWebViewHelper.webViews.get(index);
				if (webView != null) {
					webView.stopHardwareAccelerated();
				}
			}
		});
	}

	public static void setScrollEnable(final int index, final boolean isEnable) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GRWebView webView = GRWebViewHelper.webViews.get(index);
				if (webView == null) {
					return;
				}

				// Enabled: a listener that never consumes events lets the web view handle every
				// touch. Disabled: only ACTION_MOVE is consumed, so drags do not scroll but taps
				// still reach the page. The transparent background set here is not undone when
				// scrolling is disabled.
				if (isEnable) {
					webView.setBackgroundColor(Color.TRANSPARENT);
					webView.setVerticalScrollBarEnabled(true);
					webView.setHorizontalScrollBarEnabled(true);
					webView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
				} else {
					webView.setVerticalScrollBarEnabled(false);
					webView.setHorizontalScrollBarEnabled(false);
					webView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_MOVE){
								return true;
							} else {
								return false;
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Posts one hide per registered view, then a focus request for the GL view that runs after
	 * them.
	 */
	public static void hideAll(){
		int count = webViews.size();
		for (int i = 0; i < count; i++) {
			int key = webViews.keyAt(i);
			GRWebViewHelper.setVisible(key,false);
		}

		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxGLSurfaceView.getInstance().requestFocus();
			}
		});
	}
	/**
	 * Each setVisible(true) also requests focus, so the view with the highest handle ends up
	 * focused.
	 */
	public static void showAll(){
		int count = webViews.size();
		for (int i = 0; i < count; i++) {
			int key = webViews.keyAt(i);
			GRWebViewHelper.setVisible(key,true);
		}
	}
	
	/**
	 * Same as showAll, except that the view with the given handle is left as it is.
	 */
	public static void showAllExceptIndex(int index){
		int count = webViews.size();
		for (int i = 0; i < count; i++) {
			int key = webViews.keyAt(i);
			if(index != key){
				GRWebViewHelper.setVisible(key,true);
			}
		}
	}
	
	/**
	 * Walks handles from highest to lowest, so the newest visible view with history is stepped
	 * back, and only that one. Unlike the other operations, it acts on the views directly on the
	 * calling thread. Returns true when some view went back.
	 */
	public static boolean backKeyAction(){
		boolean isBackKey = false;
		
		for(int i=webViews.size()-1; i>=0; i--){
			GRWebView webView = webViews.get(webViews.keyAt(i));
			if(webView != null) {
				if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
					Log.d("backKey", "canGoBack");
					isBackKey = true;
					webView.goBack();
					break;
				}
			}
		}
		
		if(!isBackKey){
			Log.d("backKey", "can'tGoBack");
		}
		
		return isBackKey;
	}


}
