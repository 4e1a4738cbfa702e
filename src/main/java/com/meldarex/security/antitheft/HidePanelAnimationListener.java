/*
 * Animation listener that removes a view from the screen once its animation has finished.
 */
package com.meldarex.security.antitheft;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view at the end of its animation. Start and repeat do nothing.
 */
final class HidePanelAnimationListener implements Animation.AnimationListener {
	
	final AntitheftFragment fragment;
	final View animatedView;
	
	HidePanelAnimationListener(AntitheftFragment owner, View view) {
		fragment = owner;
		animatedView = view;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// GONE also takes the view out of layout, so the space it held closes, unlike INVISIBLE,
		// which would keep it.
		animatedView.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
