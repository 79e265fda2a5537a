/*
 * Gets the default display through the WindowManager system service and reads its pixel height
 * from DisplayMetrics.
 */
package com.sybelia.patrick.sweat.tenant;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenLayout {

    private ScreenLayout() {
    }

    public static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    // Height of the default display in pixels.
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills the given object in place rather than returning a new one.
        getDisplay(context).getMetrics(dm);
        return dm.heightPixels;
    }
}
