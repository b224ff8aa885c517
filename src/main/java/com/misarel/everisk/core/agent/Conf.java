package com.misarel.everisk.core.agent;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Conf: the SDK's settings (licence key, agent id, customer run version, URLs from the key).
 */
public class Conf {
    private static String g_key = null;
    private static String agentId = "0x2222";
    private static String runVersion = "";
    private static String multiSdkID = "";

    public static final List<String> businessURL = new CopyOnWriteArrayList<String>();
    public static final List<String> downloadURL = new CopyOnWriteArrayList<String>();

    public static String getG_key() {
        return g_key;
    }

    public static void setG_key(String key) {
        g_key = key;
    }

    public static String getAgentId() {
        return agentId;
    }

    /**
     * Takes the agent id of the decrypted licence key; without one the current id stays.
     */
    public static void setAgentId(JSONObject keyObject) {
        agentId = keyObject.optString("agent_id", agentId);
    }

    public static String getRunVersion() {
        return runVersion;
    }

    public static String getMultiSdkID() {
        return multiSdkID;
    }
}
