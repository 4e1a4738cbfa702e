/*
 * Dialog-style activity that reports a score gain of POINTS points and offers sharing or
 * dismissal. onCreate builds the layout only when POINTS is non-zero and finishes at once
 * otherwise. onNewIntent replaces the stored points, and onResume writes them into the message
 * text each time the activity comes to the foreground.
 */
package com.meldarex.security.clueful;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarex.security.BaseHelpActivity;
import com.meldarex.security.R;

public class ScoreIncreasedDlg extends BaseHelpActivity
{
	/**
	 * Kept in a field so a newer intent can change the number before onResume shows it.
	 */
	private int points = 0;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
		points = getIntent().getIntExtra("POINTS",0);
		
		if(points != 0)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.notif_dlg);
			getWindow().setBackgroundDrawableResource(R.color.transparent);
			ImageView headerIcon = (ImageView) findViewById(R.id.notif_dlg_icon);
			headerIcon.setImageResource(R.drawable.icon_privacyadvisor_titlebar);
			findViewById(R.id.notif_dlg_text2).setVisibility(View.GONE);
			
			Button okButton = (Button)findViewById(R.id.notif_dlg_btn_ok);
			okButton.setText(R.string.share_with_friends);
			okButton.setOnClickListener(new ShareClickListener(this));
			
			Button cancelButton = (Button)findViewById(R.id.notif_dlg_btn_cancel);
			cancelButton.setText(R.string.dismiss);
			cancelButton.setOnClickListener(new DismissClickListener(this));
		}
		else
		{
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		// Only the field changes here; the following onResume refreshes the text. A zero value is
		// stored as is and does not finish the activity.
		points = intent.getIntExtra("POINTS",0);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		TextView tv = (TextView) findViewById(R.id.notif_dlg_text1);
		// tv is null when onCreate finished early without a layout, so the text step is skipped.
		if (tv != null)
		{		
			tv.setText(String.format(getString(R.string.score_increased_dlg_message), points));
		}

		super.onResume();
	}
}
