/*
 * Builds the SMS-commands screen. onCreateView wires the previews, toggle, overlay and buddy
 * button to onClick. refreshControls reloads the host activity's settings and redraws everything
 * from them. It runs on every resume, after each toggle click and from BuddyNumberCallback, so
 * handlers change state and then rely on it to resync the view. Preview taps open a
 * PreviewSmsDialogFragment picked by a type number.
 */
package com.meldarex.security.antitheft;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.LicenseActivator;
import com.meldarex.security.R;
import com.meldarex.security.ui.BDToggleButton;

public class SmsControlsFragment extends AntitheftFragment
{
	private View smsControlOverlay = null;
	private TextView smsControlsDescription = null;
	private TextView trustedNumberText = null;
	private TextView trustedNumberWarning = null;
	private BDToggleButton smsToggleButton = null;
	private Button trustedNumberButton = null;
	/**
	 * The license result for the SMS feature is refreshed on every refreshControls call. onClick
	 * reads it to decide whether a toggle click is stored or refused.
	 */
	private boolean smsPermitted = true;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState )
	{
		rootView = inflater.inflate( R.layout.sms_controls, container, false );

		smsControlOverlay = rootView.findViewById( R.id.sms_control_overlay );
		smsControlOverlay.setOnClickListener( this );

		smsControlsDescription = (TextView) rootView
				.findViewById( R.id.sms_controls_description );

		trustedNumberWarning = (TextView) rootView
				.findViewById( R.id.preview_trusted_number_warning );
		trustedNumberText = (TextView) rootView
				.findViewById( R.id.preview_trusted_number_text );
		trustedNumberButton = (Button) rootView
				.findViewById( R.id.preview_trusted_number_btn );
		trustedNumberButton.setOnClickListener( this );

		smsToggleButton = (BDToggleButton) rootView
				.findViewById( R.id.sms_sms_button );
		smsToggleButton.setOnClickListener( this );
		// The cast requires the host to be an AntitheftActivityNew, or it throws
		// ClassCastException. The same 6080 is later checked through LicenseActivator.
		smsToggleButton.setProtectionCallback( (AntitheftActivityNew) getActivity(),
				6080 );

		rootView.findViewById( R.id.sms_commands_header )
				.setOnClickListener(
						new PreviewHeaderClickListener( SmsControlsFragment.this ) );
		rootView.findViewById( R.id.sim_change_header )
				.setOnClickListener(
						new PreviewHeaderClickListener( SmsControlsFragment.this ) );
		rootView.findViewById( R.id.trusted_number_header )
				.setOnClickListener(
						new PreviewHeaderClickListener( SmsControlsFragment.this ) );

		rootView.findViewById( R.id.preview_sms_locate_content )
				.setOnClickListener( this );
		rootView.findViewById( R.id.preview_sms_scream_content )
				.setOnClickListener( this );
		rootView.findViewById( R.id.preview_sms_lock_content )
				.setOnClickListener( this );
		rootView.findViewById( R.id.preview_sms_callme_content )
				.setOnClickListener( this );
		rootView.findViewById( R.id.preview_sms_wipe_content )
				.setOnClickListener( this );
		rootView.findViewById( R.id.preview_sms_help_content )
				.setOnClickListener( this );

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshControls();
	}

	/**
	 * This is package-visible so BuddyNumberCallback can call it. loadSettings runs first so that
	 * every activity flag read below is current.
	 */
	final void refreshControls()
	{
		((AntitheftActivityNew) getActivity()).loadSettings();

		final String buddyNumber = antitheft.getBuddyNumber();
		smsPermitted = LicenseActivator.getInstance( getActivity() ).isFeatureAllowed(
				6080 );

		// The controls unlock only when the device name is set, SMS is enabled, the honeycomb flag
		// is off, and either a password exists or the level is not 1. Example: at level 1 with
		// name and SMS set but no password, this falls to the else branch, and a tap on the
		// overlay opens PasswordActivity.
		if ( ((AntitheftActivityNew) getActivity()).deviceNameSet
				&& ((AntitheftActivityNew) getActivity()).smsEnabled
				&& !((AntitheftActivityNew) getActivity()).honeycombBugPresent
				&& (((AntitheftActivityNew) getActivity()).hasPassword || ((AntitheftActivityNew) getActivity()).protectionLevel != 1) )
		{
			// Any level other than 1 forces the toggle off. At level 1 the toggle is set from
			// fullyActivated below.
			if ( ((AntitheftActivityNew) getActivity()).protectionLevel != 1 )
			{
				smsToggleButton.setChecked( false );
			}
			switch ( ((AntitheftActivityNew) getActivity()).protectionLevel )
			{
			case 1:
				smsControlsDescription.setVisibility( View.GONE );
				smsControlOverlay.setVisibility( View.GONE );

				// On SDK 16 and above the answer preview is hidden. Below that it is shown and
				// wired to onClick, which maps it to preview type 6.
				if ( AppUtils.getSdkVersion() >= 16 )
				{
					rootView.findViewById( R.id.preview_sms_answer_content )
							.setVisibility( View.GONE );
				}
				else
				{
					rootView.findViewById( R.id.preview_sms_answer_content )
							.setVisibility( View.VISIBLE );
					rootView.findViewById( R.id.preview_sms_answer_content )
							.setOnClickListener( this );
				}

				((TextView) rootView.findViewById( R.id.preview_sms_scream ))
						.setText( getString( R.string.preview_sms_scream, deviceId ) );
				((TextView) rootView.findViewById( R.id.preview_sms_lock ))
						.setText( getString( R.string.preview_sms_lock, deviceId ) );
				((TextView) rootView.findViewById( R.id.preview_sms_wipe ))
						.setText( getString( R.string.preview_sms_wipe, deviceId ) );
				((TextView) rootView.findViewById( R.id.preview_sms_callme ))
						.setText( getString( R.string.preview_sms_callme, deviceId ) );

				// Without the license the toggle is reset to off, whatever fullyActivated says.
				if ( smsPermitted )
					smsToggleButton
							.setChecked( ((AntitheftActivityNew) getActivity()).fullyActivated );
				else
					smsToggleButton.resetToOff();

				trustedNumberButton
						.setText( ((AntitheftActivityNew) getActivity()).hasBuddyNumber ? R.string.settings_change_buddy_number
								: R.string.settings_buddy_number_button );
				trustedNumberWarning
						.setVisibility( ((AntitheftActivityNew) getActivity()).hasBuddyNumber ? View.GONE
								: View.VISIBLE );
				trustedNumberText
						.setText( ((AntitheftActivityNew) getActivity()).hasBuddyNumber ? getString(
								R.string.preview_trusted_number_set_text,
								buddyNumber )
								: getString( R.string.preview_trusted_number_not_set_text ) );

				// With no buddy number, the preview_trusted_number panel is expanded
				// automatically. The isShown check stops it from being expanded again on later
				// refreshes while it is already open.
				if ( !((AntitheftActivityNew) getActivity()).hasBuddyNumber )
				{
					View previewView = rootView
							.findViewById( R.id.preview_trusted_number );
					if ( !previewView.isShown() )
					{
						((rootView
								.findViewById( R.id.trusted_number_expand_icon )))
								.setVisibility( View.INVISIBLE );
						((rootView
								.findViewById( R.id.trusted_number_close_icon )))
								.setVisibility( View.VISIBLE );
						rootView.findViewById( R.id.trusted_number_content_view )
								.setBackgroundResource(
										R.color.title_bar_color );
						showPanel( getActivity(), previewView );
					}
				}
				break;

			// These levels cover the controls with the overlay and show the not-available text.
			// Levels 4 and 5 show the error text instead.
			case 2:
			case 3:
			case 6:
				smsControlsDescription.setVisibility( View.VISIBLE );
				smsControlOverlay.setVisibility( View.VISIBLE );

				smsControlsDescription
						.setText( R.string.sms_controls_description_na );
				break;
			case 4:
			case 5:
				smsControlsDescription.setVisibility( View.VISIBLE );
				smsControlOverlay.setVisibility( View.VISIBLE );

				smsControlsDescription
						.setText( R.string.sms_controls_description_err );
				break;
			}
		}
		else
		{
			smsControlOverlay.setVisibility( View.VISIBLE );
			smsControlsDescription.setVisibility( View.GONE );
			smsToggleButton.setChecked( false );
		}
	}

	@Override
	public void onClick( View view )
	{
		// Preview ids map to dialog types: locate 3, scream 5, lock 2, wipe 4, call-me 1, answer
		// 6, help 7.
		switch ( view.getId() )
		{
		case R.id.preview_sms_locate_content:
			showPreviewDialog( 3 );
			break;

		case R.id.preview_sms_scream_content:
			showPreviewDialog( 5 );
			break;

		case R.id.preview_sms_lock_content:
			showPreviewDialog( 2 );
			break;

		case R.id.preview_sms_wipe_content:
			showPreviewDialog( 4 );
			break;

		case R.id.preview_sms_callme_content:
			showPreviewDialog( 1 );
			break;

		case R.id.preview_sms_answer_content:
			showPreviewDialog( 6 );
			break;

		case R.id.preview_sms_help_content:
			showPreviewDialog( 7 );
			break;

		// verify is called with false. When it finishes, BuddyNumberCallback opens the buddy
		// screen.
		case R.id.preview_trusted_number_btn:
			((AntitheftActivityNew) getActivity()).verify( false,
					new BuddyNumberCallback( this ) );
			break;
		// Without the license nothing is stored and showFeatureNotAllowed runs. The refresh that
		// follows then turns the toggle back off, through resetToOff at level 1 or
		// setChecked(false) at other levels.
		case R.id.sms_sms_button:
			if ( smsPermitted )
				antitheft.setSmsCommandsEnabled( smsToggleButton.isChecked() );
			else
				showFeatureNotAllowed();
			refreshControls();
			break;
		// An overlay tap acts only in the locked level-1 case with name and SMS set but no
		// password, and sends the user to PasswordActivity. Other locked cases do nothing here.
		case R.id.sms_control_overlay:
			if ( ((AntitheftActivityNew) getActivity()).deviceNameSet
					&& ((AntitheftActivityNew) getActivity()).smsEnabled
					&& !((AntitheftActivityNew) getActivity()).hasPassword
					&& ((AntitheftActivityNew) getActivity()).protectionLevel == 1 )
				startActivity( new Intent( getActivity(), PasswordActivity.class ) );
			break;
		case R.id.orange_notification_dismiss_button: // hide the footer
			View footer = rootView.findViewById( R.id.footer );
			// findViewById returns null when the view tree has no footer, and the dismissal is
			// then skipped.
			if ( footer != null )
			{
				footer.setVisibility( View.GONE );
			}
			break;
		default:
			super.onClick( view );
		}
	}

	/**
	 * Any fragment already tagged "dialog" is removed in the same transaction before the new one
	 * is shown under that tag, so repeated taps replace the preview dialog instead of stacking it.
	 * addToBackStack lets Back undo the transaction.
	 */
	private void showPreviewDialog( int previewType )
	{
		FragmentTransaction ft = l().beginTransaction();
		Fragment prev = l().findFragmentByTag( "dialog" );
		if ( prev != null )
		{
			ft.remove( prev );
		}
		ft.addToBackStack( null );

		PreviewSmsDialogFragment dialog;
		dialog = PreviewSmsDialogFragment.newInstance( previewType );
		dialog.show( ft, "dialog" );
	}
}
