// Stand-in for the Play Services AccountPicker: hands on to the framework's account chooser.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.content.Intent;

public final class AccountPicker {
    private AccountPicker() {
    }

    /** An intent that lets the user pick an account of the types; the result carries it in "authAccount". */
    public static Intent newChooseAccountIntent(String[] accountTypes) {
        return AccountManager.newChooseAccountIntent(null, null, accountTypes, null, null, null, null);
    }
}
