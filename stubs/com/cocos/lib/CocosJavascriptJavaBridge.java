package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Cocos engine's script bridge: there is no script engine here, so each script the SDK
 * sends to the game is logged and kept, in order, in {@link #SCRIPTS}.
 */
public class CocosJavascriptJavaBridge {
    public static final List<String> SCRIPTS = Collections.synchronizedList(new ArrayList<String>());

    public static void evalString(String script) {
        Log.i("CocosJavascriptJavaBridge", script);
        SCRIPTS.add(script);
    }
}
