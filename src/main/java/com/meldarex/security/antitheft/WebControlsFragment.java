/*
 * Builds the web-controls screen: three license-checked toggles, a scream demo, warning banners,
 * and a locate preview that can show a map. onCreateView wires the views, prepares the map when
 * Maps is available, and registers with the shared LocationTracker. onLocationChanged keeps the
 * first non-null fix, unregisters, and posts LocationRefreshTask so updateMapLocation runs on the
 * UI thread. refreshControls reloads the host activity's settings and redraws on every resume and
 * after each toggle click, while onDestroy removes the listener if no fix arrived.
 */
package com.meldarex.security.antitheft;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.LicenseActivator;
import com.lantavia.antitheft.sdk.LocationCallback;
import com.lantavia.antitheft.sdk.LocationTracker;
import com.lantavia.antitheft.sdk.ShowMessageActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.meldarex.security.MapsUtils;
import com.meldarex.security.R;
import com.meldarex.security.ui.BDToggleButton;

public class WebControlsFragment extends AntitheftFragment
		implements
			LocationCallback
{
	private TextView geolocateStatusError = null;

	private TextView locateText = null;
	private Button locateActivateButton = null;
	private Button screamButton = null;
	private BDToggleButton geolocateToggle = null;
	private BDToggleButton lockToggle = null;
	private BDToggleButton wipeToggle = null;

	private View c2dmNotification = null;
	private View backgroundDataNotification = null;
	private Button activateAntitheftButton = null;

	private View webControlOverlay = null;
	private RelativeLayout mapContent = null;
	private TextView webControlsDescription = null;

	/**
	 * These are the license results for the three toggles. They are refreshed in refreshControls
	 * and read by onClick, and each uses the same number passed to that toggle's
	 * setProtectionCallback.
	 */
	private boolean geolocatePermitted = true;
	private boolean lockPermitted = true;
	private boolean wipePermitted = true;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState )
	{
		rootView = inflater.inflate( R.layout.web_controls, container, false );

		webControlOverlay = rootView.findViewById( R.id.web_control_overlay );
		webControlsDescription = (TextView) rootView
				.findViewById( R.id.web_controls_description );
		activateAntitheftButton = (Button) rootView
				.findViewById( R.id.web_controls_activate_antitheft );
		geolocateToggle = (BDToggleButton) rootView
				.findViewById( R.id.web_geolocate_button );
		lockToggle = (BDToggleButton) rootView
				.findViewById( R.id.web_lock_button );
		wipeToggle = (BDToggleButton) rootView
				.findViewById( R.id.web_wipe_button );

		geolocateStatusError = (TextView) rootView
				.findViewById( R.id.settings_geolocate_status_error );

		// preview
		locateText = (TextView) rootView.findViewById( R.id.preview_locate_text );
		locateActivateButton = (Button) rootView
				.findViewById( R.id.preview_locate_activate_location_button );
		locateActivateButton.setOnClickListener( this );
		geolocateToggle.setOnClickListener( this );
		geolocateToggle.setProtectionCallback(
				(AntitheftActivityNew) getActivity(),
				8192 );

		lockToggle.setOnClickListener( this );
		lockToggle.setProtectionCallback( (AntitheftActivityNew) getActivity(),
				32768 );

		wipeToggle.setOnClickListener( this );
		wipeToggle.setProtectionCallback( (AntitheftActivityNew) getActivity(),
				16384 );

		screamButton = (Button) rootView.findViewById( R.id.preview_scream_button );
		screamButton.setOnClickListener( this );

		backgroundDataNotification = rootView
				.findViewById( R.id.web_red_notification_background_data );
		backgroundDataNotification.setOnClickListener( this );

		rootView.findViewById( R.id.locate_preview_header )
				.setOnClickListener(
						new PreviewHeaderClickListener( WebControlsFragment.this ) );
		rootView.findViewById( R.id.lock_preview_header )
				.setOnClickListener(
						new PreviewHeaderClickListener( WebControlsFragment.this ) );
		rootView.findViewById( R.id.wipe_preview_header )
				.setOnClickListener(
						new PreviewHeaderClickListener( WebControlsFragment.this ) );
		rootView.findViewById( R.id.scream_preview_header )
				.setOnClickListener(
						new PreviewHeaderClickListener( WebControlsFragment.this ) );

		c2dmNotification = rootView
				.findViewById( R.id.web_red_notification_c2dm );
		c2dmNotification.setOnClickListener( this );

		mapContent = (RelativeLayout) rootView.findViewById( R.id.preview_map_content );
		// The map is set up only when Maps is available, and getMap may return null, so the map
		// calls are guarded. clear removes anything drawn earlier.
		if ( MapsUtils.isMapsAvailable( getActivity() ) )
		{
			map = ((SupportMapFragment) m().findFragmentById(
					R.id.preview_locate_map ))
					.getMap();
			if ( map != null )
			{
				map.clear();
				map.c();
				map.getUiSettings().a();
			}
		}

		// This registration pairs with the removals in onLocationChanged and onDestroy. The value
		// that requestLocation returns seeds lastLocation until a fix arrives.
		locationTracker = LocationTracker.getInstance();
		locationTracker.addListener( this );
		lastLocation = locationTracker.requestLocation();

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The check covers a fragment that is destroyed before onCreateView has assigned
		// locationTracker.
		if ( locationTracker != null )
		{
			locationTracker.removeListener( this );
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshControls();
	}

	/**
	 * Order matters here. loadSettings runs first so the activity flags are fresh, then the
	 * license checks, then the views, and later blocks override visibilities set by earlier ones.
	 */
	private void refreshControls()
	{
		((AntitheftActivityNew) getActivity()).loadSettings();
		geolocatePermitted = LicenseActivator.getInstance( getActivity() ).isFeatureAllowed(
				8192 );
		lockPermitted = LicenseActivator.getInstance( getActivity() ).isFeatureAllowed(
				32768 );
		wipePermitted = LicenseActivator.getInstance( getActivity() ).isFeatureAllowed(
				16384 );

		String c2dmErrorStatus = antitheft.getPushTokenReason();

		// Unlike the SMS screen, no password or protection level is needed. The device name, SMS
		// flag and honeycomb flag alone decide whether the overlay is lifted.
		if ( ((AntitheftActivityNew) getActivity()).deviceNameSet
				&& ((AntitheftActivityNew) getActivity()).smsEnabled
				&& !((AntitheftActivityNew) getActivity()).honeycombBugPresent )
		{
			webControlOverlay.setVisibility( View.GONE );
			activateAntitheftButton.setVisibility( View.GONE );
			webControlsDescription
					.setText( getString( R.string.web_controls_description,
							antitheft.getAccountName() ) );

			((TextView) rootView.findViewById( R.id.preview_lock_text ))
					.setText( getString( R.string.preview_lock_text, deviceId ) );
			((TextView) rootView.findViewById( R.id.preview_wipe_text ))
					.setText( getString( R.string.preview_wipe_text, deviceId ) );

			// This dialog is shown on every refresh while the license is invalid, so each resume
			// or toggle click shows it again.
			if ( !licenseInfo.isValid() )
			{
				((AntitheftActivityNew) getActivity()).showDialog( 3663 );
			}

			// Unlicensed toggles are reset to off instead of mirroring the stored setting.
			if ( geolocatePermitted )
				geolocateToggle
						.setChecked( ((AntitheftActivityNew) getActivity()).locationEnabled );
			else
				geolocateToggle.resetToOff();

			if ( lockPermitted )
				lockToggle.setChecked( ((AntitheftActivityNew) getActivity()).webEnabled );
			else
				lockToggle.resetToOff();

			if ( wipePermitted )
				wipeToggle.setChecked( ((AntitheftActivityNew) getActivity()).wipeEnabled );
			else
				wipeToggle.resetToOff();
		}
		else
		{
			// In the locked state the activate button gets its click listener only here, and all
			// three toggles are unchecked.
			webControlOverlay.setVisibility( View.VISIBLE );
			activateAntitheftButton.setVisibility( View.VISIBLE );
			activateAntitheftButton.setOnClickListener( this );
			webControlsDescription
					.setText( R.string.web_controls_description_activate_antitheft );
			geolocateToggle.setChecked( false );
			lockToggle.setChecked( false );
			wipeToggle.setChecked( false );
		}

		// preview
		if ( ((AntitheftActivityNew) getActivity()).locationEnabled )
		{
			// Only locationEnabled with adminActive false shows the error, the disabled text and
			// the activation button, and hides the map. Every other path shows the map area.
			if ( !((AntitheftActivityNew) getActivity()).adminActive )
			{
				geolocateStatusError.setVisibility( View.VISIBLE );
				geolocateStatusError
						.setText( R.string.preview_locate_location_error );
				locateText.setText( R.string.preview_locate_location_disabled_text );
				locateActivateButton.setVisibility( View.VISIBLE );
				mapContent.setVisibility( View.GONE );
			}
			else
			{
				geolocateStatusError.setVisibility( View.GONE );
				locateText.setText( getString( R.string.preview_locate_no_map, deviceId ) );
				locateActivateButton.setVisibility( View.GONE );
				mapContent.setVisibility( View.VISIBLE );
			}
		}
		else
		// location is disabled
		{
			geolocateStatusError.setVisibility( View.GONE );
			locateText.setText( getString( R.string.preview_locate_no_map, deviceId ) );
			locateActivateButton.setVisibility( View.GONE );
			mapContent.setVisibility( View.VISIBLE );
		}

		// This runs after the block above so that it overrides it: on SDK 8 or lower, or without
		// Maps, the map is hidden and the text is reset. Example: with locationEnabled true,
		// adminActive false and SDK 8, the error and button stay visible, but the disabled text
		// becomes the no-map text.
		if ( AppUtils.getSdkVersion() <= 8
				|| !MapsUtils.isMapsAvailable( getActivity() ) )
		{
			locateText.setText( getString( R.string.preview_locate_no_map, deviceId ) );
			mapContent.setVisibility( View.GONE );
		}

		if ( !((AntitheftActivityNew) getActivity()).passwordSet )
		{
			backgroundDataNotification.setVisibility( View.VISIBLE );
		}
		else
		{
			backgroundDataNotification.setVisibility( View.GONE );
		}

		// The push banner needs no buddy number set and a non-null reason, so the equals calls
		// below never see null.
		if ( !((AntitheftActivityNew) getActivity()).buddyNumberSet
				&& c2dmErrorStatus != null )
		{
			c2dmNotification.setVisibility( View.VISIBLE );
			TextView c2dmDescription = (TextView) rootView
					.findViewById( R.id.red_notification_c2dm_text );
			// If the text view is missing, the banner stays visible with its layout text, and any
			// reason other than the three listed hides it. Example: ACCOUNT_MISSING shows the
			// warning text, and PHONE_REGISTRATION_ERROR shows the error text.
			if ( c2dmDescription != null )
			{
				if ( c2dmErrorStatus.equals( "PHONE_REGISTRATION_ERROR" ) )
				{
					c2dmDescription.setText( R.string.web_c2dm_error );
				}
				else if ( c2dmErrorStatus.equals( "ACCOUNT_MISSING" )
						|| c2dmErrorStatus.equals( "AUTHENTICATION_FAILED" ) )
				{
					c2dmDescription.setText( R.string.web_c2dm_warning );
				}
				else
				{
					c2dmNotification.setVisibility( View.GONE );
				}
			}
		}
		else
		{
			c2dmNotification.setVisibility( View.GONE );
		}
	}

	@Override
	public void onClick( View view )
	{
		switch ( view.getId() )
		{
		case R.id.preview_locate_activate_location_button:
			// This opens the system location settings with request code 9. When that screen
			// returns, onResume runs refreshControls.
			startActivityForResult( new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS ),
					9 );
			break;

		case R.id.preview_scream_button:
			// Starts the message screen as a demo with sound on, kept out of the recent-apps list.
			Intent intent = new Intent( getActivity(), ShowMessageActivity.class );
			intent.putExtra( "sound", true );
			intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
			intent.putExtra( "source", "demo" );
			startActivity( intent );
			break;

		// Each toggle stores its checked state only if licensed, and otherwise calls
		// showFeatureNotAllowed. It then refreshes so the toggle matches the reloaded settings,
		// which turns an unlicensed toggle back off when the controls are unlocked.
		case R.id.web_geolocate_button:
			if ( geolocatePermitted )
				antitheft.setLockEnabled( geolocateToggle.isChecked() );
			else
				showFeatureNotAllowed();
			refreshControls();
			break;

		case R.id.web_lock_button:
			if ( lockPermitted )
				antitheft.setWipeEnabled( lockToggle.isChecked() );
			else
				showFeatureNotAllowed();
			refreshControls();
			break;

		case R.id.web_wipe_button:
			if ( wipePermitted )
				antitheft.setAlarmEnabled( wipeToggle.isChecked() );
			else
				showFeatureNotAllowed();
			refreshControls();
			break;

		case R.id.web_controls_activate_antitheft:
			// This is reachable only in the locked state, since the button gets its listener and
			// visibility there.
			Intent wizzard = new Intent( getActivity(), WizzardActivity.class );
			getActivity().startActivity( wizzard );
			break;

		// Both banners open the system sync settings with request code 10.
		case R.id.web_red_notification_c2dm:
		case R.id.web_red_notification_background_data:
			startActivityForResult( new Intent( android.provider.Settings.ACTION_SYNC_SETTINGS ),
					10 );
			break;
		default:
			super.onClick( view );
		}
	}

	@Override
	public void onLocationChanged( Location location )
	{
		// Null fixes are ignored and keep the listener registered. The first real fix is stored
		// and the listener is removed, so later fixes are dropped. The map redraw is posted to the
		// UI thread because it touches views.
		if ( location != null )
		{
			lastLocation = location;
			locationTracker.removeListener( this );
			getActivity().runOnUiThread( new LocationRefreshTask( this ) );
		}
	}
}
