/*
 * A vertical LinearLayout that keeps opened and locked flags. open, close and toggle change the
 * flag at once and post message 1000 to its DrawerHandler; handleRefresh applies the flag to every
 * child after the first and posts 1001. onFinishInflate runs handleRefresh once, so a freshly
 * inflated drawer starts closed with its content hidden.
 */
package com.meldarex.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The dashboard's threats panel: its first child is the handle, the rest is the content, shown
 * while the drawer is open. A locked drawer does not open.
 */
public class Drawer extends LinearLayout {
	private final DrawerHandler handler = new DrawerHandler(this);
	private boolean opened = false;
	private boolean locked = false;

	public Drawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handleRefresh(this);
	}

	public final void open() {
		// The lock only blocks opening; close still works on a locked drawer.
		if (!locked) {
			opened = true;
			handler.sendEmptyMessage(1000);
		}
	}

	public final void close() {
		opened = false;
		handler.sendEmptyMessage(1000);
	}

	public final void toggle() {
		if (opened) {
			close();
		} else {
			open();
		}
	}

	public final boolean isOpened() {
		return opened;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Shows or hides the content as the state says, then redraws.
	 */
	static void handleRefresh(Drawer drawer) {
		for (int i = 1; i < drawer.getChildCount(); i++) {
			drawer.getChildAt(i).setVisibility(drawer.opened ? View.VISIBLE : View.GONE);
		}
		drawer.handler.sendEmptyMessage(1001);
	}
}
