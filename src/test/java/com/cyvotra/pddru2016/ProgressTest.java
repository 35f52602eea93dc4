/*
 * Records some progress through the UI, stops the activity so it saves, then runs MyApp.onCreate
 * again. The test checks that the fresh QuestionData read back the results, favourites, exam
 * counts and position in the random ticket order, and that the statistics page shows them.
 */
package com.cyvotra.pddru2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Results, favourites, exam counts and the random ticket order survive leaving and restarting. */
public class ProgressTest extends AppTest {
    @Test
    public void progressSavedOnLeavingIsLoadedByTheNextStart() {
        start();
        menu(1, R.id.button1);
        cell(0);
        // The favourite goes on question 0 before it is answered; question 0 then gets result 1
        // and question 1 gets result 2.
        tap(R.id.buttonfavoriteoff);
        answer(true);
        answer(false);
        menu(2, R.id.button1);
        MyApp.appState.correctExams = 2; // as two verdicts would count them
        MyApp.appState.failedExams = 1;
        QuestionData before = MyApp.appState;
        // pause() and stop() end the screen the way leaving the app does, and this is what writes
        // the progress that onCreate reads back.
        controller.pause().stop();

        ((MyApp) RuntimeEnvironment.getApplication()).onCreate();
        QuestionData after = MyApp.appState;
        assertNotSame(before, after);
        assertEquals(1, after.questionResults[0]);
        assertEquals(2, after.questionResults[1]);
        assertEquals(1, after.getFavorite(0));
        assertEquals(0, after.getFavorite(1));
        assertEquals(2, after.correctExams);
        assertEquals(1, after.failedExams);
        // Starting the exam used one 20-question ticket of the random order, so the index is 20
        // and only the order from 20 to 800 has to survive.
        assertEquals(20, after.randomIndex);
        assertArrayEquals(Arrays.copyOfRange(before.randomTickets, 20, 800),
                Arrays.copyOfRange(after.randomTickets, 20, 800));

        start();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_stat, 0);
        View stats = page();
        // Two answers, one right and one wrong, leave 798 of 800 unanswered.
        assertEquals("798", text(stats, R.id.textView241));
        assertEquals("1", text(stats, R.id.textView251));
        assertEquals("1", text(stats, R.id.textView261));
        assertEquals("2", text(stats, R.id.textView841));
        assertEquals("1", text(stats, R.id.textView831));
    }
}
