package com.obvalin.teatalk.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.CoreDb;
import com.obvalin.teatalk.manager.SettingManager;
import com.obvalin.teatalk.model.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What survives a restart: the account logged on (common db) and the settings, common and per user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserAccountDAOTest {

    @Test
    public void theLoggedOnAccountIsActiveUntilLogoffAndSettingsAreKept() {
        ContentResolver cr = CoreDb.open();
        UserAccountDAO.updateStatus(cr);
        UserAccount account = new UserAccount();
        account.userId = 7001;
        account.status = 1;
        account.mobileNum = "13800000001";
        account.password = new byte[] { 1, 2, 3 };
        account.token = new byte[] { 4, 5, 6 };
        UserAccountDAO.insert(cr, account);

        UserAccount active = UserAccountDAO.getActiveUser(cr);
        assertEquals(7001, active.userId);
        assertEquals("040506", active.getTokenStr());

        SettingManager settings = CoreContext.getInstance().getSettingManager();
        settings.getCommonSetting().setServerIpEndPoint("127.0.0.1:18085");
        settings.initUser(CoreContext.getInstance().getContext());
        settings.getUserSetting().setSocialSelfCoverID("cover-1");
        assertEquals("127.0.0.1:18085", new SettingManager(CoreContext.getInstance().getContext()).getCommonSetting()
                .getServerIpEndPoint());
        assertEquals("cover-1", settings.getUserSetting().getSocialSelfCoverID());

        UserAccountDAO.updateStatus(cr);
        assertNull(UserAccountDAO.getActiveUser(cr));
    }
}
