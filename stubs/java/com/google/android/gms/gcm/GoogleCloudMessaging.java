// Stand-in for the Google Cloud Messaging service: registering hands out a new
// local registration id; nothing is sent anywhere. Without a connected network it
// fails as the service does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String TAG = "GoogleCloudMessaging";

    private static GoogleCloudMessaging instance;

    private Context context;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        StringBuilder senders = new StringBuilder();
        for (int i = 0; i < senderIds.length; i++) {
            if (i > 0) {
                senders.append(',');
            }
            senders.append(senderIds[i]);
        }
        // The id is built locally from the sender ids and a random UUID; the library gets it from
        // the GCM servers.
        String registrationId = senders + ":" + UUID.randomUUID().toString();
        Log.i(TAG, "register " + registrationId);
        return registrationId;
    }
}
