package com.cocos.game;

import static org.junit.Assert.assertEquals;

import com.daldara.game.usercenter.UserCenterServer;

import org.junit.Test;

public class InitTest extends SdkTestSupport {

    @Test
    public void initAnswersCodeZero() throws Exception {
        assertEquals("PlatformManager.instance.platfrom.onLogin({\"code\":0})", initSdk());
    }
}
