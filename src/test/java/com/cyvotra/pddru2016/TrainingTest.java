/*
 * Exercises training from the second page of the main screen. menu(1, id) picks an entry on that
 * page, cell() opens a grid item, and answer() taps a right or wrong answer. Assertions then read
 * MyApp.appState through the field s. Tests seed questionResults and favourites, then check the
 * chosen question set, page labels, grid and answer colours, and the dialogs and toasts that
 * follow. When the code restarts the main activity, restarted() swaps in the new instance so later
 * checks see it.
 */
package com.cyvotra.pddru2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvotra.util.ImageViewActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Training sessions started from the Обучение page and answering their questions. */
public class TrainingTest extends AppTest {
    /**
     * Same shared state object the activity changes, captured after start(), so asserts see live
     * values.
     */
    QuestionData s;

    void begin() {
        start();
        s = MyApp.appState;
    }

    String label() {
        // Header text of the activity window, which names the current list or session.
        return text(activity.getWindow().getDecorView(), R.id.textView000);
    }

    static String message() {
        // Reads the message of the dialog now showing; this fails if none is shown.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The background resource of a grid cell. */
    int cellColour(int position) {
        GridView grid = page().findViewById(R.id.gridview);
        // Compares the drawable resource a background was created from, so states are checked as
        // rectred or rectblue ids rather than colours.
        return shadowOf(grid.getChildAt(position).findViewById(R.id.linear000).getBackground()).getCreatedFromResId();
    }

    /** The activity that restart() opened. */
    void restarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The old activity must already be finishing; the new one is built from its Intent, and
        // idle() runs its posted work.
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(ScrollingActivity.class, next).setup().get();
        idle();
    }

    static int[] range(int from, int to, int step) {
        // Ceiling division gives the length. range(4, 800, 20) has (796+19)/20 = 40 entries: 4,
        // 24, …, 784. range(40, 60, 1) holds 40 to 59.
        int[] a = new int[(to - from + step - 1) / step];
        for (int i = 0; i < a.length; i++) a[i] = from + i * step;
        return a;
    }

    @Test
    public void ticketsAndNumbersWithTheirCheckboxesAndClearing() {
        begin();
        // With 20 questions per ticket, question 40 opens ticket 3 and question 60 opens ticket 4.
        // Marking 40 wrong (2) and 60 seen (1) should turn cell 2 red and cell 3 blue.
        s.questionResults[40] = 2;
        s.questionResults[144] = 2;
        s.questionResults[604] = 2;
        s.questionResults[60] = 1;
        menu(1, R.id.button1);
        assertEquals("Выберите билет", label());
        assertEquals(40, ((GridView) page().findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(R.drawable.rectred, cellColour(2));
        assertEquals(R.drawable.rectblue, cellColour(3));
        // a cell that the grid recycles is filled again for its new position
        GridView grid = page().findViewById(R.id.gridview);
        // Passing the view built for position 2 as convertView checks that the adapter rebinds
        // both text and background for position 3.
        View recycled = grid.getAdapter().getView(3, grid.getAdapter().getView(2, null, grid), grid);
        assertEquals(QuestionData.labels[3], text(recycled, R.id.tvText));
        assertEquals(R.drawable.rectblue, shadowOf(recycled.findViewById(R.id.linear000).getBackground()).getCreatedFromResId());
        cell(2);
        // Ticket mode is 6, and ticket 3 holds questions 40 to 59 in order.
        assertEquals(6, s.mode);
        assertEquals("Билет 3", label());
        assertArrayEquals(range(40, 60, 1), s.currentSet);
        assertTrue(text(page(), R.id.textView00).endsWith("Билет 3, вопрос 1"));

        // "Вопросы случайно": the same ticket in another order
        menu(1, R.id.button1);
        ((TextView) activity.findViewById(R.id.checkbox001)).performClick();
        cell(2);
        // The shuffled set must differ in order but, once sorted, hold the same twenty questions.
        assertFalse(Arrays.equals(range(40, 60, 1), s.currentSet));
        int[] sorted = s.currentSet.clone();
        Arrays.sort(sorted);
        assertArrayEquals(range(40, 60, 1), sorted);
        ((TextView) activity.findViewById(R.id.checkbox001)).performClick();

        // by number with "Только ошибки": question 5 of the tickets where it was answered wrong
        menu(1, R.id.button2);
        assertEquals("Выберите номер вопроса", label());
        assertEquals(20, ((GridView) page().findViewById(R.id.gridview)).getAdapter().getCount());
        cell(4);
        assertEquals("Вопрос 5", label());
        // Question 5 across all forty tickets is every index 4 + 20k.
        assertArrayEquals(range(4, 800, 20), s.currentSet);
        menu(1, R.id.button2);
        ((TextView) activity.findViewById(R.id.checkbox000)).performClick();
        cell(4);
        // With checkbox000 on, only wrong ones remain: 144 is ticket 8's question 5 (7*20+4), and
        // 604 is ticket 31's.
        assertArrayEquals(new int[] {144, 604}, s.currentSet);
        assertTrue(text(page(), R.id.textView00).startsWith("Б8.В5. Билет 8, вопрос 5"));

        // Очистить ошибки after its question; the long press clears all statistics
        menu(1, R.id.button1);
        Button clear = activity.findViewById(R.id.button000);
        clear.performClick();
        idle();
        press(NO);
        assertEquals(2, s.questionResults[40]);
        clear.performClick();
        idle();
        assertEquals("Все ошибочные вопросы будут помечены, как непросмотренные. Продолжить?", message());
        press(YES);
        assertEquals("Ошибки во всех вопросах очищены.", toast());
        assertEquals(0, s.questionResults[40]);
        // Clearing errors resets only results marked 2: the seen mark on 60 stays, and cell 2
        // turns blue.
        assertEquals(1, s.questionResults[60]);
        assertEquals(R.drawable.rectblue, cellColour(2));
        s.correctExams = 3;
        // The long click is consumed and opens a separate dialog, which also clears seen marks and
        // the exam count.
        assertTrue(clear.performLongClick());
        idle();
        press(YES);
        assertEquals("Вся статистика очищена!", toast());
        assertEquals(0, s.questionResults[60]);
        assertEquals(0, s.correctExams);
    }

    @Test
    public void topicsAndBlocks() {
        begin();
        menu(1, R.id.button3);
        assertEquals("Выберите тему", label());
        assertEquals(QuestionData.topics.length, ((GridView) page().findViewById(R.id.gridview)).getAdapter().getCount());
        cell(2);
        // Topics and blocks both use mode 7; a topic's size must match QuestionData.totals for
        // that topic.
        assertEquals(7, s.mode);
        assertEquals("Тема 3", label());
        assertEquals(QuestionData.totals[2], s.questionCount);

        menu(1, R.id.button4);
        assertEquals("Выберите блок билетов", label());
        assertEquals(4, ((GridView) page().findViewById(R.id.gridview)).getAdapter().getCount());
        cell(1);
        assertEquals(7, s.mode);
        assertEquals("Блок 6-10", label());
        assertEquals(200, s.questionCount);
        // Every question in the block must give 1 for q % 20 / 5; for example, 25 gives 5 / 5 = 1.
        for (int q : s.currentSet) assertEquals(1, q % 20 / 5);
    }

    @Test
    public void wrongAnswerGoesToErrorsFavouritesAndMarathonResumes() {
        begin();
        menu(1, R.id.button1);
        cell(5);
        // Cell 5 is ticket 6, whose first question is 100, so one wrong answer marks index 100
        // with 2.
        answer(false);
        assertEquals(2, s.questionResults[100]);
        activity.onBackPressed();
        idle();
        press(YES);
        assertEquals(4, s.mode);

        menu(1, R.id.button7);
        assertEquals(6, s.mode);
        // The errors session runs in ticket mode with ticketIndex 40, past the forty grid tickets,
        // and holds only question 100.
        assertEquals(40, s.ticketIndex);
        assertEquals("Пройти ошибки", label());
        assertArrayEquals(new int[] {100}, s.currentSet);

        menu(1, R.id.button6);
        // With no favourites the label says so; once favourite 7 is set, the same entry opens a
        // set of just that question.
        assertEquals("Нет избранных", label());
        s.setFavorite(7, 1);
        menu(1, R.id.button6);
        assertEquals("Избранное", label());
        assertArrayEquals(new int[] {7}, s.currentSet);

        menu(1, R.id.button5);
        assertEquals("Пройти марафон", label());
        assertEquals(800, s.questionCount);
        answer(true);
        activity.onBackPressed();
        idle();
        press(YES);
        menu(1, R.id.button5);
        // After one answer and leaving, the marathon is remembered, and its entry offers to resume
        // it.
        assertEquals("Есть незавершенный марафон в обучении, запустить?", message());
        press(YES);
        restarted();
        assertEquals(800, s.questionCount);
        // Resuming restarts the activity with the earlier answer kept in examResults[0] and the
        // pager on page 1.
        assertEquals(1, s.examResults[0]);
        assertEquals(1, currentItem());
        assertEquals("Пройти марафон", label());
    }

    @Test
    public void answeringATicketToTheEndDialog() {
        begin();
        menu(1, R.id.button1);
        cell(0);
        Button right = null;
        // Picks as right the button whose id's last digit equals its tens digit, for example an id
        // ending in 22.
        for (Button b : answers()) if (b.getId() % 10 == b.getId() / 10 % 10) right = b;
        Button wrong = answer(false);
        assertEquals(2, s.questionResults[0]);
        assertEquals("Ошибок 1 из 20", text(activity.getWindow().getDecorView(), R.id.textView001));
        assertTrue(wrong.getText().toString().endsWith("(вы выбрали этот ответ)"));
        // Both the chosen wrong answer and the right one are marked, by a text suffix and by
        // background colours taken from s.
        assertEquals(s.colorWrong, ((ColorDrawable) wrong.getBackground()).getColor());
        assertTrue(right.getText().toString().endsWith("(правильный ответ)"));
        assertEquals(s.colorCorrect, ((ColorDrawable) right.getBackground()).getColor());
        TextView hint = page().findViewById(R.id.textView02);
        assertEquals(View.VISIBLE, hint.getVisibility());
        URLSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.length(), URLSpan.class);
        assertEquals("activity-run://mainbrowser?url=pdd.html&hash=p1", links[0].getURL());
        // A wrong answer keeps the pager on the same page.
        assertEquals(0, currentItem());

        // a tap on the answered page moves on; right answers move to the next unanswered page
        boolean shuffled = false;
        answer(true);
        for (int page = 1; page < 20; page++) {
            assertEquals(page, currentItem());
            // Answers count as reordered where an id's last digit differs from the button's
            // position; at least one page must show this.
            for (int i = 0; i < answers().length; i++) shuffled |= answers()[i].getId() % 10 != i;
            assertEquals(s.colorCorrect, ((ColorDrawable) answer(true).getBackground()).getColor());
        }
        assertEquals(1, s.questionResults[19]);
        assertTrue(shuffled);
        // After the twentieth answer the end dialog appears. NO restarts the activity to review
        // mistakes, with stageExited set and button500 shown.
        assertEquals("Закончить обучение?\nДа - закончить,\nНет - просмотреть ошибки.", message());
        press(NO);
        restarted();
        assertTrue(s.stageExited);
        assertEquals(View.VISIBLE, page().findViewById(R.id.button500).getVisibility());
        activity.onBackPressed();
        idle();
        press(YES);
        assertEquals(20, s.mode);
        // With one error the ticket counts as passed, and mode becomes 20.
        assertEquals("Обучение пройдено успешно! Ошибок меньше трех (1)", toast());
    }

    @Test
    public void favouritesAndThePicture() {
        begin();
        // Favourite 3 lies outside the ticket opened here, so only the long-press clear removes
        // it.
        s.setFavorite(3, 1);
        menu(1, R.id.button1);
        cell(11);
        tap(R.id.buttonfavoriteoff);
        // Cell 11 opens ticket 12, whose first question is 220 (11*20); that is the one the
        // favourite buttons toggle.
        assertEquals(1, s.getFavorite(220));
        assertEquals(View.VISIBLE, page().findViewById(R.id.buttonfavoriteon).getVisibility());
        tap(R.id.buttonfavoriteon);
        assertEquals(0, s.getFavorite(220));
        assertTrue(page().findViewById(R.id.buttonfavoriteoff).performLongClick());
        idle();
        press(YES);
        assertEquals(0, s.getFavorite(3));

        page().findViewById(R.id.imageView01).performLongClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom Intent passes ticket 11 and question 0 as extras; button800 closes the viewer.
        assertEquals(11, zoom.getIntExtra("bilet", -1));
        assertEquals(0, zoom.getIntExtra("vopros", -1));
        ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class, zoom).setup().get();
        assertFalse(view.isFinishing());
        view.findViewById(R.id.button800).performClick();
        assertTrue(view.isFinishing());
    }
}
