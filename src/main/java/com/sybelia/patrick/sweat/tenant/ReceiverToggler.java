package com.sybelia.patrick.sweat.tenant;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ReceiverToggler {

    // Set by other parts of the program while banners are to wait.
    static boolean pending = false;

    private ReceiverToggler() {
    }

    // Whether the Selector service has been disabled in the PackageManager.
    public static boolean isDisabled(Context context) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, Selector.class))
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public static boolean isPending() {
        return pending;
    }
}
