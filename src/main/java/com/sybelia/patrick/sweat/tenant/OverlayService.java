/*
 * Runs floating windows over other apps, each keyed by an int id in one SparseArray that every
 * path shares. launch and closeAll only send start intents, and onStartCommand turns them into
 * show or close. show builds an OverlayWindow from the subclass's params, flags, title, content
 * and gravity, records it, adds it to the WindowManager and plays the enter animation. hide and
 * restore change a recorded window's visibility around the exit and enter animations. close drops
 * the id at once but removes the view only when its animation ends.
 */
package com.sybelia.patrick.sweat.tenant;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A service that floats windows over other apps. Each window has an id; launch asks the service to
 * show one, closeAll closes all of them.
 */
public abstract class OverlayService extends Service {

    static final String ACTION_SHOW = "com.sybelia.patrick.sweat.tenant.SHOW";
    static final String ACTION_CLOSE_ALL = "com.sybelia.patrick.sweat.tenant.CLOSE_ALL";
    static final String EXTRA_ID = "id";

    /**
     * Maps each id to its window from show until close. Hidden windows stay in the array, so
     * restore can bring them back and show skips their id.
     */
    private final SparseArray<OverlayWindow> windows = new SparseArray<>();

    public abstract WindowParams createLayoutParams(int id, OverlayWindow window);

    public abstract void createPopup(FrameLayout frame);

    // Gravity of the content inside the window frame.
    public abstract int getGravity();

    // The window's title.
    public abstract String getHeaderText();

    // Played on show and restore.
    public abstract Animation getEnterAnimation();

    // Played on hide.
    public abstract Animation getExitAnimation();

    // Played on close.
    public abstract Animation getSwipeAnimation();

    /**
     * show ORs this into the subclass's params.flags, so it can add flags but never clear them,
     * and the default 0 changes nothing.
     */
    public int getLayoutFlags(int id) {
        return 0;
    }

    // Returning true cancels the restore.
    public boolean onWindowShown(int id, OverlayWindow window) {
        return false;
    }

    // Returning true cancels the hide.
    public boolean onWindowHidden(int id, OverlayWindow window) {
        return false;
    }

    public static void launch(Context context, Class<? extends OverlayService> service, int id) {
        context.startService(new Intent(context, service).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
    }

    public static void closeAll(Context context, Class<? extends OverlayService> service) {
        context.startService(new Intent(context, service).setAction(ACTION_CLOSE_ALL));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_SHOW.equals(intent.getAction())) {
            // A missing extra reads as id 0.
            show(intent.getIntExtra(EXTRA_ID, 0));
        } else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
            while (windows.size() > 0) {
                // close removes keyAt(0) before it returns, so each pass shrinks the array and the
                // loop ends. The views leave the WindowManager as their swipe animations finish.
                close(windows.keyAt(0), getSwipeAnimation());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        while (windows.size() > 0) {
            // With a null animation, play runs the removal at once, so every view is out of the
            // WindowManager before super.onDestroy.
            close(windows.keyAt(0), null);
        }
        super.onDestroy();
    }

    public final void hide(int id) {
        final OverlayWindow window = windows.get(id);
        // The window stays in the array and attached; only its visibility becomes GONE, once the
        // exit animation ends.
        if (window != null && !onWindowHidden(id, window)) {
            play(window, getExitAnimation(), new Runnable() {
                @Override
                public void run() {
                    window.setVisibility(View.GONE);
                }
            });
        }
    }

    public final void restore(int id) {
        OverlayWindow window = windows.get(id);
        if (window != null && !onWindowShown(id, window)) {
            // A GONE view is not drawn, so it is made visible before the enter animation starts or
            // the animation would not be seen.
            window.setVisibility(View.VISIBLE);
            play(window, getEnterAnimation(), null);
        }
    }

    private void show(int id) {
        // A second ACTION_SHOW for an id that is already recorded does nothing, even while that
        // window is hidden.
        if (windows.get(id) != null) {
            return;
        }
        OverlayWindow window = new OverlayWindow(this);
        WindowParams params = createLayoutParams(id, window);
        params.flags |= getLayoutFlags(id);
        params.setTitle(getHeaderText());
        window.params = params;
        FrameLayout frame = new FrameLayout(this);
        createPopup(frame);
        window.addView(frame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, getGravity()));
        windows.put(id, window);
        getWindowManager().addView(window, params);
        play(window, getEnterAnimation(), null);
    }

    private void close(int id, Animation animation) {
        final OverlayWindow window = windows.get(id);
        // The id is freed before the animation, so a show for it during the exit builds a new
        // window while the old one is still animating out.
        windows.remove(id);
        play(window, animation, new Runnable() {
            @Override
            public void run() {
                getWindowManager().removeView(window);
            }
        });
    }

    // Plays the animation, when there is one, then runs after.
    private static void play(View view, Animation animation, final Runnable after) {
        // With no animation, the follow-up runs synchronously on the caller's thread.
        if (animation == null) {
            if (after != null) {
                after.run();
            }
            return;
        }
        // setAnimationListener replaces any listener already set on this Animation object.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (after != null) {
                    after.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    /** Params of an overlay window: translucent, floating over other apps, x and y from the top left. */
    public static class WindowParams extends WindowManager.LayoutParams {
        public WindowParams(int id, int width, int height, int x, int y) {
            // Flags start at 0, and show ORs in getLayoutFlags. TOP|LEFT gravity makes x and y
            // offsets from the screen's top-left corner.
            super(width, height, x, y, TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
        }
    }
}
