/*
 * Drives the Selector banner service under Robolectric. Each test starts a sample banner through
 * StartExample, then feeds it touches, broadcasts, network and keyguard changes and start codes,
 * and advances the paused main looper with idle. It then checks the WindowManager's views, the
 * window's params and visibility, started activities and the stub loggers' output. The @After
 * method clears every block a test may set, because those blocks live in preferences, the
 * PackageManager and static fields that outlast a test.
 */
package com.sybelia.patrick.sweat.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SelectorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<Selector> service;
    /**
     * Replaced by each start; a test that starts a second banner must read this again from the
     * service.
     */
    private OverlayWindow window;

    private void start(int sourceType, String url) {
        // startSample returns only after 1.6 s of looper time and two deliveries, so the window is
        // already added.
        service = StartExample.startSample(sourceType, url);
        window = service.get().overlayWindow;
    }

    private List<View> windows() {
        // These are the views Robolectric's WindowManager holds right now, so an empty list means
        // every overlay was removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private <T extends View> T view(Class<T> type, int index) {
        // index counts views of that type in drawing order across the whole window, so TextView 0
        // is the header and 1 the description.
        return StartExample.find(window, type, new ArrayList<T>()).get(index);
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task due by then; this is
        // how the one-second checks and delays are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, int x, int y) {
        // Every event goes to the icon, the first RoundedImageView, with down time 0.
        view(RoundedImageView.class, 0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Idling a second after each event lets the animations and checks it starts finish before
        // the next event.
        idle(1000);
    }

    private void drag(int fromX, int fromY, int toX, int toY) {
        // With equal start and end points a drag is a tap, and the move event is still sent.
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private void setNetwork(boolean connected) {
        // A null active network makes BannerView.getState report DISCONNECTED, which
        // ConnectivityUtils.isActive rejects.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // idle(0) runs the receivers that the broadcast queued on the main looper.
        idle(0);
    }

    private void sendCode(int code) {
        // Sends action "code" with the number in extra "int" straight to the running service, not
        // through deliver.
        service.withIntent(new Intent("code").putExtra("int", code)).startCommand(0, 2);
    }

    private int logged(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // This is a prefix match, so "track" counts every tracked click whatever its code.
            count += item.msg.startsWith(message) ? 1 : 0;
        }
        return count;
    }

    private void clickInOpenPopup(Class<? extends View> type) {
        start(2, "www.example.com");
        // A tap on the spot opens the popup before the click.
        drag(5, 5, 5, 5);
        view(type, 0).performClick();
        // Runs the start intents the click sent before the asserts.
        StartExample.deliver(service);
    }

    private void assertHiddenAndClosed() {
        // Banners stay off in preferences, no overlay remains, and the service stopped itself.
        assertTrue(BannerView.isHidden(app));
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @After
    public void unblock() {
        // Resets all four blocks that eachBlockClosesTheBannerAtTheNextCheck sets, so none leaks
        // into the next test.
        AdVisibility.clear(app);
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, Selector.class), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        ReceiverToggler.pending = false;
        BannerView.suppressed = false;
    }

    @Test
    public void startClosesTheOpenBannerAndShowsOneWindowWithTheIconAndAHiddenPopup() {
        start(2, "www.example.com");
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A second start while a banner is up, with a real icon, url x.org, source type 2, code 1
        // and no ad ids.
        Selector.start(new Handler(Looper.getMainLooper()), app, icon, "Second", "Body", "Get", "x.org", 2, 1, null);
        StartExample.deliver(service);
        // The old window goes at once, and the new one appears only after the 1.6 s wait.
        assertTrue(windows().isEmpty());
        idle(1600);
        StartExample.deliver(service);
        window = service.get().overlayWindow;
        assertEquals(Collections.singletonList((View) window), windows());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertEquals(0, params.x);
        // The new window starts at x 0, y 141, the same place as startSample's banner.
        assertEquals(141, params.y);
        assertSame(icon, ((BitmapDrawable) view(RoundedImageView.class, 0).getDrawable()).getBitmap());
        // At the default density the icon is 64 px wide.
        assertEquals(64, view(RoundedImageView.class, 0).getLayoutParams().width);
        assertEquals("Second", view(TextView.class, 0).getText().toString());
        assertEquals("Body", view(TextView.class, 1).getText().toString());
        assertEquals("Get", view(Button.class, 0).getText().toString());
        assertEquals(View.GONE, service.get().popupContainer.getVisibility());
        // The first banner's check has ended, so screen off stops every check.
        broadcast(Intent.ACTION_SCREEN_OFF);
        setNetwork(false);
        idle(3000);
        assertEquals(View.VISIBLE, window.getVisibility());
    }

    @Test
    public void tapOpensThePopupAndRequestsEachAdOnceAndTapAgainClosesIt() {
        start(2, "www.example.com");
        drag(5, 5, 5, 5);
        assertEquals(View.VISIBLE, service.get().popupContainer.getVisibility());
        // Opening the popup moves the window up to y 47, and closing it puts the window back at
        // 141.
        assertEquals(47, window.getWindowParams().y);
        assertEquals(1, logged("AdRequester", "request ad-1"));
        assertEquals(1, logged("AdRequester", "request ad-2"));
        drag(5, 5, 5, 5);
        assertEquals(View.GONE, service.get().popupContainer.getVisibility());
        assertEquals(141, window.getWindowParams().y);
        // A second open does not request ad-1 again.
        assertEquals(1, logged("AdRequester", "request ad-1"));
        // Near the popup's place the glide ends before the fade, and the window still shrinks.
        drag(5, 141, 5, 50);
        drag(5, 5, 5, 5);
        drag(5, 5, 5, 5);
        // After the drag and an open-close pair, the window is back to the icon's 64 px width.
        assertEquals(64, window.getWidth());
    }

    @Test
    public void dragKeepsTheIconOnScreenAndOutOfTheBottomFifth() {
        start(2, "www.example.com");
        drag(5, 5, 50, 50);
        // A 45 by 45 move from (0, 141) lands at (45, 186).
        assertEquals(45, window.getWindowParams().x);
        assertEquals(186, window.getWindowParams().y);
        drag(50, 50, 1000, 1000);
        // Clamped to Robolectric's default 320 by 470 screen: x is at most 320 minus the 64 px
        // icon, and y at most 470 minus its fifth, 94.
        assertEquals(320 - 64, window.getWindowParams().x);
        assertEquals(470 - 94, window.getWindowParams().y);
        drag(50, 50, -1000, -1000);
        assertEquals(0, window.getWindowParams().x);
        assertEquals(0, window.getWindowParams().y);
        // Moves this long are not taps, so the popup never opened.
        assertEquals(View.GONE, service.get().popupContainer.getVisibility());
    }

    @Test
    public void aMoveUnder15PxIsStillATap() {
        start(2, "www.example.com");
        drag(5, 5, 25, 5);
        // A 20 px move is a drag: x goes from 0 to 20 and the popup stays closed.
        assertEquals(20, window.getWindowParams().x);
        assertEquals(View.GONE, service.get().popupContainer.getVisibility());
        drag(25, 5, 37, 5);
        // 12 px is under 15, so this counts as a tap and opens the popup.
        assertEquals(View.VISIBLE, service.get().popupContainer.getVisibility());
    }

    @Test
    public void actionButtonTracksOpensTheLinkHidesBannersAndCloses() {
        clickInOpenPopup(Button.class);
        // 7 is the code that startSample passes.
        assertEquals(1, logged("ActionTracker", "track 7"));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("http://www.example.com", link.getDataString());
        assertTrue((link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertHiddenAndClosed();
    }

    @Test
    public void closeButtonHidesBannersAndClosesWithoutTrackingOrLink() {
        clickInOpenPopup(ImageButton.class);
        assertEquals(0, logged("ActionTracker", "track"));
        // The close button starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertHiddenAndClosed();
    }

    @Test
    public void linksOpenTheStorePageOrKeepTheirScheme() {
        start(1, "com.example.app");
        // The button works without the popup being opened, and each start builds a fresh service
        // and window.
        view(Button.class, 0).performClick();
        assertEquals("market://details?id=com.example.app", shadowOf(app).getNextStartedActivity().getDataString());
        start(2, "https://example.org/page");
        view(Button.class, 0).performClick();
        assertEquals("https://example.org/page", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void everySecondNoNetworkOrALockHidesTheWindowAndTheirReturnShowsIt() {
        start(2, "www.example.com");
        setNetwork(false);
        idle(1000);
        // Each one-second idle covers one check; no network hides the window without removing it.
        assertEquals(View.GONE, window.getVisibility());
        setNetwork(true);
        idle(1000);
        assertEquals(View.VISIBLE, window.getVisibility());
        setNetwork(false);
        idle(1000);
        assertEquals(View.GONE, window.getVisibility());
        setNetwork(true);
        idle(1000);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        idle(1000);
        assertEquals(View.GONE, window.getVisibility());
        shadowOf(keyguard).setinRestrictedInputMode(false);
        idle(3000);
        // Unlocking alone does not bring the window back; after a screen-on it returns within 5 s.
        assertEquals(View.GONE, window.getVisibility());
        broadcast(Intent.ACTION_SCREEN_ON);
        idle(5000);
        assertEquals(View.VISIBLE, window.getVisibility());
    }

    @Test
    public void screenOffStopsTheCheckAndScreenOnStartsIt5SecondsLater() {
        start(2, "www.example.com");
        broadcast(Intent.ACTION_SCREEN_OFF);
        setNetwork(false);
        idle(3000);
        // With the check stopped, 3 s without network leave the window shown.
        assertEquals(View.VISIBLE, window.getVisibility());
        broadcast(Intent.ACTION_SCREEN_ON);
        idle(4900);
        assertEquals(View.VISIBLE, window.getVisibility());
        idle(100);
        // The check restarts exactly 5 s after screen-on: at 4.9 s the window still shows, and at
        // 5 s it hides.
        assertEquals(View.GONE, window.getVisibility());
    }

    @Test
    public void eachBlockClosesTheBannerAtTheNextCheck() {
        // Each block is one way to turn banners off: the preference, the disabled Selector
        // component, ReceiverToggler.pending and BannerView.suppressed.
        Runnable[] blocks = {
            () -> AdVisibility.setVisible(app, false),
            () -> app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, Selector.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0),
            () -> ReceiverToggler.pending = true,
            () -> BannerView.suppressed = true,
        };
        for (Runnable block : blocks) {
            start(2, "www.example.com");
            block.run();
            idle(1000);
            StartExample.deliver(service);
            // Within a second of the block, the check closes the window and the service stops
            // itself.
            assertTrue(windows().isEmpty());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            // Cleared before the next pass so that only one block is in force at a time.
            unblock();
        }
    }

    @Test
    public void startCodes3And4StopTheCheckAndDismissAndCodes1And2ReEnable() {
        start(2, "www.example.com");
        sendCode(3);
        // Code 3 stops the check, so the lost network goes unnoticed.
        setNetwork(false);
        idle(3000);
        assertEquals(View.VISIBLE, window.getVisibility());
        sendCode(1);
        broadcast(Intent.ACTION_SCREEN_ON);
        idle(5000);
        // Code 1 lets screen-on restart the check, so the window hides but stays added.
        assertEquals(View.GONE, window.getVisibility());
        assertEquals(1, windows().size());
        sendCode(4);
        broadcast(Intent.ACTION_SCREEN_ON);
        idle(5000);
        StartExample.deliver(service);
        // After code 4 and a screen-on, the window is removed.
        assertTrue(windows().isEmpty());
    }

    @Test
    public void startCommandsUnregisterQuietlyFirstAndRegisterEachReceiverOnce() {
        start(2, "www.example.com");
        sendCode(0);
        int screenOff = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            screenOff += wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF) ? 1 : 0;
        }
        // After a repeated start command, exactly one screen-off receiver is registered.
        assertEquals(1, screenOff);
    }

    @Test
    public void iconSizeAndPaddingsFollowTheDensityBucket() {
        String[] qualifiers = {"w200dp-h260dp-xxhdpi", "w360dp-h640dp-hdpi", "w360dp-h640dp-xhdpi", "w360dp-h640dp-xxxhdpi", "w360dp-h640dp-420dpi"};
        // Each row, in qualifier order, gives icon width, body left padding and body top padding
        // in px; 420dpi expects 64 and no padding.
        int[][] sizeAndPaddings = {{64, 10, 8}, {128, 30, 25}, {160, 45, 30}, {192, 65, 50}, {64, 0, 0}};
        for (int i = 0; i < qualifiers.length; i++) {
            RuntimeEnvironment.setQualifiers(qualifiers[i]);
            start(2, "www.example.com");
            // The description's parent is the body whose paddings are checked.
            View body = (View) view(TextView.class, 1).getParent();
            assertEquals(qualifiers[i], sizeAndPaddings[i][0], view(RoundedImageView.class, 0).getLayoutParams().width);
            assertEquals(qualifiers[i], sizeAndPaddings[i][1], body.getPaddingLeft());
            assertEquals(qualifiers[i], sizeAndPaddings[i][2], body.getPaddingTop());
        }
    }
}
