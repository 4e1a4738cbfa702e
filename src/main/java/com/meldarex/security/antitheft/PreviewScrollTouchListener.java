package com.meldarex.security.antitheft;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Lets the map preview take drags instead of the enclosing ScrollView.
 */
final class PreviewScrollTouchListener implements android.view.View.OnTouchListener{

	final AntitheftFragment fragment;
	final ScrollView scrollView;	

	PreviewScrollTouchListener(AntitheftFragment antitheftfrag, ScrollView scrollview) {
		fragment = antitheftfrag;
		scrollView = scrollview;

	}    
	
	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {
        boolean flag1 = false;
        int j = motionevent.getAction();
        switch (j) {
            default:
                flag1 = true;
                break;

            // On DOWN (0) and MOVE (2) the ScrollView may not intercept. Returning false lets the
            // event reach the view beneath.
            case 0:
            	scrollView.requestDisallowInterceptTouchEvent(true);
                flag1 = false;
                break;

            // On UP (1) the ScrollView may intercept again, and the event is consumed. Every other
            // action is consumed and leaves the request unchanged.
            case 1:
            	scrollView.requestDisallowInterceptTouchEvent(false);
                flag1 = true;
                break;

            case 2:
            	scrollView.requestDisallowInterceptTouchEvent(true);
                flag1 = false;
                break;
        }
        return flag1;
    }
}
