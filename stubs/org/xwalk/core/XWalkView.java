package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Stand-in for Crosswalk's web view, built on Android's own WebView. */
public class XWalkView extends WebView {
	public static final int RELOAD_NORMAL = 0;
	public static final int RELOAD_IGNORE_CACHE = 1;

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Hands the WebView's page events to the client. */
	public void setResourceClient(final XWalkResourceClient client) {
		setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				return client.shouldInterceptLoadRequest(XWalkView.this, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				client.onLoadStarted(XWalkView.this, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				client.onLoadFinished(XWalkView.this, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				client.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				client.onProgressChanged(XWalkView.this, newProgress);
			}
		});
	}

	/**
	 * The content argument is ignored and only the address is loaded, unlike Crosswalk, which
	 * loads non-null content with the address as its base.
	 */
	public void load(String url, String content) {
		loadUrl(url);
	}

	public void reload(int mode) {
		if (mode == RELOAD_IGNORE_CACHE) {
			clearCache(true);
		}
		reload();
	}

	public XWalkNavigationHistory getNavigationHistory() {
		return new XWalkNavigationHistory(this);
	}
}
