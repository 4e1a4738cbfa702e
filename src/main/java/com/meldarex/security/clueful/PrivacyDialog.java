/*
 * Dialog-style activity that warns about one app from the latest scan. onCreate finds the record
 * whose appName equals the PACKAGE extra in CluefulScanManager's results. Without a match it opens
 * CluefulIntroActivity and finishes. Otherwise it fills the app row with icon and name, wires the
 * details and cancel buttons, and shows the first clue with a count of further clues.
 */
package com.meldarex.security.clueful;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bd.android.shared.ConfigException;
import com.lantavia.clueful.sdk.AppRecord;
import com.lantavia.clueful.sdk.CluefulSdk;
import com.meldarex.security.BaseHelpActivity;
import com.meldarex.security.R;

import java.util.List;

public class PrivacyDialog extends BaseHelpActivity
{
	/**
	 * Set once in onCreate. PrivacyDetailsListener reads it, so the buttons are wired only on the
	 * branch where it is non-null.
	 */
	AppRecord selectedApp;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		Intent intent = getIntent();
		String packageName = intent.getStringExtra("PACKAGE");
		
		// Stops at the first match, so with duplicate appNames the earliest record wins. A missing
		// PACKAGE extra never matches, which leads to the intro screen.
		for(AppRecord record : (List<AppRecord>)CluefulScanManager.instance.results)
		{
			if(record.appName.equals(packageName))
			{
				selectedApp = record;
				break;
			}
		}
		
		if(selectedApp == null)
		{
			startActivity(new Intent(getApplicationContext(), CluefulIntroActivity.class));
			finish();
		}
		else
		{
			// requestWindowFeature has to come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.privacydialog);

			getWindow().setBackgroundDrawableResource(R.color.transparent);

			View container = findViewById(R.id.privacy_app_layout);
			
			ImageView icon = (ImageView)container.findViewById(R.id.app_row_icon);
			CluefulSdk sdk = CluefulSdk.getInstance();
			// A ConfigException from the SDK leaves the icon view unchanged.
			try {icon.setImageDrawable(sdk.getIcon(selectedApp));} catch(ConfigException ce){}
			
			container.findViewById(R.id.app_row_arrow).setVisibility(View.INVISIBLE);
			container.findViewById(R.id.app_row_dot).setVisibility(View.INVISIBLE);
			
			TextView text = (TextView)container.findViewById(R.id.app_row_clue_desc);
			text.setText(R.string.privacy_dlg_high_risk);
			
			text = (TextView)container.findViewById(R.id.app_row_name);
			text.setText(selectedApp.packageName);
			
			Button button = (Button)findViewById(R.id.privacy_details_bttn);
			button.setOnClickListener(new PrivacyDetailsListener(this));
			
			button = (Button)findViewById(R.id.privacy_cancel_bttn);
			button.setOnClickListener(new PrivacyCancelListener(this));

			LinearLayout clueLayout = (LinearLayout)findViewById(R.id.privacy_dialog_clues);
			
			// With no clues the clue area keeps its layout defaults.
			if(selectedApp.details != null && selectedApp.details.length > 0)
			{
				Drawable drawable = selectedApp.details[0].icon;
				ImageView clueIcon = (ImageView)clueLayout.findViewById(R.id.clueIcon);
				
				if(drawable != null)
				{
					clueIcon.setImageDrawable(drawable);
				}
				else
				{
					// A first clue without its own icon falls back to the app_high drawable.
					clueIcon.setImageResource(R.drawable.app_high);
				}
				
				int clueCount = 0;
				
				// Counting starts at index 1 because entry 0 is shown itself, and null entries are
				// not counted. Example: details of length 4 with one null after index 0 gives
				// clueCount 2.
				for(int n = 1; n < selectedApp.details.length; n++)
				{
					if(selectedApp.details[n] != null)
					{
						clueCount++;
					}
				}
				
				String clueText = selectedApp.details[0].description;
				
				// With no further clues the first description is shown alone, without the x_more
				// suffix.
				if(clueCount > 0)
				{
					clueText += " "+String.format(getString(R.string.x_more), clueCount);
				}
				
				TextView textView = (TextView)clueLayout.findViewById(R.id.clueText);
				textView.setText(clueText);
			}
		}
	}
}
