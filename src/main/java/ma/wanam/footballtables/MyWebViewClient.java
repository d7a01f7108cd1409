/*
 * Resource client for the XWalkView that serves bundled assets in place of off-host http requests,
 * pushes load progress into MainActivity's arc bar and shows or hides its overlay. It reads
 * MainActivity's static views directly, so loadUI must have assigned them before any callback
 * fires. onLoadStarted, onLoadFinished and onReceivedLoadError act only while Site.isDeviceOnline
 * returns true. A finished image URL hides the overlay and is stored in
 * MainApplication.previousPage, while other http pages get Site.LOAD_FINISHED_SCRIPT evaluated.
 */
package ma.wanam.footballtables;

import android.view.View;
import android.webkit.WebResourceResponse;

import java.io.IOException;

import org.chromium.base.Site;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class MyWebViewClient extends XWalkResourceClient {
	private static final String HTTP = "http";

	XWalkView mxWalkView;

	public MyWebViewClient(XWalkView xwalkView) {
		super(xwalkView);
		mxWalkView = xwalkView;
	}

	@Override
	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view,
			String url) {
		// Only URLs starting with http (https included) that lack Site.HOST are replaced:
		// Site.isImage matches get im.png and everything else gets bl.html. If an asset fails to
		// open, the request loads normally.
		if (url.startsWith(HTTP)) {
			try {
				if (!url.contains(Site.HOST)) {
					if(Site.isImage(url)){
						// The image asset is returned with a png MIME type and an empty encoding.
						return new WebResourceResponse("image/png", "", MainApplication.getAppContext().getAssets().open("im.png"));
					}
					// Non-image off-host requests all receive the bl.html asset, labelled as
					// text/javascript.
					return new WebResourceResponse("text/javascript", "utf-8",
							MainApplication.getAppContext().getAssets()
									.open("bl.html"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// Same-host and non-http URLs, and any request whose asset failed to open, fall through to
		// the default handling.
		return super.shouldInterceptLoadRequest(view, url);
	}

	@Override
	public void onProgressChanged(XWalkView view, int progressInPercent) {
		// progressInPercent runs from 0 to 100, matching the maximum set in loadUI.
		MainActivity.arcProgressBar.setProgress(progressInPercent);
		super.onProgressChanged(view, progressInPercent);
	}

	@Override
	public void onLoadStarted(XWalkView view, String url) {
		// When offline, neither the overlay nor super.onLoadStarted is touched.
		if (Site.isDeviceOnline(MainApplication.getAppContext(), true)) {
			if (url.contains(Site.URL)) {
				// The overlay is shown only for URLs containing Site.URL, so off-host loads leave
				// it as it is.
				if (MainActivity.progressBarContainer.getVisibility() == View.GONE) {
					MainActivity.progressBarContainer.setVisibility(View.VISIBLE);
				}
			}
			super.onLoadStarted(view, url);
		}
	}

	@Override
	public void onLoadFinished(XWalkView view, String url) {
		try {
			if (Site.isDeviceOnline(MainApplication.getAppContext(), true)) {
			// The image check comes first, so an image URL that also starts with http never has
			// the finish script run.
			if (Site.isImage(url)) {
				MainActivity.progressBarContainer.setVisibility(View.GONE);

				MainApplication.previousPage = url;
			} else if (url.startsWith(HTTP)) {
				view.evaluateJavascript(Site.LOAD_FINISHED_SCRIPT, null);
			}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// The finally block runs the superclass handler even when offline or after a throw.
			super.onLoadFinished(view, url);
		}
	}

	@Override
	public void onReceivedLoadError(XWalkView view, int errorCode,
			String description, String failingUrl) {
		// Any load error while Site.isDeviceOnline returns true triggers a normal reload.
		if (Site.isDeviceOnline(MainApplication.getAppContext(), true)) {
			// A null view is ignored; otherwise the page is reloaded with RELOAD_NORMAL.
			if (view != null) {
				view.reload(XWalkView.RELOAD_NORMAL);
			}
		}
	}
}
