/*
 * A dialog that shows a sample SMS exchange for one anti-theft command, chosen by an integer type
 * from 1 to 7. newInstance stores the type in the arguments, and onCreate reads it back.
 * onCreateView then inflates the matching layout and fills in live text for the locate and help
 * types. The OK button in each layout dismisses the dialog.
 */
package com.meldarex.security.antitheft;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lantavia.antitheft.sdk.CommandList;
import com.meldarex.security.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class PreviewSmsDialogFragment extends DialogFragment implements
		View.OnClickListener {

	private int dialogType = 0;

	/**
	 * The type is stored in the arguments Bundle rather than a field. That way it is still there
	 * when the system recreates the fragment.
	 */
	static PreviewSmsDialogFragment newInstance(int i) {
		PreviewSmsDialogFragment bdpreviewsmsdialogfragment = new PreviewSmsDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("type", i);

		bdpreviewsmsdialogfragment.setArguments(bundle);
		return bdpreviewsmsdialogfragment;
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		dialogType = getArguments().getInt("type");
	}

	@Override
	public final View onCreateView(LayoutInflater layoutinflater,
			ViewGroup viewgroup, Bundle bundle) {
		// A transparent background leaves only the inflated layout visible.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Tapping outside the dialog closes it, as does the OK button.
		getDialog().setCanceledOnTouchOutside(true);
		View inflatedView = null;
		switch (dialogType) {
		case 1:
			inflatedView = layoutinflater.inflate(
					R.layout.preview_sms_dialog_callme, viewgroup, false);
			break;

		case 2:
			inflatedView = layoutinflater.inflate(
					R.layout.preview_sms_dialog_lock, viewgroup, false);
			break;

		case 3:
			inflatedView = layoutinflater.inflate(
					R.layout.preview_sms_dialog_locate, viewgroup, false);
			TextView textview = (TextView) inflatedView
					.findViewById(R.id.preview_sms_dialog_speech2);
			// Reads the static location shared with AntitheftFragment. If there is no fix, a fixed
			// "no location" reply is shown instead.
			Location location = AntitheftFragment.lastLocation;
			if (location != null) {
				Calendar calendar = Calendar.getInstance();
				// The fix time in milliseconds is formatted as a 12-hour clock, for example "3:05
				// PM". The link carries the raw coordinates, so 48.85, 2.35 gives
				// "...q=48.85,2.35".
				calendar.setTimeInMillis(location.getTime());
				DateFormat dateformat = new SimpleDateFormat("h:mm a");
				String s3 = "http://maps.google.com/maps?q="
						+ location.getLatitude() + "," + location.getLongitude();
				textview.setText(getString(com.meldarex.security.R.string.bd_sms_locate_response,
						dateformat.format(calendar.getTime()), s3));
			} else {
				textview.setText(R.string.bd_sms_locate_null_response);
			}
			break;

		case 4:
			inflatedView = layoutinflater.inflate(
					R.layout.preview_sms_dialog_wipe, viewgroup, false);
			break;

		case 5:
			inflatedView = layoutinflater.inflate(
					R.layout.preview_sms_dialog_scream, viewgroup, false);
			break;

		case 6:
			inflatedView = layoutinflater.inflate(
					R.layout.preview_sms_dialog_answer, viewgroup, false);
			break;

		case 7:
			inflatedView = layoutinflater.inflate(
					R.layout.preview_sms_dialog_help, viewgroup, false);
			// The help reply lists the SDK's command help text inside the bd_sms_list_response
			// string.
			String s = CommandList.getCommandHelpText();
			((TextView) inflatedView
					.findViewById(R.id.preview_sms_dialog_speech2))
					.setText(getString(R.string.bd_sms_list_response,
							new Object[] { s }));
		}
		// A type outside 1 to 7 inflates nothing and falls back to the base class view.
		if (inflatedView == null)
			return super.onCreateView(layoutinflater, viewgroup, bundle);
		Button button = (Button) inflatedView
				.findViewById(R.id.preview_sms_dialog_ok);
		if (button != null)
			button.setOnClickListener(this);
		return inflatedView;
	}

	@Override
	public final void onDestroyView() {
		// For a retained fragment, the dismiss listener is removed before the view is destroyed.
		// Otherwise the dialog closing during teardown would reach this fragment's dismiss
		// handling.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}

	

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.preview_sms_dialog_ok:
			dismiss();
			return;
		}
	}

}
