package com.sybelia.patrick.sweat.tenant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part of an app that starts a banner: Android runs the Selector service for the app,
 * Robolectric does it here. README's start command runs this alone; it prints what the window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /** Calls Selector.start with a sample banner and runs the service it asks for, past the 1.5 s. */
    static ServiceController<Selector> startSample(int sourceType, String url) {
        Selector.start(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication(), null, "Sweat",
                "A banner over other apps", "Install", url, sourceType, 7, new ArrayList<>(Arrays.asList("ad-1", "ad-2")));
        ServiceController<Selector> service = Robolectric.buildService(Selector.class).create();
        deliver(service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        deliver(service);
        return service;
    }

    /** Hands every intent that was sent to the Selector service to the one service. */
    static void deliver(ServiceController<Selector> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The views of that type in the tree, in drawing order. */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void start() {
        OverlayWindow window = startSample(2, "www.example.com").get().overlayWindow;
        List<TextView> texts = find(window, TextView.class, new ArrayList<TextView>());
        View icon = find(window, RoundedImageView.class, new ArrayList<RoundedImageView>()).get(0);
        System.out.println("header: " + texts.get(0).getText());
        System.out.println("description: " + texts.get(1).getText());
        System.out.println("button: " + texts.get(2).getText());
        System.out.println("icon at x=" + window.getWindowParams().x + " y=" + window.getWindowParams().y
                + ", " + icon.getLayoutParams().width + "x" + icon.getLayoutParams().height + " px");
    }
}
