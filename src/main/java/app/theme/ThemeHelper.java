package app.theme;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cyvotra.pddru2016.MyApp;
import com.cyvotra.pddru2016.R;

/*
 * Static helper for the night mode theme.
 *
 * ThemeHelper.applyPreferencesAndTheme sets the theme from the stored preference, and
 * ThemeHelper.restartIfNightModeChanged restarts the activity when the preference no longer
 * matches the current state.
 */
public abstract class ThemeHelper {
    public static short[] emptyShortsA = {};
    public static short[] emptyShortsB = {};
    public static short[] emptyShortsC = {};
    public static char[] emptyChars = {};

    public static boolean restartIfNightModeChanged(Activity activity) {
        // Check to see if the state of nightmode has changed.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (MyApp.appState.nightMode != sharedPrefs.getBoolean("nightmode", false)) {
            //restart the current activity
            Intent i = new Intent(activity, activity.getClass());
            activity.startActivity(i);
            activity.finish();
            return true;
        }
        return false;
    }

    /*
     * Loads the default preference values, stores the night mode setting and sets the matching theme.
     */
    public static void applyPreferencesAndTheme(Activity activity) {
        if (activity != null) {
            PreferenceManager.setDefaultValues(activity, R.xml.pref_general, false);
            PreferenceManager.setDefaultValues(activity, R.xml.pref_ref, false);
            PreferenceManager.setDefaultValues(activity, R.xml.pref_text, false);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            MyApp.appState.nightMode = sharedPrefs.getBoolean("nightmode", false);
            activity.setTheme((!MyApp.appState.nightMode) ? R.style.AppTheme_NoActionBar : R.style.AppNightTheme_NoActionBar);
        }
    }
}
