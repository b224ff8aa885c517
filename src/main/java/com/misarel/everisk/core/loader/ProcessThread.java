package com.misarel.everisk.core.loader;

import android.os.Build;
import android.text.TextUtils;

import com.misarel.everisk.core.RiskStubAPI;
import com.misarel.everisk.core.agent.Conf;
import com.misarel.everisk.core.crypt.BaseEncrypt;
import com.misarel.everisk.core.crypt.CCBCustomEncrypt;
import com.misarel.everisk.core.loaderUtils.HttpComm;
import com.misarel.everisk.core.loaderUtils.LogKey;
import com.misarel.everisk.core.loaderUtils.LogS;
import com.misarel.everisk.core.loaderUtils.Udid;
import com.misarel.everisk.core.loaderUtils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ProcessThread
 */
public final class ProcessThread extends Thread {
    private LibProc libProc = null;
    private PluginManager pm;

    public static boolean startFlags = false;

    /**
     * libProc stays null until setLibProc is called, and pm stays null until run assigns it.
     */
    public ProcessThread() {

        libProc = null;
        pm = null;
    }

    /**
     * Checks the runtime environment.
     */
    public final boolean CheckEnv() {

        // Requires setLibProc to have been called and API level 14 or above.
        try {
            if (libProc == null) {
                Utils.throwException(-100301, "no invoke initialization function.");
            }
            if (Build.VERSION.SDK_INT < 14) {
                Utils.throwException(-100342, "sdk version must be greater than or equal to 14");
            }

            LogS.d("evaluate system environment for running,OK!");
            return true;
        } catch (Exception e) {
            LogS.e(e);
        }
        return false;
    }

    /**
     * Needs pm to be set already, because it stores the base encryptor in pm.encrypt, which later
     * decrypts the key.
     */
    private boolean cryptInit() {
        BaseEncrypt.myInstance().init();
        pm.encrypt = BaseEncrypt.myInstance();
        CCBCustomEncrypt.myInstance().init();
        return true;
    }

    /**
     * proccess
     */
    public final boolean proccess() {

        try {

            if (!CheckEnv()) {
                LogS.key(LogKey.LoaderInitFailedAsEnvCheckFailed);
                Utils.throwException(-100302, "please make sure the android version is 4.0(17+) and above.");
            }

            cryptInit();

            HttpComm.getInstance().init(null, false);

            // get all infomation of udid
            Udid.initUdid(this.libProc.userContext);

            boolean jret = false;

            boolean mNeedUpdate = true;

            // Set before the key check, so it is true even when init then stops for a missing key.
            startFlags = true;

            if (Conf.getG_key() == null || Conf.getG_key().length() <= 0) {
                LogS.e("########=init failure, sdk init must has key for initMisarelEverisk(context, key).");
                LogS.key(LogKey.LoaderInitFailedAsParseKeyFailed);
                return false;
            }

            String b641 = Conf.getG_key();

            String out = this.pm.encrypt.decrypt(b641);

            LogS.i("===key decrypted: " + (out != null));

            JSONObject jsonKeyObject = null;

            // A key that fails to decrypt yields an empty object: no offline binding and no URLs
            // come from the key.
            if (out == null) {
                jsonKeyObject = new JSONObject();
            } else {
                jsonKeyObject = new JSONObject(out);
            }

            // 离线绑定包名//.

            JSONObject jOffObj = jsonKeyObject.optJSONObject("offline");
            // A caller passes the binding if any comma-separated entry is empty, contains the
            // caller name, is contained in it, or equals the app package name. For example,
            // "a.b,,c" has an empty entry and lets every caller pass, and so does an empty
            // package_binding, which splits into [""].
            if (jOffObj != null && jOffObj.optBoolean("enable")) {

                String[] arrSdk = jOffObj.optString("package_binding").split(",");
                String caller = this.libProc.getCallerName();
                if (TextUtils.isEmpty(caller)) {
                    LogS.key(LogKey.OfflineCallerNameGetFailed);
                    return false;
                } else {
                    boolean bReg = false;
                    for (String item : arrSdk) {
                        if (item.length() == 0 || item.contains(caller) || caller.contains(item) || this.libProc.userContext.getPackageName().equals(item)) {
                            bReg = true;
                            break;
                        }
                    }
                    if (!bReg) {
                        LogS.key(LogKey.OfflinePackageBindCheckFailed);
                        return false;
                    } else
                        LogS.key(LogKey.OfflinePackageBindCheckSuccess);
                }
            }

            // The agent id is taken from the key only while it still holds "0x2222".
            if ("0x2222".equals(Conf.getAgentId())) {
                Conf.setAgentId(jsonKeyObject);
            }

            JSONArray array;

            // Key URLs are used only when RiskStubAPI has not locked them. Entries are appended
            // without removing duplicates.
            if (!RiskStubAPI.lockSetBusinessURL) {

                if (jsonKeyObject.has("business_url"))
                    array = jsonKeyObject.getJSONArray("business_url");
                else
                    array = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    Conf.businessURL.add(array.getString(i));
                }
            }
            if (!RiskStubAPI.lockSetPluginURL) {
                if (jsonKeyObject.has("download_url"))
                    array = jsonKeyObject.getJSONArray("download_url");
                else
                    array = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    Conf.downloadURL.add(array.getString(i));
                }
            }

            pm.preLoadLocalPlugin(this.libProc.userContext);

            // A local plugin is tried first, then pluginB if it is marked OK. An update is fetched
            // only when no local plugin was available or isUpdatePlugin asks for one.
            Plugin plg = this.pm.getAvailablePlugin();

            if (plg != null) {
                jret = pm.loadPlugin(plg);
                if (!jret) {
                    if (this.pm.pluginB.isOK) {
                        jret = this.pm.loadPlugin(this.pm.pluginB);
                    }
                }
                mNeedUpdate = false;
            }


            if (mNeedUpdate || this.pm.isUpdatePlugin()) {
                plg = this.pm.updatePlugin();
            }
            // plg is the updated plugin if an update ran. Otherwise it is the local plugin that
            // already failed to load above.
            if (!jret) {
                jret = pm.loadPlugin(plg);
            }

            if (!jret) {
                LogS.key(LogKey.LoaderInitFailedAsLoadPluginFailed);
            } else {
                LogS.key(LogKey.PluginLoadSuccess);
            }
            return jret;

        } catch (Exception e) {
            LogS.e(e);
        }
        return false;
    }

    @Override
    public final void run() {
        super.run();
        // pm is assigned here on the worker thread, so proccess works only when called through
        // run.
        this.pm = PluginManager.myInstance();
        proccess();
    }

    public final ProcessThread setLibProc(LibProc plc) {
        libProc = plc;
        return this;
    }
}
