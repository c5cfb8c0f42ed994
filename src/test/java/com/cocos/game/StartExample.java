package com.cocos.game;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.junit.Test;

/**
 * The start example (see README): launches the game's activity against the user-center stand-in, plays
 * the game script's part and prints each script the SDK sends back to the game.
 */
public class StartExample extends SdkTestSupport {

    @Test
    public void playTheGameScriptsPart() throws Exception {
        System.out.println("initSDK    -> " + initSdk());
        SDKHelper.login();
        System.out.println("login      -> " + waitForScript("onLogin"));
        SDKHelper.submmitData("{\"server\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                + "\"level\":\"10\",\"createTime\":1700000000,\"stateTag\":1}");
        waitFor(() -> !server.roles.isEmpty());
        System.out.println("submmitData-> role reported: " + server.roles.get(0).get("roleName"));
        SDKHelper.pay("{\"price\":6,\"productId\":\"p6\",\"des\":\"60 jade\",\"server\":\"1\",\"roleId\":\"r1\","
                + "\"roleName\":\"Hero\",\"orderid\":\"game-order-1\"}");
        System.out.println("pay        -> " + waitForScript("onPay"));
        SDKHelper.setRealName("{\"name\":\"张三\",\"id\":\"110101199001011234\"}");
        idleFor(500);
        SDKHelper.logout();
        System.out.println("logout     -> " + waitForScript("onLogout"));
        System.out.println("scripts left: " + CocosJavascriptJavaBridge.SCRIPTS);
    }
}
