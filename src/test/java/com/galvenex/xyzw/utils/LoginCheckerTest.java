package com.galvenex.xyzw.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Login levels: how the level text is read and which way an item's required level sends the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginCheckerTest {

    static class Route implements LoginChecker.ItemCallback {
        String taken;

        @Override
        public void onAllowed() {
            taken = "allowed";
        }

        @Override
        public void onRejected() {
            taken = "rejected";
        }

        @Override
        public void onNotLoggedIn() {
            taken = "login";
        }

        @Override
        public void close() {
            taken = "close";
        }
    }

    @Test
    public void levelText_emptyIsOne_unreadableIsTwo() {
        LoginChecker checker = LoginChecker.getInstance();
        assertEquals(1, checker.parseLoginLevel(null));
        assertEquals(1, checker.parseLoginLevel(""));
        assertEquals(4, checker.parseLoginLevel("4"));
        assertEquals(2, checker.parseLoginLevel("L3"));
    }

    @Test
    public void itemAccess_freeItemsOpen_othersAskALoggedOutUserToLogIn() {
        com.alipay.mobile.framework.LauncherApplicationAgent.getInstance().attach(RuntimeEnvironment.getApplication());
        LoginSession.getSession().logout();
        Route free = new Route();
        Route nothing = new Route();
        Route guarded = new Route();

        LoginChecker.getInstance().checkItemAccess(RuntimeEnvironment.getApplication(), "1", free);
        LoginChecker.getInstance().checkItemAccess(RuntimeEnvironment.getApplication(), null, nothing);
        LoginChecker.getInstance().checkItemAccess(RuntimeEnvironment.getApplication(), "2", guarded);

        assertEquals("rejected", free.taken);
        assertEquals("rejected", nothing.taken);
        assertEquals("login", guarded.taken);
    }
}
