/*
 * Drives the SDK's own login dialog against a user center server in login mode 1. It covers
 * account login, user name, phone and one-key registration, saved-account auto login, phone
 * binding after login, and the daily bulletin. Each test starts the SDK, seeds accounts where
 * needed, opens the dialog and fills fields by resource name. It then waits either for the next
 * screen shown or for the onLogin script sent to the game. After a login, a bind-phone tips screen
 * appears before the login is reported, and its cancel lets the flow go on. Server paths can be
 * broken with an HTML error page to check the failure messages.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.bulletin.BulletinDialog;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.BindIdentifyView;
import com.daldara.game.sdk.view.center.BindPhoneTipsView;
import com.daldara.game.sdk.view.center.BindPhoneView;
import com.daldara.game.sdk.view.center.MinorIdentifyDialog;
import com.daldara.game.sdk.view.center.OneKeyInfoView;
import com.daldara.game.sdk.view.center.UserClauseDialog;
import com.daldara.game.sdk.view.center.UserLoginView;
import com.daldara.game.sdk.widget.SelectHistoriesUserDialog;
import com.daldara.game.usercenter.UserCenterServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The SDK's own login dialog (server login mode 1) and the bulletin before it. */
public class OwnLoginTest extends SdkTestSupport {

    /**
     * Applies to every test here; the bulletin test replaces this server with its own through
     * useServer.
     */
    @Override
    protected void configure(UserCenterServer server) {
        server.app("YOUR_APP_ID", "YOUR_APP_KEY").loginMode(1);
    }

    @Test
    public void accountLoginRefusesAWrongPasswordOffersSavedAccountsAndOpensForgotPassword() throws Exception {
        // Shared storage is mounted so that the check below shows the login history database still
        // lives under the app's files dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        initSdk();
        seed("player01", "secret1", ADULT_ID);
        openLoginDialog();
        type("br_edit_account", "player01");
        // A wrong password leaves the dialog open with the wrong account or password toast. The
        // right password then reaches the bind tips, and cancelling them lets the login finish.
        type("edit_password", "wrong12");
        click("br_btn_enterGame");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type("edit_password", "secret1");
        click("br_btn_enterGame");
        waitFor(() -> shown() instanceof BindPhoneTipsView);
        click("btn_cancel");
        assertTrue(waitForLogin().contains("\"account\":\"player01\""));
        // The saved passwords stay in the app's own files, even with shared storage mounted.
        assertTrue(new File(activity.getFilesDir(), "HuanJuYouSdk/db/br_kmdl_game_sdk.db").exists());

        // With the dialog reopened after the login, switching account refills both fields with the
        // saved account and its password.
        openLoginDialog();
        click("tv_switchAccount");
        waitFor(() -> "secret1".equals(((EditText) view("edit_password")).getText().toString()));
        assertEquals("player01", ((EditText) view("br_edit_account")).getText().toString());
        click("br_accountListArrow");
        Dialog accounts = ShadowDialog.getLatestDialog();
        assertTrue(accounts instanceof SelectHistoriesUserDialog);
        ListView list = (ListView) accounts.findViewById(UtilResources.getId("lv_accounts"));
        // populateItems lays out the list rows so that row 0 can be read and its delete button
        // tapped.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("player01", ((TextView) row.findViewById(UtilResources.getId("ll_name"))).getText().toString());
        // Delete removes the account from the list adapter and from the stored login history.
        row.findViewById(UtilResources.getId("ll_delete")).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(new LoginHistoryService(activity).getAll().isEmpty());

        click("tv_forgetPassword");
        // Forgot password starts SDKActivity at position 4 with the forgot_pwd page URL as the web
        // view extra.
        Intent forgot = shadowOf(sdkActivity).getNextStartedActivity();
        assertEquals(4, forgot.getIntExtra("KEY_POSITION", 0));
        assertEquals(SdkUrl.getNewUserUrl("/page/forgot_pwd"), forgot.getStringExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL));

        // With /login broken, the same valid credentials now get the generic retry toast instead
        // of the wrong-password one.
        breakPaths("<html>502 Bad Gateway</html>", "/login");
        type("br_edit_account", "player01");
        type("edit_password", "secret1");
        click("br_btn_enterGame");
        waitFor(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedAgeCheckAfterLoginEndsTheLoginWithItsMessage() throws Exception {
        initSdk();
        seed("player04", "secret4", ADULT_ID);
        // Only the age check is broken, so the login itself succeeds. Cancelling the bind tips
        // then reports code 1 with the age message ending in (1) and closes the dialog.
        breakPaths("<html>502 Bad Gateway</html>", "/user/check/age_type");
        openLoginDialog();
        type("br_edit_account", "player04");
        type("edit_password", "secret4");
        click("br_btn_enterGame");
        waitFor(() -> shown() instanceof BindPhoneTipsView);
        click("btn_cancel");
        assertEquals("PlatformManager.instance.platfrom.onLogin({\"msg\":\"获取年龄信息失败，请重试(1)...\",\"code\":1})",
                waitForScript("onLogin"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void userNameRegistrationChecksThePasswordsShowsTheAgreementAndBindsTheRealName() throws Exception {
        initSdk();
        openLoginDialog();
        click("br_user_name_register");
        // The agreement link opens the clause dialog on the user_clause page. The dialog is
        // dismissed to return to the form.
        click("tv_clause");
        Dialog clause = ShadowDialog.getLatestDialog();
        assertTrue(clause instanceof UserClauseDialog);
        WebView page = (WebView) clause.findViewById(UtilResources.getId("wv_clause"));
        assertEquals(SdkUrl.getNewUserUrl("/page/user_clause"), shadowOf(page).getLastLoadedUrl());
        clause.dismiss();
        type("br_edit_account", "newplayer");
        type("edit_password", "secret1");
        type("edit_password_re", "secret2");
        // Mismatched passwords are refused locally: the toast is checked at once, with no wait for
        // the server.
        click("btn_register");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type("edit_password_re", "secret1");
        click("btn_register");
        waitFor(() -> shown() instanceof BindPhoneTipsView);
        click("btn_cancel");
        // A fresh account has no real name yet, so the identity screen follows the bind tips, and
        // an adult ID completes the login.
        waitFor(() -> shown() instanceof BindIdentifyView);
        type("edit_realName", "李四");
        type("edit_certificationNumber", ADULT_ID);
        click("btn_confirm");
        assertTrue(waitForLogin().contains("\"account\":\"newplayer\""));
    }

    @Test
    public void phoneRegistrationWithTheSmsCodeBlocksAMinor() throws Exception {
        initSdk();
        openLoginDialog();
        click("br_phoneNumberRegister");
        // Ten digits leave the send button disabled; the full eleven-digit number enables it.
        type("edit_account", "1380013800");
        assertFalse(view("btn_sendVerifyCode").isEnabled());
        type("edit_account", "13800138000");
        click("btn_sendVerifyCode");
        waitFor(() -> server.smsCode("13800138000") != null && !view("btn_sendVerifyCode").isEnabled());
        // Sending starts a countdown that keeps the button disabled. After 60 s of idle time it is
        // enabled and clickable again.
        idleFor(60000);
        assertTrue(view("btn_sendVerifyCode").isEnabled() && view("btn_sendVerifyCode").isClickable());
        type("edit_verifyCode", server.smsCode("13800138000"));
        type("edit_password", "secret1");
        click("btn_register");
        waitFor(() -> shown() instanceof BindIdentifyView);
        type("edit_realName", "王小");
        // This ID number belongs to a minor, so the minor dialog stays up and no onLogin script
        // reaches the game.
        type("edit_certificationNumber", "110101201501011234");
        click("btn_confirm");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MinorIdentifyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(CocosJavascriptJavaBridge.SCRIPTS.isEmpty());
    }

    @Test
    public void oneKeyRegistrationShowsTheCardSavesItsPictureAndEntersTheGame() throws Exception {
        initSdk();
        openLoginDialog();
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // Registers a stream for the first MediaStore image URI so that the saved account card
        // picture can be read back.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), picture);
        click("br_oneKeyRegister");
        waitFor(() -> shown() instanceof OneKeyInfoView);
        String account = ((TextView) view("tv_account")).getText().toString();
        // A one-key account is yk followed by eight digits, and its password has eight characters.
        assertTrue(account, account.matches("yk\\d{8}"));
        assertEquals(8, ((TextView) view("tv_password")).getText().length());
        waitFor(() -> picture.size() > 0);
        // The first insert into the media store is the card picture, saved as PNG.
        ContentValues saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
        click("btn_enterGame");
        waitFor(() -> shown() instanceof BindPhoneTipsView);
        // Entering the game stores the one-key account as the current user.
        assertEquals(account, UserCookies.getInstance(activity).getAccount());
    }

    @Test
    public void theSavedAccountLogsInAfterTheCountdownUnlessThePlayerSwitches() throws Exception {
        initSdk();
        seed("player02", "secret2", ADULT_ID);
        // The saved cookie holds the password hashed with the device id, so opening the dialog
        // starts the auto-login countdown.
        UserCookies.getInstance(activity).saveUserInfo("player02",
                new MD5Encode().authEncode("secret2", Utils.getInstance().getDeviceId(activity)));
        openLoginDialog();
        // Switching account shows the login view. Dismissing the dialog then reports code 2 for a
        // cancelled login and finishes SDKActivity.
        click("tv_switchAccount");
        assertTrue(shown() instanceof UserLoginView);
        dialog.dismiss();
        assertEquals("PlatformManager.instance.platfrom.onLogin({\"msg\":\"取消登录\",\"code\":2})", waitForScript("onLogin"));
        assertTrue(sdkActivity.isFinishing());

        openLoginDialog();
        // Left alone, the countdown ends after about 3 s and logs the saved account in.
        idleFor(3100);
        waitFor(() -> shown() instanceof BindPhoneTipsView);
        click("btn_cancel");
        assertTrue(waitForLogin().contains("\"account\":\"player02\""));

        // Closed during the countdown, the dialog logs in no more.
        openLoginDialog();
        // The dialog is dismissed during the countdown, so the cancel script arrives. After the
        // countdown time has passed, the switch button text does not match ll_login_switch_account
        // formatted with 0.
        dialog.dismiss();
        waitForScript("onLogin");
        idleFor(3100);
        assertNotEquals(activity.getString(UtilResources.getStringId("ll_login_switch_account"), 0),
                ((TextView) view("btn_switchLoginAccountSubmit")).getText().toString());
    }

    @Test
    public void bindPhoneTipsLeadToBindingAPhoneAfterLogin() throws Exception {
        initSdk();
        seed("player03", "secret3", ADULT_ID);
        openLoginDialog();
        type("br_edit_account", "player03");
        type("edit_password", "secret3");
        click("br_btn_enterGame");
        waitFor(() -> shown() instanceof BindPhoneTipsView);
        click("btn_bind");
        assertTrue(shown() instanceof BindPhoneView);
        type("edit_account", "13900139000");
        click("btn_sendVerifyCode");
        waitFor(() -> server.smsCode("13900139000") != null);
        // Picks a code that surely differs from the issued one: 111111 if the server sent 000000,
        // otherwise 000000.
        type("edit_verifyCode", "000000".equals(server.smsCode("13900139000")) ? "111111" : "000000");
        click("btn_confirm");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type("edit_verifyCode", server.smsCode("13900139000"));
        click("btn_confirm");
        assertTrue(waitForLogin().contains("\"account\":\"player03\""));
        // Once the code has been used to bind the phone, the server no longer holds it.
        assertNull(server.smsCode("13900139000"));
    }

    @Test
    public void theBulletinShowsBeforeLoginUntilTickedForTheDay() throws Exception {
        // The bulletin URL is added to the mode 1 server, so login shows the bulletin dialog
        // first.
        useServer(new UserCenterServer().app("YOUR_APP_ID", "YOUR_APP_KEY").loginMode(1).bulletin("http://notice.example/today"));
        initSdk();
        SDKHelper.login();
        Dialog bulletin = ShadowDialog.getLatestDialog();
        assertTrue(bulletin instanceof BulletinDialog);
        WebView page = (WebView) bulletin.findViewById(UtilResources.getId("wv_bulletinContent"));
        // The page loads with mode=1 appended, and no login activity starts while the bulletin is
        // open.
        assertEquals("http://notice.example/today?mode=1", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Ticking the prompt and then closing the bulletin starts the login screen at position 1.
        bulletin.findViewById(UtilResources.getId("cb_prompt")).performClick();
        bulletin.findViewById(UtilResources.getId("view_closeHotSpot")).performClick();
        idleFor(10);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("KEY_POSITION", 0));

        // A second login the same day shows no new bulletin, because the latest dialog is still
        // the first one, and the login screen starts straight away.
        SDKHelper.login();
        assertTrue(ShadowDialog.getLatestDialog() == bulletin);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("KEY_POSITION", 0));
    }
}
