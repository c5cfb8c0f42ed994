/*
 * Builds a draggable floating icon with a popup menu of items, kept in an overlay window whose
 * position is set through the given window parameters. The position and side come in through
 * updateViewPosition, and taps come in through changeUserCenterShow; both are driven by the touch
 * listener. After a 3-second idle delay posted on a handler, the icon fades and slides toward its
 * edge, then comes back as a half-hidden edge icon. Dragging and opening the menu cancel that
 * timer, and closing the menu restarts it. Red dots on each menu item and on the main icon show
 * whether any item has new messages. All of this works off shared flags: the current side, the
 * popup shown, the edge state and an animation running.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.common.volley.custom.ImageHelper;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.bean.FloatingItemInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Stays attached through the window manager, so moving it means changing the x and y of the shared
 * layout params and calling updateViewLayout.
 */
public class FloatingView extends FrameLayout {
    public static final int SHOW_LEFT = 1; //显示左边
    public static final int SHOW_RIGHT = 2; //显示右边
    private static final int HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM = 1001; //开始靠边动画
    private LinearLayout mLlPopupView; //显示的菜单栏
    FrameLayout mFlMainIconContainer; //主按钮布局
    PopupWindow mPopupWindow;
    private FrameLayout mFlPopupViewContainer;
    private WindowManager.LayoutParams mWindowManagerParams; //窗口参数
    private WindowManager mWindowManager; //窗口管理器
    private int mFloatingIconSize; //主图标大小
    private int mFloatingCloseIconSize; //靠边图按钮大小
    /**
     * Filled lazily from LoginDataContainer, either on the first refresh of the red dots or by
     * refItemsData; the per-item new-message flags are read and cleared on these same objects.
     */
    private List<FloatingItemInfo> mFloatingItemList;
    /**
     * True while the collapsed edge icon is shown; switchIcon compares against it to skip
     * redundant swaps.
     */
    private boolean isStickEdge = false; //是否靠边
    private MyHandler mHandler = new MyHandler(this); //handler

    boolean isShowPopup = false; //是否显示菜单栏
    private int mRedPointViewSize;
    private int mRedPointViewMarginOffsetSize;
    private int mPopupYOffsetSize;
    private int mPopupXOffsetSize;
    /**
     * Which screen side the icon sits on; it picks the red-dot margin, the edge-icon drawable, the
     * slide direction and where the popup opens.
     */
    int mCurShowFlag = SHOW_LEFT; //当前显示标志
    /**
     * Guards against starting the edge animation twice; it is cleared by stopStickEdgeAnim or when
     * the return slide ends.
     */
    boolean isPlayStickEdgeAnimatorIng = false; //靠边动画是否在执行
    private int mMenuMargin;
    private View mRedPointView; //红点提示
    private FrameLayout.LayoutParams mRedPointViewParams;
    private ImageView mIvFloatingIcon;

    /**
     * All sizes are converted from dp to pixels once here.
     */
    public FloatingView(Activity activity, WindowManager.LayoutParams wmParams) {//执行初始化工作
        super(activity);
        this.mActivity = activity;
        mWindowManagerParams = wmParams;
        //计算所需大小
        mFloatingIconSize = UtilDPI.dip2px(activity, 50);
        mFloatingCloseIconSize = UtilDPI.dip2px(activity, 20.5f);
        mRedPointViewMarginOffsetSize = UtilDPI.dip2px(activity, 2);
        mRedPointViewSize = UtilDPI.dip2px(activity, 8);
        mMenuMargin = UtilDPI.dip2px(activity, 10);
        mPopupXOffsetSize = UtilDPI.dip2px(activity, 13);
        // Used as the popup's upward offset and in its horizontal math. The anchor is the 50dp
        // icon, so the popup opens about 1dp below the icon's top instead of below its bottom.
        mPopupYOffsetSize = mFloatingIconSize - UtilDPI.dip2px(activity, 1);

        mFlMainIconContainer = new FrameLayout(activity);
        addView(mFlMainIconContainer);

        mRedPointView = new View(activity);
        mRedPointView.setBackgroundResource(UtilResources.getDrawableId("ll_shape_red_dot"));
        mRedPointViewParams = new FrameLayout.LayoutParams(mRedPointViewSize, mRedPointViewSize);
        mRedPointViewParams.topMargin = UtilDPI.dip2px(activity, 5);
        mRedPointView.setLayoutParams(mRedPointViewParams);
        // Places the dot for the left side: 50dp minus 16dp is 34dp, so the 8dp dot spans 34 to
        // 42dp, near the icon's right corner. The dot is still visible at this point, so the
        // margin takes effect before it is hidden.
        resetRedPointViewMargin(mFloatingIconSize - mRedPointViewSize * 2);
        mRedPointView.setVisibility(GONE);

        mIvFloatingIcon = new ImageView(activity);
        mIvFloatingIcon.setLayoutParams(new FrameLayout.LayoutParams(mFloatingIconSize, mFloatingIconSize));
        // Passing true skips the no-change check, so the full icon drawable is set even though
        // isStickEdge is already false.
        switchIcon(true, false);
        mFlMainIconContainer.addView(mIvFloatingIcon);
        mFlMainIconContainer.addView(mRedPointView);

        //获取WindowManager
        mWindowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        setOnTouchListener(new FloatingOnTouchListener(activity, this));

        // Must run after the icon container exists, since it also starts the first 3-second edge
        // timer.
        initPop();
    }

    /**
     * The popup has its content container and a horizontal item row, which is 48dp high.
     */
    private void initPop() {
        mFlPopupViewContainer = new FrameLayout(mActivity);
        mLlPopupView = new LinearLayout(mActivity);
        mLlPopupView.setOrientation(LinearLayout.HORIZONTAL);
        mLlPopupView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UtilDPI.dip2px(mActivity, 48)));
        mFlPopupViewContainer.addView(mLlPopupView);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(mFlPopupViewContainer);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so key and focus input stays with the activity while the menu is open.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        // With clipping disabled, the offsets in showPop may push the menu partly past the screen
        // edge.
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false lets touches reach the popup's own views, such as the item
                // clicks and the container's dismiss click.
                return false;
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every close path ends here: a tap on an item, a tap on the container, or toggling
        // through changeUserCenterShow. Each one resets the popup flag, shows the main dot again
        // if needed, and restarts the idle timer.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//设置关闭PopuWindow监听
            @Override
            public void onDismiss() {
                isShowPopup = false;
                refShowNewMsgTips(true);
                startStickEdgeAnim();
            }
        });
        mFlPopupViewContainer.setOnClickListener(new OnClickListener() {//点击弹框直接消失
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        //开启靠边动画定时器
        startStickEdgeAnim();
    }

    /**
     * Rebuilds the item row from the current list. The counter starts at 1 so that it equals the
     * size only for the last item: with 3 items, the first two get the 10dp right margin and the
     * third gets none.
     */
    public void refItemsData() {
        mLlPopupView.removeAllViews();
        mFloatingItemList = LoginDataContainer.getInstance().getFloatingItemList();
        int position = 1;
        for (final FloatingItemInfo info : mFloatingItemList) {
            mLlPopupView.addView(genFloatingItemView(info, position == mFloatingItemList.size(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this item's new-message flag first, then hides its own dot, then
                    // recomputes the main-icon dot from the whole list.
                    if (info.isHasNewMsg()) {
                        info.setHasNewMsg(false);
                        showOrHideNewMsgTips(info);
                        refShowNewMsgTips(true);
                    }
                    Intent intent = new Intent(mActivity, SDKActivity.class);
                    // Opens SDKActivity with a fixed position extra and this item's link; the menu
                    // is then dismissed, which goes through the dismiss listener.
                    intent.putExtra("KEY_POSITION", 4);
                    intent.putExtra("intent_key_web_view_url", info.getLinkUrl());
                    mActivity.startActivity(intent);
                    mPopupWindow.dismiss();
                }
            }));
            position++;
        }
        refShowNewMsgTips(true);
    }

    /**
     * Items are tagged with their name, so showOrHideNewMsgTips can find them later; two items
     * with the same name would match only the first view.
     */
    private View genFloatingItemView(FloatingItemInfo info, boolean isLast, OnClickListener listener) {
        View rootView = LayoutInflater.from(mActivity).inflate(UtilResources.getLayoutId("ll_floating_item_view"), mLlPopupView, false);
        if (!isLast) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) rootView.getLayoutParams();
            layoutParams.rightMargin = mMenuMargin;
        }
        rootView.setTag(info.getName());
        ImageView ivIcon = rootView.findViewById(UtilResources.getId("ll_ivIcon"));
        TextView tvName = rootView.findViewById(UtilResources.getId("ll_tvName"));
        View viewNewMsgTips = rootView.findViewById(UtilResources.getId("ll_viewNewMsgTips"));
        viewNewMsgTips.setVisibility(info.isHasNewMsg() ? VISIBLE : GONE);
        tvName.setText(info.getName());
        ImageHelper.with(mActivity)
                .load(info.getIcon())
                .placeholder(UtilResources.getDrawableId("floating_menu_def_icon"))
                .error(UtilResources.getDrawableId("floating_menu_def_icon"))
                .into(ivIcon);
        rootView.findViewById(UtilResources.getId("ll_itemContainer")).setOnClickListener(listener);
        return rootView;
    }

    //显示或隐藏新消息提示
    final void showOrHideNewMsgTips(FloatingItemInfo info) {
        int count = mLlPopupView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mLlPopupView.getChildAt(i);
            Object tag = child.getTag();
            if (tag != null && info.getName().equals(tag.toString())) {
                //显示或隐藏新消息提示
                View viewNewMsgTips = child.findViewById(UtilResources.getId("ll_viewNewMsgTips"));
                viewNewMsgTips.setVisibility(info.isHasNewMsg() ? VISIBLE : GONE);
                break;
            }
        }
    }

    /**
     * Every item is visited to find out whether any has a new message. With false, and while the
     * popup is showing, each item's own dot is also resynced. The main dot stays hidden while the
     * menu is open.
     */
    final void refShowNewMsgTips(boolean isOnlyRefMainIconTips) {
        if (mFloatingItemList == null) {
            mFloatingItemList = LoginDataContainer.getInstance().getFloatingItemList();
        }
        boolean isHasNewMsg = false;
        for (FloatingItemInfo info : mFloatingItemList) {
            if (info.isHasNewMsg()) {
                isHasNewMsg = true;
            }
            if (isOnlyRefMainIconTips || !isShowPopup) {
                continue;
            }
            showOrHideNewMsgTips(info);
        }
        if (isShowPopup) {
            mRedPointView.setVisibility(GONE);
        } else {
            mRedPointView.setVisibility(isHasNewMsg ? VISIBLE : GONE);
            // A hidden dot kept its old place; it is put over the icon as it is now.
            switchIcon(true, isStickEdge);
        }
    }

    //更新位置
    public void updateViewPosition(int x, int y, int showFlag, boolean isMovingAfterInvokeUp) {
        // Writes the new coordinates into the shared params before pushing them to the window
        // manager.
        mWindowManagerParams.x = x;
        mWindowManagerParams.y = y;
        mWindowManager.updateViewLayout(this, mWindowManagerParams);
        if (!isShowPopup) {
            // A flag of -1 leaves the side unchanged. A real side change moves the dot to the full
            // icon's corner for that side: 34dp for the left and 8dp for the right.
            if (showFlag != -1 && mCurShowFlag != showFlag) {
                mCurShowFlag = showFlag;
                if (mCurShowFlag == SHOW_LEFT) {
                    resetRedPointViewMargin(mFloatingIconSize - mRedPointViewSize * 2);
                } else {
                    resetRedPointViewMargin(mRedPointViewSize);
                }
            }
            // True restarts the 3-second idle timer after the finger lifts. False, meaning still
            // moving, cancels any pending or running edge animation and restores the full icon.
            if (isMovingAfterInvokeUp) {
                startStickEdgeAnim();
            } else {
                stopStickEdgeAnim();
                switchIcon(false);
            }
        }
    }

    //靠边切换图标
    final void switchIcon(boolean isStickEdge) {
        switchIcon(false, isStickEdge);
    }

    /**
     * The edge icon is 20.5dp wide inside the 50dp box. On the left the dot goes to 20.5 - 8 - 2 =
     * 10.5dp, and on the right to 50 - 20.5 + 2 = 31.5dp, so it stays on the visible part. The
     * values are in dp before rounding.
     */
    private void switchIcon(boolean isOnlySetIcon, boolean isStickEdge) {
        if (!isOnlySetIcon && this.isStickEdge == isStickEdge) {
            return;
        }
        if (isStickEdge) {
            if (mCurShowFlag == SHOW_LEFT) {
                mIvFloatingIcon.setImageResource(UtilResources.getDrawableId("floating_main_icon_close_left"));
                resetRedPointViewMargin(mFloatingCloseIconSize - mRedPointViewSize - mRedPointViewMarginOffsetSize);
            } else {
                mIvFloatingIcon.setImageResource(UtilResources.getDrawableId("floating_main_icon_close_right"));
                resetRedPointViewMargin(mFloatingIconSize - mFloatingCloseIconSize + mRedPointViewMarginOffsetSize);
            }
        } else {
            mIvFloatingIcon.setImageResource(UtilResources.getDrawableId("floating_main_icon"));
            if (mCurShowFlag == SHOW_LEFT) {
                resetRedPointViewMargin(mFloatingIconSize - mRedPointViewSize * 2);
            } else {
                resetRedPointViewMargin(mRedPointViewSize);
            }
        }
        this.isStickEdge = isStickEdge;
    }

    private void resetRedPointViewMargin(int leftMargin) {
        // A hidden dot keeps its old margin; refShowNewMsgTips calls switchIcon with true
        // afterwards to place it once it can be seen.
        if (mRedPointView.getVisibility() == GONE) {
            return;
        }
        mRedPointViewParams.leftMargin = leftMargin;
        mRedPointView.setLayoutParams(mRedPointViewParams);
    }

    final void startStickEdgeAnim() {
        // Removing any pending message first means repeated calls push the start back to 3 seconds
        // after the latest call, rather than queueing several.
        mHandler.removeMessages(HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM);
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM, 3000);
    }

    private void handlerStartStickEdgeAnim() {
        // Does nothing while the menu is open or an animation is already running.
        if (isShowPopup || isPlayStickEdgeAnimatorIng) {
            return;
        }
        isPlayStickEdgeAnimatorIng = true;
        // The fade from 1 to 0.3 runs over the first 600ms. The slide starts at 600ms and moves
        // the container one full width toward its edge by 1200ms, and fill-after holds that end
        // state.
        AnimationSet animSet = new AnimationSet(true);
        AlphaAnimation animAlpha = new AlphaAnimation(1, 0.3f);
        animAlpha.setDuration(600);
        TranslateAnimation animTrans;
        if (mCurShowFlag == SHOW_LEFT) {
            animTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        } else {
            animTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        }
        animTrans.setDuration(600);
        animTrans.setStartOffset(600);
        animSet.addAnimation(animAlpha);
        animSet.addAnimation(animTrans);
        animSet.setFillAfter(true);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Bails out if a drag or the menu interrupted the first phase, since those cleared
                // the flag or set the popup state.
                if (isShowPopup || !isPlayStickEdgeAnimatorIng) {
                    return;
                }
                // The collapsed icon goes in while the container is off-screen, and then it slides
                // back in from that full-width offset over 600ms.
                switchIcon(true);
                TranslateAnimation animTrans;
                if (mCurShowFlag == SHOW_LEFT) {
                    animTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                } else {
                    animTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                }
                animTrans.setDuration(600);
                animTrans.setFillAfter(true);
                animTrans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only the end of the return slide frees the guard, so another edge
                        // animation can start after this.
                        isPlayStickEdgeAnimatorIng = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mFlMainIconContainer.startAnimation(animTrans);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFlMainIconContainer.startAnimation(animSet);
    }

    private void stopStickEdgeAnim() {
        mHandler.removeMessages(HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM);
        if (isPlayStickEdgeAnimatorIng) {
            isPlayStickEdgeAnimatorIng = false;
            // The flag is cleared before the animation is cleared, so the first phase's end
            // callback, if it fires, finds the flag false and does not start the return slide.
            mFlMainIconContainer.clearAnimation();
            mFlMainIconContainer.postInvalidate();
        }
    }

    private void showPop(int showFlag) {
        // Set before refItemsData and the later refresh of the dots, so those hide the main dot
        // and sync each item's dot.
        isShowPopup = true;
        if (mLlPopupView != null && mLlPopupView.getChildCount() <= 0) {
            refItemsData();
        }
        Log.d(FloatingView.class.getSimpleName(), "mPopupYOffsetSize:" + mPopupYOffsetSize);
        Log.d(FloatingView.class.getSimpleName(), "mPopupXOffsetSize:" + mPopupXOffsetSize);
        // On the left side the container gets a left padding of 49dp - 13dp = 36dp and opens at
        // the icon's left edge, so the menu extends to the right of the icon.
        if (showFlag == SHOW_LEFT) {
            Log.d(FloatingView.class.getSimpleName(), "showPop:右边显示菜单栏");
            mLlPopupView.setBackgroundResource(UtilResources.getDrawableId("floating_menu_bg_left"));
            mFlPopupViewContainer.setPadding(mPopupYOffsetSize - mPopupXOffsetSize, 0, 0, 0);
            mPopupWindow.setAnimationStyle(UtilResources.getStyleId("ll_floating_menu_anim_style_left"));
            mPopupWindow.showAsDropDown(mFlMainIconContainer, 0, -mPopupYOffsetSize);
        } else {
            Log.d(FloatingView.class.getSimpleName(), "showPop:左边显示菜单栏");
            mLlPopupView.setBackgroundResource(UtilResources.getDrawableId("floating_menu_bg_right"));
            // The width is measured with this side's padding, also before the popup was ever laid
            // out. It is used to shift the menu leftward so its right end lines up with the icon.
            mFlPopupViewContainer.setPadding(0, 0, mPopupYOffsetSize - mPopupXOffsetSize, 0);
            // Measured unconstrained, since the popup's own width is WRAP_CONTENT and it may not
            // have been shown yet.
            mFlPopupViewContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int popWidth = mFlPopupViewContainer.getMeasuredWidth();
            Log.d(FloatingView.class.getSimpleName(), "mFlPopupViewContainerWidth:" + popWidth);
            mPopupWindow.setAnimationStyle(UtilResources.getStyleId("ll_floating_menu_anim_style_right"));
            // The popup's left edge is shifted left by its width minus 49dp. For a 236dp-wide menu
            // the shift is 187dp, so its right end sits 49dp from the icon's left edge, about at
            // the icon's right edge.
            mPopupWindow.showAsDropDown(mFlMainIconContainer, -(popWidth - mPopupYOffsetSize), -mPopupYOffsetSize);
        }
    }

    /**
     * Toggles the menu. The side is stored first, so the dismiss path and the next opening both
     * use it.
     */
    public void changeUserCenterShow(int showFlag) {
        mCurShowFlag = showFlag;
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            // Before opening, the idle timer and any running edge animation are stopped and the
            // full icon is brought back, so the menu anchors on the normal icon.
            stopStickEdgeAnim();
            switchIcon(false);
            showPop(showFlag);
            refShowNewMsgTips(false);
        }
    }

    Activity mActivity;

    /**
     * Holds the view weakly, so a pending delayed message does not keep a removed view alive; a
     * message that arrives after the view is gone is ignored.
     */
    static class MyHandler extends Handler {
        private WeakReference<FloatingView> wrf;

        public MyHandler(FloatingView floatingView) {
            this.wrf = new WeakReference<>(floatingView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FloatingView floatingView = wrf.get();
            if (floatingView == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM:
                    floatingView.handlerStartStickEdgeAnim();
                    break;
            }
        }
    }
}
