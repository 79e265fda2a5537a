// Stand-in for the ad network's SDK entry point. The ad network is not rebuilt here: this only
// hands out one manager and logs that it was asked.
package com.sybelia.patrick.sweat.tenant;

import android.util.Log;

public class SdkBootstrap {

    private static final SdkBootstrap manager = new SdkBootstrap();

    public static SdkBootstrap getManager() {
        Log.d("SdkBootstrap", "getManager");
        return manager;
    }
}
