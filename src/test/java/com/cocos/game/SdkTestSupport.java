/*
 * Base fixture for the Robolectric tests. Before each test it nulls the SDK's static singletons by
 * reflection, clears the recorded scripts, starts a new UserCenterServer, publishes its address in
 * the SdkUrl.BASE_URL_PROPERTY system property and sets up AppActivity. Tests then drive the SDK
 * through SDKHelper or SdkManager and block with waitFor, which advances the main looper while the
 * SDK's network threads run, until a callback, script or view appears. useServer and breakPaths
 * change the address in that same property, so they only affect requests made afterwards. After
 * each test, stopServer shuts down the server and any gateway.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.view.center.BindPhoneTipsView;
import com.daldara.game.sdk.view.center.LoginHomeDialog;
import com.daldara.game.usercenter.UserCenterServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the user-center stand-in, points the SDK at it and launches the game's activity; the SDK's
 * singletons are cleared between tests, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    /**
     * The same number, bound as an identity in RealNameAndAgeTest, reads back as age type 4.
     */
    protected static final String ADULT_ID = "110101199001011234";
    /**
     * Replaced by useServer; stopServer stops whichever server is current at the end.
     */
    protected UserCenterServer server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    /**
     * Set by openLoginDialog; view, type, click and shown all look ids up in it, so they need that
     * call first.
     */
    protected Dialog dialog;
    protected SDKActivity sdkActivity;
    /**
     * Set only by breakPaths and null otherwise, which stopServer checks; it holds the latest
     * gateway started.
     */
    private HttpServer gateway;

    /** Lets a test configure the stand-in before it starts. */
    protected void configure(UserCenterServer server) {
        // Runs in startGame before the server starts, so an override's settings apply from the
        // first request; PlumbingTest expects this app id and key in the signed parameters.
        server.app("YOUR_APP_ID", "YOUR_APP_KEY");
    }

    @Before
    public void startGame() throws Exception {
        // Each pair names a class and its static field. Nulling them makes the next access build a
        // new instance, so login data, cookies and preferences from one test do not carry into the
        // next in the same JVM. A missing class or field throws here and fails every test.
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
        // Scripts left over from an earlier test would otherwise satisfy waitForScript at once.
        CocosJavascriptJavaBridge.SCRIPTS.clear();
        server = new UserCenterServer();
        configure(server);
        // start() returns the server's base address, and it is set before the activity is built.
        System.setProperty(SdkUrl.BASE_URL_PROPERTY, server.start());
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** Replaces the stand-in with this one, started and set as the SDK's address. */
    protected void useServer(UserCenterServer newServer) throws Exception {
        // The old server is stopped first; a gateway from breakPaths keeps forwarding to the
        // address it captured.
        server.stop();
        server = newServer;
        System.setProperty(SdkUrl.BASE_URL_PROPERTY, server.start());
    }

    /**
     * Puts a gateway before the stand-in that answers these paths with this body and status 200, as a
     * broken gateway does, and passes every other request on.
     */
    protected void breakPaths(final String body, final String... paths) throws Exception {
        // The address is captured once, so forwarded requests keep going to it even after the
        // property points at the gateway.
        final String base = System.getProperty(SdkUrl.BASE_URL_PROPERTY);
        // Port 0 lets the system pick a free loopback port, which is read back at the end.
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            int status = 200;
            // Matching uses the exact path without the query: "/user/bind_identify" matches, while
            // "/user/bind_identify/x" is forwarded.
            if (!Arrays.asList(paths).contains(exchange.getRequestURI().getPath())) {
                // The full request URI, query included, is appended to the captured base.
                HttpURLConnection relay = (HttpURLConnection) new URL(base + exchange.getRequestURI()).openConnection();
                // Turning on output and then writing the body makes HttpURLConnection send a POST,
                // so every forwarded request goes out as a POST.
                relay.setDoOutput(true);
                relay.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                try (OutputStream out = relay.getOutputStream()) {
                    out.write(exchange.getRequestBody().readAllBytes());
                }
                // Statuses of 400 and above are read from the error stream, because getInputStream
                // throws for them.
                status = relay.getResponseCode();
                try (InputStream in = status < 400 ? relay.getInputStream() : relay.getErrorStream()) {
                    bytes = in.readAllBytes();
                }
            }
            // Only the status and body are passed back; the relay's headers are not copied.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        gateway.start();
        System.setProperty(SdkUrl.BASE_URL_PROPERTY, "http://127.0.0.1:" + gateway.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        if (gateway != null) {
            gateway.stop(0);
        }
    }

    /** Runs the main looper, its clock keeping up with real time, until the condition holds; fails after 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any wait, so one that already holds costs nothing.
        // Otherwise each round advances looper time by 10 ms and sleeps 10 ms of real time, so
        // background threads keep pace. After 1000 failed rounds, about 10 s, it fails. An
        // exception from the condition propagates out.
        for (int i = 0; !condition.call(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            idleFor(10);
            Thread.sleep(10);
        }
    }

    /** Lets time pass on the main looper, running what falls due. */
    protected static void idleFor(long millis) {
        // Advances the paused main looper's clock and runs the messages that fall due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the script the SDK sends to the game with this method, e.g. "onLogin". */
    protected static String waitForScript(final String method) throws Exception {
        // The anonymous Callable can only use an effectively final local, so the match is handed
        // out through this list.
        final List<String> found = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Iteration holds the list's own lock. Returning right after remove stops the loop
                // from touching the changed list. The removal also means a later wait for the same
                // method only sees newer scripts.
                synchronized (CocosJavascriptJavaBridge.SCRIPTS) {
                    for (String script : CocosJavascriptJavaBridge.SCRIPTS) {
                        // The prefix must match the generated scripts exactly, including
                        // "platfrom". The trailing "(" keeps "onLogin" from matching a longer
                        // method name.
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

    /** Starts the game's login and opens the SDKActivity it asks for. */
    protected LoginHomeDialog openLoginDialog() throws Exception {
        SDKHelper.login();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent must carry KEY_POSITION 1; a missing extra reads 0 and fails.
        assertEquals(1, intent.getIntExtra("KEY_POSITION", 0));
        // Building SDKActivity from that intent shows the login dialog, which is then taken as the
        // latest dialog.
        sdkActivity = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        return (LoginHomeDialog) dialog;
    }

    protected View view(String id) {
        return dialog.findViewById(UtilResources.getId(id));
    }

    protected void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void click(String id) {
        assertTrue(id, view(id).performClick());
    }

    protected View shown() {
        // The first child of br_subView is the page currently shown; loginThroughDialog waits on
        // its type.
        return ((android.view.ViewGroup) view("br_subView")).getChildAt(0);
    }

    /** Registers an account at the server through the SDK's own request plumbing, with an identity if given. */
    protected static void seedAccount(android.app.Activity host, String name, String password, String identify) throws Exception {
        final Map<String, Object> answer = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        form.put("userName", name);
        // The password goes out as userTemp, encoded with authEncode under a fixed key.
        form.put("userTemp", new MD5Encode().authEncode(password, "YOUR_AUTH_KEY"));
        post(host, "/register/user_name", form, answer);
        // With an identity given, the token from the registration answer binds it; post clears and
        // refills the same map.
        if (identify != null) {
            form.clear();
            form.put("userToken", answer.get("userToken").toString());
            form.put("realName", "张三");
            form.put("identify", identify);
            post(host, "/user/bind_identify", form, answer);
        }
    }

    private static void post(android.app.Activity host, String path, Map<String, String> form, final Map<String, Object> answer) throws Exception {
        // Cleared so the waitFor below only sees this request's answer.
        answer.clear();
        TwitterRestClient.post(SdkUrl.getNewUserUrl(path), new NewFetchSdkUrlParams(host).fetchParams(form),
                new SdkAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                        // Only a successful response fills the map; otherwise it stays empty and
                        // waitFor times out.
                        answer.putAll(new JsonObjectCoder().decode(new String(body), null));
                    }
                });
        waitFor(() -> !answer.isEmpty());
        // The server's status must be 1; the whole answer is the failure message.
        assertEquals(answer.toString(), 1, Integer.parseInt(answer.get("status").toString()));
    }

    protected void seed(String name, String password, String identify) throws Exception {
        seedAccount(activity, name, password, identify);
    }

    protected String waitForLogin() throws Exception {
        String script = waitForScript("onLogin");
        assertTrue(script, script.contains("\"code\":0"));
        return script;
    }

    /** Logs a seeded account in through the SDK's own dialog, skipping the bind-phone tips. */
    protected String loginThroughDialog(String name, String password) throws Exception {
        openLoginDialog();
        type("br_edit_account", name);
        type("edit_password", password);
        click("br_btn_enterGame");
        // A password login shows the bind-phone tips page, and cancelling it lets the login
        // finish.
        waitFor(() -> shown() instanceof BindPhoneTipsView);
        click("btn_cancel");
        return waitForLogin();
    }

    /** Calls a page's script bridge method as the page's script would. */
    protected static void js(Object bridge, String method, Object... args) throws Exception {
        // Every public method with this name, inherited ones included, is invoked with the same
        // arguments; an overload with other parameters would throw IllegalArgumentException. The
        // idle afterwards runs the work the call posts.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        idleFor(10);
    }

    /** Initialises the SDK as the game does and waits for its answer. */
    protected String initSdk() throws Exception {
        // Initialisation answers with an "onLogin" script, which is returned for the caller to
        // inspect.
        SDKHelper.initSDK();
        return waitForScript("onLogin");
    }
}
