package com.quavatec.flashlight.helpers;

import java.util.HashMap;

/**
 * The values of the app's settings file, by key. SettingsParser fills it at start.
 */
public class Constants {

    private static Constants instance;

    private final HashMap<String, String> values = new HashMap<>();

    public static Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    /**
     * The value of key, or null when the settings file has no such key.
     */
    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }
}
