/*
 * A WebView that reports to native code, by the index given at construction, each page that
 * finishes or fails to load, and answers HTTP auth with fixed credentials. Links whose scheme
 * matches MainActivity's custom scheme are passed to native code instead of being loaded. The
 * other methods let outside code adjust its background, its position and size, and how it is
 * rendered.
 */
package jp.cytatix.pocolondungeons;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * A WebView of the game, known to native code by its index: it reports finished and failed loads,
 * answers HTTP auth with the given user, and hands links of the app's own scheme to native code.
 */
public class GRWebView extends WebView {

	public GRWebView(Context context, final int index, final String username, final String password) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The index is the only thing that tells native code which of its views this event
				// came from.
				GRWebViewHelper._didFinishLoading(index, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				GRWebViewHelper._didFailLoadingWithError(index, description);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				// The same credentials are given for every host and realm that asks.
				handler.proceed(username, password);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// アプリ独自スキームのリンクはネイティブへ渡し、読み込まない
				if (MainActivity.getCustomUrlScheme().equals(Uri.parse(url).getScheme())) {
					MainActivity.webviewCallCpp(url);
					// Returning true keeps the WebView from loading the link; returning false lets
					// it load as usual.
					return true;
				}
				return false;
			}
		});
	}

	public void setOpaque(boolean opaque) {
		// A transparent background lets whatever lies behind the view show through.
		setBackgroundColor(opaque ? Color.WHITE : Color.TRANSPARENT);
	}

	/**
	 * Places the view at x, y in its layout with the given size.
	 */
	public void setRect(int x, int y, int width, int height) {
		// The cast requires the view to be in a LinearLayout already, where the margins act as its
		// position.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		params.width = width;
		params.height = height;
		// Setting the params again makes the layout pick up the changed values.
		setLayoutParams(params);
	}

	public void stopHardwareAccelerated() {
		// Rendering moves to a software layer for this view only.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
