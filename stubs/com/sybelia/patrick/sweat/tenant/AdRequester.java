// Stand-in for the ad network's banner requester. There is no ad server here, so each request is
// logged and answered at once with no ad.
package com.sybelia.patrick.sweat.tenant;

import android.content.Context;
import android.util.Log;

public class AdRequester {

    private static final String TAG = "AdRequester";

    public interface Callback {
        void onNoAd(String adId);
    }

    public AdRequester(SdkBootstrap manager) {
        Log.d(TAG, "new requester on " + manager);
    }

    public void request(String adId, Callback callback) {
        Log.d(TAG, "request " + adId);
        callback.onNoAd(adId);
    }

    public static Callback createCallback(final Context context) {
        Log.d(TAG, "createCallback for " + context.getPackageName());
        return new Callback() {
            @Override
            public void onNoAd(String adId) {
                Log.d(TAG, "no ad for " + adId);
            }
        };
    }
}
