/*
 * Holds a fixed list of package names and a prefix test that together decide which media-button
 * receivers the music player pickers hide.
 */
package com.velnedor.controlcenter.settings.music;

/**
 * Packages that receive MEDIA_BUTTON broadcasts without being music players. The music player
 * pickers leave them out.
 */
public final class MusicAppFilter {
    public static final String[] EXCLUDED_PACKAGES = {
            "android",
            "com.android.bluetooth",
            "com.android.server.telecom",
            "com.android.systemui",
            "com.google.android.googlequicksearchbox",
            "com.samsung.android.bixby.agent",
    };

    /**
     * True for this app's own packages and for the packages listed above.
     */
    public static boolean isExcluded(String packageName) {
        // This is a prefix test, so every package starting with this app's namespace is excluded,
        // not one exact name. A null packageName throws here.
        if (packageName.startsWith("com.velnedor.controlcenter")) {
            return true;
        }
        for (String excluded : EXCLUDED_PACKAGES) {
            if (excluded.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
