/*
 * Hosts the anti-theft screens, with a Google map of the last known location, sliding preview
 * panels and an upsell dialog for features that need a premium license. onCreate fetches the
 * anti-theft SDK, settings and a device string once. updateMapLocation reads the static
 * lastLocation, which PreviewSmsDialogFragment also reads. showPanel and hidePanel run the slide
 * animations that PreviewHeaderClickListener asks for. showFeatureNotAllowed builds its dialog
 * once, and this fragment's onClick handles that dialog's two buttons.
 */
package com.meldarex.security.antitheft;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ConfigException;
import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.lantavia.antitheft.sdk.LocationTracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldarex.security.AppSettings;
import com.meldarex.security.R;
import com.meldarex.security.RegistrationActivity;

public class AntitheftFragment extends Fragment implements View.OnClickListener {
    
	protected View rootView = null;
    /**
     * Stays null when requireInstance throws ConfigException, because the exception is caught and
     * dropped in onCreate.
     */
    protected AntiTheftManager antitheft = null;
    protected com.google.android.gms.maps.GoogleMap map = null;
    protected View contentView = null;
    protected LocationTracker locationTracker = null;
    protected AppSettings licenseInfo = null;
    protected String deviceId = null;
    /**
     * Static, so every instance of this fragment and the SMS preview dialog see the same value.
     * When it is null, the map shows the device's own location layer instead of a marker.
     */
    public static Location lastLocation = null;
    
    private Dialog premiumDialog = null;
    
	@Override
	public final void onCreate(Bundle bundle) {    
		
    	super.onCreate(bundle);
        
        try {
            this.antitheft = AntiTheftManager.requireInstance();
        } catch (ConfigException configexception) {
        }
        
        this.licenseInfo = AppSettings.getExistingInstance();
        this.deviceId = AppUtils.getDeviceType(getActivity());
        
    }
	
    /**
     * Does nothing while map is null. Otherwise it always clears old markers first, so repeated
     * calls never stack markers.
     */
    protected final void updateMapLocation() {
        if (map != null) {
            map.clear();
            // With a fix, the my-location layer is turned off and a single default marker is
            // placed. The camera then jumps to it without animation. For example, a fix at 48.85,
            // 2.35 centres the map on that point.
            if (lastLocation != null) {
                map.setMyLocationEnabled(false);
                LatLng latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                map.addMarker(new MarkerOptions().position(latlng).icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker()));
                com.google.android.gms.maps.CameraUpdate gmscameraupdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latlng);
                map.moveCamera(gmscameraupdate);
            } else {
                map.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Slides a panel open. The listener is attached before the animation starts, so
     * ShowOnAnimationStartListener makes v visible on the first frame. If v is null, the animation
     * is loaded but never run.
     */
    protected final void showPanel(Context ctx, View v) {
        Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.slide_down);
        if (anim != null) {
            anim.reset();
            anim.setAnimationListener(new ShowOnAnimationStartListener(this, v));
            if (v != null) {
                v.clearAnimation();
                v.startAnimation(anim);
            }
        }
    }

    /**
     * Mirror of showPanel using slide_up. The view is handed to HidePanelAnimationListener, which
     * receives the animation callbacks.
     */
    protected final void hidePanel(Context ctx, View v) {
        Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.slide_up);
        if (anim != null) {
            anim.reset();
            // clearAnimation stops any slide still running on this view, so the new one starts
            // from the beginning.
            anim.setAnimationListener(new HidePanelAnimationListener(this, v));
            if (v != null) {
                v.clearAnimation();
                v.startAnimation(anim);
            }
        }
    }
    
    /**
     * Handles only the two buttons of the premium dialog. Every other view id falls through
     * without effect.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.premium_button_activate:
                // Opens registration in upsell mode through the START_FOR_UPSELL extra, then
                // closes the dialog so it is not left behind the new activity.
                intent = new Intent(getActivity(), RegistrationActivity.class);
                intent.putExtra("START_FOR_UPSELL", true);
                startActivity(intent);
                if (premiumDialog != null)
                    premiumDialog.dismiss();
                break;
            case R.id.premium_button_later:
                if (premiumDialog != null)
                    premiumDialog.dismiss();
                break;
            default:
                break;
        }
    }
    
    /**
     * The dialog is built lazily on the first call and reused afterwards. It stays tied to the
     * activity that was current at that first call, and later calls only show it again.
     */
    protected final void showFeatureNotAllowed() {
        if (premiumDialog == null) {
            premiumDialog = new Dialog(getActivity());
            // Android requires it to be requested before setContentView.
            premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            premiumDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            premiumDialog.setContentView(R.layout.create_premium_alert);
            TextView textview = (TextView) premiumDialog.findViewById(R.id.popup_header_text);
            // The header text is optional in the layout. The content view and both buttons are
            // cast and used directly, so the layout must contain them.
            if (textview != null)
                textview.setText(R.string.RegistrationActivity_extend_dialog_title);
            ((TextView) premiumDialog.findViewById(R.id.premium_content)).setText(R.string.alert_premium_feature_anti_theft);
            ((Button) premiumDialog.findViewById(R.id.premium_button_activate)).setOnClickListener(this);
            ((Button) premiumDialog.findViewById(R.id.premium_button_later)).setOnClickListener(this);
            premiumDialog.setCanceledOnTouchOutside(true);
        }
        premiumDialog.show();
    }
}
