package com.zalvelix.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;

/**
 * One instance per preferences file name, cached for the life of the process. commit() is used on
 * purpose, hence the lint suppression.
 */
@SuppressLint("ApplySharedPref")
public final class SpUtils {

    private SharedPreferences preferences;

    /**
     * Neither this map nor getInstance is synchronized, so first calls for each name are expected
     * on a single thread.
     */
    private static SimpleArrayMap<String, SpUtils> instances = new SimpleArrayMap<>();

    private SpUtils(final String spName) {
        // Needs AppUtils.init to have run. MODE_PRIVATE limits the file to this app.
        preferences = AppUtils.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Return the single {@link SpUtils} instance
     *
     * @return the single {@link SpUtils} instance
     */
    public static SpUtils getInstance() {
        // The empty name resolves to the file "spUtils" through the blank check.
        return getInstance("");
    }

    /**
     * Return the single {@link SpUtils} instance
     *
     * @param spName The name of sp.
     * @return the single {@link SpUtils} instance
     */
    public static SpUtils getInstance(String spName) {
        // Null, "" and whitespace-only names all share the file "spUtils". Other names are used
        // exactly as given, so " a" and "a" are two different files.
        if (isBlank(spName)) {
            spName = "spUtils";
        }
        SpUtils spUtils = instances.get(spName);
        if (spUtils == null) {
            spUtils = new SpUtils(spName);
            instances.put(spName, spUtils);
        }
        return spUtils;
    }

    private static boolean isBlank(final String s) {
        if (s == null) {
            return true;
        }
        int length = s.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return the value of boolean in sp.
     * <p>Return {@code defaultValue} if sp does not contain the preference</p>
     *
     * @param key The key of sp.
     * @return the value of boolean in sp
     */
    public boolean getBoolean(@NonNull final String key, boolean defaultValue) {
        // If a key holds a value of another type, these getters throw ClassCastException instead
        // of returning the default.
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Return the value of int in sp.
     * <p>Return {@code defaultValue} if sp does not contain the preference</p>
     *
     * @param key The key of sp.
     * @return the value of int in sp
     */
    public int getInt(@NonNull final String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Return the value of long in sp.
     * <p>Return -1 if sp does not contain the preference</p>
     *
     * @param key The key of sp.
     * @return the value of long in sp
     */
    public long getLong(@NonNull final String key) {
        // A stored -1 cannot be told apart from a missing key.
        return getLong(key, -1L);
    }

    /**
     * Return the value of long in sp.
     * <p>Return {@code defaultValue} if sp does not contain the preference</p>
     *
     * @param key The key of sp.
     * @return the value of long in sp
     */
    public long getLong(@NonNull final String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Return the value of string in sp.
     * <p>Return an empty string if sp does not contain the preference</p>
     *
     * @param key The key of sp.
     * @return the value of string in sp
     */
    public String getString(@NonNull final String key) {
        // A stored "" cannot be told apart from a missing key.
        return getString(key, "");
    }

    /**
     * Return the value of string in sp.
     * <p>Return {@code defaultValue} if sp does not contain the preference</p>
     *
     * @param key          The key of sp.
     * @param defaultValue The value of the default.
     * @return the value of string in preferences
     */
    public String getString(@NonNull final String key, @NonNull final String defaultValue) {
        return preferences.getString(key, defaultValue);
    }


    /**
     * Put the value of int in sp with async.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void putInt3(@NonNull final String key, final int value) {
        // Each put opens its own editor, so consecutive puts are separate writes, not one batch.
        putInt2(key, value, false);
    }

    /**
     * Put the value of int in sp.
     *
     * @param key      The key of sp.
     * @param value    The value of sp.
     * @param isCommit True to use {@link SharedPreferences.Editor#commit()},
     *                 false to use {@link SharedPreferences.Editor#apply()}.
     */
    public void putInt2(@NonNull final String key, final int value, final boolean isCommit) {
        if (isCommit) {
            // commit() writes to disk on the calling thread before returning, so avoid it on the
            // main thread for frequent writes.
            preferences.edit().putInt(key, value).commit();
        } else {
            // apply() updates the in-memory values at once, so a following get sees the value
            // before the disk write finishes.
            preferences.edit().putInt(key, value).apply();
        }
    }

    /**
     * Put the value of long in sp with async.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void putLong(@NonNull final String key, final long value) {
        putLong(key, value, false);
    }

    /**
     * Put the value of long in sp.
     *
     * @param key      The key of sp.
     * @param value    The value of sp.
     * @param isCommit True to use {@link SharedPreferences.Editor#commit()},
     *                 false to use {@link SharedPreferences.Editor#apply()}.
     */
    public void putLong(@NonNull final String key, final long value, final boolean isCommit) {
        if (isCommit) {
            preferences.edit().putLong(key, value).commit();
        } else {
            preferences.edit().putLong(key, value).apply();
        }
    }

    /**
     * Put the value of string in sp with async.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void putString(@NonNull final String key, @NonNull final String value) {
        putString(key, value, false);
    }

    /**
     * Put the value of string in sp.
     *
     * @param key      The key of sp.
     * @param value    The value of sp.
     * @param isCommit True to use {@link SharedPreferences.Editor#commit()},
     *                 false to use {@link SharedPreferences.Editor#apply()}.
     */
    public void putString(@NonNull final String key, @NonNull final String value, final boolean isCommit) {
        if (isCommit) {
            preferences.edit().putString(key, value).commit();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * Put the value of boolean in sp with async.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void putBoolean(@NonNull final String key, final boolean value) {
        putBoolean(key, value, false);
    }

    /**
     * Put the value of boolean in sp.
     *
     * @param key      The key of sp.
     * @param value    The value of sp.
     * @param isCommit True to use {@link SharedPreferences.Editor#commit()},
     *                 false to use {@link SharedPreferences.Editor#apply()}.
     */
    public void putBoolean(@NonNull final String key, final boolean value, final boolean isCommit) {
        if (isCommit) {
            preferences.edit().putBoolean(key, value).commit();
        } else {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Remove the preference in sp.
     *
     * @param key The key of sp.
     */
    public void remove(@NonNull final String key) {
        remove(key, false);
    }

    /**
     * Remove the preference in sp.
     *
     * @param key      The key of sp.
     * @param isCommit True to use {@link SharedPreferences.Editor#commit()},
     *                 false to use {@link SharedPreferences.Editor#apply()}.
     */
    public void remove(@NonNull final String key, final boolean isCommit) {
        // Removing a key that is not present changes nothing.
        if (isCommit) {
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().remove(key).apply();
        }
    }


}
