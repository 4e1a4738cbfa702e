/*
 * Click listener that closes the score dialog without sharing.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class DismissClickListener implements View.OnClickListener
{
	final ScoreIncreasedDlg dlg;

	DismissClickListener(ScoreIncreasedDlg scoreincreaseddlg)
	{
		dlg = scoreincreaseddlg;
	}

	public final void onClick(View view)
	{
		dlg.finish();
	}
}
