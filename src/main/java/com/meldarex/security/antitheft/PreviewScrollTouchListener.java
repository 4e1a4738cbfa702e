/*
 * Lets the map preview take touch gestures from inside a ScrollView. It does this by toggling
 * whether the scroll view may intercept touch events.
 */
package com.meldarex.security.antitheft;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

final class PreviewScrollTouchListener implements android.view.View.OnTouchListener{

	final AntitheftFragment fragment;
	final ScrollView scrollView;	

	PreviewScrollTouchListener(AntitheftFragment owner, ScrollView scrollview) {
		fragment = owner;
		scrollView = scrollview;

	}    
	
	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {
        boolean consumed = false;
        int action = motionevent.getAction();
        // Down and move stop the scroll view from intercepting and return false, so the touched
        // view still handles the event. Up allows intercepting again and consumes the event. Any
        // other action is consumed and leaves the intercept setting unchanged.
        switch (action) {
            default:
                consumed = true;
                break;

            case MotionEvent.ACTION_DOWN:
            	scrollView.requestDisallowInterceptTouchEvent(true);
                consumed = false;
                break;

            case MotionEvent.ACTION_UP:
            	scrollView.requestDisallowInterceptTouchEvent(false);
                consumed = true;
                break;

            case MotionEvent.ACTION_MOVE:
            	scrollView.requestDisallowInterceptTouchEvent(true);
                consumed = false;
                break;
        }
        return consumed;
    }
}
