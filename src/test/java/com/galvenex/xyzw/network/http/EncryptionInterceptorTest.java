package com.galvenex.xyzw.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.network.BackendTestSupport;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.network.rpc.model.CommonResponseModel;
import com.galvenex.xyzw.utils.HttpRequestManager;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.LoginSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import okhttp3.ResponseBody;
import standin.backend.BackendServer;

/**
 * The encrypted gateway both ways: a registration sent through HttpRequestManager is encrypted and
 * signed by the interceptor, and the reply is decrypted and verified before the caller sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionInterceptorTest {

    static class Reply implements HttpRequestManager.ResponseCallback {
        String body;
        Throwable error;

        @Override
        public void onSuccess(ResponseBody data) {
            try {
                body = data.string();
            } catch (Exception e) {
                error = e;
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            error = throwable;
        }
    }

    @Before
    public void setUp() throws Exception {
        BackendTestSupport.startBackend();
        LoginSession.getSession().logout();
    }

    private Reply post(String operation, JSONObject body) throws InterruptedException {
        Reply reply = new Reply();
        Map<String, String> headers = Collections.singletonMap("X-Request-Url", operation);
        HttpRequestManager.getInstance().postRequest(new java.util.HashMap<>(headers), body, reply);
        BackendTestSupport.await(() -> reply.body != null || reply.error != null);
        return reply;
    }

    @Test
    public void registrationThroughTheGateway_thenLoginWithTheIdCard() throws Exception {
        String phone = "13700009999";
        String card = "420684199508120038";
        // the image code is read off the server, as a user reads it off the picture
        JSONObject image = NetWorkService.ServiceFactory.create().getImageCode().blockingFirst();
        String codeKey = image.getJSONObject("respData").getString("codeKey");
        Map<String, String> sms = new java.util.HashMap<>();
        sms.put("userPhone", phone);
        sms.put("inputCode", BackendServer.imageCode(codeKey));
        sms.put("codeKey", codeKey);
        assertEquals("00000000", NetWorkService.ServiceFactory.create().getAuthVerityCode(sms).blockingFirst().getString("respCode"));

        JSONObject register = new JSONObject();
        register.put("userName", "赵七");
        register.put("userCardnum", card);
        register.put("encrypId", "Zq123456");
        register.put("userPhone", phone);
        register.put("code", BackendServer.lastSmsCode(phone));
        Reply reply = post("com.selvetro.xyl.naturalReg", register);

        assertEquals("00000000", JSON.parseObject(reply.body, CommonResponseModel.class).respCode);
        assertTrue(BackendTestSupport.login(o -> LoginManager.getInstance().loginNature(card, "Zq123456", o)).success);
        assertEquals("赵七", LoginSession.getSession().getName());
    }

    @Test
    public void replyThatCannotBeDecrypted_failsTheCall() throws Exception {
        String own = System.getProperty("galvenex.gateway.privateKey");
        // a key pair the server does not know: its reply key can't be opened with this one
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        System.setProperty("galvenex.gateway.privateKey",
                java.util.Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded()));
        try {
            JSONObject login = new JSONObject();
            login.put("userLoginName", "13800001001");
            login.put("userLoginPwd", "Zs123456");
            Reply reply = post("com.selvetro.xyl.loginNatureUser", login);
            assertTrue(reply.error instanceof java.io.IOException);
        } finally {
            System.setProperty("galvenex.gateway.privateKey", own);
        }
    }
}
