// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging): hands back one random registration id per process.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String REGISTRATION_ID = UUID.randomUUID().toString();

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Ignores sender ids and never throws; the real register contacts GCM servers.
     */
    public String register(String... senderIds) throws IOException {
        return REGISTRATION_ID;
    }
}
