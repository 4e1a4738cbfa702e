/*
 * Animation listener that makes a panel visible as soon as its slide-down animation begins.
 */
package com.meldarex.security.antitheft;

import android.view.View;
import android.view.animation.Animation;

final class ShowOnAnimationStartListener implements Animation.AnimationListener {
	
	final AntitheftFragment fragment;
	final View animatedView;
	
	ShowOnAnimationStartListener(AntitheftFragment owner, View view) {
		fragment = owner;
		animatedView = view;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	/**
	 * The visibility change happens at the start, not the end, so the panel is visible while it
	 * slides. The other two callbacks do nothing, so the panel stays visible afterwards.
	 */
	@Override
	public final void onAnimationStart(Animation animation) {
		animatedView.setVisibility(View.VISIBLE);
	}
}
