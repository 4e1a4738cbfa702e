/*
 * Click listener that opens a share chooser for the score-increase text, then closes the dialog.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class ShareClickListener implements View.OnClickListener
{
	final ScoreIncreasedDlg dlg;

	ShareClickListener(ScoreIncreasedDlg scoreincreaseddlg)
	{
		dlg = scoreincreaseddlg;
	}

	public final void onClick(View view)
	{
		ShareHelper.share(1, null, dlg);
		dlg.finish();
	}
}
