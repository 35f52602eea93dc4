/*
 * Shows the app's settings as a header list that opens one of several preference fragments, in two
 * panes only on extra-large screens. The activity and its fragments share the mInSubScreen flag:
 * each fragment sets it when created and clears it when the toolbar home button steps back, so the
 * activity closes itself with RESULT_CANCELED only from the header list. The design fragment binds
 * summaries to stored values through one shared listener. Its buttons, after a confirmation
 * dialog, clear stored preferences and restore design defaults, clear statistics or favorites, or
 * apply a theme or size preset through MyApp.appState. After a reset the screen is rebuilt from
 * XML, so click listeners are copied across and summaries are bound again.
 */
package com.cyvotra.pddru2016;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.util.AppCompatPreferenceActivity;
import app.util.UiHelper;

import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * One listener shared by every bound preference: it shows the new value as the summary, or for
     * a ListPreference the entry label paired with that value. Example: a list with values
     * {"1","2"} and entries {"Small","Large"} given "2" gets index 1 from findIndexOfValue, so the
     * summary is "Large". A value found in no entry gives index -1 and a null summary. Returning
     * true lets the framework store the new value.
     */
    private static Preference.OnPreferenceChangeListener sSummaryUpdater = (preference, value) -> {
        String stringValue = value.toString();
        CharSequence summary = stringValue;
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            summary = prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null;
        }
        preference.setSummary(summary);
        return true;
    };
    /**
     * Set true by each fragment's onCreate and cleared by its home handler; read by
     * onOptionsItemSelected below to tell the header list from a sub-screen.
     */
    public boolean mInSubScreen = false;

    /**
     * Attaches the shared listener, then calls it once with the stored value so the summary is
     * right before any change. The preference must exist, since a null from findPreference throws
     * here. Its key must hold a string, because SharedPreferences.getString throws
     * ClassCastException for other stored types. A key never stored reads as "", which for a list
     * gives a null summary.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sSummaryUpdater);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        String stringValue = sharedPreferences.getString(preference.getKey(), "");
        sSummaryUpdater.onPreferenceChange(preference, stringValue);
    }

    /** Hands the click listeners of a dropped screen's buttons and presets on to the reloaded one. */
    private static void keepClickListeners(PreferenceGroup dropped, PreferenceFragment fragment) {
        for (int i = 0; i < dropped.getPreferenceCount(); i++) {
            final Preference preference = dropped.getPreference(i);
            // Nested groups are walked recursively and only leaves are handed on, so a group's own
            // click listener is not copied. Each leaf with a listener must have the same key in
            // the reloaded screen, or findPreference returns null and the call throws.
            if (preference instanceof PreferenceGroup) {
                keepClickListeners((PreferenceGroup) preference, fragment);
            } else if (preference.getOnPreferenceClickListener() != null) {
                fragment.findPreference(preference.getKey()).setOnPreferenceClickListener(preference.getOnPreferenceClickListener());
            }
        }
    }

    /**
     * Masks the size bits out of screenLayout and compares them with SIZE_XLARGE, the largest size
     * class, so only extra-large screens pass; a phone reporting SIZE_NORMAL gets false.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Shows the up arrow that the home handlers below react to; skipped when the theme provides no
     * action bar.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Whitelist of fragment class names a header or launching intent may open; PreferenceActivity
     * refuses any other name, so a new settings fragment must be added here as well.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment1.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment2.class.getName().equals(fragmentName)
                || BasePreferenceFragment.class.getName().equals(fragmentName)
                || NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // Each header in this XML names one of the fragment classes accepted by isValidFragment.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the activity is set up before the action bar is asked for.
        setupActionBar();
    }

    @Override
    public boolean onIsMultiPane() {
        // Two panes, headers beside the open fragment, only on extra-large screens; elsewhere
        // headers and fragments take turns on one screen.
        return isXLargeTablet(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On the header list the up arrow cancels and closes the activity. Inside a sub-screen the
        // flag is true, so the click goes on to super and is left to the fragment's handler, which
        // steps back to the headers.
        if (item.getItemId() == android.R.id.home) {
            if (!mInSubScreen) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sub-screen built from pref_general, with a title and home handling but no summary bindings
     * or buttons.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            // Without this the fragment gets no onOptionsItemSelected calls, so its home handler
            // would never run.
            setHasOptionsMenu(true);
            getActivity().setTitle(getActivity().getString(R.string.settings_group1title));
            final SettingsActivity settingsActivity = (SettingsActivity) getActivity();
            if (settingsActivity != null) {
                // Marks the activity as showing a sub-screen so its own home handler does not
                // finish it.
                settingsActivity.mInSubScreen = true;
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                final SettingsActivity settingsActivity = (SettingsActivity) getActivity();
                if (settingsActivity != null) {
                    // Cleared before onBackPressed so that, once back on the header list, the next
                    // home click closes the activity.
                    settingsActivity.mInSubScreen = false;
                    settingsActivity.onBackPressed();
                    return true;
                }
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment2 extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general2);
            setHasOptionsMenu(true);
            getActivity().setTitle(getActivity().getString(R.string.settings_group1title2));
            final SettingsActivity settingsActivity = (SettingsActivity) getActivity();
            if (settingsActivity != null) {
                settingsActivity.mInSubScreen = true;
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                final SettingsActivity settingsActivity = (SettingsActivity) getActivity();
                if (settingsActivity != null) {
                    settingsActivity.mInSubScreen = false;
                    settingsActivity.onBackPressed();
                    return true;
                }
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment1 extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general1);
            setHasOptionsMenu(true);
            getActivity().setTitle(getActivity().getString(R.string.settings_group1title1));
            final SettingsActivity settingsActivity = (SettingsActivity) getActivity();
            if (settingsActivity != null) {
                settingsActivity.mInSubScreen = true;
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                final SettingsActivity settingsActivity = (SettingsActivity) getActivity();
                if (settingsActivity != null) {
                    settingsActivity.mInSubScreen = false;
                    settingsActivity.onBackPressed();
                    return true;
                }
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Declares no members; it appears only in the isValidFragment whitelist.
     */
    public static abstract class BasePreferenceFragment extends PreferenceFragment {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_text);
            setHasOptionsMenu(true);

            getActivity().setTitle(getActivity().getString(R.string.settings_group2title));
            final SettingsActivity settingsActivity = (SettingsActivity) getActivity();
            if (settingsActivity != null) {
                settingsActivity.mInSubScreen = true;
            }

            // Reset button handler: it only opens a confirmation dialog, and the work happens in
            // the positive button. Returning true marks the click as handled.
            final Preference.OnPreferenceClickListener orig = preference -> {
                final Activity activity = NotificationPreferenceFragment.this.getActivity();
                if (activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("ОСТОРОЖНО! Все настройки дизайна будут полностью восстановлены на значения по умолчанию! Продолжить?").setCancelable(true)
                            .setPositiveButton("Да", (dialog, id) -> {
                                final Activity activity1 = NotificationPreferenceFragment.this.getActivity();
                                if (activity1 != null) {
                                    // clear removes every key in the default preferences file, not
                                    // only those declared in pref_text. commit writes
                                    // synchronously, so setDefaultValues with readAgain true then
                                    // writes each default from pref_text into the emptied file
                                    // before the screen is reloaded.
                                    PreferenceManager.getDefaultSharedPreferences(activity1).edit().clear().commit();
                                    PreferenceManager.setDefaultValues(activity1, R.xml.pref_text, true);
                                    // Dropping and reloading the screen replaces every Preference
                                    // object, so the widgets show the restored values. The new
                                    // objects have no listeners or summaries, which is why the
                                    // click listeners are handed on and each summary is bound
                                    // again below.
                                    final PreferenceGroup dropped = NotificationPreferenceFragment.this.getPreferenceScreen();
                                    // addPreferencesFromResource inflates into the current screen,
                                    // so detaching it first makes the call build a fresh screen
                                    // instead of merging into the old one.
                                    NotificationPreferenceFragment.this.setPreferenceScreen(null);
                                    NotificationPreferenceFragment.this.addPreferencesFromResource(R.xml.pref_text);
                                    // This carries over the reset button's own listener and every
                                    // preset listener, so they keep working on the new Preference
                                    // objects.
                                    keepClickListeners(dropped, NotificationPreferenceFragment.this);
                                    // Mode 1 with value 6 selects the same preset as the
                                    // pref_theme006 entry handled by chtheme below.
                                    MyApp.appState.applyThemePreset(PreferenceManager.getDefaultSharedPreferences(activity1), 1, 6);
                                }
                                // The reloaded objects have no change listener, so each summary is
                                // bound again by key; this list must match the one at the end of
                                // onCreate.
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("InterfaceButtonSize"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("InterfaceTextSize"));

                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("TabColor"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("TabBackColor"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("TabTabBackColor"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("TabIndicatorColor"));

                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("VoprosColor"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("VoprosSize"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("OtvetColor"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("OtvetSize"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("OtvetBack1"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("OtvetBackRight1"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("OtvetBackWrong1"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("OtvetBackChoosen1"));

                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("InfoColor"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("InfoSize"));

                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("SpravSize"));
                                bindPreferenceSummaryToValue(NotificationPreferenceFragment.this.findPreference("SpravScroll"));
                                UiHelper.showToast(activity1, "Все настройки дизайна восстановлены!");
                            })
                            .setNegativeButton("Нет", null).show();
                }
                return true;
            };
            // Unlike the preset entries, this key and the two buttons below are used without a
            // null check, so pref_text must declare them.
            final Preference pbutton = findPreference("pref_button");
            pbutton.setOnPreferenceClickListener(orig);

            // Statistics button: after confirmation it calls clearStatistics and asks the user to
            // restart the app.
            final Preference.OnPreferenceClickListener orig1 = preference -> {
                final Activity activity = NotificationPreferenceFragment.this.getActivity();
                if (activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("ОСТОРОЖНО! Вся статистика будет полностью очищена! Продолжить?").setCancelable(true)
                            .setPositiveButton("Да", (dialog, id) -> {
                                final Activity activity1 = NotificationPreferenceFragment.this.getActivity();
                                MyApp.appState.clearStatistics();
                                UiHelper.showToast(activity1, "Вся статистика очищена! Перезапустите приложение!");
                            })
                            .setNegativeButton("Нет", null).show();
                }
                return true;
            };
            final Preference vbutton = findPreference("pref_voprbutton");
            vbutton.setOnPreferenceClickListener(orig1);

            // Favorites button: after confirmation it calls clearFavorites and asks the user to
            // restart the app.
            final Preference.OnPreferenceClickListener orig2 = preference -> {
                final Activity activity = NotificationPreferenceFragment.this.getActivity();
                if (activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("ОСТОРОЖНО! Все избранные вопросы будет полностью очищены! Продолжить?").setCancelable(true)
                            .setPositiveButton("Да", (dialog, id) -> {
                                final Activity activity1 = NotificationPreferenceFragment.this.getActivity();
                                MyApp.appState.clearFavorites();
                                UiHelper.showToast(activity1, "Все избранные вопросы очищены! Перезапустите приложение!");
                            })
                            .setNegativeButton("Нет", null).show();
                }
                return true;
            };
            final Preference fbutton = findPreference("pref_favbutton");
            fbutton.setOnPreferenceClickListener(orig2);

            // Maps the clicked preset key to a (mode, value) pair: 1 = theme, 2 = size, 3 = interface size
            final Preference.OnPreferenceClickListener chtheme = preference -> {
                // A key not listed in the switch leaves mode and value at 0, and that pair is
                // still passed to applyThemePreset.
                if (preference != null) {
                    final String key = preference.getKey();
                    int theme = 0, mode = 0;
                    switch (key){
                        // Example: a click on "pref_size003" sets theme 3 and mode 2, so
                        // applyThemePreset receives (prefs, 2, 3).
                        case "pref_size001": theme = 1; mode = 2; break;
                        case "pref_size002": theme = 2; mode = 2; break;
                        case "pref_size003": theme = 3; mode = 2; break;
                        case "pref_size004": theme = 4; mode = 2; break;
                        case "pref_size005": theme = 5; mode = 2; break;
                        case "pref_size006": theme = 6; mode = 2; break;
                        case "pref_size007": theme = 7; mode = 2; break;
                        case "pref_size008": theme = 8; mode = 2; break;
                        case "pref_size009": theme = 9; mode = 2; break;
                        case "pref_size010": theme = 10; mode = 2; break;
                        case "pref_isize001": theme = 1; mode = 3; break;
                        case "pref_isize002": theme = 2; mode = 3; break;
                        case "pref_isize003": theme = 3; mode = 3; break;
                        case "pref_isize004": theme = 4; mode = 3; break;
                        case "pref_theme001": theme = 1; mode = 1; break;
                        case "pref_theme002": theme = 2; mode = 1; break;
                        case "pref_theme003": theme = 3; mode = 1; break;
                        case "pref_theme004": theme = 4; mode = 1; break;
                        case "pref_theme005": theme = 5; mode = 1; break;
                        case "pref_theme006": theme = 6; mode = 1; break;
                    }
                    final Context context = preference.getContext();
                    if (context != null) {
                       // The preset is written into the default preferences, and the toast names
                       // it by the clicked entry's summary text.
                       MyApp.appState.applyThemePreset(PreferenceManager.getDefaultSharedPreferences(context), mode, theme);
                       UiHelper.showToast(context, "Тема " + preference.getSummary() + " установлена! Перезапустите приложение!");
                    }
                }
                return true;
            };

            // Each preset entry is optional: the null checks let pref_text leave out any of them
            // without a crash.
            final Preference cht001 = findPreference("pref_theme001");
            if (cht001 != null) cht001.setOnPreferenceClickListener(chtheme);

            final Preference cht002 = findPreference("pref_theme002");
            if (cht002 != null) cht002.setOnPreferenceClickListener(chtheme);

            final Preference cht003 = findPreference("pref_theme003");
            if (cht003 != null) cht003.setOnPreferenceClickListener(chtheme);

            final Preference cht004 = findPreference("pref_theme004");
            if (cht004 != null) cht004.setOnPreferenceClickListener(chtheme);

            final Preference cht005 = findPreference("pref_theme005");
            if (cht005 != null) cht005.setOnPreferenceClickListener(chtheme);

            final Preference cht006 = findPreference("pref_theme006");
            if (cht006 != null) cht006.setOnPreferenceClickListener(chtheme);


            final Preference chsize001 = findPreference("pref_size001");
            if (chsize001 != null) chsize001.setOnPreferenceClickListener(chtheme);

            final Preference chsize002 = findPreference("pref_size002");
            if (chsize002 != null) chsize002.setOnPreferenceClickListener(chtheme);

            final Preference chsize003 = findPreference("pref_size003");
            if (chsize003 != null) chsize003.setOnPreferenceClickListener(chtheme);

            final Preference chsize004 = findPreference("pref_size004");
            if (chsize004 != null) chsize004.setOnPreferenceClickListener(chtheme);

            final Preference chsize005 = findPreference("pref_size005");
            if (chsize005 != null) chsize005.setOnPreferenceClickListener(chtheme);

            final Preference chsize006 = findPreference("pref_size006");
            if (chsize006 != null) chsize006.setOnPreferenceClickListener(chtheme);

            final Preference chsize007 = findPreference("pref_size007");
            if (chsize007 != null) chsize007.setOnPreferenceClickListener(chtheme);

            final Preference chsize008 = findPreference("pref_size008");
            if (chsize008 != null) chsize008.setOnPreferenceClickListener(chtheme);

            final Preference chsize009 = findPreference("pref_size009");
            if (chsize009 != null) chsize009.setOnPreferenceClickListener(chtheme);

            final Preference chsize010 = findPreference("pref_size010");
            if (chsize010 != null) chsize010.setOnPreferenceClickListener(chtheme);


            final Preference chisize001 = findPreference("pref_isize001");
            if (chisize001 != null) chisize001.setOnPreferenceClickListener(chtheme);

            final Preference chisize002 = findPreference("pref_isize002");
            if (chisize002 != null) chisize002.setOnPreferenceClickListener(chtheme);

            final Preference chisize003 = findPreference("pref_isize003");
            if (chisize003 != null) chisize003.setOnPreferenceClickListener(chtheme);

            final Preference chisize004 = findPreference("pref_isize004");
            if (chisize004 != null) chisize004.setOnPreferenceClickListener(chtheme);


            // Every key bound here must exist in pref_text and hold a string value; the same list
            // is repeated in the reset handler, so a new key must be added in both places.
            bindPreferenceSummaryToValue(findPreference("InterfaceButtonSize"));
            bindPreferenceSummaryToValue(findPreference("InterfaceTextSize"));

            bindPreferenceSummaryToValue(findPreference("TabColor"));
            bindPreferenceSummaryToValue(findPreference("TabBackColor"));
            bindPreferenceSummaryToValue(findPreference("TabTabBackColor"));
            bindPreferenceSummaryToValue(findPreference("TabIndicatorColor"));

            bindPreferenceSummaryToValue(findPreference("VoprosColor"));
            bindPreferenceSummaryToValue(findPreference("VoprosSize"));
            bindPreferenceSummaryToValue(findPreference("OtvetColor"));
            bindPreferenceSummaryToValue(findPreference("OtvetSize"));
            bindPreferenceSummaryToValue(findPreference("OtvetBack1"));
            bindPreferenceSummaryToValue(findPreference("OtvetBackRight1"));
            bindPreferenceSummaryToValue(findPreference("OtvetBackWrong1"));
            bindPreferenceSummaryToValue(findPreference("OtvetBackChoosen1"));

            bindPreferenceSummaryToValue(findPreference("InfoColor"));
            bindPreferenceSummaryToValue(findPreference("InfoSize"));

            bindPreferenceSummaryToValue(findPreference("SpravSize"));
            bindPreferenceSummaryToValue(findPreference("SpravScroll"));
        }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            // Same home handling as the other fragments: clear the flag, step back to the headers,
            // and report the click as handled.
            if (item.getItemId() == android.R.id.home) {
                final SettingsActivity settingsActivity = (SettingsActivity) getActivity();
                if (settingsActivity != null) {
                    settingsActivity.mInSubScreen = false;
                    settingsActivity.onBackPressed();
                    return true;
                }
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
