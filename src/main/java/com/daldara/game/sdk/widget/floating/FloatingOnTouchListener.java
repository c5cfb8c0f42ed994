/*
 * Drags a floating view by touch and, when the drag ends, animates it to the left or right screen
 * edge. A GestureDetector sees each event first: onDown records the raw touch point and the
 * finger's offset inside the view, and onScroll moves the view to the raw point minus that offset.
 * onSingleTapUp picks a side for changeUserCenterShow instead. When an up or cancel follows a
 * scroll, onTouch compares the view's left edge with half the screen width and hands off to
 * release, which animates x and then clears the stored offset. In landscape, half of mScreenHeight
 * is used as the threshold instead.
 */
package com.daldara.game.sdk.widget.floating;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.sdk.util.Utils;

public class FloatingOnTouchListener implements View.OnTouchListener {
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Subtracted from every raw Y reading so y positions leave out the status bar.
     */
    private int mStatusBarHeight;
    private float mLastX;
    private float mLastY;
    private int mScreenOrientation;
    /**
     * Set by onScroll so that onTouch treats a later up or cancel event as the end of a drag.
     */
    private boolean isScrollIng;
    /**
     * Touch position inside the view at onDown (view-local), subtracted from raw positions to get
     * the view's top-left corner; reset to zero once release finishes.
     */
    float mFirstY;
    float mFirstX;
    FloatingView mFloatingView;
    private GestureDetector mFloatingGestureDetector;
    private Activity mActivity;

    public FloatingOnTouchListener(Activity activity, FloatingView view) {
        mFloatingView = view;
        mActivity = activity;
        mScreenWidth = UtilDPI.getScreenWidth(mActivity);
        mScreenHeight = UtilDPI.getScreenHeight(mActivity);
        mScreenOrientation = Utils.getInstance().getScreenOrientation(mActivity);
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        // A fullscreen window has no status bar to offset raw coordinates by
        mStatusBarHeight = (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN ? 0 : getStatusBarHeight(mActivity);
        mFloatingGestureDetector = new GestureDetector(activity, new FloatingGestureDetector());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap's up event is consumed via onSingleTapUp, but onFling returns false, so the up
        // event that ends a drag falls through to the snapping code below.
        if (mFloatingGestureDetector.onTouchEvent(event)) {
            return true;
        }

        if (isScrollIng) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                int flag;
                float endX = 0;
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT)
                    if ((mLastX - mFirstX) > mScreenWidth / 2) {
                        mLastX = mLastX - mFirstX;
                        flag = FloatingView.SHOW_RIGHT;
                        endX = mScreenWidth;
                    } else {
                        mLastX = mLastX - mFirstX;
                        flag = FloatingView.SHOW_LEFT;
                    }
                else {
                    if ((mLastX - mFirstX) > mScreenHeight / 2) {
                        mLastX = mLastX - mFirstX;
                        flag = FloatingView.SHOW_RIGHT;
                        endX = mScreenHeight;
                    } else {
                        mLastX = mLastX - mFirstX;
                        flag = FloatingView.SHOW_LEFT;
                    }
                }
                // The y position stays where the finger let go; only x animates.
                release(mLastX, endX, mLastY, flag);

            }

        }
        return false;
    }

    /**
     * Over 400 ms, each intermediate frame passes flag -1 and false, and the last update passes
     * the chosen side and true; below Honeycomb the view jumps straight to the end.
     */
    private void release(float from, final float to, final float finalY, final int flag) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator value = ValueAnimator.ofFloat(from, to);
            value.setDuration(400);
            value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                        mFloatingView.updateViewPosition((int) (float) animation.getAnimatedValue(), (int) (finalY - mFirstY), -1, false);
                }
            });
            value.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mFloatingView.updateViewPosition((int) to, (int) (finalY - mFirstY), flag, true);
                    // Cleared only after the final update, which still reads mFirstY.
                    mFirstY = mFirstX = 0;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            value.start();
        } else {
            mFloatingView.updateViewPosition((int) to, (int) (finalY - mFirstY), flag, true);
            mFirstY = mFirstX = 0;
        }
    }

    private int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name; if it is not found, the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    class FloatingGestureDetector implements GestureDetector.OnGestureListener {


        @Override
        public boolean onDown(MotionEvent e) {
            // Raw coordinates are screen-based, while getX/getY are relative to the touched view,
            // so their difference is the grab offset. Returning true lets the detector keep
            // tracking the gesture.
            mLastX = e.getRawX();
            mLastY = e.getRawY() - mStatusBarHeight;
            mFirstX = e.getX();
            mFirstY = e.getY();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getRawX();
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // The side follows which half of the screen the tap lands in; e.g. width 1080 and
                // a tap at x 200 give SHOW_LEFT.
                if (mScreenWidth / 2 > x)
                    mFloatingView.changeUserCenterShow(FloatingView.SHOW_LEFT);
                else
                    mFloatingView.changeUserCenterShow(FloatingView.SHOW_RIGHT);
            } else if (mScreenHeight / 2 > x) {
                mFloatingView.changeUserCenterShow(FloatingView.SHOW_LEFT);
            } else {
                mFloatingView.changeUserCenterShow(FloatingView.SHOW_RIGHT);
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            isScrollIng = true;
            mLastX = e2.getRawX();
            mLastY = e2.getRawY() - mStatusBarHeight;
            int flag = -1;
            // Uses the same threshold as the snap in onTouch, but false marks this as an
            // in-progress position.
            if ((mLastX - mFirstX) > ((mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) ? (mScreenWidth / 2) : (mScreenHeight / 2))) {
                flag = FloatingView.SHOW_RIGHT;
            } else {
                flag = FloatingView.SHOW_LEFT;
            }
            mFloatingView.updateViewPosition((int) (mLastX - mFirstX), (int) (mLastY - mFirstY), flag, false);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returning false keeps a fling's up event unconsumed, so onTouch still snaps the
            // view.
            return false;
        }
    }
}
