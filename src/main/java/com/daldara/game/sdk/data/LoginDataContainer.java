/*
 * Keeps the session data delivered after login in a single process-wide instance. That data is the
 * web and payment URLs, the notify URLs, the user token, the game name and an optional list of
 * floating-menu items. initData fills it from a loosely typed map, behind the same stack-based
 * caller check the init container uses. The getters return whatever the last accepted call stored.
 */
package com.daldara.game.sdk.data;

import android.text.TextUtils;

import com.daldara.game.sdk.data.bean.FloatingItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginDataContainer {
    private static LoginDataContainer mInstance;

    private LoginDataContainer() {
    }

    public static LoginDataContainer getInstance() {
        if (null == mInstance) {
            synchronized (LoginDataContainer.class) {
                if (null == mInstance) {
                    mInstance = new LoginDataContainer();
                }
            }
        }

        return mInstance;
    }

    private String webViewUrl;
    private String payWebViewUrl;
    private String aliPayNotifyUrl;
    private String aliPayCoinNotifyUrl;
    private String userToken;
    private String gameName;
    private List<FloatingItemInfo> floatingItemList;

    public void initData(Map<String, Object> map) {
        if (!isSDKInvoke()) return;
        // Each required key is read with toString, so a missing key throws NullPointerException
        // partway through. Fields assigned before that key hold the new values, and the later ones
        // keep their old ones.
        webViewUrl = map.get("webViewUrl").toString();
        payWebViewUrl = map.get("payWebViewUrl").toString();
        aliPayNotifyUrl = map.get("aliPayNotifyUrl").toString();
        aliPayCoinNotifyUrl = map.get("aliPayCoinNotifyUrl").toString();
        userToken = map.get("userToken").toString();
        gameName = map.get("gameName").toString();
        // Reset first, so a map without a non-empty floatingItems list makes the getter return
        // null rather than an earlier list.
        floatingItemList = null;
        // The instanceof guard skips a value of any other type. The element cast is unchecked, so
        // an element that is not a map fails with ClassCastException only when the loop reaches
        // it.
        if(map.containsKey("floatingItems") && map.get("floatingItems") instanceof List){
            @SuppressWarnings("unchecked")
            List<Map<String,Object>> items = (List<Map<String,Object>>)map.get("floatingItems");
            if(!items.isEmpty()){
                floatingItemList = new ArrayList<>();
                for(Map<String,Object> item : items){
                    FloatingItemInfo info = new FloatingItemInfo();
                    info.setName(item.get("name").toString());
                    info.setIcon(item.get("icon").toString());
                    info.setLinkUrl(item.get("linkUrl").toString());
                    // newMsg is parsed from its string form: "true" in any letter case gives true,
                    // and anything else gives false. For example, Boolean.TRUE becomes "true" and
                    // then true, while "1" gives false.
                    info.setHasNewMsg(Boolean.parseBoolean(item.get("newMsg").toString()));
                    floatingItemList.add(info);
                }
            }
        }
    }
    /**
     * Element 2 of the forced exception's stack is the caller of initData. Only class names
     * starting with the SDK package prefix pass, and an unreadable stack also passes.
     */
    public static boolean isSDKInvoke() {
        StackTraceElement[] stackTraceElements = null;

        try {
            int[] array = new int[2];
            int i = array[4];
        } catch (ArrayIndexOutOfBoundsException aobe) {
            stackTraceElements = aobe.getStackTrace();
        }

        if (stackTraceElements != null && stackTraceElements.length >= 3) {
            String className = stackTraceElements[2].getClassName();

            if (TextUtils.isEmpty(className)) return true;

            return className.startsWith("com.daldara.game.sdk");
        }

        return true;
    }

    public List<FloatingItemInfo> getFloatingItemList(){
        return floatingItemList;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getPayWebViewUrl() {
        return payWebViewUrl;
    }

    public String getAliPayNotifyUrl() {
        return aliPayNotifyUrl;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getAliPayCoinNotifyUrl() {
        return aliPayCoinNotifyUrl;
    }

    public String getGameName() {
        return gameName;
    }
}
