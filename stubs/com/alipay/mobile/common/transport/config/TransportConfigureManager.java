// Stand-in for mPaaS transport's configuration store: values in memory (default: the item's default),
// updateConfig persists changed items into SharedPreferences under the given name. One store for the
// process: MpaasConfigureManager reads and writes the same values.
package com.alipay.mobile.common.transport.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransportConfigureManager {
    private static final TransportConfigureManager INSTANCE = new TransportConfigureManager();
    private static final Map<String, String> values = new ConcurrentHashMap<>();

    public static TransportConfigureManager getInstance() {
        return INSTANCE;
    }

    public String getStringValue(ConfigureItem item) {
        String value = values.get(item.getConfigName());
        return value != null ? value : item.getDefaultValue();
    }

    public String getStringValue(ConfigureItem item, String defaultValue) {
        String value = values.get(item.getConfigName());
        return value != null ? value : defaultValue;
    }

    public int getIntValue(ConfigureItem item) {
        try {
            return Integer.parseInt(getStringValue(item));
        } catch (NumberFormatException e) {
            return Integer.parseInt(item.getDefaultValue());
        }
    }

    public void setValue(ConfigureItem item, String value) {
        values.put(item.getConfigName(), value);
    }

    public void updateConfig(Context context, Map<String, String> config, String name) {
        values.putAll(config);
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : config.entrySet()) editor.putString(entry.getKey(), entry.getValue());
        editor.apply();
    }
}
