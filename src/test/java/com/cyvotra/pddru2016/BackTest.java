/*
 * Drives the back key through a training ticket, an exam, empty sessions, statistics, the open
 * drawer and the main page. It checks the confirmation texts, the mode each press lands on and the
 * second press needed to quit. Each press is followed by draining the main looper, so dialogs and
 * mode switches have settled before the asserts read MyApp.appState.
 */
package com.cyvotra.pddru2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.core.view.GravityCompat;

import org.junit.Test;

/** Back in a session, on a mode page and on the main page. */
public class BackTest extends AppTest {
    /**
     * Drains the main looper after the press; without idle() the dialog or page change that back
     * triggers would not exist yet when the next assert runs.
     */
    void back() {
        activity.onBackPressed();
        idle();
    }

    @Test
    public void trainingAsksSavesOnLeavingAndStepsBackToTheGridThenExits() {
        start();
        menu(1, R.id.button1);
        cell(0);
        answer(true);
        back();
        assertEquals("Идет обучение. При выходе результаты будут сохранены. Уверены, что хотите выйти?",
                message());
        // Declining keeps the session open, so the mode stays at the value the ticket set.
        press(NO);
        assertEquals(6, MyApp.appState.mode);
        back();
        press(YES);
        assertEquals(4, MyApp.appState.mode);
        assertFalse(MyApp.appState.quizActive);
        // Leaving with Yes must already have saved: the one answer given shows up in the progress
        // preferences under err0.
        assertEquals(1 << 30, activity.getSharedPreferences("progress", 0).getInt("err0", 0));

        // While the drawer is open, back may only close it, and the unchanged mode proves the
        // press went no further.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        back(); // closes the drawer only
        assertEquals(4, MyApp.appState.mode);
        activity.drawerLayout.closeDrawer(GravityCompat.START, false); // the close animation's end
        back();
        assertEquals(1, MyApp.appState.mode);
        back();
        assertEquals(0, MyApp.appState.mode);
        // On the main page the first back only shows the toast and the activity stays alive; only
        // the second press finishes it.
        back();
        assertEquals("Нажмите еще раз для выхода", toast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void examAsksAndEmptySessionsAndStatisticsStepBack() {
        start();
        menu(2, R.id.button1);
        // With nothing answered, the question leaves out the sentence about saving results; after
        // one answer the longer text appears.
        back();
        assertEquals("Идет экзамен. Уверены, что хотите выйти?", message());
        press(NO);
        answer(false);
        back();
        assertEquals("Идет экзамен. При выходе результаты будут сохранены. Уверены, что хотите выйти?",
                message());
        press(YES);
        assertEquals(2, MyApp.appState.mode);
        assertFalse(MyApp.appState.quizActive);

        menu(1, R.id.button6); // no favourites: nothing to ask
        assertEquals(6, MyApp.appState.mode);
        back();
        assertEquals(1, MyApp.appState.mode);

        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_stat, 0);
        assertEquals(20, MyApp.appState.mode);
        back();
        assertEquals(1, MyApp.appState.mode);
    }

    /**
     * Reads the shown dialog's standard message view, so the asserts compare the text the user
     * sees.
     */
    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }
}
