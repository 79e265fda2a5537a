/*
 * Runs a floating banner over other apps: a draggable round icon that, when tapped, expands into a
 * popup with a header, a description, an action button and a close button. start stores the
 * content in static fields and relaunches the service. createLayoutParams then places the window,
 * and createPopup builds the views and starts a once-a-second check that hides, restores or
 * dismisses the banner. All icon movement goes through targetX/targetY, which stepPosition eases
 * toward every 10 ms; drags and the expand/collapse methods set these targets. Screen-off and
 * screen-on receivers stop and restart the check, and dismiss ends the easing, the check and the
 * service.
 */
package com.sybelia.patrick.sweat.tenant;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

public class Selector extends OverlayService {

    private TextView headerView;
    private TextView descriptionView;
    private Button actionButton;
    private ImageButton closeButton;
    /**
     * Round icon that serves as both drag handle and tap target; its width is read on each
     * touch-down to keep it on screen.
     */
    private RoundedImageView iconView;

    /**
     * True while the popup is shown; drags are ignored then, and a tap collapses instead of
     * expanding.
     */
    private boolean isExpanded = false;
    /**
     * True while the window is hidden, set both by the check and by the window shown/hidden
     * callbacks; drags are refused while it is set.
     */
    private boolean isPaused = false;
    /**
     * Once set, isBlocked reports true, so the next check dismisses the banner; onStartCommand can
     * set or clear it.
     */
    private boolean isDismissed = false;

    /**
     * Vertical layout placed below the icon, holding the header row and the body; it is GONE while
     * collapsed.
     */
    LinearLayout popupContainer;
    /**
     * Assigned in createLayoutParams, so the touch, move and popup code all rely on the window
     * having been created first.
     */
    OverlayWindow overlayWindow;
    /**
     * Captured when the window is created and used both to clamp drags and to size the expanded
     * popup.
     */
    int screenWidth;

    int screenHeight;

    /**
     * Total drag, in pixels on each axis, below which a touch-up counts as a tap.
     */
    private static final int clickThreshold = 15;

    /**
     * Content for the next banner, written by start before launch and read in createPopup and by
     * the action button; being static, it is shared by every instance and survives between
     * launches.
     */
    private static Bitmap iconBitmap = null;
    private static String headerText = "HEADER";
    private static String descriptionText = "DESCRIPTION";
    private static String targetUrl = "www.google.com";
    /**
     * Ids to request through AdRequester when the popup first finishes expanding.
     */
    static List<String> pendingNames = null;
    private static String buttonLabel = "Install";
    private static int sourceType = 2;
    private static int trackingCode = 0;

    /**
     * Null until createPopup makes it on the main looper, which is why the receivers and
     * onStartCommand check it before use.
     */
    private Handler handler = null;
    /**
     * Position stepPosition moves the window toward; drags, showPopup and hidePopup all write it.
     */
    private int targetY = 0;
    private int targetX = 0;
    /**
     * Icon position taken just before expanding, returned to on collapse.
     */
    private int savedY;
    private int savedX;

    // 아이콘 애니메이션 로직
    private Runnable moveRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run makes one step, and stepPosition reposts this runnable itself until the
            // target is reached, so posting it once drives the whole move.
            stepPosition();
        }
    };

    // 배너 차단 여부를 주기적으로 체크하고 상태를 갱신하는 Runnable
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // The banner should be visible only when the BannerView state passes
            // ConnectivityUtils.isActive and the lock screen is not showing.
            boolean shouldShow = ConnectivityUtils.isActive(BannerView.getState(Selector.this)) && !isKeyguardLocked();
            boolean blocked = isBlocked();

            // Coming back from a pause restores the window and keeps polling; in this branch the
            // blocked check waits until the next tick.
            if (isPaused && shouldShow) {
                isPaused = false;
                restore(0);
                handler.postDelayed(checkRunnable, 1000);
            } else {
                // Hide only on the change from visible to not, so hide is not called again every
                // second.
                if (!isPaused && !shouldShow) {
                    isPaused = true;
                    hide(0);
                }

                // Being blocked ends the service; while the device is locked, polling stops and
                // the screen-on receiver restarts it 5 seconds after the screen turns on.
                if (blocked) {
                    dismiss();
                } else if (isKeyguardLocked()) {
                    handler.removeCallbacks(checkRunnable);
                } else {
                    handler.postDelayed(checkRunnable, 1000);
                }
            }
        }
    };

    /**
     * Stops the check while the screen is off, so no polling runs then.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler != null) {
                handler.removeCallbacks(checkRunnable);
            }
        }
    };

    /**
     * Restarts the check only if createPopup has already created the handler.
     */
    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler != null) {
                // 5초 뒤에 다시 체크 시작
                handler.postDelayed(checkRunnable, 5000);
            }
        }
    };

    /**
     * Offset from the finger to the window corner, taken at touch-down so the window keeps that
     * offset instead of jumping its corner under the finger.
     */
    private int touchOffsetY = 0;
    private int touchOffsetX = 0;
    /**
     * Sum of absolute per-event movement over one gesture, so a back-and-forth drag still counts
     * as movement.
     */
    private int dragTotalY = 0;
    private int dragTotalX = 0;
    private int iconWidth = 0;

    // 클릭 또는 클릭 없이 마우스 이동 감시 하기 위한 클래스
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // MOVE 체크를 위함
            OverlayService.WindowParams layout = overlayWindow.getWindowParams();
            // Always returns true to consume the whole gesture, so a tap reaches the icon only
            // through the performClick call on ACTION_UP.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int rawY = (int) event.getRawY();
                    int rawX = (int) event.getRawX();
                    touchOffsetY = rawY - layout.y;
                    touchOffsetX = rawX - layout.x;
                    dragTotalY = 0;
                    dragTotalX = 0;
                    iconWidth = iconView.getWidth();
                    break;
                case MotionEvent.ACTION_UP:
                    // Both totals under 15 px make this a tap, which toggles the popup through the
                    // icon's click listener.
                    if (dragTotalY < clickThreshold && dragTotalX < clickThreshold) {
                        view.performClick();
                    }
                    touchOffsetX = touchOffsetY = 0;
                    dragTotalY = 0;
                    dragTotalX = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Where the window corner would be if it followed the finger exactly.
                    int currentY = (int) event.getRawY() - touchOffsetY;
                    int currentX = (int) event.getRawX() - touchOffsetX;

                    // Add how far this event would move the window from where it is now; for
                    // example, a corner at y 600 and a finger position giving 606 adds 6.
                    dragTotalY += Math.abs(currentY - layout.y);
                    dragTotalX += Math.abs(currentX - layout.x);

                    // The window follows only after more than 10 px of total movement on an axis,
                    // and never while expanded or paused.
                    if (!isExpanded && !isPaused && (dragTotalY > 10 || dragTotalX > 10)) {
                        // The icon can go no lower than 80% of the screen height and no nearer the
                        // right edge than its own width; a height of 2000 gives maxY 1600, and a
                        // width of 1080 with a 192 px icon gives maxX 888.
                        int maxY = screenHeight - (int) (screenHeight * 0.2f);
                        int maxX = screenWidth - iconWidth;

                        int clampedY = (currentY > maxY) ? maxY : currentY;
                        int clampedX = (currentX > maxX) ? maxX : currentX;

                        clampedY = (clampedY < 0) ? 0 : clampedY;
                        clampedX = (clampedX < 0) ? 0 : clampedX;

                        // Setting the target as well keeps a running stepPosition from pulling the
                        // window back toward an older target.
                        targetY = clampedY;
                        targetX = clampedX;
                        layout.y = clampedY;
                        layout.x = clampedX;

                        overlayWindow.edit().setPosition(layout.x, layout.y).commit();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Icon side in pixels by density bucket: 128, 160 or 192 for high, extra-high and
     * extra-extra-high, otherwise 64.
     */
    private int getIconSize() {
        int densityBucket = this.getDensityBucket();
        int size = 64;
        switch (densityBucket) {
            case DisplayMetrics.DENSITY_HIGH:
                size = 128;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                size = 160;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                size = 192;
                break;
        }
        return size;
    }

    /**
     * Left, top, right and bottom padding for the popup body per bucket; a bucket with no case
     * leaves all four at zero.
     */
    private int[] getPaddings() {
        int densityBucket = this.getDensityBucket();
        int[] paddings = new int[4];
        switch (densityBucket) {
            case DisplayMetrics.DENSITY_XXHIGH:
                paddings[0] = 65;
                paddings[1] = 50;
                paddings[2] = 65;
                paddings[3] = 50;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                paddings[0] = 45;
                paddings[1] = 30;
                paddings[2] = 45;
                paddings[3] = 30;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                paddings[0] = 30;
                paddings[1] = 25;
                paddings[2] = 30;
                paddings[3] = 25;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                paddings[0] = 10;
                paddings[1] = 8;
                paddings[2] = 10;
                paddings[3] = 8;
                break;
        }
        return paddings;
    }

    /**
     * Description text size in sp: 16 for the medium bucket, 18 otherwise.
     */
    private int getCaptionTextSize() {
        int densityBucket = this.getDensityBucket();
        int size = 18;
        switch (densityBucket) {
            case DisplayMetrics.DENSITY_MEDIUM:
                size = 16;
                break;
        }
        return size;
    }

    /**
     * Header text size in sp: 18 for the medium bucket, 20 otherwise.
     */
    private int getHeaderTextSize() {
        int densityBucket = this.getDensityBucket();
        int size = 20;
        switch (densityBucket) {
            case DisplayMetrics.DENSITY_MEDIUM:
                size = 18;
                break;
        }
        return size;
    }

    /**
     * Action button text size in sp: 16 for the medium bucket, 18 otherwise.
     */
    private int getLabelTextSize() {
        int densityBucket = this.getDensityBucket();
        int size = 18;
        switch (densityBucket) {
            case DisplayMetrics.DENSITY_MEDIUM:
                size = 16;
                break;
        }
        return size;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Commands carry an int extra named "int" and are read only when the intent has an action:
        // 3 and 4 stop the check and mark the banner dismissed, 1 and 2 clear that mark, and any
        // other value changes nothing.
        if (intent.getAction() != null) {
            int value = intent.getIntExtra("int", 0);
            switch (value) {
                case 1:
                    isDismissed = false;
                    break;
                case 2:
                    isDismissed = false;
                    break;
                case 3:
                    if (handler != null) {
                        handler.removeCallbacks(checkRunnable);
                    }
                    isDismissed = true;
                    break;
                case 4:
                    if (handler != null) {
                        handler.removeCallbacks(checkRunnable);
                    }
                    isDismissed = true;
                    break;
                default:
                    break;
            }
        }

        // Each start unregisters both receivers and registers them again through
        // ReceiverRegistrar, the same sequence registerReceivers runs.
        ReceiverRegistrar registrar = new ReceiverRegistrar(this);
        registrar.unregister(screenOffReceiver);
        registrar.unregister(screenOnReceiver);
        registrar.registerScreenOff(screenOffReceiver);
        registrar.registerScreenOn(screenOnReceiver);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * True when this banner was dismissed or when BannerView or ReceiverToggler report that it
     * must not run; checkRunnable dismisses on true.
     */
    private boolean isBlocked() {
        return isDismissed || BannerView.isHidden(this) || ReceiverToggler.isDisabled(this) || ReceiverToggler.isPending() || BannerView.isSuppressed();
    }

    /**
     * Treats the device as locked while the keyguard is in restricted-input mode, that is, while
     * the lock screen is up.
     */
    private boolean isKeyguardLocked() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    @Override
    public void onDestroy(){
        // Both receivers are removed inside one try, and any exception is swallowed so
        // super.onDestroy still runs.
        try{
            unregisterReceiver(screenOffReceiver);
            unregisterReceiver(screenOnReceiver);
        } catch(Exception e){
            // No receiver
        }
        super.onDestroy();
    }

    /**
     * Ends the banner: flags it dismissed, stops the easing and the check, resets touch state,
     * closes every Selector window and stops the service. The check calls it when blocked, and
     * both popup buttons call it.
     */
    private void dismiss() {
        isDismissed = true;
        overlayWindow.removeCallbacks(moveRunnable);
        touchOffsetX = touchOffsetY = 0;
        dragTotalX = dragTotalY = 0;
        handler.removeCallbacks(checkRunnable);
        OverlayService.closeAll(this, Selector.class);
        stopSelf();
    }

    @Override
    public boolean onWindowShown(int id, OverlayWindow window) {
        // Keeps isPaused in step with visibility changes made outside the check, so drags are
        // refused while hidden.
        isPaused = false;
        return super.onWindowShown(id, window);
    }

    @Override
    public boolean onWindowHidden(int id, OverlayWindow window) {
        isPaused = true;
        return super.onWindowHidden(id, window);
    }

    // 아이콘이 이동하기 위한 핵심 Interpolator
    private static float lerp(float a, float b, float f) {
        // Returns the point one tenth of the way from a to b; for example, a 100 and b 300 give
        // 120.
        return (0.1f) * (b - a) + a;
    }

    // 보간을 적용
    private void stepPosition() {
        // Runs every 10 ms until both axes reach the target. A gap under 10 px snaps straight to
        // it, because 10% of that would truncate to no movement.
        try {
            // Each axis closes 10% of its gap per step, so motion slows near the target; for
            // example, y moving from 0 toward 234 goes 23, 44, 63 and so on.
            OverlayService.WindowParams wmParams = overlayWindow.getWindowParams();
            if (Math.abs(this.targetY - wmParams.y) < 10) {
                wmParams.y = this.targetY;
            } else {
                wmParams.y = (int) lerp(wmParams.y, this.targetY, 0.1f);
            }
            if (Math.abs(this.targetX - wmParams.x) < 10) {
                wmParams.x = this.targetX;
            } else {
                wmParams.x = (int) lerp(wmParams.x, this.targetX, 0.1f);
            }
            overlayWindow.edit().setPosition(wmParams.x, wmParams.y).commit();

            // Reposts every 10 ms while either axis is off target; once both match, movement stops
            // until something posts moveRunnable again.
            if (wmParams.y != this.targetY || wmParams.x != this.targetX) {
                overlayWindow.postDelayed(moveRunnable, 10);
            }
        } catch (Exception e) {
            // 이동 중 예외 처리
        }
    }

    /**
     * Screens 801 px tall or less count as medium whatever their dpi; otherwise the dpi is clamped
     * between medium (160) and extra-extra-high (480), so 560 dpi gives 480. Values in between,
     * such as 420, come back unchanged and so match none of the size cases.
     */
    private int getDensityBucket() {
        WindowManager windowManager = (WindowManager) this.getApplicationContext().getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        if (dm.heightPixels <= 801) {
            return DisplayMetrics.DENSITY_MEDIUM;
        }
        return dm.densityDpi > DisplayMetrics.DENSITY_XXHIGH ? DisplayMetrics.DENSITY_XXHIGH : dm.densityDpi < DisplayMetrics.DENSITY_MEDIUM ? DisplayMetrics.DENSITY_MEDIUM : dm.densityDpi;
    }

    // 버전에 따른 Drawable 설정
    private static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists only from API 16, so older versions need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    // Popup 확장하기
    private void showPopup() {
        // Remember where the icon is so hidePopup can return it there, then ease the window to the
        // left edge at 10% of the screen height; a height of 2340 gives y 234.
        savedY = overlayWindow.getWindowParams().y;
        savedX = overlayWindow.getWindowParams().x;
        this.targetY = (int) (this.screenHeight * 0.10f);
        this.targetX = 0;
        overlayWindow.post(moveRunnable);
        // Fades the popup in over 300 ms and keeps the final alpha once the animation ends.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Widens the window to the shorter screen side, so the popup is never wider than
                // the screen; a 2340 by 1080 screen gives 1080.
                overlayWindow.getWindowParams().width = (screenWidth < screenHeight ? screenWidth : screenHeight);
                overlayWindow.getWindowParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
                overlayWindow.requestLayout();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 펜딩 리스트가 있다면 트리거
                if (pendingNames != null) {
                    // Each pending id is requested once, with a callback from
                    // AdRequester.createCallback bound to this service.
                    AdRequester smartBannerRequester = new AdRequester(SdkBootstrap.getManager());
                    Iterator<String> iterator = pendingNames.iterator();

                    while (iterator.hasNext()) {
                        String adId = iterator.next();
                        smartBannerRequester.request(adId, AdRequester.createCallback(Selector.this));
                    }

                    // Clearing and nulling the shared list means only the first completed
                    // expansion after start sends these requests.
                    pendingNames.clear();
                    pendingNames = null;
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The container must be VISIBLE before the animation starts, since it stays GONE while
        // collapsed.
        popupContainer.setVisibility(View.VISIBLE);
        popupContainer.startAnimation(animation);
        popupContainer.setAnimationCacheEnabled(true);
        popupContainer.buildDrawingCache();
        // The flag changes at once rather than at animation end, so a second tap during the fade
        // collapses again.
        isExpanded = true;

    }

    // Popup 축소하기
    private void hidePopup() {
        // Returns the window to the position saved by showPopup and fades the popup out over 200
        // ms.
        this.targetY = this.savedY;
        this.targetX = this.savedX;
        overlayWindow.post(moveRunnable);
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window shrinks back to wrap the icon, and the container goes GONE, only
                // after the fade, so the popup stays drawn while it fades.
                overlayWindow.getWindowParams().width = WindowManager.LayoutParams.WRAP_CONTENT;
                overlayWindow.getWindowParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
                overlayWindow.edit().commit();
                popupContainer.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupContainer.startAnimation(animation);
        popupContainer.setAnimationCacheEnabled(true);
        popupContainer.buildDrawingCache();
        isExpanded = false;
    }

    /**
     * Runs the same unregister-then-register sequence as onStartCommand.
     */
    protected final void registerReceivers() {
        ReceiverRegistrar registrar = new ReceiverRegistrar(this);
        registrar.unregister(screenOffReceiver);
        registrar.unregister(screenOnReceiver);
        registrar.registerScreenOff(screenOffReceiver);
        registrar.registerScreenOn(screenOnReceiver);
    }

    @Override
    public final void createPopup(FrameLayout baseContainer) {
        // Builds the tree inside baseContainer: a RelativeLayout holding the icon and, below it,
        // popupContainer with a header row (title left, close button right) and a body
        // (description, then action button).
        RelativeLayout rel = new RelativeLayout(baseContainer.getContext());
        baseContainer.addView(rel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconView = new RoundedImageView(baseContainer.getContext());
        iconView.setBackgroundColor(Color.rgb(0, 96, 141));
        iconView.setBorderColor(Color.rgb(124, 228, 255));
        iconView.setBorderWidth(5);
        iconView.enableBorder();
        // A fixed id is needed so popupContainer's BELOW rule can refer to the icon.
        iconView.setId(9870);
        int size = this.getIconSize();
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(size, size);
        // Without a bitmap from start, the icon falls back to the platform alert drawable.
        if (iconBitmap == null) {
            iconView.setImageResource(android.R.drawable.ic_dialog_alert);
        } else {
            iconView.setImageBitmap(iconBitmap);
        }
        iconView.setMaxWidth(size);
        iconView.setMaxHeight(size);
        rel.addView(iconView, size, size);
        popupContainer = new LinearLayout(getApplicationContext());
        popupContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, iconView.getId());
        rel.addView(popupContainer, params);
        // All popup backgrounds are nine-patches loaded by name through ThemeAssetLoader.
        NinePatchDrawable headerBg = ThemeAssetLoader.loadNinePatch(this, "popup_header");
        NinePatchDrawable bodyBg = ThemeAssetLoader.loadNinePatch(this, "popup_footer");
        NinePatchDrawable descriptionBg = ThemeAssetLoader.loadNinePatch(this, "inside_popup");
        NinePatchDrawable buttonBg = ThemeAssetLoader.loadNinePatch(this, "button");
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] paddings = this.getPaddings();
        RelativeLayout headerLayout = new RelativeLayout(baseContainer.getContext());
        Selector.setBackgroundCompat(headerLayout, headerBg);
        RelativeLayout.LayoutParams contentsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        headerView = new TextView(getApplicationContext());
        headerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        headerView.setText(headerText);
        headerView.setTextSize(this.getHeaderTextSize());
        headerView.setTextColor(Color.WHITE);
        headerView.setShadowLayer(1F, 1F, 1F, Color.DKGRAY);
        headerLayout.addView(headerView, contentsParams);

        closeButton = new ImageButton(this);
        Bitmap bitmap = ThemeAssetLoader.loadBitmap(this, "close_widget");
        closeButton.setImageBitmap(bitmap);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headerLayout.addView(closeButton, closeParams);
        popupContainer.addView(headerLayout, headerParams);
        LinearLayout bodyLayout = new LinearLayout(baseContainer.getContext());
        Selector.setBackgroundCompat(bodyLayout, bodyBg);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        LinearLayout.LayoutParams centerTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionView = new TextView(getApplicationContext());
        descriptionView.setText(descriptionText);
        Selector.setBackgroundCompat(descriptionView, descriptionBg);
        descriptionView.setTextSize(this.getCaptionTextSize());
        descriptionView.setTextColor(Color.WHITE);
        centerTextParams.bottomMargin = 15;
        centerTextParams.topMargin = 10;
        bodyLayout.addView(descriptionView, centerTextParams);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        actionButton = new Button(getApplicationContext());
        actionButton.setText(buttonLabel);
        actionButton.setGravity(Gravity.CENTER);
        Selector.setBackgroundCompat(actionButton, buttonBg);
        actionButton.setTextSize(this.getLabelTextSize());
        actionButton.setTextColor(Color.WHITE);
        actionButton.setShadowLayer(1F, 1F, 1F, Color.DKGRAY);
        buttonLayoutParams.bottomMargin = 10;
        bodyLayout.addView(actionButton, buttonLayoutParams);
        popupContainer.addView(bodyLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Starts collapsed, so only the icon shows until it is tapped.
        popupContainer.setVisibility(View.GONE);
        // The tap that touchListener delivers through performClick toggles the popup here.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    hidePopup();
                } else {
                    showPopup();
                }
            }
        });
        iconView.setOnTouchListener(touchListener);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the tap with trackingCode, opens targetUrl with sourceType, then clears
                // the visibility state and ends the banner.
                ActionTracker.getInstance().track(Selector.this, trackingCode);
                LinkRouter.openLink(Selector.this, sourceType, targetUrl);
                AdVisibility.clear(Selector.this);
                AdVisibility.setVisible(Selector.this, false);
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing skips tracking and the link but, like the action button, clears
                // visibility state and dismisses.
                AdVisibility.clear(Selector.this);
                AdVisibility.setVisible(Selector.this, false);
                dismiss();
            }
        });
        baseContainer.requestLayout();

        // Handler 설정
        this.isPaused = false;
        // Polling runs on the container's main looper, because the checks change views and the
        // window. A banner shown again by the same service ends the check of the one before.
        if (handler != null) {
            handler.removeCallbacks(checkRunnable);
        }
        handler = new Handler(baseContainer.getContext().getMainLooper());
        handler.postDelayed(checkRunnable, 1000);
    }

    @Override
    public final int getGravity() {
        return Gravity.NO_GRAVITY;
    }

    @Override
    public final int getLayoutFlags(int id) {
        // Adds LayoutFlags.OVERLAY to whatever flags the base class sets for this window.
        return super.getLayoutFlags(id) | LayoutFlags.OVERLAY;
    }

    @Override
    public final Animation getEnterAnimation() {
        // No enter, exit or swipe animation object is supplied.
        return null;
    }

    @Override
    public final Animation getExitAnimation() {
        return null;
    }

    @Override
    public final Animation getSwipeAnimation() {
        return null;
    }

    @Override
    public final OverlayService.WindowParams createLayoutParams(int id, OverlayWindow window) {
        // Screen size is measured again each time a window is created.
        this.screenWidth = ScreenLayout.getDisplay(window.getContext()).getWidth();
        this.screenHeight = ScreenLayout.getScreenHeight(window.getContext());
        this.isExpanded = false;
        overlayWindow = window;
        // A target already set in this instance, for example by a drag, is kept; otherwise the
        // window starts at 30% of the screen height, so a height of 2000 gives 600.
        if(this.targetY == 0){
            this.targetY = (int) (this.screenHeight * 0.30f);
        }
        if(this.targetX == 0) {
            this.targetX = 0;
        }
        // The saved position matches the start position, so a collapse before any expansion-time
        // save still has a valid place to return to.
        this.savedY = this.targetY;
        this.savedX = this.targetX;
        return new OverlayService.WindowParams(id, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, targetX, targetY);
    }

    @Override
    public final String getHeaderText() {
        // Returns the static header text set by the most recent start.
        return headerText;
    }

    // 배너 시작 함수
    public static void start(Handler handler, final Context context, Bitmap iconBitmapA, String headerTextA, String descriptionTextA, String buttonLabelA, String targetUrlA, int sourceTypeA, int trackingCodeA, List iconNames) {
        // Content goes into the static fields first, because the next instance reads them when it
        // builds its views.
        iconBitmap = iconBitmapA;
        headerText = headerTextA;
        descriptionText = descriptionTextA;
        targetUrl = targetUrlA;
        pendingNames = iconNames;
        buttonLabel = buttonLabelA;
        sourceType = sourceTypeA;
        trackingCode = trackingCodeA;
        // Closes any banner now showing, then launches a fresh one 1.5 seconds later through the
        // given handler.
        OverlayService.closeAll(context, Selector.class);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OverlayService.launch(context, Selector.class, 0);
            }
        }, 1500);
    }

}
