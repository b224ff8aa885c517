/*
 * Typed key-value settings kept as strings through SettingDAO under one content URI. Each typed
 * getter fetches the raw string via getStringValue and parses it, using the caller's default only
 * when nothing is stored. Each writer turns its value into a string and passes it to
 * writeStringValue.
 */
package com.obvalin.teatalk.settings;

import android.content.Context;
import android.net.Uri;

import com.obvalin.teatalk.database.dao.SettingDAO;

public class BaseSetting {
    Context mContext;
    Uri mUri;

    public BaseSetting(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    public boolean getBooleanValue(String key, boolean defVal) {
        String value = getStringValue(key, null);
        if (value != null) {
            // Any stored string other than exactly "true", such as "TRUE" or "1", reads as false,
            // not as the default.
            defVal = value.equals("true");
        }
        return defVal;
    }

    public double getDoubleValue(String key, double defVal) {
        String value = getStringValue(key, null);
        if (value != null) {
            defVal = Double.valueOf(value);
        }
        return defVal;
    }

    public int getIntValue(String key, int defVal) {
        String value = getStringValue(key, null);
        if (value != null) {
            // A stored string that is not a valid int, such as "2.5", makes Integer.valueOf throw
            // NumberFormatException instead of returning the default.
            defVal = Integer.valueOf(value);
        }
        return defVal;
    }

    public long getLongValue(String key, long defVal) {
        String value = getStringValue(key, null);
        if (value != null) {
            defVal = Long.valueOf(value);
        }
        return defVal;
    }

    public String getStringValue(String key, String defVal) {
        // A null result from the DAO means nothing is stored, so the default is returned.
        String value = SettingDAO.get(mContext.getContentResolver(), mUri, key);
        if (value == null) {
            value = defVal;
        }
        return value;
    }

    public void writeBooleanValue(String key, boolean value) {
        writeStringValue(key, value ? "true" : "false");
    }

    public void writeDoubleValue(String key, double value) {
        writeStringValue(key, String.valueOf(value));
    }

    public void writeIntValue(String key, int value) {
        writeStringValue(key, String.valueOf(value));
    }

    public void writeLongValue(String key, long value) {
        writeStringValue(key, String.valueOf(value));
    }

    public void writeStringValue(String key, String value) {
        SettingDAO.put(mContext.getContentResolver(), mUri, key, value);
    }
}
