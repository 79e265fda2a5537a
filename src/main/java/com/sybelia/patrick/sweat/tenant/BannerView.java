package com.sybelia.patrick.sweat.tenant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class BannerView {

    // Set by other parts of the program to keep banners off.
    static boolean suppressed = false;

    private BannerView() {
    }

    // State of the active network; DISCONNECTED when there is none.
    public static NetworkInfo.State getState(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
    }

    // Whether banners were switched off through AdVisibility.setVisible.
    public static boolean isHidden(Context context) {
        return !AdVisibility.getPreferences(context).getBoolean(AdVisibility.KEY_VISIBLE, true);
    }

    public static boolean isSuppressed() {
        return suppressed;
    }
}
