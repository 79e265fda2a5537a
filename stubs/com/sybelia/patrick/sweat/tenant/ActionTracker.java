// Stand-in for the ad network's click tracker. Nothing is sent anywhere: each click is recorded
// in the log.
package com.sybelia.patrick.sweat.tenant;

import android.content.Context;
import android.util.Log;

public class ActionTracker {

    private static final ActionTracker instance = new ActionTracker();

    public static ActionTracker getInstance() {
        return instance;
    }

    public void track(Context context, int code) {
        Log.d("ActionTracker", "track " + code + " from " + context.getPackageName());
    }
}
