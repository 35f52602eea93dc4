/*
 * Covers the main page's continue and advisor buttons, the three exam kinds with their verdict
 * rules, the statistics page and what each timer tick does. begin() starts the app and keeps
 * MyApp.appState in s. tick() runs the activity's timer task by hand, so time moves only when a
 * test asks for it. After the last answer the screen starts a new copy of itself, and reopen()
 * swaps that copy in with the started intent before the verdict is read from the toast and the
 * statistics page.
 */
package com.cyvotra.pddru2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main page, exams and the verdict rules, statistics, the tick. */
public class ExamTest extends AppTest {
    /**
     * Set only in begin() once the app has started; it is null before that.
     */
    QuestionData s;

    ScrollingActivity begin() {
        start();
        s = MyApp.appState;
        return activity;
    }

    /**
     * Selects tab n, then lets 50 ms of looper time pass so the pager has switched pages before
     * the next tap.
     */
    void tab(int n) {
        activity.tabLayout.getTabAt(n).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** One tick of the program's Timer; on the main thread runOnUiThread runs onTimerTick at once. */
    void tick() {
        activity.timerTask.run();
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    /** Answers n pages in turn, the first `wrong` of them wrongly. */
    void answerPages(int n, int wrong) {
        // Example: answerPages(20, 2) passes false for i of 0 and 1 and true for the other 18
        // pages.
        for (int i = 0; i < n; i++) answer(i >= wrong);
    }

    /** The screen restarted itself (review, Продолжить): the new one takes over, as Android does. */
    void reopen() {
        // The intent is captured before the old controller goes through pause, stop and destroy,
        // so the old screen ends normally before the new one is built from that same intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ScrollingActivity.class, next).setup();
        activity = controller.get();
        idle();
    }

    /** After the last answer the exam reopens for review; Завершить экзамен gives the verdict. */
    void finishReview() {
        reopen();
        tap(R.id.button500);
    }

    /**
     * Minutes and seconds are zero-padded: 1195 seconds gives ⌚19:55.
     */
    void assertClock(int seconds) {
        assertEquals(String.format("⌚%02d:%02d", seconds / 60, seconds % 60), activity.timerView2.getText().toString());
    }

    @Test
    public void mainPageContinueAdvisorAndTabs() {
        begin();
        tap(R.id.button1);
        assertEquals("Нет незавершенного обучения или экзамена!", toast());
        tap(R.id.button3);
        assertEquals(1, s.mode);
        // Buttons 3 and 4 switch to modes 1 and 2, and the pager follows to the tab with the same
        // index.
        assertEquals(1, currentItem());
        back();
        tap(R.id.button4);
        assertEquals(2, s.mode);
        assertEquals(2, currentItem());
        back();

        // Nothing is studied yet, so the advisor points to ticket 1 and opens it.
        tap(R.id.button2);
        assertEquals("Изучите непройденный билет 1!", toast());
        assertEquals(6, s.mode);
        assertEquals("Билет 1", activity.helpButton.getText().toString());
        back();
        press(YES);
        back();
        // Cell 1 opens ticket 2, and one wrong answer there is what Продолжить resumes and the
        // advisor later asks to repeat.
        tap(R.id.button1);
        cell(1);
        answer(false);
        back();
        press(YES);
        back();
        back();
        assertEquals(0, s.mode);

        // Продолжить restarts the screen, so reopen() is needed before the resumed ticket 2 can be
        // checked.
        tap(R.id.button1);
        reopen();
        assertEquals(6, s.mode);
        assertEquals("Билет 2", activity.helpButton.getText().toString());
        assertEquals(2, s.getSectionAt(0));
        back();
        press(YES);
        back();
        back();
        tap(R.id.button2);
        assertEquals("Есть ошибки в билете 2, повторите его!", toast());
        assertEquals("Билет 2", activity.helpButton.getText().toString());

        // all 800 right: the next step is a random ticket, its questions shuffled
        back();
        press(YES);
        back();
        back();
        Arrays.fill(s.questionResults, (byte) 1);
        tap(R.id.button2);
        assertTrue(toast().startsWith("Повышена сложность (вопросы случайно). Изучите случайный билет "));
        assertTrue(s.hardMode);
        assertEquals(6, s.mode);
    }

    @Test
    public void standardExamTwoErrorsPassThreeFail() {
        begin();
        tab(2);
        tap(R.id.button1);
        assertEquals(8, s.mode);
        assertEquals(20, s.questionCount);
        assertEquals("Экзамен", activity.helpButton.getText().toString());
        // The exam clock counts down from 1200 seconds, so after one tick it shows 1200 minus the
        // elapsed seconds.
        tick();
        assertClock(1200 - s.elapsedSeconds);
        // Two wrong answers out of 20 still pass; the second exam below uses three and fails.
        answerPages(20, 2);
        finishReview();
        assertEquals("Экзамен пройден успешно! Ошибок меньше трех (2)", toast());
        assertEquals(20, s.mode);
        assertTrue(text(page(), R.id.textView000).startsWith("Экзамен сдан"));

        tap(R.id.button402);
        assertEquals(8, s.mode);
        answerPages(20, 3);
        finishReview();
        assertEquals("Экзамен не пройден! Ошибок больше двух (3).", toast());
        assertTrue(text(page(), R.id.textView000).startsWith("Экзамен не сдан"));
        // The page mixes the last exam (3 errors, 17 right) with totals over every answer so far:
        // 760 of 800 unanswered after 40, 5 errors (2 + 3), 35 right (18 + 17), and 2 exams in
        // all, one failed (textView831) and one passed (textView841).
        assertEquals("0", text(page(), R.id.textView201));
        assertEquals("3", text(page(), R.id.textView211));
        assertEquals("17", text(page(), R.id.textView221));
        assertEquals("760", text(page(), R.id.textView241));
        assertEquals("5", text(page(), R.id.textView251));
        assertEquals("35", text(page(), R.id.textView261));
        assertEquals("0.22", text(page(), R.id.textView003));
        assertEquals("2", text(page(), R.id.textView821));
        assertEquals("1", text(page(), R.id.textView831));
        assertEquals("1", text(page(), R.id.textView841));
        tap(R.id.button401);
        assertEquals(2, s.mode);
    }

    @Test
    public void plusFiveExamAddsFiveQuestionsPerError() {
        begin();
        tab(2);
        tap(R.id.button2);
        assertEquals(9, s.mode);
        assertEquals("Экзамен (+5)", activity.helpButton.getText().toString());
        tick();
        assertClock(1200 - s.elapsedSeconds);
        answerPages(20, 2);
        // Each of the 2 errors in the first 20 adds 5 questions, 20 + 2 * 5 = 30, and the 10 added
        // pages are then all answered right.
        assertEquals("За неправильные ответы (2) добавлено еще 10!", toast());
        assertEquals(30, s.questionCount);
        answerPages(10, 0);
        finishReview();
        assertEquals("Экзамен пройден успешно!", toast());

        tap(R.id.button402);
        assertEquals(9, s.mode);
        // Three errors in the first 20 fail at once, so no questions are added and the count stays
        // at 20.
        answerPages(20, 3);
        assertEquals(20, s.questionCount);
        finishReview();
        assertEquals("Экзамен не пройден! Больше 2х ошибок в первых 20ти (3).", toast());
    }

    @Test
    public void marathonFavouritesAndErrorsCountUp() {
        begin();
        tab(2);
        tap(R.id.button3);
        assertEquals(10, s.mode);
        // The marathon takes all 800 questions and its clock counts up, so the clock shows the
        // elapsed seconds themselves.
        assertEquals(800, s.questionCount);
        assertEquals("Марафон", activity.helpButton.getText().toString());
        int before = s.elapsedSeconds;
        tick();
        assertTrue(s.elapsedSeconds > before);
        assertClock(s.elapsedSeconds);
        // Two wrong answers and then leaving with Yes; these two errors are what the errors
        // session replays below.
        answerPages(2, 2);
        back();
        press(YES);
        assertEquals(2, s.mode);

        tap(R.id.button4);
        // With no favourite marked, the header says so instead of naming a session.
        assertEquals("Нет избранных", activity.helpButton.getText().toString());
        back();
        tap(R.id.button5);
        assertEquals(10, s.mode);
        // The errors session holds exactly the two questions missed above, and answering both
        // right gives the no-errors verdict.
        assertEquals(2, s.questionCount);
        assertEquals("По ошибкам", activity.helpButton.getText().toString());
        answerPages(2, 0);
        finishReview();
        assertEquals("Экзамен пройден успешно! Ни одной ошибки!", toast());
        assertEquals(20, s.mode);
    }

    @Test
    public void timeRunsOutAtTwentyMinutes() {
        begin();
        tab(2);
        tap(R.id.button1);
        answer(true);
        // Ticks until the mode leaves 8. The cap of 1300 lies past the 1200 one-second ticks of
        // the exam, so a clock that never runs out ends the loop and fails the asserts instead of
        // hanging.
        for (int i = 0; i < 1300 && s.mode == 8; i++) tick();
        assertTrue(ShadowToast.showedToast("Время вышло!"));
        // One answered out of 20 leaves 19 open, and open questions alone fail the exam.
        assertEquals("Экзамен не пройден! Есть непройденные вопросы (19).", toast());
        assertEquals(20, s.mode);
        assertEquals("Экзамен не сдан (за 20:00)!", text(page(), R.id.textView000));
        assertEquals("1", text(page(), R.id.textView831));
    }

    @Test
    public void statisticsFromDrawerGoBackOrContinueTheAdvisor() {
        begin();
        // The first run is moved back by 2 * 86400 seconds; the textView871 row shows that span as
        // 2.00, and with no answers the rate reads 0.00.
        s.firstRunTime -= 2 * 86400; // first run two days ago
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_stat, 0);
        idle();
        assertEquals(20, s.mode);
        assertEquals("Статистика результатов", text(page(), R.id.textView000));
        assertEquals("Пройдите обучение или экзамен", text(page(), R.id.textView100));
        assertEquals("800", text(page(), R.id.textView241));
        assertEquals("0.00", text(page(), R.id.textView003));
        assertEquals("0", text(page(), R.id.textView821));
        assertEquals("  2.00", text(page(), R.id.textView871));
        // button401 leaves statistics for the main page, while button402 continues with the
        // advisor and opens ticket 1.
        tap(R.id.button401);
        assertEquals(0, s.mode);

        nav.getMenu().performIdentifierAction(R.id.nav_stat, 0);
        idle();
        tap(R.id.button402);
        assertEquals("Изучите непройденный билет 1!", toast());
        assertEquals(6, s.mode);
    }

    @Test
    public void tickBlinksFabAndCollapsesAppBar() {
        // Stored before begin(), so it is already set when the activity is created; with it on,
        // the app bar starts expanded at top 0.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("showtitle", true).commit();
        begin();
        boolean clickable = activity.fab.isClickable();
        // The fab flips its clickable state on some tick. Up to four ticks are tried, and its tint
        // must then match the new state: dimmed if it stopped being clickable, accent if it became
        // clickable.
        for (int i = 0; i < 4 && activity.fab.isClickable() == clickable; i++) tick();
        assertNotEquals(clickable, activity.fab.isClickable());
        assertEquals(clickable ? activity.dimmedTint : activity.accentTint, activity.fab.getBackgroundTintList());

        assertEquals(0, activity.appBarLayout.getTop());
        // With auto-collapse on, three ticks and a second of looper time let the bar scroll fully
        // up. Its top then equals minus the scroll range, which must be non-zero for the check to
        // mean anything.
        s.autoCollapseAppBar = true;
        for (int i = 0; i < 3; i++) tick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-activity.appBarLayout.getTotalScrollRange(), activity.appBarLayout.getTop());
        assertTrue(activity.appBarLayout.getTotalScrollRange() > 0);
    }
}
