/*
 * Toggle button whose click can be gated by a PasswordVerifier. When the licence allows the
 * configured feature, a finger lift does not toggle directly: it either asks the verifier, with
 * ToggleButtonCallback clicking once verification is done, or clicks at once. Without that
 * licence, touches get the stock ToggleButton handling.
 */
package com.meldarex.security.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import com.bd.android.shared.LicenseActivator;
import com.meldarex.security.R;
import com.meldarex.security.antitheft.PasswordVerifier;

public class BDToggleButton extends ToggleButton {
   Context context = null;
   /**
    * Stays 0 until setProtectionCallback is called, so the licence check uses feature 0 before
    * then.
    */
   private int featureId;
   private PasswordVerifier protectionCallback = null;


   public BDToggleButton(Context context) {
      super(context);
      this.context = context;
   }

   public BDToggleButton(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
   }

   public BDToggleButton(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.context = context;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // When the feature is allowed and the finger lifts, the event is reported as handled without
      // reaching the superclass, so the superclass does not also click.
      boolean handled = true;
      if(!LicenseActivator.getInstance(this.context).isFeatureAllowed(this.featureId)) {
         handled = super.onTouchEvent(event);
      } else if(event.getAction() == MotionEvent.ACTION_UP) {
         // on ACTION_UP the protection callback decides whether the click goes through
         if(this.protectionCallback != null) {
            this.protectionCallback.verify(false, new ToggleButtonCallback(this));
         } else {
            this.performClick();
         }
      } else {
         handled = super.onTouchEvent(event);
      }

      return handled;
   }

   public final void setProtectionCallback(PasswordVerifier protectionCallback, int featureId) {
      this.protectionCallback = protectionCallback;
      this.featureId = featureId;
   }

   /**
    * Forces the off state and the large off background, whatever the licence says.
    */
   public final void resetToOff() {
      this.setBackgroundResource(R.drawable.toggle_off_big);
      this.setChecked(false);
   }
}
