/*
 * Drives the channel build under Robolectric. Each test starts the SDK through SdkTestSupport,
 * calls SDKHelper as the game would, fires the channel SDK's stored callbacks directly, and checks
 * the scripts sent to the game or the requests the test server recorded. login() is the shared
 * precondition for tests that need a logged-in channel account.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.mumayi.paymentmain.ui.PaymentCenterInstance;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The channel build: login, pay, role, real name, exit, logout and lifecycle through the channel SDK. */
public class ChannelTest extends SdkTestSupport {
    /**
     * Each SDK listener lambda appends code, a space and the message, so the asserts compare
     * strings such as 242 followed by its message.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Returns the channel SDK object for this activity; the tests read the fields it records and
     * call the callbacks the SDK registered with it.
     */
    private PaymentCenterInstance channel() {
        return PaymentCenterInstance.getInstance(activity);
    }

    private void login() throws Exception {
        initSdk();
        SDKHelper.login();
        String script = waitForScript("onLogin");
        // The account the game receives is the channel uid with the channel's prefix.
        assertTrue(script, script.contains("\"account\":\"mumayi_" + channel().uid + "\""));
    }

    @Test
    public void channelLoginGivesCodeZeroWithTheAccountAndAFailedOneCodeOne() throws Exception {
        initSdk();
        SDKHelper.login();
        String script = waitForScript("onLogin");
        assertTrue(script, script.contains("\"account\":\"mumayi_" + channel().uid + "\"") && script.contains("\"code\":0"));
        // The SDK must not switch the channel SDK into test mode.
        assertFalse(channel().testMode);

        // A player with a real name is logged in once; the real name is reported a second later.
        SDKHelper.login();
        // Calling the stored login callback directly imitates the channel reporting a verified
        // adult player.
        channel().loginCallback.onLoginSuccess("{\"login_state\":\"success\",\"uid\":\"" + channel().uid + "\",\"isAuthenticated\":true,"
                + "\"birthday\":\"19900101\",\"real_name\":\"张三\",\"id_card\":\"" + ADULT_ID + "\"}");
        waitForScript("onLogin");
        waitForScript("onLogin");
        idleFor(1000);
        // Waiting for the logged response line, then running 30 rounds of a 10 ms looper idle plus
        // a 10 ms sleep, gives the delayed real-name report time to finish.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("onResponse: ")));
        for (int i = 0; i < 30; i++) {
            idleFor(10);
            Thread.sleep(10);
        }
        // A non-empty script list here would mean the real-name report sent the game another
        // script.
        assertTrue(CocosJavascriptJavaBridge.SCRIPTS.toString(), CocosJavascriptJavaBridge.SCRIPTS.isEmpty());

        SDKHelper.login();
        // A failed channel login reaches the game as code 1 with the failure message.
        channel().loginCallback.onLoginFail("{\"login_state\":\"failed\"}", "");
        assertEquals("PlatformManager.instance.platfrom.onLogin({\"msg\":\"登录失败\",\"code\":1})", waitForScript("onLogin"));
        waitForScript("onLogin");
    }

    @Test
    public void channelPayGetsAnOrderAndAnswersUnpaidWithCodeOne() throws Exception {
        login();
        // The order id in the game's pay JSON must reach the server as extInfo, next to the
        // channel's pay-way code.
        SDKHelper.pay("{\"price\":6,\"productId\":\"p6\",\"des\":\"60仙玉\",\"server\":\"1\",\"roleId\":\"r1\",\"orderid\":\"g-1\"}");
        String script = waitForScript("onPay");
        assertEquals(1, server.orders.size());
        String orderNum = server.orders.get(0).get("orderNum");
        assertEquals("mumayi_sdk", server.orders.get(0).get("payWayCode"));
        assertEquals("g-1", server.orders.get(0).get("extInfo"));
        // Pay first answers code 1 with the server's order number, before the channel reports any
        // result.
        assertEquals("PlatformManager.instance.platfrom.onPay({\"orderNum\":\"" + orderNum + "\",\"msg\":\"支付失败\",\"code\":1})", script);

        // A later success callback carrying that order id gives code 0. A failure, even with an
        // empty intent, still reports the same order number.
        channel().tradeCallback.onTradeSuccess("支付成功", 1, new Intent().putExtra("orderId", orderNum));
        assertTrue(waitForScript("onPay").contains("\"code\":0"));
        channel().tradeCallback.onTradeFail("支付取消", 0, new Intent());
        assertEquals("PlatformManager.instance.platfrom.onPay({\"orderNum\":\"" + orderNum + "\",\"msg\":\"支付失败\",\"code\":1})",
                waitForScript("onPay"));
    }

    @Test
    public void roleReportReachesTheServerAndTheChannelUnlessTagOrCreateTimeIsMissing() throws Exception {
        login();
        // Of the three reports, only the third reaches the server: the first has an empty
        // createTime and the second has no stateTag.
        SDKHelper.submmitData("{\"server\":\"1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"level\":\"12\",\"createTime\":\"\",\"stateTag\":1}");
        SDKHelper.submmitData("{\"server\":\"1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"level\":\"12\",\"createTime\":1700000000}");
        SDKHelper.submmitData("{\"server\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"level\":\"12\","
                + "\"createTime\":1700000000,\"stateTag\":3}");
        waitFor(() -> !server.roles.isEmpty());
        idleFor(200);
        assertEquals(1, server.roles.size());
        // The third report's stateTag 3 arrives at the server as uploadType 4.
        assertEquals("4", server.roles.get(0).get("uploadType"));
        // The channel receives the role name, the server name as its area, and the level parsed to
        // an int, so "12" becomes 12.
        assertEquals("Hero", channel().userName);
        assertEquals("S1", channel().userArea);
        assertEquals(12, channel().userLevel);

        GameRoleInfo role = new GameRoleInfo();
        role.setRoleName("Hero");
        // reportGameRole answers 231 through its listener even when only a role name is set.
        SdkManager.defaultSDK().reportGameRole(activity, role, (code, msg) -> answers.add(code + " " + msg));
        waitFor(() -> !answers.isEmpty());
        assertEquals("231 玩家角色录入成功", answers.get(0));
    }

    @Test
    public void backShowsTheChannelExitDialogWhoseCancelAnswers242() throws Exception {
        initSdk();
        // The activity consumes back and opens the channel's exit dialog.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The listener registered by exitGame hears 242 when the newest alert's negative button is
        // pressed, and the activity keeps running.
        SdkManager.defaultSDK().exitGame(activity, KeyEvent.KEYCODE_BACK, null, (code, msg) -> answers.add(code + " " + msg));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(10);
        assertEquals("[242 取消退出游戏]", answers.toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theChannelsLogoutAndTheGamesLogoutBothGiveOnLogout() throws Exception {
        login();
        // Both the channel's logout callback and the game's own logout reach the game as onLogout
        // with code 0.
        channel().logoutCallback.onLogoutSuccess("{\"loginOutCode\":\"success\",\"uname\":\"u\",\"uid\":\"" + channel().uid + "\"}");
        assertEquals("PlatformManager.instance.platfrom.onLogout({\"code\":0})", waitForScript("onLogout"));
        SDKHelper.logout();
        assertEquals("PlatformManager.instance.platfrom.onLogout({\"code\":0})", waitForScript("onLogout"));
    }

    @Test
    public void lifecycleReachesTheChannelSdkAndLowMemoryReachesTheGame() throws Exception {
        initSdk();
        // Pause then resume shows the channel's float; pause then stop hides it.
        controller.pause().resume();
        assertTrue(channel().getUsercenterApi(activity).floatShowing);
        controller.pause().stop();
        assertFalse(channel().getUsercenterApi(activity).floatShowing);
        // Low memory reaches the game as an onLowMemory script, and the script list then holds
        // only that one.
        activity.onLowMemory();
        assertEquals("[PlatformManager.instance.platfrom.onLowMemory()]", CocosJavascriptJavaBridge.SCRIPTS.toString());
    }
}
