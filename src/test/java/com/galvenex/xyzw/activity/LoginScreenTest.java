package com.galvenex.xyzw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.network.BackendTestSupport;
import com.galvenex.xyzw.utils.LoginSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen's own checks before anything is sent, and the legal-person login from it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Before
    public void setUp() throws Exception {
        BackendTestSupport.startBackend();
        LoginSession.getSession().logout();
    }

    private static LoginActivity submit(boolean legal, String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (legal) {
            ((RadioButton) login.findViewById(R.id.legal_person_login)).setChecked(true);
        }
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        ShadowLooper.idleMainLooper();
        return login;
    }

    @Test
    public void emptyFields_showTheScreensOwnHintsAndSendNothing() {
        LoginActivity noName = submit(false, "", "Zs123456");
        assertEquals(noName.getString(R.string.print_name), ShadowToast.getTextOfLatestToast());

        LoginActivity noPassword = submit(true, "91420600MA49XY1234", "");
        assertEquals(noPassword.getString(R.string.print_pwd), ShadowToast.getTextOfLatestToast());

        assertFalse(noPassword.isFinishing());
        assertFalse(LoginSession.getSession().isLoginSuccess());
    }

    @Test
    public void legalPerson_logsInFromTheScreen() throws Exception {
        LoginActivity login = submit(true, "91420600MA49XY1234", "Qy123456");
        BackendTestSupport.await(login::isFinishing);

        assertTrue(LoginSession.getSession().isLoginSuccess());
        assertEquals(LoginSession.LoginType.LEGAL, LoginSession.getSession().getLoginType());
    }
}
