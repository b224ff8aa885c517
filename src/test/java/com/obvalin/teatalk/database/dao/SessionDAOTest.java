package com.obvalin.teatalk.database.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;

import com.obvalin.teatalk.core.worker.SessionUtil;
import com.obvalin.teatalk.database.CoreDb;
import com.obvalin.teatalk.model.chat.RCSSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A session found for a peer is shown again, though it was hidden. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionDAOTest {
    private ContentResolver cr;

    @Before
    public void setUp() {
        cr = CoreDb.open();
    }

    @Test
    public void findSessionShowsAHiddenSession() {
        RCSSession created = SessionUtil.creatSession(RCSSession.SESSION_TYPE_SINGLE, 5L, cr, 0L);
        assertFalse(SessionDAO.getSession(cr, 5L).isShow());

        assertTrue(SessionUtil.findSession(cr, 5L).isShow());
        assertTrue(SessionDAO.getSessionBySessionId(cr, created.getSessionId()).isShow());
    }
}
