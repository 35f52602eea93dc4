/*
 * Drives the settings activity under Robolectric and checks what its screens write. open() shows
 * one header's preference screen. Values are then changed either directly or through the screen's
 * own click listeners and confirm dialogs. They are read back from the default SharedPreferences
 * through pref() and from MyApp.appState. The first test makes the full trip from the main
 * activity's menu to settings and back: delivering the result makes the main screen reload its
 * state and restart itself. The second covers presets and the reset buttons.
 */
package com.cyvotra.pddru2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The settings screens, presets and resets, and the main screen reloading them. */
public class SettingsTest extends AppTest {
    /**
     * Holds the settings activity built by the latest open() call, so Up clicks reach the same
     * instance whose screen was edited.
     */
    SettingsActivity settings;

    /** Taps header n of the settings list; returns the screen it shows. */
    PreferenceFragment open(int n) {
        // Each call builds a fresh settings activity, so no earlier screen is kept; values carry
        // over only because they are written to shared preferences.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clicking position n with id n selects the nth header, which queues a fragment
        // transaction for that screen.
        settings.getListView().performItemClick(null, n, n);
        idle();
        // Without forcing pending transactions the fragment list could still be empty, and get(0)
        // would throw.
        settings.getFragmentManager().executePendingTransactions();
        // Assumes the shown screen is the only fragment, at index 0.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    static void click(PreferenceFragment screen, String key) {
        Preference p = screen.findPreference(key);
        // Calls the listener directly instead of performing a click, so a preference with no click
        // listener throws here; idle() then lets a posted dialog or toast appear.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        idle();
    }

    static String pref(String key) {
        // Reads with a null default, so a key never written gives null, and values are compared as
        // text such as "30".
        return PreferenceManager.getDefaultSharedPreferences(MyApp.appState.getContext()).getString(key, null);
    }

    @Test
    public void screensSaveValuesAndTheMainScreenReloadsThemOnReturn() {
        start();
        // The options-menu entry must start SettingsActivity; its Intent is kept so a result can
        // be delivered for it later.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        ((CheckBoxPreference) open(0).findPreference("nightmode")).setChecked(true);
        ((CheckBoxPreference) open(1).findPreference("randomotvetmode")).setChecked(false);
        ((CheckBoxPreference) open(2).findPreference("showexaminfomode")).setChecked(false);
        PreferenceFragment design = open(3);
        ListPreference size = (ListPreference) design.findPreference("VoprosSize");
        assertEquals("20", size.getSummary());
        // Mirrors how the framework applies a change: the value is stored only when the listener
        // accepts it, and that listener moves the summary from "20" to "24".
        if (size.getOnPreferenceChangeListener().onPreferenceChange(size, "24")) size.setValue("24");
        assertEquals("24", size.getSummary());
        // Up leaves the screen for the headers, a second Up leaves the settings
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertFalse(settings.isFinishing());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());

        // A cancelled result is enough to trigger the reload. The size, shuffle and exam-info
        // switches read back into appState, and the main activity finishes and starts a new
        // ScrollingActivity.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals(24, MyApp.appState.questionTextSize);
        assertFalse(MyApp.appState.shuffleAnswers);
        assertFalse(MyApp.appState.finalStage);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScrollingActivity.class.getName(), restart.getComponent().getClassName());
        controller.pause();
        controller = Robolectric.buildActivity(ScrollingActivity.class, restart).setup();
        activity = controller.get();
        // The night-mode switch set earlier shows only in the restarted activity, through its
        // theme and its hint colour.
        assertEquals(R.style.AppNightTheme_NoActionBar, activity.getThemeResId());
        assertEquals(0xffafafff, MyApp.appState.hintTextColor);
    }

    @Test
    public void presetsAndResetsActAfterTheirConfirmDialog() {
        // Runs without start(), so only the settings activity exists.
        PreferenceFragment design = open(3);
        // Presets write at once with no dialog, unlike the reset buttons further down.
        click(design, "pref_theme001");
        assertEquals("ff1565c0", pref("TabBackColor"));
        // One size preset writes three sizes together: pref_size009 gives 30, 26 and 28.
        click(design, "pref_size009");
        assertEquals("30", pref("VoprosSize"));
        assertEquals("26", pref("OtvetSize"));
        assertEquals("28", pref("InfoSize"));
        click(design, "pref_isize001");
        assertEquals("14", pref("InterfaceButtonSize"));
        assertEquals("Тема 14 установлена! Перезапустите приложение!", toast());

        // Seeds a result, an exam count and a favourite, so each reset can be seen clearing only
        // its own part.
        MyApp.appState.questionResults[5] = 2;
        MyApp.appState.correctExams = 3;
        MyApp.appState.setFavorite(7, 1);
        click(design, "pref_voprbutton");
        press(NO);
        assertEquals(2, MyApp.appState.questionResults[5]);
        click(design, "pref_voprbutton");
        press(YES);
        assertEquals(0, MyApp.appState.questionResults[5]);
        assertEquals(0, MyApp.appState.correctExams);
        // Resetting questions clears results and the exam count but leaves favourites alone.
        assertEquals(1, MyApp.appState.getFavorite(7));
        click(design, "pref_favbutton");
        press(YES);
        assertEquals(0, MyApp.appState.getFavorite(7));
        assertEquals("Все избранные вопросы очищены! Перезапустите приложение!", toast());

        // The full reset waits for its dialog: before YES the size is still 30.
        click(design, "pref_button");
        assertEquals("30", pref("VoprosSize"));
        press(YES);
        assertEquals("ff388e3c", pref("TabBackColor"));
        assertEquals("20", pref("VoprosSize"));
        assertEquals("20", pref("InterfaceButtonSize"));
        // A summary back at "20" shows the screen itself was reloaded after the reset, not only
        // the stored values.
        assertEquals("20", design.findPreference("VoprosSize").getSummary());
        // the reloaded screen's presets still act, the tenth size with its own values
        click(design, "pref_size010");
        assertEquals("32", pref("VoprosSize"));
        assertEquals("28", pref("OtvetSize"));
        assertEquals("30", pref("InfoSize"));
    }
}
