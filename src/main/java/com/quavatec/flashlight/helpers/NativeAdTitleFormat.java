package com.quavatec.flashlight.helpers;

/**
 * The title line of a native ad.
 */
public class NativeAdTitleFormat {

    /**
     * The ad's name on one line: surrounding white space dropped, inner runs of it (line breaks
     * too) made one space.
     */
    public static String formatTitleText(String name) {
        return name.trim().replaceAll("\\s+", " ");
    }
}
