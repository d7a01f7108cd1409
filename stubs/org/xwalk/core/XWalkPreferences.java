package org.xwalk.core;

import android.webkit.WebView;

/** Stand-in for Crosswalk's preferences: remote debugging is WebView's contents debugging. */
public class XWalkPreferences {
	public static final String REMOTE_DEBUGGING = "remote-debugging";

	public static void setValue(String key, boolean enabled) {
		WebView.setWebContentsDebuggingEnabled(enabled);
	}
}
