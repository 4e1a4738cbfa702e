// Stand-in for the Play Services GoogleCloudMessaging (obfuscated name a_2), a push service; there is none here: registering hands back a token made on the device.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class a_2 {
    private static a_2 instance;
    private String token;

    private a_2() {
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Registers for the senders and returns the registration token. */
    public synchronized String a(String... senderIds) throws IOException {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
