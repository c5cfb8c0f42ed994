/*
 * Opens SDK screens directly, without a login or pay flow, and checks each one's buttons and
 * callbacks. The screens are the channel exit dialog, the tips view, the Xiaomi notify view over
 * an init splash, the auto-login countdown, the bind tips dialog and the phone login view. Tests
 * that only need resources call UtilResources.initResourcesContext first. Tests that talk to the
 * server call initSdk instead. Callbacks append labels to one list, so the assertions check the
 * order in which they fired.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.view.InitView;
import com.daldara.game.sdk.view.XiaomiNotifyView;
import com.daldara.game.sdk.view.center.ChannelExitGameDialog;
import com.daldara.game.sdk.view.center.TipsView;
import com.daldara.game.sdk.view.user.AutoLoginView;
import com.daldara.game.sdk.view.user.BindTipsDialog;
import com.daldara.game.sdk.view.user.PhoneLoginView;
import com.daldara.game.sdk.widget.SdkDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The SDK's screens that no flow opens yet: each opens and does what its code says. */
public class LibraryScreensTest extends SdkTestSupport {
    /**
     * Labels added by the screens' callbacks, in firing order. JUnit builds a new instance for
     * each test, so the list starts empty in every test.
     */
    private final List<String> answers = new ArrayList<>();

    @Test
    public void channelExitDialogAndTipsViewAnswerTheirButtons() {
        UtilResources.initResourcesContext(activity);
        ChannelExitGameDialog exit = new ChannelExitGameDialog(activity).setOnClickListener(new ChannelExitGameDialog.OnClickListener() {
            @Override
            public void onConfirmClick() {
                answers.add("confirm");
            }

            @Override
            public void onCancelClick() {
                answers.add("cancel");
            }
        });
        exit.show();
        // The close button fires confirm and the cancel button fires cancel, in that order, and
        // the dialog is no longer showing after both.
        exit.findViewById(UtilResources.getId("hjy_bt_close")).performClick();
        exit.findViewById(UtilResources.getId("hjy_bt_cancle_close")).performClick();
        assertEquals("[confirm, cancel]", answers.toString());
        assertFalse(exit.isShowing());

        TipsView tips = new TipsView(activity);
        tips.setTitle("提示");
        tips.setButText("知道了");
        tips.setOnClickListener(v -> answers.add("tips"));
        // The tips callback adds the third label, after the two from the exit dialog, which is why
        // the check reads index 2.
        tips.findViewById(UtilResources.getId("btn_bind")).performClick();
        assertEquals("知道了", ((TextView) tips.findViewById(UtilResources.getId("btn_bind"))).getText().toString());
        assertEquals("tips", answers.get(2));
    }

    @Test
    public void xiaomiNotifyCloseDismissesAndFinishesTheSplash() throws Exception {
        // initSdk runs first so that SdkManager's default SDK has its setting for InitView.
        initSdk();
        SdkDialog splash = new SdkDialog(activity, UtilResources.getStyleId("ll_full_screen_dialog"));
        InitView initView = new InitView(activity, splash, SdkManager.defaultSDK().getBoRanSdkSetting(), null, null, null);
        XiaomiNotifyView notify = new XiaomiNotifyView(activity, splash, initView);
        splash.setContentView(notify.getMainView());
        splash.show();
        // Closing the notify view dismisses the splash at once. After about 2.1 s of idle time,
        // the init's onLogin code 0 script arrives.
        notify.getMainView().findViewById(UtilResources.getId("ll_notify_close")).performClick();
        assertFalse(splash.isShowing());
        idleFor(2100);
        assertEquals("PlatformManager.instance.platfrom.onLogin({\"code\":0})", waitForScript("onLogin"));
        waitForScript("onLogin");
    }

    @Test
    public void autoLoginViewCountsDownOrSwitches() {
        UtilResources.initResourcesContext(activity);
        // The saved account player9 appears in the login text. After 3.1 s of idle time with no
        // click, only the auto callback has fired.
        UserCookies.getInstance(activity).saveUserInfo("player9", "x");
        AutoLoginView view = new AutoLoginView(activity, () -> answers.add("auto"), () -> answers.add("switch"));
        assertEquals("玩家账号 player9 登录中...", ((TextView) view.findViewById(UtilResources.getId("tv_loginAccount"))).getText().toString());
        idleFor(3100);
        assertEquals("[auto]", answers.toString());
        // On a second view the switch link is tapped. After the same wait only switch is added, so
        // the tap stops that view's countdown.
        new AutoLoginView(activity, () -> answers.add("auto"), () -> answers.add("switch"))
                .findViewById(UtilResources.getId("tv_switchAccount")).performClick();
        idleFor(3100);
        assertEquals("[auto, switch]", answers.toString());
    }

    @Test
    public void bindTipsDialogRemembersTheChoiceOpensTheBindPageAndReportsItsClose() {
        UtilResources.initResourcesContext(activity);
        // Type 1 becomes part of the preference key: ticking cb_prompt stores not_show_tips_1 as
        // true in ll_user_cookies.
        BindTipsDialog tips = new BindTipsDialog(activity, 1, "请绑定手机", null, "http://page.example/bind", true, () -> answers.add("closed"));
        tips.show();
        tips.findViewById(UtilResources.getId("cb_prompt")).performClick();
        assertTrue(activity.getSharedPreferences("ll_user_cookies", 0).getBoolean("not_show_tips_1", false));
        // The bind button starts an activity carrying the given URL in the web view extra.
        tips.findViewById(UtilResources.getId("btn_bindSub")).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://page.example/bind", page.getStringExtra("intent_key_web_view_url"));
        tips.findViewById(UtilResources.getId("iv_close")).performClick();
        // The assertion follows a 10 ms idle, so a close callback posted to the main looper has
        // run.
        idleFor(10);
        assertEquals("[closed]", answers.toString());
    }

    @Test
    public void phoneLoginViewRegistersWithTheSmsCode() throws Exception {
        initSdk();
        final List<Map<String, Object>> registered = new ArrayList<>();
        // The first callback receives the registered account map, and the second receives the type
        // of screen asked for.
        PhoneLoginView view = new PhoneLoginView(activity, (map, password) -> registered.add(map), type -> answers.add("type " + type));
        // The user name register link asks for type 4.
        view.findViewById(UtilResources.getId("txt_user_name_register")).performClick();
        assertEquals("[type 4]", answers.toString());
        ((TextView) view.findViewById(UtilResources.getId("edt_loginPhone"))).setText("13700137000");
        view.findViewById(UtilResources.getId("btn_phoneResendVerify")).performClick();
        // Waits until the server has issued a code for the number and the resend button has become
        // unclickable while its countdown runs.
        waitFor(() -> server.smsCode("13700137000") != null && !view.findViewById(UtilResources.getId("btn_phoneResendVerify")).isClickable());
        ((TextView) view.findViewById(UtilResources.getId("edt_loginPhoneVerify"))).setText(server.smsCode("13700137000"));
        ((TextView) view.findViewById(UtilResources.getId("edt_loginPhonePassword"))).setText("secret1");
        view.findViewById(UtilResources.getId("btn_loginPhone")).performClick();
        waitFor(() -> !registered.isEmpty());
        // The registered account is the phone number itself, and it is marked as bound to that
        // phone.
        assertEquals("13700137000", registered.get(0).get("account"));
        assertEquals(true, registered.get(0).get("isBindPhone"));
    }
}
