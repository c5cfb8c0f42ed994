/*
 * Checks the floating button and the SDK's web page under Robolectric, after a password login
 * against a test server set to login mode 1. Helpers find the FloatingView among the views held by
 * the shadow of the application's window manager, read its popup menu by reflection, and tap by
 * dispatching a down event and an up event 50 ms apart. openWebPage starts SDKActivity at position
 * 4 with a URL and returns the CommonWebView it shows. The tests then call that page's bridge,
 * chrome client and download listener directly.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.PopupWindow;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.CommonWebView;
import com.daldara.game.sdk.widget.floating.FloatingView;
import com.daldara.game.usercenter.UserCenterServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The floating button after a login, and the SDK's web page (SDKActivity position 4) with its bridge. */
public class FloatingAndWebTest extends SdkTestSupport {
    /**
     * Listener callbacks are stored as code, a space and the message, so the asserts compare the
     * list's text form.
     */
    private final List<String> answers = new ArrayList<>();

    @Override
    protected void configure(UserCenterServer server) {
        // Registers the app with the test server and sets login mode 1 for these tests.
        server.app("YOUR_APP_ID", "YOUR_APP_KEY").loginMode(1);
    }

    private void login() throws Exception {
        initSdk();
        // Seeds the account floater with an adult id, then logs in through the login dialog with
        // the same password.
        seed("floater", "secret1", ADULT_ID);
        loginThroughDialog("floater", "secret1");
    }

    private FloatingView floatingView() {
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof FloatingView) {
                return (FloatingView) view;
            }
        }
        // Null means no FloatingView was found in that manager's view list.
        return null;
    }

    private static PopupWindow menu(FloatingView button) throws Exception {
        // The field is read by reflection with setAccessible, since this test sits outside the
        // widget's package.
        Field popupField = FloatingView.class.getDeclaredField("mPopupWindow");
        popupField.setAccessible(true);
        return (PopupWindow) popupField.get(button);
    }

    private static void tap(View view) {
        tap(view, 10);
    }

    private static void tap(View view, int x) {
        // Down and up fall at the same point, y 10, 50 ms apart, making a short press with no
        // movement. Idling afterwards lets posted work run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        idleFor(10);
    }

    @Test
    public void theButtonShowsAfterLoginItsMenuOpensPagesAndItHidesOnPause() throws Exception {
        // With overlay drawing refused, login shows the permission alert, and its positive button
        // must start the overlay-settings screen.
        ShadowSettings.setCanDrawOverlays(false);
        login();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(activity).getNextStartedActivity().getAction());

        FloatingView button = floatingView();
        assertNotNull(button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Without the overlay permission the button sits in the game activity's own window.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, ((WindowManager.LayoutParams) button.getLayoutParams()).type);
        // Child 1 of the icon group is the new-message dot, which is visible right after login.
        ViewGroup icon = (ViewGroup) button.getChildAt(0);
        View dot = icon.getChildAt(1);
        assertEquals(View.VISIBLE, dot.getVisibility());

        tap(button);
        PopupWindow menu = menu(button);
        assertTrue(menu.isShowing());
        ViewGroup items = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
        // The menu holds two items; the first is the account entry, whose new-message tips are
        // showing.
        assertEquals(2, items.getChildCount());
        View account = items.getChildAt(0);
        assertEquals(View.VISIBLE, account.findViewById(UtilResources.getId("ll_viewNewMsgTips")).getVisibility());
        // Clicking the account item opens SDKActivity at position 4 on the user-center page, hides
        // that item's tips and the button's dot, and closes the menu.
        account.findViewById(UtilResources.getId("ll_itemContainer")).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, page.getIntExtra("KEY_POSITION", 0));
        assertEquals(SdkUrl.getNewUserUrl("/page/user_center"), page.getStringExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL));
        assertEquals(View.GONE, account.findViewById(UtilResources.getId("ll_viewNewMsgTips")).getVisibility());
        assertFalse(menu.isShowing());
        assertEquals(View.GONE, dot.getVisibility());

        // The button follows the activity: pause hides it and resume shows it. hideFloatingButton
        // hides it on demand.
        controller.pause();
        assertEquals(View.GONE, button.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, button.getVisibility());
        SdkManager.defaultSDK().hideFloatingButton();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void onTheRightTheMenuOpensInOnePlaceAndANewDotSitsOnTheDockedIcon() throws Exception {
        login();
        FloatingView button = floatingView();
        View dot = ((ViewGroup) button.getChildAt(0)).getChildAt(1);
        PopupWindow menu = menu(button);
        // Tapping 10 pixels from the right edge works on the right side. The first tap opens the
        // menu, the second closes it and the third opens it again, and the menu window's x must be
        // the same both times.
        int right = activity.getResources().getDisplayMetrics().widthPixels - 10;
        tap(button, right);
        int first = ((WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams()).x;
        tap(button, right);
        tap(button, right);
        assertEquals(first, ((WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams()).x);

        // The new-message dot, hidden while the icon docks, shows over the docked icon's visible strip.
        ((ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(0)
                .findViewById(UtilResources.getId("ll_itemContainer")).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        // After 5 seconds of idle time the first item is flagged with a new message and the button
        // is shown again, so the dot must reappear.
        idleFor(5000);
        LoginDataContainer.getInstance().getFloatingItemList().get(0).setHasNewMsg(true);
        SdkManager.defaultSDK().showFloatingButton(activity);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The expected left margin is 50 dp minus 20.5 dp plus 2 dp, each term converted on its
        // own; at a density of 2 that is 100 - 41 + 4 = 63 pixels.
        assertEquals(UtilDPI.dip2px(activity, 50) - UtilDPI.dip2px(activity, 20.5f) + UtilDPI.dip2px(activity, 2),
                ((ViewGroup.MarginLayoutParams) dot.getLayoutParams()).leftMargin);
    }

    private CommonWebView openWebPage() {
        Intent intent = new Intent(activity, SDKActivity.class).putExtra("KEY_POSITION", 4)
                .putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, "http://page.example/center");
        // Robolectric creates, starts and resumes SDKActivity with the intent. The inherited
        // sdkActivity field keeps it so later asserts can check that it is finishing.
        sdkActivity = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        // The page is the content frame's first child and must already have loaded the given URL.
        CommonWebView page = (CommonWebView) ((ViewGroup) sdkActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://page.example/center", shadowOf(page).getLastLoadedUrl());
        return page;
    }

    @Test
    public void theWebPagesBridgeLogsOutChangesThePasswordAndReportsTheRealName() throws Exception {
        login();
        CommonWebView page = openWebPage();
        // The page's bridge object is registered under appAndroidJS; js is given that object, a
        // method name and its arguments.
        Object bridge = shadowOf(page).getJavascriptInterface("appAndroidJS");

        // A password change saves the new password, encoded with the device id as key, both in the
        // cookies and in the login history for that account.
        js(bridge, "onPwdChange", "floater", "newpass1");
        String saved = UserCookies.getInstance(activity).getPwd();
        assertEquals("newpass1", new MD5Decode().authcodeDecode(saved, Utils.getInstance().getDeviceId(activity)));
        assertEquals(saved, new LoginHistoryService(activity).findByAccount("floater").getPassword());

        SdkManager.defaultSDK().setOnAuthenticationListener(activity, (code, msg) -> answers.add(code + " " + msg));
        // Authentication codes map like this: 250 is success and 251 is failure, while 252 reaches
        // the listener as 251 with the skip-or-cancel message.
        js(bridge, "identityAuthenticationCallBack", 250);
        js(bridge, "identityAuthenticationCallBack", 251);
        js(bridge, "identityAuthenticationCallBack", 252);
        assertEquals("[250 身份认证成功, 251 玩家身份认证失败, 251 玩家跳过或取消身份认证]", answers.toString());

        // changeAccount logs out: the game gets onLogout with code 0, the login flag clears, and
        // the page's activity finishes.
        js(bridge, "changeAccount");
        assertEquals("PlatformManager.instance.platfrom.onLogout({\"code\":0})", waitForScript("onLogout"));
        assertFalse(UserCookies.getInstance(activity).isLogin());
        assertTrue(sdkActivity.isFinishing());

        page = openWebPage();
        // A fresh page is opened each time because the previous one finished; userExit also sends
        // onLogout with code 0, and exitWebView finishes the page.
        js(shadowOf(page).getJavascriptInterface("appAndroidJS"), "userExit");
        assertEquals("PlatformManager.instance.platfrom.onLogout({\"code\":0})", waitForScript("onLogout"));
        page = openWebPage();
        js(shadowOf(page).getJavascriptInterface("appAndroidJS"), "exitWebView");
        assertTrue(sdkActivity.isFinishing());
    }

    @Test
    public void theWebPagesFileChooserGetsItsResultAndDownloadsOpenOutside() throws Exception {
        initSdk();
        CommonWebView page = openWebPage();
        final List<Uri> picked = new ArrayList<>();
        // The chrome client's file chooser is driven directly, and the callback keeps the first
        // Uri it receives.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked.add(value[0]);
            }
        }, null);
        Intent chooser = shadowOf(sdkActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picked Uri reaching the callback shows that SDKActivity passes chooser results on to
        // the chrome client.
        shadowOf(sdkActivity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/photo.png")));
        assertEquals("[content://files/photo.png]", picked.toString());

        // The page does not fetch a download itself; it hands the URL on as an ACTION_VIEW intent.
        shadowOf(page).getDownloadListener().onDownloadStart("http://dl.example/game.apk", "ua", "", "application/vnd.android.package-archive", 10);
        Intent download = shadowOf(sdkActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://dl.example/game.apk", download.getDataString());
    }
}
