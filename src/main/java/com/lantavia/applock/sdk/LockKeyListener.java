/*
 * Turns key presses on the lock view, the PIN field and the keypad into PIN digits, and checks the
 * PIN after every accepted key. Back leaves through showSettingsScreen. A correct PIN runs the
 * lock's action and reports a success statistic. Eight or more wrong characters clear the entry
 * and count one failed attempt.
 */
package com.lantavia.applock.sdk;

import android.view.KeyEvent;
import android.view.View;

import stats.StatsReporter;

final class LockKeyListener implements View.OnKeyListener {
    final LockScreen lock;

    LockKeyListener(LockScreen lockScreen) {
        this.lock = lockScreen;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Key-down returns false so the framework still handles it; acting only on key-up keeps
        // one press from adding two digits.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        // Fallback for keys without a Unicode character; a space never passes the digit checks
        // below.
        char typedChar = ' ';
        try {
            typedChar = Character.toChars(keyEvent.getUnicodeChar())[0];
        } catch (Exception unused) {
        }
        // getNumber gives the digit a key produces, which covers keys that send keycodes other
        // than KEYCODE_0 to KEYCODE_9.
        char number = (char) keyEvent.getNumber();
        switch (keyCode) {
            // Back does not edit the PIN; it hands over to showSettingsScreen and consumes the
            // event.
            case KeyEvent.KEYCODE_BACK:
                this.lock.showSettingsScreen();
                return true;
            case KeyEvent.KEYCODE_0:
                this.lock.enteredPin += '0';
                break;
            case KeyEvent.KEYCODE_1:
                this.lock.enteredPin += '1';
                break;
            case KeyEvent.KEYCODE_2:
                this.lock.enteredPin += '2';
                break;
            case KeyEvent.KEYCODE_3:
                this.lock.enteredPin += '3';
                break;
            case KeyEvent.KEYCODE_4:
                this.lock.enteredPin += '4';
                break;
            case KeyEvent.KEYCODE_5:
                this.lock.enteredPin += '5';
                break;
            case KeyEvent.KEYCODE_6:
                this.lock.enteredPin += '6';
                break;
            case KeyEvent.KEYCODE_7:
                this.lock.enteredPin += '7';
                break;
            case KeyEvent.KEYCODE_8:
                this.lock.enteredPin += '8';
                break;
            case KeyEvent.KEYCODE_9:
                this.lock.enteredPin += '9';
                break;
            case KeyEvent.KEYCODE_DEL:
                // Deleting from an empty entry leaves it empty.
                if (this.lock.enteredPin.length() > 0) {
                    this.lock.enteredPin = this.lock.enteredPin.substring(0, this.lock.enteredPin.length() - 1);
                    break;
                } else {
                    this.lock.enteredPin = "";
                    break;
                }
            default:
                if (number >= '0' && number <= '9') {
                    this.lock.enteredPin += number;
                    break;
                } else if (typedChar >= '0' && typedChar <= '9') {
                    this.lock.enteredPin += typedChar;
                    break;
                } else {
                    // Unrecognised keys are not consumed and skip the password check.
                    return false;
                }
        }
        // The check runs after every accepted key, so a PIN is accepted as soon as its last digit
        // is typed, without an enter key. Example: with 1234 stored, typing 1, 2, 3 fails quietly;
        // typing 4 matches and handleAction runs.
        if (this.lock.settings.checkPassword(this.lock.enteredPin)) {
            this.lock.handleAction(this.lock.action);
            StatsReporter.reportResult(1);
            // Success also sends any counted failures to analytics and resets the counter.
            this.lock.reportFailedAttempts();
        } else if (this.lock.settings.getPasswordLength() > 0 && this.lock.enteredPin.length() >= 8) {
            this.lock.enteredPin = "";
            StatsReporter.reportResult(0);
            this.lock.settings.recordFailedAttempt();
        }
        this.lock.pinField.setText(this.lock.enteredPin);
        return true;
    }
}
