/*
 * Checks what SDK initialisation reports to the game, read as the script the JavaScript bridge
 * receives. A plain start answers code 0, and a garbled reply to the migrate check still ends with
 * code 0. An app id the server does not list answers code 1 with the server's own message. A
 * migrated channel instead opens a blocking notice dialog. Each case sets up the server before
 * init runs.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.view.center.ChannelCloseNoticeDialog;
import com.daldara.game.sdk.view.web.AndroidInterfaceWeb;
import com.daldara.game.usercenter.UserCenterServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class InitTest extends SdkTestSupport {

    @Test
    public void initAnswersCodeZero() throws Exception {
        assertEquals("PlatformManager.instance.platfrom.onLogin({\"code\":0})", initSdk());
    }

    @Test
    public void anUnreadableMigrateCheckStillEndsInit() throws Exception {
        // The migrate-check path answers with an HTML error page instead of JSON; init still
        // reports code 0.
        breakPaths("<html>502 Bad Gateway</html>", "/user/ismigrate");
        assertEquals("PlatformManager.instance.platfrom.onLogin({\"code\":0})", initSdk());
    }

    @Test
    public void anAppTheServerDoesNotKnowAnswersCodeOneWithTheServersMessage() throws Exception {
        // The server lists only OTHER_APP, so the SDK's YOUR_APP_ID is rejected and the server's
        // message is passed through unchanged in msg.
        useServer(new UserCenterServer().app("OTHER_APP", "OTHER_KEY"));
        assertEquals("PlatformManager.instance.platfrom.onLogin({\"code\":1,\"msg\":\"应用不存在：YOUR_APP_ID\"})", initSdk());
    }

    @Test
    public void aMigratedChannelShowsTheNoticeBlocksLoginAndItsUpdateLinkOpensTheBrowser() throws Exception {
        // Login mode 1 with the channel marked as migrated makes init open the channel close
        // notice, which loads an https page.
        useServer(new UserCenterServer().app("YOUR_APP_ID", "YOUR_APP_KEY").loginMode(1).migrated("mumayi"));
        SDKHelper.initSDK();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChannelCloseNoticeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebView shown = (WebView) ShadowDialog.getLatestDialog().findViewById(UtilResources.getId("br_wv_load_channel_login_state"));
        assertTrue(shadowOf(shown).getLastLoadedUrl().startsWith("https://"));
        // While the notice is up, login sends no script to the game and starts no activity, even
        // after 3 s of idle time.
        SDKHelper.login();
        idleFor(3000);
        assertTrue(CocosJavascriptJavaBridge.SCRIPTS.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Dialog notice = new ChannelCloseNoticeDialog(activity, "http://notice.example/migrate?shengshiUrl=http%3A%2F%2Fdl.example%2Fnew.apk&amp;v=2");
        WebView page = (WebView) notice.findViewById(UtilResources.getId("br_wv_load_channel_login_state"));
        ShadowWebView shadowPage = shadowOf(page);
        // This is set before the navigation, so the client sees an anchor hit when
        // shouldOverrideUrlLoading runs.
        shadowPage.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        ((AndroidInterfaceWeb) shadowPage.getJavascriptInterface("slifeJsAgent")).clickUpdateGame();
        assertTrue(shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, "http://notice.example/update"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://dl.example/new.apk", browser.getDataString());
    }
}
