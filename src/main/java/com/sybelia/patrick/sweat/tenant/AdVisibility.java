/*
 * Keeps one boolean in a private preferences file, and BannerView.isHidden reads it. setVisible
 * writes it, and clear erases the whole file so the stored default applies again.
 */
package com.sybelia.patrick.sweat.tenant;

import android.content.Context;
import android.content.SharedPreferences;

/** Stores whether banners may show. Nothing stored means they may. */
public final class AdVisibility {

    static final String PREFS = "ad_visibility";
    static final String KEY_VISIBLE = "visible";

    private AdVisibility() {
    }

    public static void setVisible(Context context, boolean visible) {
        // apply writes to disk in the background but updates the in-memory value at once, so an
        // isHidden call straight after already sees it.
        getPreferences(context).edit().putBoolean(KEY_VISIBLE, visible).apply();
    }

    public static void clear(Context context) {
        getPreferences(context).edit().clear().apply();
    }

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
