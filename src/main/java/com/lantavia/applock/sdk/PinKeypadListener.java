package com.lantavia.applock.sdk;

import android.view.KeyEvent;
import android.view.View;

/**
 * Turns clicks on the on-screen PIN keys into synthetic key events for a View.OnKeyListener.
 */
final class PinKeypadListener implements View.OnClickListener {
    private View.OnKeyListener keyListener;
    private int[] keyIds;
    private View root;

    public PinKeypadListener(View parentView, View.OnKeyListener keyListener) {
        // With a null parentView, root and keyListener stay null, so onClick and setKeysEnabled
        // need a non-null parentView.
        this.keyListener = null;
        this.keyIds = new int[]{
                KeypadIds.key0,
                KeypadIds.key1,
                KeypadIds.key2,
                KeypadIds.key3,
                KeypadIds.key4,
                KeypadIds.key5,
                KeypadIds.key6,
                KeypadIds.key7,
                KeypadIds.key8,
                KeypadIds.key9,
                KeypadIds.keyDelete,
                KeypadIds.keyBack
        };

        if (parentView != null) {
            this.root = parentView;
            this.keyListener = keyListener;
            for (int i = 0; i < this.keyIds.length; i++) {
                View view = this.root.findViewById(this.keyIds[i]);
                // Keys missing from the layout are skipped, so a layout may leave any of them out.
                if (view != null) {
                    view.setOnClickListener(this);
                    view.setHapticFeedbackEnabled(true);
                    view.setSoundEffectsEnabled(true);
                }
            }
        }
    }

    @Override
    public final void onClick(View clickedView) {
        int lastClickedKeyId = clickedView.getId();
        int keyCode = 0;
        // Map the pressed keypad button to its KeyEvent key code
        if (lastClickedKeyId == KeypadIds.key0) {
            // Digits use consecutive KeyEvent codes, key0 → 7 (KEYCODE_0) up to key9 → 16
            // (KEYCODE_9); 67 is KEYCODE_DEL and 4 is KEYCODE_BACK.
            keyCode = KeyEvent.KEYCODE_0;
        } else if (lastClickedKeyId == KeypadIds.key1) {
            keyCode = KeyEvent.KEYCODE_1;
        } else if (lastClickedKeyId == KeypadIds.key2) {
            keyCode = KeyEvent.KEYCODE_2;
        } else if (lastClickedKeyId == KeypadIds.key3) {
            keyCode = KeyEvent.KEYCODE_3;
        } else if (lastClickedKeyId == KeypadIds.key4) {
            keyCode = KeyEvent.KEYCODE_4;
        } else if (lastClickedKeyId == KeypadIds.key5) {
            keyCode = KeyEvent.KEYCODE_5;
        } else if (lastClickedKeyId == KeypadIds.key6) {
            keyCode = KeyEvent.KEYCODE_6;
        } else if (lastClickedKeyId == KeypadIds.key7) {
            keyCode = KeyEvent.KEYCODE_7;
        } else if (lastClickedKeyId == KeypadIds.key8) {
            keyCode = KeyEvent.KEYCODE_8;
        } else if (lastClickedKeyId == KeypadIds.key9) {
            keyCode = KeyEvent.KEYCODE_9;
        } else if (lastClickedKeyId == KeypadIds.keyDelete) {
            keyCode = KeyEvent.KEYCODE_DEL;
        } else if (lastClickedKeyId == KeypadIds.keyBack) {
            keyCode = KeyEvent.KEYCODE_BACK;
        }
        // Action 1 is ACTION_UP, so the listener gets only a key release. A view that matches no
        // key sends code 0 (KEYCODE_UNKNOWN).
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        this.keyListener.onKey(root, keyCode, key);
    }

    /**
     * Key views are looked up again on each call instead of being cached.
     */
    protected final void setKeysEnabled(boolean enabled) {
        for (int i = 0; i < this.keyIds.length; i++) {
            View view = this.root.findViewById(this.keyIds[i]);
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }
}
