/*
 * Imitates Crosswalk's page event client; the constructor never stores the view it receives.
 */
package org.xwalk.core;

import android.webkit.WebResourceResponse;

/** Stand-in for Crosswalk's page event client: each callback does nothing. */
public class XWalkResourceClient {
	public XWalkResourceClient(XWalkView view) {
	}

	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
		return null;
	}

	public void onProgressChanged(XWalkView view, int progressInPercent) {
	}

	public void onLoadStarted(XWalkView view, String url) {
	}

	public void onLoadFinished(XWalkView view, String url) {
	}

	public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
	}
}
