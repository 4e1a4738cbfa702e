/*
 * Untitled, transparent activity that shows one of two dialogs, chosen by the intent action.
 * "show_lock_dialog" reads a package from the extras and offers to lock it, with a toggle that can
 * also turn off new-app notifications. "show_disable_dialog" asks whether to turn those
 * notifications off, and any other action finishes at once. Button clicks apply the choice through
 * the app lock SDK and its manager. Errors during setup are logged rather than thrown.
 */
package com.meldarex.security.applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lantavia.applock.sdk.AppLockManager;
import com.bd.android.shared.ErrorReporter;
import com.meldarex.security.AppManager;
import com.meldarex.security.BaseHelpActivity;
import com.meldarex.security.R;

public class DialogAppLock extends BaseHelpActivity implements View.OnClickListener
{
	/**
	 * Taken when the activity object is created; it supplies the app label shown in the lock
	 * dialog.
	 */
	private AppManager appManager = AppManager.getExistingInstance();
	ToggleButton notificationToggle;
	private String packageName;
	private AppLockManager appLockManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// Must run before setContentView, which the branches below call.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			appLockManager = appLockSdk.getManager();

			String action = getIntent().getAction();
			if(action.equals("show_lock_dialog"))
			{
				Bundle data = getIntent().getExtras();

				if(data == null)
				{
					// Without extras there is no package to lock, so the dialog closes.
					finish();
				}
				else
				{
					packageName = data.getString("package_name");

					setContentView(R.layout.applock_new_app_dialog);

					TextView description = (TextView) findViewById(R.id.help_content);
					String text = getString(R.string.bd_applock_new_app_description, appManager.getAppLabel(packageName));
					if (description != null)
					{
						description.setText(text);
					}

					Button btn_lock = (Button) findViewById(R.id.applock_btn_lock);
					if (btn_lock != null)
					{
						btn_lock.setOnClickListener(this);
						btn_lock.setText(getString(R.string.applock_button_lock));
					}

					Button btn_cancel = (Button) findViewById(R.id.applock_btn_cancel);
					if (btn_cancel != null)
					{
						btn_cancel.setOnClickListener(this);
						btn_cancel.setText(R.string.applock_alert_new_app_cancel);
					}

					// The click handlers null-check this toggle before reading it.
					notificationToggle = (ToggleButton) findViewById(R.id.lockscreen_notification_button);
				}
			}
			else if(action.equals("show_disable_dialog"))
			{
				setContentView(R.layout.applock_disable_notifications_dialog);

				Button btn_yes = (Button) findViewById(R.id.applock_btn_yes);
				if(btn_yes != null)
				{
					btn_yes.setOnClickListener(this);
				}

				Button btn_no = (Button) findViewById(R.id.applock_btn_no);
				if(btn_no != null)
				{
					btn_no.setOnClickListener(this);
				}
			}
			else
			{
				finish();
			}

		}
		catch (Exception e)
		{
			ErrorReporter.logError("Error DialogAppLock - onCreate: " + e.toString());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.applock_btn_yes:
			// Yes turns all new-app notifications off, not just this offer.
			appLockSdk.setNotificationsEnabled(false);
			finish();
			break;

		case R.id.applock_btn_no:
			finish();
			break;

		case R.id.applock_btn_lock:
			// The lock is recorded before the enabled check, so it is kept even when a PIN still
			// has to be set.
			appLockManager.setLocked(packageName, true);
			
			if(!appLockSdk.isEnabled())
			{
				Intent intent = new Intent(this, ApplockListActivity.class);
				intent.putExtra("set_pin", true);
				startActivity(intent);
			}

			// A checked toggle turns new-app notifications off, both after locking and on cancel.
			if(notificationToggle != null && notificationToggle.isChecked())
			{
				appLockSdk.setNotificationsEnabled(false);
			}
			
			finish();
			break;

		case R.id.applock_btn_cancel:
			if(notificationToggle != null && notificationToggle.isChecked())
			{
				appLockSdk.setNotificationsEnabled(false);
			}
			finish();
			break;

		default:
			super.onClick(v);
		}
	}

	/**
	 * BACK closes the dialog; all other keys are consumed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}
		return true;
	}
}
