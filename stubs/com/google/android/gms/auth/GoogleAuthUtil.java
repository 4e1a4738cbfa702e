// Stand-in for the Play Services GoogleAuthUtil, a sign-in service; there is none here: each account gets a token made on the device until it is cleared.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final Map<String, String> TOKENS = new HashMap<>();

    private GoogleAuthUtil() {
    }

    /** The account's token for the scope. */
    public static synchronized String a(Context context, String accountName, String scope, Bundle options)
            throws IOException, UserRecoverableAuthException {
        String token = TOKENS.get(accountName);
        if (token == null) {
            token = UUID.randomUUID().toString();
            TOKENS.put(accountName, token);
        }
        return token;
    }

    /** Forgets the token. */
    public static synchronized void a(Context context, String token) {
        TOKENS.values().remove(token);
    }
}
