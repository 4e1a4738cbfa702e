// Stand-in for the Play Services GoogleCloudMessaging, a push service; there is none here: registering hands back a token made on the device.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private String token;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Registers for the senders and returns the registration token. */
    public synchronized String register(String... senderIds) throws IOException {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
