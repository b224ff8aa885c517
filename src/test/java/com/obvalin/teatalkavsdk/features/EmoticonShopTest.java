package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnetix.cinclient.brokers.EmoticonShopBroker;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.manager.EmoticonPackageManager;
import com.obvalin.teatalk.manager.EmoticonRecentManager;
import com.obvalin.teatalk.model.EmoticonModel;
import com.obvalin.teatalk.model.EmoticonPackageBean;
import com.obvalin.teatalk.model.chat.EmoticonBean;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The emoticon shop: its two packages are listed from the IM server stand-in into the shop table, one is ordered,
 * downloaded over the CIN file transfer and installed (EmoticonPkgInstallThread) with its two emoticons; using those
 * puts them in the recent list, the last used first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmoticonShopTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static byte[] zip(String[][] entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String[] e : entries) {
                out.putNextEntry(new ZipEntry(e[0]));
                out.write(e[1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void listOrderDownloadInstallAndUse() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_EMOTICON_SHOP_LIST_CHANGE", "NOTIFY_EMOTICON_ORDER_COMPLETE_OK",
                "NOTIFY_EMOTICON_DOWNLOAD_STATUS", "NOTIFY_EMOTICON_INSTALL_UI_COMPLETE");
        sdk.logon("13900000011");
        byte[] cats = zip(new String[][] {{"profile", "[purr]\tpurr.gif\n[hiss]\thiss.gif\n"},
                {"purr.gif", "GIF89a-purr"}, {"hiss.gif", "GIF89a-hiss"}});
        standin.imserver.ImServer.addEmoticonPackage(701, "Cats", cats);
        standin.imserver.ImServer.addEmoticonPackage(702, "Dogs", zip(new String[][] {{"profile", ""}}));

        // the shop page asks the core for the list (method 27 has no facade method)
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(EmoticonShopBroker.getList(0));
        waitFor(() -> sdk.heard.contains("NOTIFY_EMOTICON_SHOP_LIST_CHANGE:1048577"));
        EmoticonPackageManager packages = RCSAppContext.getInstance().getEmoticonPackageManager();
        List<EmoticonPackageBean> shop = packages.getShopList(RCSAppContext.getInstance().getContext(), true);
        assertEquals(2, shop.size());
        EmoticonPackageBean catPack = packages.findEmoticonPackageBean(701);
        assertEquals("Cats", catPack.getPackageName());
        assertEquals(cats.length, catPack.getFileSize());

        RCSAppContext.getInstance().getAidlManager().sendCinMessage(EmoticonShopBroker.order(701));
        waitFor(() -> sdk.last("NOTIFY_EMOTICON_ORDER_COMPLETE_OK") != null);
        assertEquals(701, sdk.last("NOTIFY_EMOTICON_ORDER_COMPLETE_OK").getLong("KEY"));

        // the package goes into "mine" and is downloaded; once installed the panel shows it
        catPack.setCurrentStatus(EmoticonPackageBean.EMOTICON_PACKAGE_STATUS_DOWNLOADING);
        assertTrue(packages.insertMyEmoticonPackage(catPack));
        RCSAppContext.getInstance().getAidlManager().downloadEmoticonPackage(701, catPack.getToken(),
                catPack.getFileSize(), false);
        waitFor(() -> sdk.heard.contains("NOTIFY_EMOTICON_INSTALL_UI_COMPLETE:1048581"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_EMOTICON_DOWNLOAD_STATUS:1048579"));
        assertEquals(1, packages.getMyEmoticonPsckages(true).size());
        assertEquals(701, packages.getMyEmoticonPsckages(true).get(0).getPackageId());
        List<EmoticonBean> installed = RCSAppContext.getInstance().getEmoticonManager().getEmoticonByPackageId(701);
        assertEquals(2, installed.size());
        for (EmoticonBean e : installed) {
            assertTrue(e.getPath(), new File(e.getPath()).isFile());
        }

        EmoticonRecentManager recent = RCSAppContext.getInstance().getEmoticonRecentManager();
        recent.getAllRecentEmoj();
        List<String> used = new ArrayList<String>();
        for (EmoticonBean e : installed) {
            EmoticonModel model = new EmoticonModel(0, e.getFileId(), catPack.getToken());
            model.lastUseTime = System.currentTimeMillis() + used.size();
            recent.updateRecentEmojRecord(model);
            used.add(0, e.getFileId());
        }
        List<String> listed = new ArrayList<String>();
        for (EmoticonModel m : recent.getAllRecentEmoj()) {
            listed.add(m.fileId);
        }
        assertEquals(used, listed);
    }
}
