package com.misarel.everisk.core.loader;

import android.content.Context;

import com.misarel.everisk.core.agent.Conf;
import com.misarel.everisk.core.crypt.EncryptImp;
import com.misarel.everisk.core.gateway.CustomProtocolGateWay;
import com.misarel.everisk.core.loaderUtils.HttpComm;
import com.misarel.everisk.core.loaderUtils.LogS;

import java.io.File;
import java.io.FileOutputStream;

/**
 * PluginManager: the local plugins (A: current, B: previous) in the app's files dir, their update from
 * the download URLs of the licence key, and their loading.
 */
public class PluginManager {
    private static final String PLUGIN_DIR = "everisk";
    private static final String PLUGIN_A = "plugin_a.so";
    private static final String PLUGIN_B = "plugin_b.so";

    private static PluginManager myInstance;

    public EncryptImp encrypt;
    public boolean pluginUpdate = true;
    public Plugin pluginA = new Plugin(null);
    public Plugin pluginB = new Plugin(null);
    private File pluginDir;

    public static synchronized PluginManager myInstance() {
        if (myInstance == null) {
            myInstance = new PluginManager();
        }
        return myInstance;
    }

    public void preLoadLocalPlugin(Context context) {
        pluginDir = new File(context.getFilesDir(), PLUGIN_DIR);
        pluginA = new Plugin(new File(pluginDir, PLUGIN_A));
        pluginB = new Plugin(new File(pluginDir, PLUGIN_B));
        LogS.d("local plugin A:" + pluginA.isOK + " B:" + pluginB.isOK);
    }

    /**
     * The current local plugin, or null when there is none.
     */
    public Plugin getAvailablePlugin() {
        return pluginA.isOK ? pluginA : null;
    }

    /**
     * Updates are wanted unless switched off by the risk state or the customer's gateway.
     */
    public boolean isUpdatePlugin() {
        return pluginUpdate && !CustomProtocolGateWay.isUsed();
    }

    /**
     * Fetches the plugin from the first download URL that answers; the old plugin A becomes B.
     * Returns plugin A (not OK when nothing was fetched).
     */
    public Plugin updatePlugin() {
        if (pluginDir == null) {
            return pluginA;
        }
        for (String url : Conf.downloadURL) {
            byte[] body = HttpComm.getInstance().get(url);
            if (body == null || body.length == 0) {
                continue;
            }
            try {
                pluginDir.mkdirs();
                File a = new File(pluginDir, PLUGIN_A);
                File b = new File(pluginDir, PLUGIN_B);
                if (a.exists()) {
                    b.delete();
                    a.renameTo(b);
                }
                FileOutputStream out = new FileOutputStream(a);
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                pluginA = new Plugin(a);
                pluginB = new Plugin(b);
                return pluginA;
            } catch (Exception e) {
                LogS.e(e);
            }
        }
        LogS.w("no plugin could be fetched.");
        return pluginA;
    }

    public boolean loadPlugin(Plugin plugin) {
        if (plugin == null || !plugin.isOK) {
            return false;
        }
        try {
            System.load(plugin.file.getAbsolutePath());
            return true;
        } catch (Throwable e) {
            LogS.e(e);
        }
        return false;
    }
}
