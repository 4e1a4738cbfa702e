/*
 * Shows the welcome screen and returns RESULT_OK to whoever started it once the user picks the
 * trial or completes registration. Both paths mark the splash screen as passed on the inherited
 * licenseManager before finishing. Clicks arrive through the inherited click listener.
 */
package com.meldarex.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class SplashScreenActivity extends BaseHelpActivity
{
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		setContentView(R.layout.welcome_screen_splashscreen);
		Button trial = (Button) findViewById(R.id.welcome_btn);
		trial.setOnClickListener(this);

		View haveKey = findViewById(R.id.have_key_btn);
		// The have-key button is optional in the layout; only the trial button is assumed present.
		if (haveKey != null)
		{
			haveKey.setOnClickListener(this);
		}

		setupHeader(false, 0, 0);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.welcome_btn:
				Intent i = getIntent();
				Log.e("DBG_APP", "SplashScreenActivity - trial pressed : " + this);
				licenseManager.setPastSplashScreen();
				setResult(Activity.RESULT_OK, i);
				finish();
				break;

			case R.id.have_key_btn:
				Intent intent = new Intent(SplashScreenActivity.this, RegistrationActivity.class);
				intent.putExtra("START_FOR_HAVE_KEY", true);
				startActivityForResult(intent, 1415);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any child activity that returns RESULT_OK ends the splash
		// screen the same way the trial button does.
		if (resultCode == RESULT_OK)
		{
			Intent intent = getIntent();
			licenseManager.setPastSplashScreen();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
