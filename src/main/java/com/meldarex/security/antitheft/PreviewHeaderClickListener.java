/*
 * Expands or collapses preview panels in AntitheftFragment when their headers are tapped. Nothing
 * happens unless the hosting AntitheftActivityNew has deviceNameSet and smsEnabled. The SMS
 * commands, trusted number and SIM change headers also need a protectionLevel of 1. Each case
 * finds its panel, reads whether it is shown, swaps the expand and close icons and the highlight,
 * then asks the fragment to animate the panel.
 */
package com.meldarex.security.antitheft;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.meldarex.security.R;

public final class PreviewHeaderClickListener implements android.view.View.OnClickListener{

	final AntitheftFragment fragment;
	
	/**
	 * Protected, so it can only be built from this package or by subclasses.
	 */
	protected PreviewHeaderClickListener(AntitheftFragment owner) {
		fragment = owner;
	}

	@Override
	public final void onClick(View view) {
        boolean wasOpen = false;
        View previewView = null;
        
        // getActivity is cast to AntitheftActivityNew here and again below, so this listener only
        // works inside that activity.
        if (((AntitheftActivityNew)fragment.getActivity()).deviceNameSet && ((AntitheftActivityNew)fragment.getActivity()).smsEnabled){
        	
        	switch (view.getId()) {
        	case R.id.wipe_preview_header:
        		previewView = fragment.rootView.findViewById(R.id.preview_wipe);
        		// isShown is true only when the panel and all its ancestors are visible. This
        		// value decides the direction: true collapses and false expands.
        		wasOpen = previewView.isShown();
        		// A panel that is closing shows the
        		// expand icon and clears its highlight. A panel that is opening shows the close
        		// icon and gets the title bar color.
        		fragment.rootView.findViewById(R.id.wipe_expand_icon).setVisibility(wasOpen ? View.VISIBLE : View.INVISIBLE);
        		fragment.rootView.findViewById(R.id.wipe_close_icon).setVisibility(wasOpen ? View.INVISIBLE : View.VISIBLE);
        		fragment.rootView.findViewById(R.id.wipe_content_view).setBackgroundResource(wasOpen ? R.color.transparent : R.color.title_bar_color);
                break;

            case R.id.scream_preview_header:
            	previewView = fragment.rootView.findViewById(R.id.preview_scream);
        		wasOpen = previewView.isShown();
        		fragment.rootView.findViewById(R.id.scream_expand_icon).setVisibility(wasOpen ? View.VISIBLE : View.INVISIBLE);
        		fragment.rootView.findViewById(R.id.scream_close_icon).setVisibility(wasOpen ? View.INVISIBLE : View.VISIBLE);
        		fragment.rootView.findViewById(R.id.scream_content_view).setBackgroundResource(wasOpen ? R.color.transparent : R.color.title_bar_color);
                break;

            case R.id.locate_preview_header:
                previewView = fragment.rootView.findViewById(R.id.preview_locate);
                wasOpen = previewView.isShown();
                fragment.rootView.findViewById(R.id.locate_expand_icon).setVisibility(wasOpen ? View.VISIBLE : View.INVISIBLE);
                fragment.rootView.findViewById(R.id.locate_close_icon).setVisibility(wasOpen ? View.INVISIBLE : View.VISIBLE);
                fragment.rootView.findViewById(R.id.locate_content_view).setBackgroundResource(wasOpen ? R.color.transparent : R.color.title_bar_color);
                // The map only needs setting up when the locate panel is opening.
                if (!wasOpen) {
                    // Touches on the map preview must not scroll the surrounding scroll view
                    ScrollView scrollview = (ScrollView) fragment.rootView.findViewById(R.id.scroll_view_web_controls);
                    ImageView imageview = (ImageView) fragment.rootView.findViewById(R.id.preview_locate_transparent_image);
                    // A new touch listener replaces the old one on each opening, always holding
                    // the current scroll view.
                    imageview.setOnTouchListener(new PreviewScrollTouchListener(fragment, scrollview));
                    // Refreshes the marker from lastLocation so the map is current when the panel
                    // slides into view.
                    fragment.updateMapLocation();
                }
                break;
                
            case R.id.lock_preview_header:
            	previewView = fragment.rootView.findViewById(R.id.preview_lock);
            	wasOpen = previewView.isShown();
                fragment.rootView.findViewById(R.id.lock_expand_icon).setVisibility(wasOpen ? View.VISIBLE : View.INVISIBLE);
                fragment.rootView.findViewById(R.id.lock_close_icon).setVisibility(wasOpen ? View.INVISIBLE : View.VISIBLE);
                fragment.rootView.findViewById(R.id.lock_content_view).setBackgroundResource(wasOpen ? R.color.transparent : R.color.title_bar_color);
                break;
                
            case R.id.sms_commands_header:
            	// Below protection level 1, these headers return early: no icons change and no
            	// animation runs.
            	if (((AntitheftActivityNew)fragment.getActivity()).protectionLevel == 1){
	            	previewView = fragment.rootView.findViewById(R.id.preview_sms_commands);
	            	wasOpen = previewView.isShown();
	            	fragment.rootView.findViewById(R.id.sms_commands_expand_icon).setVisibility(wasOpen ? View.VISIBLE : View.INVISIBLE);
	                fragment.rootView.findViewById(R.id.sms_commands_close_icon).setVisibility(wasOpen ? View.INVISIBLE : View.VISIBLE);
	                fragment.rootView.findViewById(R.id.sms_commands_content_view).setBackgroundResource(wasOpen ? R.color.transparent : R.color.title_bar_color);
            	}else{
            		return;
            	}
                break;
                
        	case R.id.trusted_number_header:
        		if (((AntitheftActivityNew)fragment.getActivity()).protectionLevel == 1){
        			previewView = fragment.rootView.findViewById(R.id.preview_trusted_number);
        			wasOpen = previewView.isShown();
        			fragment.rootView.findViewById(R.id.trusted_number_expand_icon).setVisibility(wasOpen ? View.VISIBLE : View.INVISIBLE);
        			fragment.rootView.findViewById(R.id.trusted_number_close_icon).setVisibility(wasOpen ? View.INVISIBLE : View.VISIBLE);
        			fragment.rootView.findViewById(R.id.trusted_number_content_view).setBackgroundResource(wasOpen ? R.color.transparent : R.color.title_bar_color);
    			}else{
        			return;
        		}
        		break;
        		
        	case R.id.sim_change_header:
        		if (((AntitheftActivityNew)fragment.getActivity()).protectionLevel == 1){
        			previewView = fragment.rootView.findViewById(R.id.preview_sim_change);
        			wasOpen = previewView.isShown();
        			fragment.rootView.findViewById(R.id.sim_change_expand_icon).setVisibility(wasOpen ? View.VISIBLE : View.INVISIBLE);
        			fragment.rootView.findViewById(R.id.sim_change_close_icon).setVisibility(wasOpen ? View.INVISIBLE : View.VISIBLE);
        			fragment.rootView.findViewById(R.id.sim_change_content_view).setBackgroundResource(wasOpen ? R.color.transparent : R.color.title_bar_color);
        		}else{
        			return;
        		}
                break;
            // Headers not listed here return without any change.
            default:
                return;
        }
        
        Context context = fragment.getActivity();
        // previewView is null only if findViewById found no panel. In that case the icons have
        // already changed but no animation runs.
        if (previewView != null) {
            if (wasOpen) {
                fragment.hidePanel(context, previewView);
            } else {
                fragment.showPanel(context, previewView);
            }
        }
    }
    }
	
}
