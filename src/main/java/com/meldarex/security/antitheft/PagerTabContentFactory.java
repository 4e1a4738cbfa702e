/*
 * Supplies the tab host with a blank view for every tab tag.
 */
package com.meldarex.security.antitheft;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * The tabs show no content of their own: the pager below them shows the pages. Each tab gets an
 * empty view.
 */
final class PagerTabContentFactory implements TabHost.TabContentFactory {

	private final Context context;

	PagerTabContentFactory(Context context) {
		this.context = context;
	}

	@Override
	public final View createTabContent(String tag) {
		// A bare view with zero minimum size, so the tab content area takes up no room above the
		// pager.
		View view = new View(context);
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
	}
}
