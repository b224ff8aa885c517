package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.EnterprizeBroker;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.AlphaSection;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.view_pair;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.settings.CommonSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;

import standin.imserver.ImServer;

/**
 * Enterprize facade through the core and the IM server stand-in: a mail of a new domain binds the user to a new
 * enterprise, whose address book then downloads by itself; two departments added, the user joins one, two other users
 * bind by mail of the same domain and join the other; the book refreshed from the server lands in
 * EnterprizeAddrbookDAO (browsed by department, listed, an employee's profile fetched); the enterprise ids for
 * NewEnterpriseManager; leaving it empties the book, and then its ids are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkEnterpriseTest {

    private final ImSdkHarness sdk = new ImSdkHarness();
    private final List<Boolean> results = Collections.synchronizedList(new ArrayList<Boolean>());

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** The next result a facade callback reports. */
    private boolean result() throws InterruptedException {
        waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    private static String ids(List<view_pair> pairs) {
        TreeSet<Long> ids = new TreeSet<Long>();
        for (view_pair p : pairs) {
            ids.add(p.getID());
        }
        return ids.toString();
    }

    private static String names(List<view_pair> pairs) {
        TreeSet<String> names = new TreeSet<String>();
        for (view_pair p : pairs) {
            names.add(p.getName());
        }
        return names.toString();
    }

    private static CinRequest request(long uid, int event) {
        CinRequest r = new CinRequest((byte) 64);
        r.addHeader(new CinHeader((byte) 13, (byte) event));
        r.addHeader(new CinHeader((byte) 1, uid));
        return r;
    }

    /** Another user binds a mail of the enterprise's domain and joins a department, on the project's CIN client. */
    private void joins(long uid, String mail, long dept, LinkedBlockingQueue<Object[]> calls) throws InterruptedException {
        EnterprizeBroker broker = new EnterprizeBroker();
        broker.init(sdk.peers.get(uid), ImSdkHarness.recorder(EnterprizeBroker.EnterprizeBrokerListener.class, calls));
        CinRequest query = request(uid, EnterprizeBroker.EVENT_ENTERPRIZE_QUERY_EMAIL_BINDING);
        query.addHeader(new CinHeader((byte) 25, mail));
        broker.sendRequest(query);
        long eid = (Long) await(calls, "onQueryEmailOk")[4];
        CinRequest add = request(uid, EnterprizeBroker.EVENT_ENTERPRIZE_BIND_EMAIL);
        add.addHeader(new CinHeader((byte) 25, mail));
        add.addHeader(new CinHeader((byte) 22, eid));
        add.addHeader(new CinHeader((byte) 10, "add"));
        broker.sendRequest(add);
        await(calls, "onBindEmailOK");
        CinRequest join = request(uid, EnterprizeBroker.EVENT_ENTERPRIZE_JOIN_DEPT);
        join.addHeader(new CinHeader((byte) 22, dept));
        broker.sendRequest(join);
        await(calls, "onJoinDeptOK");
    }

    private long addDept(String name) throws InterruptedException {
        sdk.heard.clear();
        Enterprize.inst.addDept(0, name, results::add);
        assertTrue(result());
        waitFor(() -> sdk.heard.contains("NOTIFY_ENTERPRIZE_ADD_DEPT:1048579"));
        return sdk.last("NOTIFY_ENTERPRIZE_ADD_DEPT").getLong("ENTERPRIZE_ID");
    }

    @Test
    public void enterpriseAddressBook() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_ENTERPRIZE_NOTIFY", "NOTIFY_ENTERPRIZE_DOWNLOADED",
                "NOTIFY_ENTERPRIZE_ADD_DEPT", "NOTIFY_ENTERPRIZE_PROFILE_FETCHED", "NOTIFY_ENTERPRIZE_QUERY_FOR_DELETE",
                "NOTIFY_ENTERPRIZE_GET_ID", "isbindEnterprise");
        long a = sdk.logon("13900000021");
        LinkedBlockingQueue<Object[]> bCalls = new LinkedBlockingQueue<Object[]>();
        LinkedBlockingQueue<Object[]> cCalls = new LinkedBlockingQueue<Object[]>();
        long b = sdk.peer("13900000022", bCalls);
        long c = sdk.peer("13900000023", cCalls);

        // a mail of a new domain makes an enterprise; the server tells of the change and the book downloads
        Enterprize.inst.bindEmail("a@acme.cn", results::add);
        assertTrue(result());
        waitFor(() -> sdk.heard.contains("NOTIFY_ENTERPRIZE_NOTIFY:1048576")
                && sdk.heard.contains("NOTIFY_ENTERPRIZE_DOWNLOADED:1048579"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_ENTERPRIZE_NOTIFY:1048576")
                && sdk.heard.contains("NOTIFY_ENTERPRIZE_DOWNLOADED:1048579"));
        Enterprize.inst.isBinded(results::add);
        assertTrue(result());
        // one enterprise per user: a second mail is refused
        Enterprize.inst.bindEmail("a@other.cn", results::add);
        assertEquals(false, result());

        // two departments; a joins one, b and c (by mail of the same domain) the other
        long rnd = addDept("R&D");
        long sales = addDept("Sales");
        Enterprize.inst.joinDept(rnd, results::add);
        assertTrue(result());
        joins(b, "b@acme.cn", sales, bCalls);
        joins(c, "c@acme.cn", sales, cCalls);

        // the book from the server
        sdk.heard.clear();
        Enterprize.inst.RefreshFromServer();
        waitFor(() -> sdk.heard.contains("NOTIFY_ENTERPRIZE_DOWNLOADED:1048579"));
        List<view_pair> root = Enterprize.inst.loadRootNodeList();
        assertEquals(3, root.size());   // the two and the one for those in none
        assertTrue(names(root), names(root).contains("R&D") && names(root).contains("Sales"));
        assertEquals("[" + b + ", " + c + "]", ids(Enterprize.inst.loadChildrenNodes(sales, false)));
        assertEquals("[" + a + "]", ids(Enterprize.inst.loadChildrenNodes(rnd, false)));
        assertEquals("Sales", Enterprize.inst.getParentDetp(b).name);
        assertEquals("b@acme.cn", Enterprize.inst.getEnterpriseByUserId(b).email);
        TContact employer = Enterprize.inst.getEmployerById(c);
        assertEquals(Arrays.asList(c, "13900000023", "13900000023"),
                Arrays.asList(employer.getUserId(), employer.getMobileNum(), employer.getRcsName()));
        final List<List<view_pair>> everyone = Collections.synchronizedList(new ArrayList<List<view_pair>>());
        Enterprize.inst.GetEmployeeList(new Enterprize.onGetEmployeeList() {
            @Override
            public void onResult(List<AlphaSection> sections, List<view_pair> pairs) {
                everyone.add(pairs);
            }
        });
        waitFor(() -> !everyone.isEmpty());
        assertEquals(new TreeSet<Long>(Arrays.asList(a, b, c)).toString(), ids(everyone.get(0)));

        // an employee's profile
        Enterprize.inst.fetchEmployeeDetail(c, results::add);
        assertTrue(result());
        waitFor(() -> sdk.heard.contains("NOTIFY_ENTERPRIZE_PROFILE_FETCHED:1048579"));
        assertEquals("13900000023", sdk.last("NOTIFY_ENTERPRIZE_PROFILE_FETCHED").getString("phone_number"));
        // one who is no employee: the fetch for that id fails
        Enterprize.inst.fetchEmployeeDetail(424242L, results::add);
        assertEquals(false, result());

        // the enterprise's ids, for NewEnterpriseManager (whose caches start again for them)
        CommonSetting settings = RCSAppContext.getInstance().getSettingManager().getCommonSetting();
        settings.setNewEnterpriseUrl("127.0.0.1:" + ImServer.httpPort());
        settings.setNewEnterprisePortraitUrl("127.0.0.1:" + ImServer.httpPort());
        NewEnterpriseManager.inst().init();
        NewEnterpriseManager.inst().setCompanyName("old");
        NewEnterpriseManager.inst().RefreshFromServer();
        waitFor(() -> sdk.heard.contains("NOTIFY_ENTERPRIZE_GET_ID:1048579") && "".equals(NewEnterpriseManager.inst().getCompanyName()));
        Bundle ids = sdk.last("NOTIFY_ENTERPRIZE_GET_ID");
        assertEquals(String.valueOf(a), ids.getString("user_id"));
        assertEquals(ids.getString("KEY"), RCSAppContext.getInstance().getSettingManager().getUserSetting().getNewEnterpriseId());
        assertEquals("", NewEnterpriseManager.inst().getCompanyName());

        // a may leave (as its creator, not the last one); leaving empties the book
        Enterprize.inst.queryDelEMail(results::add);
        assertTrue(result());
        waitFor(() -> sdk.heard.contains("NOTIFY_ENTERPRIZE_QUERY_FOR_DELETE:1048579"));
        Bundle query = sdk.last("NOTIFY_ENTERPRIZE_QUERY_FOR_DELETE");
        assertEquals(Arrays.asList(true, false),
                Arrays.asList(query.getBoolean("ENTERPRIZE_IS_ADMIN"), query.getBoolean("ENTERPRIZE_IS_LAST_ONE")));
        Enterprize.inst.delEmail(results::add);
        assertTrue(result());
        assertTrue(Enterprize.inst.loadRootNodeList().isEmpty());
        Enterprize.inst.isBinded(results::add);
        assertEquals(false, result());
        // out of the enterprise the server refuses its ids: the host hears that it is not bound
        sdk.heard.clear();
        NewEnterpriseManager.inst().RefreshFromServer();
        waitFor(() -> sdk.heard.contains("NOTIFY_ENTERPRIZE_GET_ID:1048580") && sdk.heard.toString().contains("isbindEnterprise"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("isbindEnterprise:1048580"));
    }
}
