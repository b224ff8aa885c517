package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.dalnetix.cinclient.brokers.PhoneBookBroker;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.contact.CloudContactCopyDAO;
import com.obvalin.teatalk.model.sync.SysContact;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalkavsdk.Contacts;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * With contact sync on, the device's phone book is uploaded after logon (PhoneBookRunner -> SysContactObserver ->
 * PhoneBookDownloadWorker -> PhoneBookUploadWorker) and the server's answer lands in the cloud copy table; each later
 * change of the phone's contacts sends only what changed, so the server holds one entry per contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneBookSyncTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    /** The device's contacts provider: its rows (contact id, mime type, data), at first one contact, a name and a mobile number. */
    public static class DeviceContacts extends ContentProvider {
        static final List<Object[]> rows = new CopyOnWriteArrayList<Object[]>(Arrays.asList(
                new Object[]{7L, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Alice Wang", 0, null},
                new Object[]{7L, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13900000009", CommonDataKinds.Phone.TYPE_MOBILE, null}));

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void phoneBookUploadedAfterLogon() throws Exception {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        sdk.start("NOTIFY_CINCLIENT_LOGON");
        sdk.logon("13100000001");
        Contacts.inst().setSyncContactSetting(true);
        assertTrue(Contacts.inst().getSyncContactSetting());

        UserSetting setting = CoreContext.getInstance().getSettingManager().getUserSetting();
        waitFor(() -> setting.getServerContactVersion() == 1);
        assertEquals(1, setting.getLocalContactVersion());

        // the server holds the contact under the md5 the SDK keeps in its cloud copy table
        ArrayList<?> entries = serverEntries();
        assertEquals(1, entries.size());
        CinMessage entry = CinHelper.parseMsgFromBody((CinBody) entries.get(0));
        assertEquals(Collections.singletonList(CinHelper.bytes2Hex(entry.getHeader((byte) 3).getValue())),
                CloudContactCopyDAO.getAllKeys(null));
        SysContact contact = new SysContact();
        contact.parseFromMsg(CinHelper.parseMsgFromBody(entry.getBody()));
        assertEquals("Alice Wang", contact.getName());

        // the phone's contacts change twice (a contact added, then one's number changed): one entry per contact
        Application app = RuntimeEnvironment.getApplication();
        DeviceContacts.rows.add(new Object[]{8L, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Bob Li", 0, null});
        DeviceContacts.rows.add(new Object[]{8L, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13900000008", CommonDataKinds.Phone.TYPE_MOBILE, null});
        app.getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        waitFor(() -> setting.getServerContactVersion() == 2);
        assertEquals(Arrays.asList("Alice Wang", "Bob Li"), serverNames());
        DeviceContacts.rows.set(1, new Object[]{7L, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13900000007", CommonDataKinds.Phone.TYPE_MOBILE, null});
        app.getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        waitFor(() -> setting.getServerContactVersion() == 3);
        assertEquals(Arrays.asList("Alice Wang", "Bob Li"), serverNames());
    }

    /** The server's entries (md5 in 3, the contact in the body), as the SDK's client downloads the whole phone book. */
    private static ArrayList<?> serverEntries() throws InterruptedException {
        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        PhoneBookBroker book = new PhoneBookBroker();
        book.init(CoreContext.getInstance().mCinClient, recorder(PhoneBookBroker.PhoneBookDownloadListener.class, calls));
        book.sendRequest(PhoneBookBroker.downloadContact(0, 0));
        return (ArrayList<?>) await(calls, "onDownloadContactDataOk")[4];
    }

    private static List<String> serverNames() throws InterruptedException {
        List<String> names = new ArrayList<String>();
        for (Object entry : serverEntries()) {
            SysContact contact = new SysContact();
            contact.parseFromMsg(CinHelper.parseMsgFromBody(CinHelper.parseMsgFromBody((CinBody) entry).getBody()));
            names.add(contact.getName());
        }
        Collections.sort(names);
        return names;
    }
}
