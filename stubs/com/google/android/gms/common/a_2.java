// Stand-in for the Play Services AccountPicker (obfuscated name a_2): hands on to the framework's account chooser.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.content.Intent;

public final class a_2 {
    private a_2() {
    }

    /** An intent that lets the user pick an account of the types; the result carries it in "authAccount". */
    public static Intent a(String[] accountTypes) {
        return AccountManager.newChooseAccountIntent(null, null, accountTypes, null, null, null, null);
    }
}
