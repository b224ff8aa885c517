package com.obvalin.teatalkavsdk.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.manager.SessionThemeManager;
import com.obvalin.teatalk.model.chat.SessionTheme;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Session themes (local to the user's database, no server part): chat themes for two contacts, the global theme
 * for everyone else, and a contact's theme replaced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionThemesTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static SessionTheme theme(long userId, String token) {
        SessionTheme t = new SessionTheme();
        t.userId = userId;
        t.token = token;
        t.name = token;
        t.themePath = "themes/" + token;
        return t;
    }

    @Test
    public void themesOfTwoContactsAndTheGlobalOne() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON");
        sdk.logon("13000000001");
        long b = sdk.peer("13000000002", new LinkedBlockingQueue<Object[]>());
        long c = sdk.peer("13000000003", new LinkedBlockingQueue<Object[]>());
        SessionThemeManager themes = RCSAppContext.getInstance().getSessionThemeManager();

        assertNull(themes.getThemeByUserId(b));
        themes.updateSessionTheme(theme(0, "paper"));
        themes.updateSessionTheme(theme(b, "sea"));
        themes.updateSessionTheme(theme(c, "forest"));
        assertEquals("sea", themes.getThemeByUserId(b).token);
        assertEquals("forest", themes.getThemeByUserId(c).token);
        assertEquals("paper", themes.getThemeByUserId(29999L).token);

        themes.updateSessionTheme(theme(b, "sky"));
        assertEquals("sky", themes.getThemeByUserId(b).token);
        assertEquals("themes/sky", new SessionThemeManager(app().getContentResolver()).getThemeByUserId(b).themePath);
    }

    private static Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
