/*
 * Reports whether the device has an active network that is connected, and treats having no active
 * network as offline.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.net.*;

public class NetworkChecker {
    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
