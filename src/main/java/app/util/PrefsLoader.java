package app.util;

import android.content.SharedPreferences;

import com.cyvotra.pddru2016.MyApp;

/**
 * Maintains link start and retrieves preferences
 */
public abstract class PrefsLoader {

    public static final String getLinkPrefix() {
        // The href attribute is left open; the caller appends the URL and the rest of the tag.
        return "<a href=\"activity-run://mainbrowser?url=";
    }

    /**
     * Load all preferences related to application
     */
    public static void loadPreferences(SharedPreferences pPrefs) {
        // Defaults to true when the key is absent.
        MyApp.appState.finalStage = pPrefs.getBoolean("showexaminfomode", true);
        // Reset on every load, so the exam info can be shown again.
        MyApp.appState.examInfoShown = false;
        MyApp.appState.prefsLoaded = true;
    };

}
