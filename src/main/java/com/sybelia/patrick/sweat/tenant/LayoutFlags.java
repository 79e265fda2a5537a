package com.sybelia.patrick.sweat.tenant;

import android.view.WindowManager;

/** Window flags that an OverlayService adds through getLayoutFlags. */
public final class LayoutFlags {

    // Floats over other apps without taking key focus.
    public static final int OVERLAY = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    private LayoutFlags() {
    }
}
