/*
 * Turns a drawable name into a resource id with getIdentifier in this app's package, then loads
 * that resource as a nine-patch or decodes it as a bitmap.
 */
package com.sybelia.patrick.sweat.tenant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.NinePatchDrawable;

/** Loads the popup's art from the app's drawables by name. */
public final class ThemeAssetLoader {

    private ThemeAssetLoader() {
    }

    public static NinePatchDrawable loadNinePatch(Context context, String name) {
        // The cast throws ClassCastException when the named drawable is not a nine-patch.
        return (NinePatchDrawable) context.getResources().getDrawable(getId(context, name), null);
    }

    public static Bitmap loadBitmap(Context context, String name) {
        return BitmapFactory.decodeResource(context.getResources(), getId(context, name));
    }

    private static int getId(Context context, String name) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
