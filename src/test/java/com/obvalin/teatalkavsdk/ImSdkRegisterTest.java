package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.first;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;

import com.obvalin.teatalkavsdk.zhaohang.RegApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.imserver.ImServer;

/**
 * The IM SDK's account requests over plain http (RegApi), from the manifest's application, which hands the SDK
 * the https address for its sign-key logon: SMS codes to register (a second one at once), registration by the
 * last (a wrong code refused), a password reset by a fresh code, a picture code and its check (a wrong or used
 * code refused); the account check of a registered and an unknown number.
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
        RegApi.OnRandomPicCode picAnswer = new RegApi.OnRandomPicCode() {
            @Override
            public void onChechOk() {
                answers.add("ok");
            }

            @Override
            public void onGetOK(String id, String token, byte[] pic) {
                answers.add(id + " " + ImServer.pictureCode(id) + " " + pic.length);
            }

            @Override
            public void onFailed(String msg) {
                answers.add("failed " + msg);
            }
        };
        RegApi.inst().getRandomPicCode(picAnswer);
        String[] pic = first(answers).split(" ");
        assertEquals(true, pic[1].matches("\\d{4}") && pic[2].matches("\\d+"));

        // the picture's code checked for the account: a wrong one refused, the right one taken once
        answers.clear();
        RegApi.inst().checkRandomPicCode(mobile, pic[0], pic[1].equals("0000") ? "1111" : "0000", picAnswer);
        assertEquals("failed 4021:wrong picture code", first(answers));
        answers.clear();
        RegApi.inst().checkRandomPicCode(mobile, pic[0], pic[1], picAnswer);
        assertEquals("ok", first(answers));
        answers.clear();
        RegApi.inst().checkRandomPicCode(mobile, pic[0], pic[1], picAnswer);
        assertEquals("failed 4021:wrong picture code", first(answers));
    }

    @Test
    public void accountCheckKnowsTheRegisteredNumbers() throws Exception {
        ImServer.start(Integer.getInteger("im.server.port"), Integer.getInteger("im.server.httpPort"),
                Integer.getInteger("im.server.httpsPort"));
        waitFor(() -> SDKApp.app().is_init_finished());
        ImServer.addUser("13911114444", "secret");
        List<String> answers = new CopyOnWriteArrayList<String>();
        RegApi.onCheckedResult result = new RegApi.onCheckedResult() {
            @Override
            public void onOK(String accountId) {
                answers.add("ok");
            }

            @Override
            public void onFailed(String snapshot) {
                answers.add("failed " + snapshot);
            }
        };
        // RegApi's account check, a class of RegApi's package
        java.lang.reflect.Constructor<?> make = Class.forName(RegApi.class.getName() + "$CheckAccount").getDeclaredConstructor();
        make.setAccessible(true);
        java.lang.reflect.Method check = make.getDeclaringClass().getMethod("checkAccount", String.class, String.class,
                RegApi.onCheckedResult.class);
        check.setAccessible(true);
        check.invoke(make.newInstance(), "13911114444", "channel", result);
        assertEquals("ok", first(answers));
        answers.clear();
        check.invoke(make.newInstance(), "13911115555", "channel", result);
        assertEquals("failed no such account", first(answers));
    }
}
