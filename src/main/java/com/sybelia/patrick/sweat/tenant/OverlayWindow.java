package com.sybelia.patrick.sweat.tenant;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

/** One window of an OverlayService, with the params it has in the WindowManager. */
public class OverlayWindow extends FrameLayout {

    OverlayService.WindowParams params;

    public OverlayWindow(Context context) {
        super(context);
    }

    public OverlayService.WindowParams getWindowParams() {
        return params;
    }

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        public Editor setPosition(int x, int y) {
            params.x = x;
            params.y = y;
            return this;
        }

        // Applies the window's params to the WindowManager.
        public void commit() {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(OverlayWindow.this, params);
        }
    }
}
