/*
 * Checks the SDK's own pay screens. A game pay request without a price opens SDKActivity at
 * position 2 for amount entry, and a confirmed amount moves on to the pay web page. That page's
 * JavaScript bridge drives the clipboard, identity binding and the onPay results sent to the game.
 * payWithoutPrice logs a seeded player in and returns the starting intent. Each test builds
 * SDKActivity from that intent with Robolectric, so a finished activity can be rebuilt for the
 * next case.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.daldara.game.common.util.Md5;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.view.center.BindIdentifyDialog;
import com.daldara.game.sdk.view.pay.PayWebView;
import com.daldara.game.usercenter.UserCenterServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

/** The SDK's own pay pages (SDKActivity position 2): amount entry, then the pay web page and its bridge. */
public class PayPagesTest extends SdkTestSupport {
    /**
     * Login mode 1, so the player logs in through the SDK's own dialog before paying.
     */
    @Override
    protected void configure(UserCenterServer server) {
        server.app("YOUR_APP_ID", "YOUR_APP_KEY").loginMode(1);
    }

    /** Logs in through the SDK's dialog and asks to pay with no price, as the game would. */
    private Intent payWithoutPrice() throws Exception {
        initSdk();
        seed("payer01", "secret1", ADULT_ID);
        loginThroughDialog("payer01", "secret1");
        // Clears the activities started during login, so the next one read is the one for the pay
        // request.
        shadowOf(activity).clearNextStartedActivities();
        // The order JSON has a description, an order id, a server and a role, but no money field.
        SDKHelper.pay("{\"des\":\"60仙玉\",\"orderid\":\"g-1\",\"server\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("KEY_POSITION", 0));
        return intent;
    }

    private void confirmAmount(String amount) {
        type("ll_user_enter_value", amount);
        click("ll_confirm_button");
    }

    @Test
    public void theAmountEntryRefusesBadAmountsCutsToCentsAndCancelGives221() throws Exception {
        Intent entry = payWithoutPrice();
        // The amount dialog is the latest dialog shown by the new activity, and type and click act
        // on it.
        sdkActivity = Robolectric.buildActivity(SDKActivity.class, entry).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        // An empty entry and a lone dot both count as empty, 0 is below the 0.01 minimum, and
        // 10000 is over the cap. Each keeps the dialog open and shows its own toast.
        for (String[] refused : new String[][]{{"", "充值金额不能为空"}, {".", "充值金额不能为空"},
                {"0", "充值金额最低不能小于0.01元"}, {"10000", "最大充值金额不能超过一万元"}}) {
            confirmAmount(refused[0]);
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // 12.345 is cut to 12.34 rather than rounded, and it is sent as KEY_MONEY with the product
        // name. The entry activity finishes without an onPay script.
        confirmAmount("12.345");
        Intent page = shadowOf(sdkActivity).getNextStartedActivity();
        assertEquals(12.34f, page.getFloatExtra("KEY_MONEY", 0), 0);
        assertEquals("60仙玉", page.getStringExtra("KEY_PRDUCTNAME"));
        idleFor(10);
        assertTrue(sdkActivity.isFinishing());
        assertTrue(CocosJavascriptJavaBridge.SCRIPTS.isEmpty());

        // A fresh activity from the same intent is used for the cancel case, which reports code 2.
        sdkActivity = Robolectric.buildActivity(SDKActivity.class, entry).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        click("ll_cancel_button");
        assertEquals("PlatformManager.instance.platfrom.onPay({\"msg\":\"玩家取消支付\",\"code\":2})", waitForScript("onPay"));
    }

    @Test
    public void thePayPageCarriesTheSignedOrderAndItsBridgeWorks() throws Exception {
        // With money already in the intent, the activity shows the pay web page directly as its
        // content.
        Intent intent = payWithoutPrice().putExtra("KEY_MONEY", 12.34f);
        sdkActivity = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        PayWebView page = findPayWebView();
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals(SdkUrl.getNewUserUrl("/page/pay"), url.buildUpon().clearQuery().build().toString());
        assertEquals("12.34", url.getQueryParameter("orderMoney"));
        assertEquals("60仙玉", url.getQueryParameter("product"));
        // Rebuilds the sign. Every query parameter except sign, in name order, is joined as
        // name=value&, then key=YOUR_SIGN_KEY is appended and the whole string is MD5 hashed. For
        // example: orderMoney=12.34&product=60仙玉&...&key=YOUR_SIGN_KEY.
        StringBuilder signed = new StringBuilder();
        for (String name : new TreeSet<>(url.getQueryParameterNames())) {
            if (!name.equals("sign")) {
                signed.append(name).append('=').append(url.getQueryParameter(name)).append('&');
            }
        }
        assertEquals(Md5.MD5(signed + "key=YOUR_SIGN_KEY"), url.getQueryParameter("sign"));

        Object bridge = shadowOf(page).getJavascriptInterface("appAndroidJS");
        js(bridge, "haveWeChat");
        // haveWeChat answers by loading a javascript: URL, here with the value 2.
        assertEquals("javascript: haveWeChat(2)", shadowOf(page).getLastLoadedUrl());
        js(bridge, "copyText", "ORDER-1");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ORDER-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Going back and starting an Alipay payment send no onPay script and do not finish the
        // activity, even after a short real sleep for background work.
        js(bridge, "webGoBack");
        js(bridge, "androidAliPay", "60仙玉", "12.34", "ORDER-1");
        Thread.sleep(300);
        idleFor(10);
        assertTrue(CocosJavascriptJavaBridge.SCRIPTS.isEmpty());
        assertFalse(sdkActivity.isFinishing());

        // The identity dialog refuses a Latin name with a toast asking for a correct Chinese name,
        // and it closes once a Chinese name and an adult ID are accepted.
        js(bridge, "bindIdentify");
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BindIdentifyDialog);
        type("edit_realName", "Tom");
        type("edit_certificationNumber", ADULT_ID);
        click("btn_confirm");
        assertEquals("请输入正确的中文姓名", ShadowToast.getTextOfLatestToast());
        type("edit_realName", "张三");
        click("btn_confirm");
        waitFor(() -> "实名认证完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());

        // paySuccess reports code 0 with the order id as msg and finishes the activity. On a
        // rebuilt page, payCancel reports code 2.
        js(bridge, "paySuccess", "ORDER-1");
        assertEquals("PlatformManager.instance.platfrom.onPay({\"msg\":\"ORDER-1\",\"code\":0})", waitForScript("onPay"));
        assertTrue(sdkActivity.isFinishing());
        sdkActivity = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        js(shadowOf(findPayWebView()).getJavascriptInterface("appAndroidJS"), "payCancel");
        assertEquals("PlatformManager.instance.platfrom.onPay({\"msg\":\"玩家取消支付\",\"code\":2})", waitForScript("onPay"));
    }

    /**
     * The pay page is the first child of the activity's content view.
     */
    private PayWebView findPayWebView() {
        android.view.ViewGroup content = sdkActivity.findViewById(android.R.id.content);
        return (PayWebView) content.getChildAt(0);
    }
}
