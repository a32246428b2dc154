/*
 * Checks what WXEntryActivity does with a WeChat response handed to it by
 * WeChatResultExample.sendAsWeChat. It sends one broadcast with action
 * com.evrivan.gohome.weixinshare, limited to its own package. The broadcast carries errCode, type
 * and msg, plus code for a login or extMsg for a mini-program launch. After a login result the
 * activity is finishing.
 */
package com.evrivan.gohome.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static examples.WeChatResultExample.sendAsWeChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void loginResultIsRelayedToThisPackageAndActivityFinishes() {
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "login-code";
        login.errStr = "ok";
        List<Intent> received = new ArrayList<>();
        // Broadcasts the activity sends are collected into received.
        WXEntryActivity activity = sendAsWeChat(login, received);

        assertEquals(1, received.size());
        Intent broadcast = received.get(0);
        assertEquals("com.evrivan.gohome.weixinshare", broadcast.getAction());
        assertEquals("com.evrivan.gohome", broadcast.getPackage());
        // A default of -100 tells a missing extra apart from the 0 that was sent.
        assertEquals(0, broadcast.getIntExtra("errCode", -100));
        // 1 here and 19 below match the WeChat SDK command types for an auth response and a
        // mini-program launch.
        assertEquals(1, broadcast.getIntExtra("type", -1));
        assertEquals("ok", broadcast.getStringExtra("msg"));
        assertEquals("login-code", broadcast.getStringExtra("code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miniProgramResultCarriesExtMsgAndCancelCarriesNoCode() {
        WXLaunchMiniProgram.Resp miniProgram = new WXLaunchMiniProgram.Resp();
        miniProgram.extMsg = "{\"page\":1}";
        List<Intent> received = new ArrayList<>();
        sendAsWeChat(miniProgram, received);
        assertEquals(19, received.get(0).getIntExtra("type", -1));
        assertEquals("{\"page\":1}", received.get(0).getStringExtra("extMsg"));
        // A mini-program result has no code extra at all.
        assertFalse(received.get(0).hasExtra("code"));

        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        received.clear();
        sendAsWeChat(cancel, received);
        // ERR_USER_CANCEL passes through as -2, and a cancelled login's code reads null.
        assertEquals(-2, received.get(0).getIntExtra("errCode", 0));
        assertNull(received.get(0).getStringExtra("code"));
    }
}
