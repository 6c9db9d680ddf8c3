/*
 * Loads the key=value pairs of the settings.properties asset and copies each one into the shared
 * Constants instance under the same key.
 */
package com.quavatec.flashlight.parsers;

import android.content.Context;

import com.quavatec.flashlight.helpers.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings file (assets/settings.properties, one key=value a line) into
 * Constants.
 */
public class SettingsParser {

    private final Context context;

    public SettingsParser(Context context) {
        this.context = context;
    }

    /**
     * Throws IOException when the asset cannot be opened or read, and in that case nothing reaches
     * Constants.
     */
    public void loadSettings() throws IOException {
        Properties properties = new Properties();
        InputStream in = context.getAssets().open("settings.properties");
        try {
            properties.load(in);
        } finally {
            // Closing in finally frees the asset stream even when load throws.
            in.close();
        }
        // When a key repeats in the file, Properties keeps its last value, so only that value is
        // copied.
        for (String key : properties.stringPropertyNames()) {
            Constants.getInstance().setValue(key, properties.getProperty(key));
        }
    }
}
