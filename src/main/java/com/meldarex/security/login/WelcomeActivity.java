/*
 * Shown after a successful activation, it offers the antitheft wizard, entering a key, or
 * upgrading. Every exit except the wizard leads back to BDMain with CLEAR_TOP.
 */
package com.meldarex.security.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bd.android.shared.LicenseProdActivator;
import com.meldarex.security.BDMain;
import com.meldarex.security.BaseHelpActivity;
import com.meldarex.security.R;
import com.meldarex.security.RegistrationActivity;
import com.meldarex.security.antitheft.WizzardActivity;

public class WelcomeActivity extends BaseHelpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LicenseProdActivator.getInstance().getLicenseType();

		setContentView(R.layout.welcome_screen);

		Button btn = (Button)findViewById(R.id.welcome_btn);
		btn.setOnClickListener(this);
		
		// These two buttons are looked up defensively: listeners attach only when the view exists.
		View views = findViewById(R.id.get_full_version);
		if(views!= null) views.setOnClickListener(this);
		
		 views = findViewById(R.id.have_key_btn);
		if(views!= null) views.setOnClickListener(this);
		
		setupHeader(false, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		Intent i = null;
		
		switch(v.getId()) {
		case R.id.welcome_btn:
			finish();
			
			// Finishing removes this screen from the back stack, and CLEAR_TOP reuses an existing
			// wizard instance by clearing the activities above it.
			i = new Intent(this, WizzardActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
			
		case R.id.have_key_btn:
			i = new Intent(this, RegistrationActivity.class);
			// The two registration paths differ only in the boolean extra and the request code,
			// 1415 or 14.
			i.putExtra("START_FOR_HAVE_KEY", true);
			startActivityForResult(i, 1415);
			break;
			
		case R.id.get_full_version:
			i = new Intent(this, RegistrationActivity.class);
			i.putExtra("START_FOR_UPSELL", true);
			startActivityForResult(i, 14);
			break;
			
		}
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Back goes to BDMain instead of the previous login screen.
		Intent i = new Intent(this, BDMain.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Whatever the request code or result, returning from RegistrationActivity leads to BDMain
		// and closes this screen.
		Intent mainActivity= new Intent(this,BDMain.class);
		mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivity);
        finish();
	}
}
