/*
 * A Runnable posted to the UI thread after a location fix, whose only job is to make the fragment
 * redraw its map.
 */
package com.meldarex.security.antitheft;

final class LocationRefreshTask implements Runnable
{
	final WebControlsFragment fragment;

	LocationRefreshTask( WebControlsFragment parentFragment )
	{
		fragment = parentFragment;
	}

	@Override
	public void run()
	{
		fragment.updateMapLocation();
	}
}
