package org.chromium.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import ma.wanam.footballtables.R;

/**
 * The site's addresses, the scripts run in its pages and the checks that MainActivity and
 * MyWebViewClient share.
 */
public class Site {
	/** The site, served on this machine. */
	public static final String URL = "http://localhost:8080/";
	public static final String LEAGUES_PAGE = "leagues.html";
	/** Addresses holding this pass the blocker. */
	public static final String HOST = "localhost:8080";
	public static final String LOAD_FINISHED_SCRIPT = "if (document.body) SportJSInterface.drawPage(); else SportJSInterface.setCondVisible();";
	public static final String SHOW_BODY_SCRIPT = "document.body.style.visibility = 'visible';";
	public static final String HIDE_OVERLAY_SCRIPT = "SportJSInterface.setVisible();";

	public static boolean isDeviceOnline(Context context, boolean showMessage) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean online = info != null && info.isConnected();
		if (!online && showMessage) {
			Toast.makeText(context, R.string.offline, Toast.LENGTH_SHORT).show();
		}
		return online;
	}

	public static boolean isImage(String url) {
		String path = Uri.parse(url).getPath();
		return path != null && path.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp|webp|svg)");
	}
}
