package org.xwalk.core;

/** Stand-in for Crosswalk's history: asks the web view. */
public class XWalkNavigationHistory {
	private final XWalkView view;

	XWalkNavigationHistory(XWalkView view) {
		this.view = view;
	}

	public boolean canGoBack() {
		return view.canGoBack();
	}
}
