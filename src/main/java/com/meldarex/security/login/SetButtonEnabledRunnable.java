/*
 * Applies the enabled state fixed at construction to the link-device screen's Google button,
 * skipping a null button.
 */
package com.meldarex.security.login;

final class SetButtonEnabledRunnable implements Runnable {
   final LinkDeviceActivity activity;
   final boolean enabled;

   SetButtonEnabledRunnable(LinkDeviceActivity activity, boolean enabled) {
      this.activity = activity;
      this.enabled = enabled;
   }

   @Override
   public final void run() {
      if(this.activity.googleButton != null) {
         this.activity.googleButton.setEnabled(this.enabled);
      }
   }
}
