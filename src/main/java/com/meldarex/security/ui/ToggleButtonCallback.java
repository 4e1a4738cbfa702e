/*
 * Passes completion of a VerifyCallback on to the wrapped toggle button by calling its
 * performClick in onDone.
 */
package com.meldarex.security.ui;

import com.meldarex.security.antitheft.VerifyCallback;

final class ToggleButtonCallback implements VerifyCallback {
   final BDToggleButton button;

   ToggleButtonCallback(BDToggleButton button) {
      this.button = button;
   }

   @Override
   public final void onDone() {
      this.button.performClick();
   }
}
