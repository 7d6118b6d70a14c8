package com.belmetor.money.make.cash.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belmetor.money.make.cash.ApplicationState;

import java.util.Set;

/**
 * Key-value settings in the application's default SharedPreferences. Values are Strings or
 * Sets of Strings. The preferences are looked up on each call, never kept.
 */
public class Settings {

    private static Settings instance = null;

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationState.getAppContext());
    }

    public boolean contains(String key) {
        return getPreferences().contains(key);
    }

    /**
     * Returns the stored value as it was saved (a String or a Set of Strings), or defaultValue
     * when the key is absent.
     */
    public Object getObjectPreference(String key, Object defaultValue) {
        Object value = getPreferences().getAll().get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * A Set is stored as a string set; any other value is stored as its String form. A null value
     * removes the key.
     */
    @SuppressWarnings("unchecked")
    public void setObjectPreference(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();

        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }

        editor.apply();
    }

    public void removeObjectPreference(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
