/*
 * Routes Handler messages to a Drawer by their what code; unlisted codes return without doing
 * anything.
 */
package com.meldarex.security;

import android.os.Handler;
import android.os.Message;

final class DrawerHandler extends Handler
{
	final Drawer drawer;

	DrawerHandler(Drawer drawer)
	{
		this.drawer = drawer;
	}

	@Override
	public final void handleMessage(Message message)
	{
		switch (message.what)
		{
			default:
				return;
			case 1000:
				Drawer.handleRefresh(drawer);
				return;
			// This empty case leaves the switch, so message 1001 reaches the invalidate call
			// below.
			case 1001:
		}
		drawer.invalidate();
	}
}
