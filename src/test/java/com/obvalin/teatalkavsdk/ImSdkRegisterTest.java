package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.first;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.IntentFilter;
import android.os.Bundle;

import com.obvalin.teatalk.application.RCSAppContext;

import com.obvalin.teatalkavsdk.zhaohang.RegApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.imserver.ImServer;

/**
 * The IM SDK's account requests over plain http (RegApi), from the manifest's application, which hands the SDK
 * the https address for its sign-key logon: SMS codes to register (a second one at once), registration by the
 * last (a wrong code refused), a password reset by a fresh code, a picture code; a password logon (a wrong
 * password refused), after which the core refreshes its nav.
 */
@RunWith(RobolectricTestRunner.class)
public class ImSdkRegisterTest {

    @After
    public void tearDown() {
        ImServer.stop();
    }

    @Test
    public void registerBySmsCodeAndResetThePassword() throws Exception {
        ImServer.start(Integer.getInteger("im.server.port"), Integer.getInteger("im.server.httpPort"),
                Integer.getInteger("im.server.httpsPort"));
        waitFor(() -> SDKApp.app().is_init_finished());
        String mobile = "13911112222";
        List<String> answers = new CopyOnWriteArrayList<String>();

        RegApi.inst().getSMSForReg(mobile, "86", (suc, msg) -> answers.add(suc + " " + msg));
        assertEquals("true ", first(answers));
        // a second code at once, which replaces the first
        answers.clear();
        RegApi.inst().getSMS(mobile, (suc, msg) -> answers.add(suc + " " + msg));
        assertEquals("true ", first(answers));
        String code = ImServer.lastCode("sms:" + mobile);

        answers.clear();
        RegApi.inst().checkSMS(mobile, code.equals("000000") ? "111111" : "000000", (suc, msg) -> answers.add(suc + " " + msg));
        assertEquals("false wrong SMS code", first(answers));
        answers.clear();
        RegApi.inst().checkSMS(mobile, code, (suc, msg) -> answers.add(suc + " " + msg));
        assertEquals("true null", first(answers));

        answers.clear();
        RegApi.inst().getSMS(mobile, (suc, msg) -> answers.add(suc + " " + msg));
        assertEquals("true ", first(answers));
        answers.clear();
        RegApi.inst().resetPwd(mobile, ImServer.lastCode("sms:" + mobile), "fresh", "86", (suc, msg) -> answers.add(suc + " " + msg));
        assertEquals("true ", first(answers));
        assertEquals("onRegisterUserOK", ImSdkHarness.checkPwd(mobile, "fresh")[0]);

        answers.clear();
        RegApi.inst().getRandomPicCode(new RegApi.OnRandomPicCode() {
            @Override
            public void onChechOk() {
            }

            @Override
            public void onGetOK(String id, String token, byte[] pic) {
                answers.add(ImServer.pictureCode(id) + " " + pic.length);
            }

            @Override
            public void onFailed(String msg) {
                answers.add("failed " + msg);
            }
        });
        assertEquals(true, first(answers).matches("\\d{4} \\d+"));
    }

    @Test
    public void passwordLogonRefusesAWrongPasswordAndRefreshesTheNav() throws Exception {
        ImServer.start(Integer.getInteger("im.server.port"), Integer.getInteger("im.server.httpPort"),
                Integer.getInteger("im.server.httpsPort"));
        waitFor(() -> SDKApp.app().is_init_finished());
        List<String> heard = new CopyOnWriteArrayList<String>();
        new SDKReceiver() {
            @Override
            public void onAddAction(IntentFilter filter) {
                filter.addAction("SDK_NOTIFY_UI_REGISTER");
                filter.addAction("NOTIFY_CINCLIENT_LOGON");
            }

            @Override
            public void onReceive(String action, int reason, Bundle data) {
                heard.add(action + ":" + reason + (data == null ? "" : " " + data.getString("error_msg")));
            }
        }.regReceiver();
        ImServer.addUser("13911113333", "secret");

        SDKApp.app().logon(RuntimeEnvironment.getApplication(), "13911113333", "not-the-secret");
        assertEquals("SDK_NOTIFY_UI_REGISTER:1048580 4021:wrong password", first(heard));
        heard.clear();
        SDKApp.app().logon(RuntimeEnvironment.getApplication(), "13911113333", "secret");
        waitFor(() -> heard.contains("NOTIFY_CINCLIENT_LOGON:1048579 null"));
        assertTrue(heard.toString(), SDKApp.app().is_logined());
        // the nav refresh after logon stores what the stand-in's nav hands out
        String webAuth = "http://127.0.0.1:" + ImServer.httpPort() + "/webauth";
        waitFor(() -> webAuth.equals(RCSAppContext.getInstance().getSettingManager().getCommonSetting().getWebPageAuthorizedUrl()));
        assertEquals(webAuth, RCSAppContext.getInstance().getSettingManager().getCommonSetting().getWebPageAuthorizedUrl());
    }
}
