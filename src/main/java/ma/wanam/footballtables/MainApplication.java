package ma.wanam.footballtables;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for classes that have no activity at hand, and the last image
 * page that MyWebViewClient saw finish.
 */
public class MainApplication extends Application {
	private static Context context;
	public static String previousPage;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	public static Context getAppContext() {
		return context;
	}
}
