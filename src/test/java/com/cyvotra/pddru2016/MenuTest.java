/*
 * Checks the drawer items that switch modes, share, mail and open settings, and the pause toggle
 * reached from the clock text and the options menu. Drawer items are fired through
 * performIdentifierAction, and started intents are read back from the Robolectric shadow. While a
 * training or exam session runs, switching away through the drawer is refused with a toast and the
 * mode is kept.
 */
package com.cyvotra.pddru2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The drawer, the options menu and the pause toggle of the session clock. */
public class MenuTest extends AppTest {
    /**
     * Fires the drawer item as a tap would, then idles so the page switch has happened before the
     * asserts.
     */
    void nav(int id) {
        activity.navigationView.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Runs one timer tick by hand and idles, so the clock text is redrawn before it is read.
     */
    void tick() {
        activity.timerTask.run();
        idle();
    }

    /**
     * Each call takes the next intent started for a result, so the calls must follow the order of
     * the nav() calls that started them.
     */
    IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void drawerSwitchesModesAndIsRefusedWhileASessionRuns() {
        start();
        nav(R.id.nav_exam);
        assertEquals(2, MyApp.appState.mode);
        nav(R.id.nav_doc);
        assertEquals(3, MyApp.appState.mode);
        nav(R.id.nav_tech);
        assertEquals(1, MyApp.appState.mode);
        nav(R.id.nav_stat);
        assertEquals(20, MyApp.appState.mode);
        assertEquals(1, MyApp.appState.resultCode);

        menu(1, R.id.button1);
        cell(0);
        nav(R.id.nav_exam);
        assertEquals("Завершите обучение!", toast());
        assertEquals(6, MyApp.appState.mode);
        // Yes ends the training, so the exam item is accepted next; once the exam has started,
        // statistics are refused in turn.
        activity.onBackPressed();
        press(YES);
        nav(R.id.nav_exam);
        tap(R.id.button1);
        nav(R.id.nav_stat);
        assertEquals("Завершите экзамен", toast());
        assertEquals(8, MyApp.appState.mode);
    }

    @Test
    public void drawerSharesScoreSendsMailAndOpensSettings() {
        start();
        // 400 questions at 1 and 10 at 2 give 400 right of 800, which is 50 points of 100, 10
        // errors, and 800 - 410 = 390 not yet answered.
        for (int q = 0; q < 410; q++) MyApp.appState.questionResults[q] = (byte) (q < 400 ? 1 : 2);
        nav(R.id.nav_share);
        // Share starts a chooser, and the actual send intent travels as its EXTRA_INTENT extra.
        Intent send = started().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                "было набрано 50 очков из 100,\n  ошибок 10,\n  не пройдено вопросов 390!"));

        nav(R.id.nav_send);
        IntentForResult mail = started();
        assertEquals(Intent.ACTION_CHOOSER, mail.intent.getAction());
        send = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("developer@pddapp.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        nav(R.id.nav_settings);
        IntentForResult settings = started();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is started for a result with request code 1, and the options menu item must
        // open the same screen.
        assertEquals(1, settings.requestCode);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), started().intent.getComponent().getClassName());
    }

    /** The pause toggle on the clock text and in the options menu. */
    @Test
    public void pauseStopsTheClockAndRefusesAnswers() {
        start();
        // With the real timer cancelled, only tick() moves the clock, so every time shown below is
        // exact.
        activity.timer.cancel(); // ticks come from tick() only
        TextView clock = activity.findViewById(R.id.textView002);
        shadowOf(activity).clickMenuItem(R.id.action_pause);
        // With no session running there is no clock to pause, whether the menu item or the clock
        // text is used.
        assertEquals("Таймер не активен!", toast());
        clock.performClick();
        assertEquals("Таймер не активен!", toast());

        menu(2, R.id.button1);
        tick();
        // One tick into the 20-minute exam gives 19:59; a tick while paused keeps that time and
        // swaps the clock glyph for pause bars.
        assertEquals("⌚19:59", clock.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_pause);
        assertEquals("Режим паузы", toast());
        tick();
        assertEquals("▌▌19:59", clock.getText().toString());
        // An answer given while paused is refused with the same toast and is not counted.
        answer(true);
        assertEquals("Режим паузы", toast());
        assertEquals(0, MyApp.appState.answeredCount);

        // Tapping the clock toggles the same flag as the menu item, so the two can be mixed in any
        // order.
        clock.performClick();
        assertEquals("Таймер включен", toast());
        assertFalse(MyApp.appState.paused);
        tick();
        assertEquals("⌚19:58", clock.getText().toString());
        clock.performClick();
        assertEquals("Режим паузы", toast());
        assertEquals("▌▌19:58", clock.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_pause);
        assertEquals("Таймер включен", toast());
    }
}
