package com.galvenex.xyzw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galvenex.xyzw.network.BackendTestSupport.login;

import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.network.BackendTestSupport;
import com.galvenex.xyzw.network.BackendTestSupport.Outcome;
import com.galvenex.xyzw.network.service.NetWorkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.backend.BackendServer;

/**
 * The login jobs as LoginManager runs them against the backend stand-in: password (through the
 * encrypted gateway; the legal person's is in AccountScreensTest, the IM SDK's logon after it in
 * LoginImSdkTest), SMS code, session expiry and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Before
    public void setUp() throws Exception {
        BackendTestSupport.startBackend();
        LoginSession.getSession().logout();
    }

    @Test
    public void personalPasswordLogin_savesTheServersSessionEncrypted() throws Exception {
        Outcome outcome = login(o -> LoginManager.getInstance().loginNature("13800001001", "Zs123456", o));

        assertTrue(outcome.success);
        LoginSession session = LoginSession.getSession();
        assertTrue(session.isLoginSuccess());
        assertEquals("N1001", session.getUserId());
        assertEquals(LoginSession.LoginType.NATURE, session.getLoginType());
        assertEquals(LoginSession.LoginSecurityLevel.TWO, session.getLoginSecurityLevel());
        assertEquals(session.getSgasession(), GalveNexZhengWuConstant.SESSION);

        String stored = new EncryptedConfigFile(LoginSession.LoginInfoSession).read();
        String raw = new String(java.nio.file.Files.readAllBytes(new java.io.File(
                com.mpaas.framework.adapter.api.MPFramework.getApplicationContext().getFilesDir().getParentFile(),
                "galvenexConfig/" + LoginSession.LoginInfoSession).toPath()));
        assertTrue(stored.contains("N1001"));
        assertFalse(raw.contains("N1001"));

        // a new process reads the session back from the file
        LoginSession.setSession(null);
        LoginSession restored = LoginSession.getSession();
        restored.checkLogin();
        assertTrue(restored.isLoginSuccess());
        assertEquals("N1001", restored.getUserId());
        assertEquals(LoginSession.LoginSecurityLevel.TWO, restored.getLoginSecurityLevel());
    }

    @Test
    public void accountToConfirm_reportsSGACU090() throws Exception {
        Outcome outcome = login(o -> LoginManager.getInstance().loginNature("13800001003", "Ww123456", o));

        assertFalse(outcome.success);
        assertEquals("SGACU090", outcome.code);
    }

    @Test
    public void smsCodeLogin_usesTheCodeTheServerSent() throws Exception {
        String phone = "13800001001";
        assertTrue(login(o -> LoginManager.getInstance().requestVerifyCode(phone, o)).success);
        String code = BackendServer.lastSmsCode(phone);

        assertFalse(login(o -> LoginManager.getInstance().loginByVerifyCode(phone, "000000".equals(code) ? "111111" : "000000", o)).success);
        assertFalse(LoginSession.getSession().isLoginSuccess());

        assertTrue(login(o -> LoginManager.getInstance().loginByVerifyCode(phone, code, o)).success);
        BackendTestSupport.await(() -> LoginSession.getSession().isLoginSuccess());
        assertEquals(phone, LoginSession.getSession().getMobilePhone());
    }

    @Test
    public void smsCodeLogin_reportsSuccessWithTheSessionSaved() throws Exception {
        String phone = "13800001001";
        login(o -> LoginManager.getInstance().requestVerifyCode(phone, o));
        Boolean[] savedAtSuccess = {null};
        LoginManager.getInstance().loginByVerifyCode(phone, BackendServer.lastSmsCode(phone), new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                savedAtSuccess[0] = LoginSession.getSession().isLoginSuccess();
            }

            @Override
            public void onFailure(String respCode, String respMsg) {
                savedAtSuccess[0] = false;
            }
        });
        BackendTestSupport.await(() -> savedAtSuccess[0] != null);
        assertTrue(savedAtSuccess[0]);
    }

    @Test
    public void sessionExpires_afterTheLoginFreeDays() throws Exception {
        login(o -> LoginManager.getInstance().loginNature("13800001002", "Ls123456", o));
        LoginManager.getInstance().setLoginFreeDays(7);
        LoginSession session = LoginSession.getSession();

        session.setLoginTime(System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
        assertFalse(LoginManager.getInstance().checkLoginExpired());
        assertTrue(session.isLoginSuccess());

        session.setLoginTime(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        assertTrue(LoginManager.getInstance().checkLoginExpired());
        assertFalse(session.isLoginSuccess());
        assertEquals("", GalveNexZhengWuConstant.SESSION);
    }

    @Test
    public void logout_endsTheSessionOnTheServerAndHere() throws Exception {
        login(o -> LoginManager.getInstance().loginNature("13800001001", "Zs123456", o));
        String sgasession = LoginSession.getSession().getSgasession();
        assertNotEquals("", sgasession);

        assertTrue(login(o -> LoginManager.getInstance().logout(o)).success);

        assertFalse(LoginSession.getSession().isLoginSuccess());
        assertNull(LoginSession.getSession().getUserId());
        JSONObject check = NetWorkService.ServiceFactory.create()
                .checkSession(Collections.singletonMap("sgasession", sgasession)).blockingFirst();
        assertEquals("SGACU099", check.getString("respCode"));
    }
}
