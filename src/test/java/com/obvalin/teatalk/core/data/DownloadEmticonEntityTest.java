package com.obvalin.teatalk.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;

import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.CoreDb;
import com.obvalin.teatalk.database.dao.EmoticonDAO;
import com.obvalin.teatalk.database.dao.EmoticonPackageDAO;
import com.obvalin.teatalk.model.EmoticonPackageBean;
import com.obvalin.teatalk.model.chat.EmoticonBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A downloaded emoticon package is unpacked and its emoticons stored under the package, which is then installed (8). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadEmticonEntityTest {

    private static void zip(File file, String[][] entries) throws Exception {
        file.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String[] e : entries) {
            out.putNextEntry(new ZipEntry(e[0]));
            out.write(e[1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
    }

    @Test
    public void aDownloadedPackageIsInstalled() throws Exception {
        ContentResolver cr = CoreDb.open();
        EmoticonPackageBean pkg = new EmoticonPackageBean();
        pkg.setPackageId(55);
        pkg.setToken("pkg-55");
        EmoticonPackageDAO.insertMy(cr, pkg);
        zip(new File(DirectoryBuilder.DIR_EMOTICON + "55.zip"), new String[][] {
                { "profile", "[smile]\tsmile.gif\n[cry]\tcry.gif\tcry_icon.png\n[gone]\tmissing.gif\n" },
                { "smile.gif", "GIF89a-smile" }, { "cry.gif", "GIF89a-cry" }, { "cry_icon.png", "png" } });

        new DownloadEmticonEntity(2, 55, "pkg-55", 0, null).onFileDownloadOk();

        long end = System.currentTimeMillis() + 10000;
        while (EmoticonPackageDAO.getEmoticonPackageFromMy(cr, 55).getCurrentStatus() != 8
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(8, EmoticonPackageDAO.getEmoticonPackageFromMy(cr, 55).getCurrentStatus());
        Map<String, EmoticonBean> emoticons = EmoticonDAO.getEmoticonByPackageId(cr, 55);
        assertEquals(2, emoticons.size());
        assertTrue(emoticons.get("[cry]").getIconPath().endsWith("55" + File.separator + "cry_icon.png"));
        assertTrue(new File(emoticons.get("[smile]").getPath()).isFile());
    }
}
