/*
 * Robolectric tests that drive MainActivity and check its web view, loading overlay, arc progress
 * bar, menu, about dialog, back key, ad strip, resource client and page script bridge. Nearly
 * every test calls start() first, which builds a fresh activity and keeps its web view and that
 * view's shadow; the shadow records loaded addresses, reloads, cache clears and evaluated scripts,
 * which the assertions read. The overlay and arc are static fields of MainActivity, so tests hide
 * the overlay before an action to prove that the action itself shows it. The main looper is idled
 * where the activity's work is posted rather than run at once.
 */
package ma.wanam.footballtables;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.chromium.base.Site;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.xwalk.core.XWalkView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private XWalkView web;
	private ShadowWebView page;

	/**
	 * Builds a new MainActivity and takes it through create, start and resume; the XWalkView here
	 * extends WebView, so Robolectric's ShadowWebView can record its calls.
	 */
	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		web = activity.findViewById(R.id.webview);
		page = shadowOf(web);
	}

	/**
	 * The container is a static field of MainActivity, not a view looked up in this activity.
	 */
	private boolean overlayShown() {
		return MainActivity.progressBarContainer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hiding the overlay first means a visible overlay after the click can only come from the
	 * click.
	 */
	private void hideOverlayAndClick(int item) {
		MainActivity.progressBarContainer.setVisibility(View.GONE);
		shadowOf(activity).clickMenuItem(item);
	}

	@Test
	public void startRequestsTheSiteBehindTheArc() {
		start();
		assertEquals(Site.URL, page.getLastLoadedUrl());
		assertTrue(overlayShown());
		assertEquals(100, MainActivity.arcProgressBar.getMax());
		assertEquals(activity.getString(R.string.loading_page), MainActivity.arcProgressBar.getBottomText());
		assertEquals(activity.getColor(R.color.yellow_green), MainActivity.arcProgressBar.getFinishedStrokeColor());
		assertTrue(page.getJavascriptInterface("SportJSInterface") instanceof MainActivity.SportJSInterface);
		// A second activity created with a saved-state bundle is still expected to load the site
		// address.
		activity = Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get();
		assertEquals(Site.URL, shadowOf((XWalkView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void adStripNeedsPlayServices() {
		start();
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.adViewLayout)).getChildCount());
		assertEquals(Site.URL, page.getLastLoadedUrl());
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		// Registering the Play services package makes the GooglePlayServicesUtil stub report
		// SUCCESS, so the second start adds an AdView; before it, the strip stays empty.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
		start();
		assertTrue(((LinearLayout) activity.findViewById(R.id.adViewLayout)).getChildAt(0) instanceof AdView);
		assertEquals(Site.URL, page.getLastLoadedUrl());
	}

	@Test
	public void menuLoadsOrReloadsBehindTheOverlay() {
		start();
		hideOverlayAndClick(R.id.action_leagues);
		assertTrue(overlayShown());
		assertEquals(Site.URL + Site.LEAGUES_PAGE, page.getLastLoadedUrl());
		hideOverlayAndClick(R.id.action_day);
		assertTrue(overlayShown());
		assertEquals(Site.URL, page.getLastLoadedUrl());
		hideOverlayAndClick(R.id.action_main);
		assertTrue(overlayShown());
		// action_main reloads the current page once instead of loading an address, and with no
		// cache clear, which the XWalkView stub makes only for RELOAD_IGNORE_CACHE.
		assertEquals(1, page.getReloadInvocations());
		assertFalse(page.wasClearCacheCalled());
	}

	@Test
	public void aboutDialogRatesOrCloses() {
		start();
		shadowOf(activity).clickMenuItem(R.id.action_credits);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Football Tables 1.0", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
		assertEquals("http://localhost:8080/", ((TextView) shadowOf(dialog).getView()).getUrls()[0].getURL());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog hands its button click to the main looper, so it is idled before the started
		// activity is read.
		shadowOf(getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=ma.wanam.footballtables"), shadowOf(activity).getNextStartedActivity().getData());
		shadowOf(activity).clickMenuItem(R.id.action_credits);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backShowsTheOverlayOnlyWithHistory() {
		start();
		MainActivity.progressBarContainer.setVisibility(View.GONE);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With no history, back is still consumed and returns true, but the overlay stays hidden;
		// once the shadow reports history, the same key shows it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(overlayShown());
		page.setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(overlayShown());
	}

	@Test
	public void pageEventsDriveTheArcAndOverlay() {
		start();
		// Runs the client's start and finish callbacks for the first load of Site.URL.
		page.performSuccessfulPageLoadClientCallbacks();
		MainActivity.progressBarContainer.setVisibility(View.GONE);
		// Port 9090 does not contain Site.HOST, so this load is expected to leave the overlay
		// hidden.
		web.loadUrl("http://localhost:9090/other");
		shadowOf(getMainLooper()).idle();
		assertFalse(overlayShown());
		web.loadUrl(Site.URL + Site.LEAGUES_PAGE);
		shadowOf(getMainLooper()).idle();
		// A page on Site.HOST shows the overlay, brings the arc to its maximum of 100 and runs
		// LOAD_FINISHED_SCRIPT, which calls drawPage when the page has a body or setCondVisible
		// when it has none.
		assertEquals(100, MainActivity.arcProgressBar.getProgress());
		assertTrue(overlayShown());
		assertEquals(Site.LOAD_FINISHED_SCRIPT, page.getLastEvaluatedJavascript());
		assertNull(MainApplication.previousPage);
		// Site.isImage reads only the path, so the fragment is dropped and PNG matches after
		// lower-casing; an image page leaves the overlay hidden and is stored in previousPage.
		web.loadUrl(Site.URL + "logo.PNG#top");
		shadowOf(getMainLooper()).idle();
		assertFalse(overlayShown());
		assertEquals(Site.URL + "logo.PNG#top", MainApplication.previousPage);
	}

	@Test
	public void clientBlocksForeignAddressesAndReloadsOnError() throws Exception {
		start();
		WebViewClient client = page.getWebViewClient();
		// A foreign address is answered locally: an image path (the query is not part of
		// Uri.getPath) gets an image/png response, and any other address gets the bl.html asset.
		assertEquals("image/png", client.shouldInterceptRequest(web, "http://ads.test/banner.gif?size=1").getMimeType());
		assertArrayEquals(activity.getAssets().open("bl.html").readAllBytes(),
				client.shouldInterceptRequest(web, "https://ads.test/banner.js").getData().readAllBytes());
		// Addresses holding Site.HOST and asset files give null, so the web view fetches them
		// itself.
		assertNull(client.shouldInterceptRequest(web, Site.URL + "logo.png"));
		assertNull(client.shouldInterceptRequest(web, "file:///android_asset/im.png"));
		// A load error while online reloads the page once.
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", Site.URL);
		assertEquals(1, page.getReloadInvocations());
	}

	@Test
	public void bridgeHidesReloadsAndDraws() {
		start();
		MainActivity.SportJSInterface bridge = (MainActivity.SportJSInterface) page.getJavascriptInterface("SportJSInterface");
		// setVisible hides the overlay; setCondVisible reloads ignoring the cache, which the
		// XWalkView stub turns into clearCache plus reload.
		bridge.setVisible();
		assertFalse(overlayShown());
		bridge.setCondVisible();
		assertEquals(1, page.getReloadInvocations());
		assertTrue(page.wasClearCacheCalled());
		bridge.drawPage();
		// drawPage runs its script after 50 ms: nothing has run at 49 ms, and the combined
		// show-body and hide-overlay script has run at 50.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(49));
		assertNull(page.getLastEvaluatedJavascript());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Site.SHOW_BODY_SCRIPT + Site.HIDE_OVERLAY_SCRIPT, page.getLastEvaluatedJavascript());
	}

	@Test
	public void offlineLoadsNothingAndSaysSo() {
		// With no active network, Site.isDeviceOnline returns false and shows its offline toast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		assertNull(page.getLastLoadedUrl());
		assertEquals(activity.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.action_leagues);
		shadowOf(activity).clickMenuItem(R.id.action_main);
		page.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", Site.URL);
		assertNull(page.getLastLoadedUrl());
		assertEquals(0, page.getReloadInvocations());
		// Four toasts: one at start, one for each of the two menu clicks and one for the error,
		// while nothing is loaded or reloaded.
		assertEquals(4, ShadowToast.shownToastCount());
	}

	@Test
	public void menuKeyFlagIsClearedAtStartAndOnRotation() throws Exception {
		// sHasPermanentMenuKey is a private field of ViewConfiguration; setting it true and
		// expecting false after start and again after a rotation checks that the activity clears
		// it both times.
		Field flag = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		flag.setAccessible(true);
		flag.setBoolean(ViewConfiguration.get(RuntimeEnvironment.getApplication()), true);
		start();
		assertFalse(flag.getBoolean(ViewConfiguration.get(activity)));
		flag.setBoolean(ViewConfiguration.get(activity), true);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The same activity after the rotation shows it was not recreated, so the flag was cleared
		// by the configuration-change handling rather than by a new onCreate.
		assertSame(activity, controller.get());
		assertFalse(flag.getBoolean(ViewConfiguration.get(activity)));
	}
}
