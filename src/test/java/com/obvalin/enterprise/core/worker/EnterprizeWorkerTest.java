package com.obvalin.enterprise.core.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;

import com.obvalin.enterprise.addin.addressbook.adapter_cells.AlphaSection;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.view_pair;
import com.obvalin.enterprise.addin.db.EnterprizeAddrbookDAO;
import com.obvalin.teatalk.database.CoreDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The enterprise address book: stored in the user db and its in-memory copy, browsed by department, searched by pinyin. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnterprizeWorkerTest {

    @Test
    public void employeesAreListedUnderTheirDepartmentAndFoundByPinyin() {
        ContentResolver cr = CoreDb.open();
        EnterprizeWorker worker = new EnterprizeWorker();
        worker.OperDeptToDB(cr, (byte) 1, 9010, "\u7814\u53d1\u90e8", 0);
        worker.OperEmployeeToDB(cr, new ArrayList<Long>(), (byte) 1, 9011, "\u5f20\u4e09", "z@x.cn", "13800000011", "",
                9010, "1");

        List<view_pair> children = EnterprizeAddrbookDAO.loadChildrenNodes(cr, 9010, true);
        assertEquals(1, children.size());
        assertEquals(9011, children.get(0).getID());
        assertEquals("\u7814\u53d1\u90e8", EnterprizeAddrbookDAO.getParentDetp(cr, 9011).name);

        List<AlphaSection> secs = new ArrayList<AlphaSection>();
        List<view_pair> found = EnterprizeAddrbookDAO.getEntEmployeesBySearchKey(cr, "zhangsan", secs, true);
        assertEquals(1, found.size());
        assertEquals(view_pair.MATCH_ATTRIB.MA_PINYIN, found.get(0).match_type);
        // on the keypad, by the last digits of the mobile
        found = EnterprizeAddrbookDAO.getEntEmployeesBySearchKey(cr, "0011", secs, false);
        assertEquals(1, found.size());
        assertEquals(view_pair.MATCH_ATTRIB.MA_PHONE, found.get(0).match_type);

        worker.OperEmployeeToDB(cr, new ArrayList<Long>(), (byte) 3, 9011, null, null, null, null, 9010, "1");
        assertTrue(EnterprizeAddrbookDAO.loadChildrenNodes(cr, 9010, true).isEmpty());
    }
}
