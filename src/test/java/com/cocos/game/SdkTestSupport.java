package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.usercenter.UserCenterServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the user-center stand-in, points the SDK at it and launches the game's activity; the SDK's
 * singletons are cleared between tests, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    protected UserCenterServer server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    /** Lets a test configure the stand-in before it starts. */
    protected void configure(UserCenterServer server) {
        server.app("YOUR_APP_ID", "YOUR_APP_KEY");
    }

    @Before
    public void startGame() throws Exception {
        for (String[] field : new String[][]{{"com.daldara.game.sdk.SdkManager", "sdkManager"},
                {"com.cocos.game.SDKHelper", "sdk"}, {"com.daldara.game.sdk.data.InitDataContainer", "mInstance"},
                {"com.daldara.game.sdk.data.LoginDataContainer", "mInstance"},
                {"com.daldara.game.sdk.util.UserCookies", "mInstance"},
                {"com.daldara.game.sdk.util.UtilSharedPreferences", "mInstance"},
                {"com.daldara.game.sdk.task.liulian.UserAgeRequest", "instance"},
                {"com.daldara.game.sdk.task.liulian.UpdateGameRoleTask", "instance"},
                {"com.mumayi.paymentmain.ui.PaymentCenterInstance", "sInstance"},
                {"com.daldara.game.sdk.util.permissiondispatcher.CheckApplyPermissionUtils", "checkAndPermissionDialog"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        CocosJavascriptJavaBridge.SCRIPTS.clear();
        server = new UserCenterServer();
        configure(server);
        System.setProperty(SdkUrl.BASE_URL_PROPERTY, server.start());
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** Replaces the stand-in with this one, started and set as the SDK's address. */
    protected void useServer(UserCenterServer newServer) throws Exception {
        server.stop();
        server = newServer;
        System.setProperty(SdkUrl.BASE_URL_PROPERTY, server.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets time pass on the main looper, running what falls due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the script the SDK sends to the game with this method, e.g. "onLogin". */
    protected static String waitForScript(final String method) throws Exception {
        final List<String> found = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (CocosJavascriptJavaBridge.SCRIPTS) {
                    for (String script : CocosJavascriptJavaBridge.SCRIPTS) {
                        if (script.startsWith("PlatformManager.instance.platfrom." + method + "(")) {
                            CocosJavascriptJavaBridge.SCRIPTS.remove(script);
                            found.add(script);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found.get(0);
    }

    /** Initialises the SDK as the game does and waits for its answer. */
    protected String initSdk() throws Exception {
        SDKHelper.initSDK();
        return waitForScript("onLogin");
    }
}
