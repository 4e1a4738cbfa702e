/*
 * Builds the About screen from the about_activity layout. It writes the installed version name
 * into the version line, makes the licence-agreement text open EulaActivity when tapped, and shows
 * the contact text as HTML with tappable links. Any other click, including the header help button,
 * falls through to BaseHelpActivity.onClick.
 */
package com.meldarex.security;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

/**
 * Class for showing the About screen.
 */
public class AboutActivity extends BaseHelpActivity {
	
	// Widgets for the activity.
	private TextView eulaText = null;
	private TextView contactUs = null;
	private TextView version = null;
	
	/* (non-Javadoc)
	 * @see com.meldarex.security.BaseHelpActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The base class requests the no-title window feature, which Android only accepts before
		// setContentView, so this call must come first.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_activity);
		setupHeader(false, R.drawable.icon_info_titlebar, R.string.about_title);
		
		// This fallback is shown when the package lookup throws (the exception is swallowed) or
		// returns null.
		String txt = "1.100";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			if (pi != null) {
				txt = pi.versionName;
			}
		} catch (Exception e) { }
		
		version = (TextView) findViewById(R.id.about_version);
		version.setText(getString(R.string.about_activity_title, txt));
		
		eulaText = (TextView) findViewById(R.id.about_activity_eula_text);
		// This activity is the listener, so taps arrive in onClick below and are told apart by
		// view id.
		eulaText.setOnClickListener(this);
		
		contactUs = (TextView) findViewById(R.id.about_activity_contact_us);
		contactUs.setText(Html.fromHtml(getString(R.string.about_activity_content_3)));
		// Without LinkMovementMethod the links from the HTML would be drawn but would not react to
		// taps.
		contactUs.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/* (non-Javadoc)
	 * @see com.meldarex.security.BaseHelpActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view) {
		
		switch (view.getId()) {
		
		case R.id.about_activity_eula_text:
			startActivity(new Intent(this, EulaActivity.class));
			break;
		
		default:
			// Unhandled ids, including the header help button, go to the base class.
			super.onClick(view);
			break;
		}
	}
}
