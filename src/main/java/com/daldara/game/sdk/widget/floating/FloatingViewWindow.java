/*
 * Chooses the window manager and window type once, at construction, then builds the layout params
 * and the FloatingView that shares them. The view is added on the first show; after that, show and
 * hide only change its visibility. Hiding also closes the button's popup menu. Granting the
 * overlay permission later does not change the choice made here.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Puts the floating button (FloatingView) in an overlay window of the application's WindowManager,
 * or, where the app may not draw over other apps, in an application window of the game activity.
 */
public class FloatingViewWindow {
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    private final FloatingView mFloatingView;
    private boolean isAdded;

    @SuppressWarnings("deprecation")
    public FloatingViewWindow(Activity activity) {
        boolean overlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
        // The overlay goes through the application context's manager, so it is not tied to one
        // activity. Without the permission, the activity's own manager is used, because an
        // application-type window needs the activity's window token.
        mWindowManager = overlay ? (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE) : activity.getWindowManager();
        mParams = new WindowManager.LayoutParams();
        // Without the permission the type is TYPE_APPLICATION. With it, the type is
        // TYPE_APPLICATION_OVERLAY from Android 8.0 and TYPE_PHONE before that, which is why the
        // deprecation warning is suppressed.
        mParams.type = !overlay ? WindowManager.LayoutParams.TYPE_APPLICATION : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input such as back keeps reaching the game. No-limits lets the
        // window be placed partly off screen.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The button starts a third of the way down the screen at x 0 with top-start gravity; on a
        // 1920-pixel-high display, for example, y is 640.
        mParams.y = activity.getResources().getDisplayMetrics().heightPixels / 3;
        // FloatingView receives the same params object that addView later uses.
        mFloatingView = new FloatingView(activity, mParams);
    }

    public void showFloatingView() {
        // Adding a view that is already attached throws, so the flag limits repeat calls to a
        // visibility change.
        if (!isAdded) {
            mWindowManager.addView(mFloatingView, mParams);
            isAdded = true;
        }
        mFloatingView.setVisibility(View.VISIBLE);
    }

    public void hideFloatingView() {
        // The popup is closed first so the menu does not stay on screen after its button is gone.
        if (mFloatingView.mPopupWindow.isShowing()) {
            mFloatingView.mPopupWindow.dismiss();
        }
        mFloatingView.setVisibility(View.GONE);
    }

    public void refItemsData() {
        mFloatingView.refItemsData();
    }
}
