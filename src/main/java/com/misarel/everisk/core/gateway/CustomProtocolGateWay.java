package com.misarel.everisk.core.gateway;

import com.misarel.everisk.core.agent.Conf;
import com.misarel.everisk.core.loader.Plugin;
import com.misarel.everisk.core.loaderUtils.LogS;

import java.util.HashSet;
import java.util.Set;

public class CustomProtocolGateWay extends BaseGateWay implements GateWayImp {

    /**
     * Both sets are matched against Conf.getRunVersion(). A run version listed here makes isUsed
     * return true.
     */
    private static Set<String> notUpdatePluginCustomers = new HashSet<String>() {{
        add("CCB");
    }};

    private static Set<String> formPostSendCustomers = new HashSet<String>() {{
        add("CCB");
    }};

    /**
     * Always reports success without fetching anything, so callers treat the plugin as current.
     */
    @Override
    public boolean updatePlugin(Plugin plugin) {
        LogS.d("CustomProtocolGateWay , don't need update plugins");
        return true;
    }

    /**
     * True only when the run version is in formPostSendCustomers.
     */
    public static boolean isFormPostSend() {
        if (formPostSendCustomers.contains(Conf.getRunVersion())) {
            return true;
        }
        return false;
    }

    public static boolean isUsed() {
        LogS.d("isUsed notUpdatePluginCustomers = " + notUpdatePluginCustomers.toString());
        if (notUpdatePluginCustomers.contains(Conf.getRunVersion())) {
            return true;
        }
        return false;
    }
}
