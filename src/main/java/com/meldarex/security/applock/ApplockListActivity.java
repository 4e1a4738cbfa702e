/*
 * Lists apps with a lock toggle per row, backed by the SDK's AppLockManager through
 * ApplockListAdapter. The activity registers as the manager's listener in onCreate and unregisters
 * in onDestroy; change events refresh the adapter and load events show or hide the progress bar.
 * While app lock is not enabled, onResume disables the list behind a gray overlay and shows a
 * set-PIN button. Tapping either one runs verify, after which PinRequestCallback opens
 * PasswordActivity. A "set_pin" extra opens PasswordActivity straight away.
 */
package com.meldarex.security.applock;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavia.applock.sdk.AppLockListener;
import com.lantavia.applock.sdk.AppLockManager;
import com.meldarex.security.R;
import com.meldarex.security.antitheft.BaseAntitheftActivity;
import com.meldarex.security.antitheft.PasswordActivity;
import com.meldarex.security.ui.HelpDialog;

public class ApplockListActivity extends BaseAntitheftActivity implements AppLockListener{

	private static final int MENU_APPLOCK = 1;
	
	ApplockListAdapter adapter;
	ListView appList;

	Button pinButton;
	TextView descriptionText;
	View grayOverlay;
	AppLockManager appLockManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_list_activity);

		appList = (ListView) findViewById(R.id.list);
		grayOverlay = findViewById(R.id.gray_overlay);
		pinButton = (Button) findViewById(R.id.pin);
		descriptionText = (TextView) findViewById(R.id.description);
		appLockManager = appLockSdk.getManager();
		appLockManager.addListener(this);
		// The activity also serves as the adapter's PasswordVerifier, which every row's toggle
		// receives for protection.
		adapter = new ApplockListAdapter(this, appLockManager, this);
		appList.setAdapter(adapter);

		pinButton.setOnClickListener(this);
		grayOverlay.setOnClickListener(this);

		setupHeader(true, R.drawable.icon_applock_titlebar, R.string.applock_title);

		Bundle extras = getIntent().getExtras();
		if(extras != null){
			if (extras.containsKey("set_pin") && extras.getBoolean("set_pin")){
				// Request code 6 matches the one PinRequestCallback uses.
				startActivityForResult(new Intent(this, PasswordActivity.class), 6);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();

		// Returning false while app lock is disabled keeps the options menu from being shown, so
		// the settings screen is reachable from this menu only once app lock is enabled.
		if(appLockSdk.isEnabled()){
			menu.add(0, MENU_APPLOCK, 0, R.string.menu_applock);
		} else {
			return false;
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret=true;

		switch (item.getItemId()) {

		case MENU_APPLOCK:
			startActivity(new Intent(this, AppLockSettingsActivity.class));
			break;

		default:
			ret =  super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This check runs again on every resume, so a change to the enabled state made on another
		// screen shows up when the user comes back.
		if(appLockSdk.isEnabled()){
			pinButton.setVisibility(View.GONE);
			descriptionText.setText(R.string.applock_description_choose_apps);
			appList.setEnabled(true);
			grayOverlay.setVisibility(View.GONE);
		}else{
			pinButton.setText(R.string.applock_set_pin);
			pinButton.setVisibility(View.VISIBLE);
			descriptionText.setText(R.string.applock_description_set_pin);
			appList.setEnabled(false);
			grayOverlay.setVisibility(View.VISIBLE);
			// bringToFront raises the overlay above the list so that its click listener receives
			// taps aimed at the disabled rows.
			grayOverlay.bringToFront();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		appLockManager.removeListener(this);
	}

	@Override
	public final void onListChanged() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public final void onLoadFinished() {
		View progressBar = findViewById(R.id.progress);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onLoadStarted() {
		View progressBar = findViewById(R.id.progress);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{

		switch(v.getId()){
		case R.id.pin:
		case R.id.gray_overlay:
			verify(true, new PinRequestCallback(this));
			break;	

		default:
			super.onClick(v);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 4357:
			HelpDialog.showHelpDialog(this, getString(R.string.applock_title), getString(R.string.help_applock_activity));

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
