/*
 * Hosts a Crosswalk XWalkView that shows the pages under Site.URL and drives a circular progress
 * overlay while they load. onCreate stores the activity as a static context and calls loadUI,
 * which inflates the layout, wires the resource client and a JavaScript bridge, then, if the
 * device is online, adds a banner ad and starts the first load. The overlay, arc bar, ad view and
 * handler live in static fields so MyWebViewClient and the bridge can reach them; they are null
 * until loadUI assigns them. Menu actions and the back key show the overlay before navigating, and
 * the bridge's setVisible or a finished image load hides it.
 */
package ma.wanam.footballtables;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Field;

import org.chromium.base.Site;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

public class MainActivity extends Activity {
	private AlertDialog alertDialog;
	/**
	 * Static so code outside this instance, such as the dialog listeners, can reach the activity;
	 * set in onCreate before loadUI, which uses it for the Play Services check.
	 */
	private static Context mContext;
	private XWalkView mWebView;
	private PackageInfo pInfo;
	/**
	 * These statics are read directly by MyWebViewClient callbacks, so they must be assigned here
	 * before any page starts loading.
	 */
	public static ArcProgress arcProgressBar;
	public static LinearLayout progressBarContainer;
	public static AdView adView;
	/**
	 * Bound to the main looper so delayed work posted by drawPage runs on the UI thread.
	 */
	public static Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		loadUI();
	}

	private void loadUI() {
		// The content view must be set first, because every findViewById below resolves against
		// it.
		setContentView(R.layout.activity_main);
		try {
			initScreen();
			progressBarContainer = findViewById(R.id.arc_progress_container);
			arcProgressBar = findViewById(R.id.arc_progress);
			// A maximum of 100 lets the percent values from onProgressChanged map directly onto
			// the arc, so 40 fills 40 percent of it.
			arcProgressBar.setMax(100);
			arcProgressBar.setBottomText(getString(R.string.loading_page));
			arcProgressBar
					.setFinishedStrokeColor(getResources().getColor(R.color.yellow_green));
			arcProgressBar.setUnfinishedStrokeColor(Color.WHITE);
			arcProgressBar.setTextColor(Color.WHITE);
			mHandler = new Handler(Looper.getMainLooper());

			// Init client
			mWebView = findViewById(R.id.webview);
			// The resource client both replaces off-host requests and feeds load progress into
			// arcProgressBar.
			mWebView.setResourceClient(new MyWebViewClient(mWebView));
			// Page JavaScript reaches the bridge methods under the global name SportJSInterface.
			mWebView.addJavascriptInterface(new SportJSInterface(), "SportJSInterface");
			mWebView.setKeepScreenOn(true);
			XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, false);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Ads and the first page load happen only when Site.isDeviceOnline returns true. Any throw
		// here is logged and swallowed.
		try {
			if (Site.isDeviceOnline(MainActivity.this, true)) {
				// The banner is added only when Play Services reports SUCCESS; any other result
				// still lets the page load below, just without an ad.
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
					LinearLayout layout = findViewById(R.id.adViewLayout);
					// Create an ad.
					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
					adView.setAdSize(AdSize.SMART_BANNER);
					layout.addView(adView);

					// Create ad request.
					AdRequest adRequest = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.build();

					// Start loading the ad in the background.
					adView.loadAd(adRequest);
				}
				// Cleared before the first load. MyWebViewClient.onLoadFinished sets it again only
				// for URLs where Site.isImage is true.
				MainApplication.previousPage = null;
				mWebView.load(Site.URL, null);
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		try {
			// pInfo supplies versionName for the credits title; if the lookup throws, pInfo stays
			// null.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void initScreen() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Throwable t) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplied on each configuration change, before the superclass handles the new
		// configuration.
		initScreen();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item handled in this switch returns true; only unknown items fall through to the
		// superclass result.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_day:
			// When Site.isDeviceOnline returns false, the menu action does nothing and the overlay
			// stays as it was.
			if (Site.isDeviceOnline(MainActivity.this, true)) {
				if (mWebView != null) {
					// The progress overlay is shown before the load. It is hidden by
					// SportJSInterface.setVisible or by a Site.isImage page finishing.
					progressBarContainer.setVisibility(View.VISIBLE);
					mWebView.load(Site.URL, null);
				}
			}
			break;
		case R.id.action_leagues:
			if (Site.isDeviceOnline(MainActivity.this, true)) {
				if (mWebView != null) {
					progressBarContainer.setVisibility(View.VISIBLE);
					// The leagues page is reached by appending Site.LEAGUES_PAGE to the base
					// Site.URL.
					mWebView.load(Site.URL + Site.LEAGUES_PAGE, null);
				}
			}
			break;
		case R.id.action_main:
			// Reload current page
			if (Site.isDeviceOnline(MainActivity.this, true)) {
				if (mWebView != null) {
					progressBarContainer.setVisibility(View.VISIBLE);
					// RELOAD_NORMAL reloads the current page, so the cache may still be used.
					mWebView.reload(XWalkView.RELOAD_NORMAL);
				}
			}
			break;
		case R.id.action_credits:
			// Load credits
			TextView text = new TextView(mContext);
			// Builds the credits dialog: a centred custom title with the app name and version, and
			// a body holding the about text.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			TextView title = new TextView(MainActivity.this);
			title.setText(getResources()
					.getString(R.string.app_name) + " " + pInfo.versionName);
			title.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			title.setTextSize(20);
			alertDialogBuilder.setCustomTitle(title);
			SpannableString s = new SpannableString(
					mContext.getText(R.string.about_info));
			// Linkify turns web URLs in the about text into spans, and LinkMovementMethod is what
			// lets a tap on them open the link.
			Linkify.addLinks(s, Linkify.WEB_URLS);
			text.setText(s);
			text.setMovementMethod(LinkMovementMethod.getInstance());
			text.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			alertDialogBuilder
					.setView(text)
					.setCancelable(true)
					.setPositiveButton(R.string.rate_app,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The market scheme URI opens the store listing for this app's
									// own package name.
									Uri uri = Uri.parse("market://details?id="
											+ mContext.getPackageName());
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW, uri);
									mContext.startActivity(goToMarket);
								}
							})
					.setNegativeButton(R.string.no_thanks,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// if this button is clicked, just close
									// the dialog box and do nothing
									dialog.cancel();
								}
							});
			alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Only the back key is inspected, and the overlay is shown only when the history can
			// go back; the event always goes on to the superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mWebView != null) {
					XWalkNavigationHistory hist = mWebView
							.getNavigationHistory();
					if (hist.canGoBack()) {
						progressBarContainer.setVisibility(View.VISIBLE);
					}
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bridge methods are called from page JavaScript off the UI thread, so each posts its view
	 * work through runOnUiThread.
	 */
	public class SportJSInterface {
		@JavascriptInterface
		public void setVisible() {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.progressBarContainer.setVisibility(View.GONE);
				}
			});
		}

		@JavascriptInterface
		public void setCondVisible() {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// RELOAD_IGNORE_CACHE makes this reload fetch the page again instead of
					// reusing cached content.
					mWebView.reload(XWalkView.RELOAD_IGNORE_CACHE);
				}
			});
		}

		@JavascriptInterface
		public void drawPage() {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Evaluates Site.SHOW_BODY_SCRIPT + Site.HIDE_OVERLAY_SCRIPT 50 ms after the call,
					// on the main looper.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mWebView.evaluateJavascript(Site.SHOW_BODY_SCRIPT + Site.HIDE_OVERLAY_SCRIPT, null);
						}
					}, 50);
				}
			});
		}
	}
}
