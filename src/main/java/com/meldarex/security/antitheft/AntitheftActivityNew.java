/*
 * Builds a two-tab screen backed by AntitheftTabAdapter and a ViewPager, and wires it once in
 * onCreate through setupTabs. Each onResume runs the base class's loadSettings first, then shows
 * or hides an attention icon on each tab from those cached flags. While resumed, the activity is
 * registered with the SDK as a CodeCallback, and a state change removes the shared progress
 * dialog. It also builds the congratulations dialog 3663, whose OK and dismiss listeners call back
 * into this activity.
 */
package com.meldarex.security.antitheft;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bd.android.shared.AppUtils;
import com.lantavia.antitheft.sdk.CodeCallback;
import com.meldarex.security.R;

/**
 * Holds 2 tabs, one for web management activation and one for SMS management
 * activation of the Antitheft feature.
 */

@SuppressLint("DefaultLocale")
public class AntitheftActivityNew extends BaseAntitheftActivity implements View.OnClickListener, CodeCallback {
	/**
	 * Stays null until the first setupTabs call; the null test there keeps the tabs from being
	 * added twice.
	 */
	private TabHost tabHost = null;
	private ViewPager viewPager = null;
	private AntitheftTabAdapter tabManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antitheft_activity);
		setupHeader(false, R.drawable.icon_antitheft_titlebar, R.string.antitheft_title);
		setupTabs();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the register in onResume, so onCodeReceived only arrives while this screen
		// is in the foreground.
		antiTheftSdk.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		// The base onResume runs loadSettings, so the flags tested below are fresh for this
		// resume.
		super.onResume();
		antiTheftSdk.registerListener(this);

		if(tabHost != null && tabHost.getTabWidget() != null) {			
			// Index 0 is the web tab and 1 is the SMS tab because setupTabs adds them in that
			// order.
			View tab_web = tabHost.getTabWidget().getChildAt(0);
			View tab_sms = tabHost.getTabWidget().getChildAt(1);
			if(tab_web != null && tab_sms != null) {
				ImageView tab_web_attention = (ImageView) tab_web.findViewById(R.id.tab_attention);
				ImageView tab_sms_attention = (ImageView) tab_sms.findViewById(R.id.tab_attention);
				
				if(tab_web_attention != null && tab_sms_attention != null) {
					// The web icon hides only when all five flags are true; with smsEnabled false,
					// for example, it stays visible.
					if (smsEnabled && passwordSet && buddyNumberSet && adminActive && deviceNameSet) {
						tab_web_attention.setVisibility(View.INVISIBLE);
					} else {
						tab_web_attention.setVisibility(View.VISIBLE);
					}
					if (smsEnabled && hasBuddyNumber && hasPassword && deviceNameSet) {
						tab_sms_attention.setVisibility(View.INVISIBLE);
					} else {
						tab_sms_attention.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private View createTabIndicator(final String label, final int icon) {
		View v;
	    v = LayoutInflater.from(this).inflate(R.layout.antitheft_tab_item, null);

	    ImageView iv = (ImageView) v.findViewById(R.id.tab_image);
	    TextView tv = (TextView) v.findViewById(R.id.tab_text);

	    iv.setImageResource(icon);
	    // toUpperCase() with no locale is what the class-level DefaultLocale suppression covers.
	    tv.setText(label.toUpperCase());

	    return v;
	}
	
	/**
	 * Also called from onCodeReceived. After the first call it only logs.
	 */
	private void setupTabs() {
		if (AppUtils.isLogEnabled())
		{
			Log.d("ATSTD","Update UI");
		}	
		
		if (tabHost == null) {
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			// A TabHost found by findViewById needs setup() before any tab can be added.
			tabHost.setup();

			viewPager = (ViewPager) findViewById(R.id.antitheft_pager);

			tabManager = new AntitheftTabAdapter(this, tabHost, viewPager, antiTheftSdk);

			tabManager.addTab(tabHost.newTabSpec("web")
					.setIndicator(createTabIndicator(getString(R.string.main_screen_configure_web_controls), R.drawable.tabhost_webcontrol)),
					WebControlsFragment.class);
			tabManager.addTab(tabHost.newTabSpec("sms")
					.setIndicator(createTabIndicator(getString(R.string.main_screen_configure_sms_controls), R.drawable.tabhost_smscontrol)),
					SmsControlsFragment.class);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3663: {
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			dialog.setContentView(R.layout.congrats);
			TextView headerText = (TextView) dialog.findViewById(R.id.popup_header_text);
			if (headerText != null) {
				headerText.setText(R.string.antitheft_title);
			}
			TextView congratsContent = (TextView) dialog.findViewById(R.id.congrats_content);
			boolean hasPhoneNumber = antiTheftSdk.getBuddyNumber().length() > 0;
			antiTheftSdk.isActive();
			boolean isSIMOK = antiTheftSdk.getSimStatus() == 1;

			// The partial text appears only when the SIM status is 1 and no buddy number is saved;
			// status 2 with no number, or status 1 with a number, shows success.
			if (!isSIMOK) {
				congratsContent.setText(R.string.congrats_success);
			} else {
				if (hasPhoneNumber) {
					congratsContent.setText(R.string.congrats_success);
				} else {
					congratsContent.setText(R.string.congrats_partial);
				}
			}

			Button okButton = (Button) dialog.findViewById(R.id.congrats_ok_btn);
			okButton.setOnClickListener(new CongratsOkListener(this));

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			// Dismissing by button, back key or outside touch all reach this listener.
			dialog.setOnDismissListener(new CongratsDismissListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public final void onCodeReceived(int stateChanged) {
		if (AppUtils.isLogEnabled())
		{
			Log.d("ATSTD","antitheft state changed:"+ stateChanged);
		}		
		// Drops the progress dialog 746753 built by the base class; removeDialog also discards its
		// cached instance.
		removeDialog(746753);

	 	// After the first build this only logs, so the tab attention icons change only on the next
	 	// onResume.
	 	setupTabs();
	}
}
