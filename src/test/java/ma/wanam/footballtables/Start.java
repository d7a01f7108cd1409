/*
 * Starts MainActivity in a Robolectric host and prints its action bar title, each options menu
 * title, the last address its web view loaded and whether the static loading overlay is visible;
 * it asserts nothing, so it passes whatever it prints.
 */
package ma.wanam.footballtables;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Starts MainActivity in the host as a device does and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("title: " + activity.getActionBar().getTitle());
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("menu: " + menu.getItem(i).getTitle());
		}
		// The cast works because XWalkView extends WebView here.
		System.out.println("page: " + shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
		System.out.println("overlay shown: " + (MainActivity.progressBarContainer.getVisibility() == View.VISIBLE));
	}
}
