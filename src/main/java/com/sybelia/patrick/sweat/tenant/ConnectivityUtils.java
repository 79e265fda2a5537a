/*
 * Maps a network state to yes or no: only CONNECTED counts, and CONNECTING or SUSPENDED do not.
 */
package com.sybelia.patrick.sweat.tenant;

import android.net.NetworkInfo;

public final class ConnectivityUtils {

    private ConnectivityUtils() {
    }

    public static boolean isActive(NetworkInfo.State state) {
        return state == NetworkInfo.State.CONNECTED;
    }
}
