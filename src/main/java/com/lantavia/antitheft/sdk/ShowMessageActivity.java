/*
 * Dialog-style activity that shows the message passed in its intent, or a default text, with an OK
 * button. When sound is requested and the request did not come from SMS, it starts LockManager's
 * alarm, and OK stops the alarm and closes. Every key press is swallowed, so only OK dismisses the
 * dialog.
 */
package com.lantavia.antitheft.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ShowMessageActivity extends Activity implements OnClickListener {
	private TextView messageView = null;
	private Button okButton = null;
	private String message = null;
	private boolean playSound = false;
	private String source = null;
	private LockManager soundController = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The window feature and theme are set before super.onCreate and setContentView, because a
		// window feature has to be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);

		try {
			final Intent intent = getIntent();
			if (intent == null) {
				finish();
				return;
			}

			soundController = LockManager.getInstance();
			playSound = intent.getBooleanExtra(ConstantsHolder.EXTRA_SOUND,
					false);

			message = intent.getStringExtra(ConstantsHolder.EXTRA_MESSAGE);
			source = intent.getStringExtra(ConstantsHolder.EXTRA_SOURCE);

			setContentView(LayoutIds.showMessageLayout);

			messageView = (TextView) findViewById(ViewIds.messageTextId);
			okButton = (Button) findViewById(ViewIds.okButtonId);

			okButton.setOnClickListener(this);

			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setText(StringIds.defaultMessage);
			}

			// The alarm starts only when sound is requested and a source is given that is not
			// "sms".
			if (playSound && source != null
					&& !source.equals(ConstantsHolder.SMS_COMMAND)) {
				soundController.startAlarm();
			}

		} catch (final Exception ex) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return true;
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == ViewIds.okButtonId) {
			// stopAlarm runs whenever sound was requested, even when the "sms" source kept the
			// alarm from starting.
			if (playSound) {
				soundController.stopAlarm();
			}

			finish();
		}
	}

}
