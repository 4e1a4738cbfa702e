/*
 * Once verification is done, this opens the buddy screen for a result with request code 5 and
 * redraws the SMS controls at once.
 */
package com.meldarex.security.antitheft;

import android.content.Intent;

final class BuddyNumberCallback implements VerifyCallback
{
	final SmsControlsFragment fragment;

	BuddyNumberCallback( SmsControlsFragment parentFragment )
	{
		fragment = parentFragment;
	}

	@Override
	public void onDone()
	{
		Intent buddy = new Intent( fragment.getActivity(), BuddyActivity.class );
		fragment.startActivityForResult( buddy, 5 );
		fragment.refreshControls();
	}
}
