package com.galvenex.xyzw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.StandIns;
import com.galvenex.xyzw.model.LoginBaseVM;
import com.galvenex.xyzw.utils.LoginSession;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Account screens against the backend stand-in: password login, and the app's own answers to a
 * wrong password, a malformed ID number and a too-short cancellation reason.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /** Runs what the screens posted (ButterKnife re-enables clicks by a post), so the next test starts clean. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void loggedOut() {
        LoginSession.getSession().logout();
    }

    /** Runs the main looper until the condition holds (requests run on io threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginActivity typeLogin(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void passwordLogin_logsInAndReturnsToTheCaller() throws Exception {
        LoginActivity login = typeLogin("zhangsan", "Zs123456");
        await(login::isFinishing);

        assertTrue(LoginSession.getSession().isLoginSuccess());
        assertEquals(LoginBaseVM.RESULT_GO_FINGER, shadowOf((Activity) login).getResultCode());
    }

    @Test
    public void wrongPassword_staysWithTheServersMessage() throws Exception {
        LoginActivity login = typeLogin("zhangsan", "wrong-password");
        await(() -> ShadowToast.getLatestToast() != null);

        assertFalse(LoginSession.getSession().isLoginSuccess());
        assertFalse(login.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }

    @Test
    public void registration_rejectsAMalformedIdNumber() {
        AuthStepOneActivity register = Robolectric.buildActivity(AuthStepOneActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.auth_name)).setText("王五");
        ((EditText) register.findViewById(R.id.auth_id)).setText("420602199003071234");
        register.findViewById(R.id.next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(register.getString(R.string.enter_correct_id), ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.GONE, register.findViewById(R.id.step_two).getVisibility());
    }

    @Test
    public void unregister_reasonMustHaveTenCharacters() {
        UnregisterActivity unregister = Robolectric.buildActivity(UnregisterActivity.class).setup().get();
        unregister.findViewById(R.id.cb_auth_agree).performClick();
        unregister.findViewById(R.id.step_one_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) unregister.findViewById(R.id.advice_edit)).setText("不想用了");
        unregister.findViewById(R.id.step_two_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("注销理由至少输入10字", ShadowToast.getTextOfLatestToast());
    }
}
