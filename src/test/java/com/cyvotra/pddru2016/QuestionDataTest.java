/*
 * Checks QuestionData against the bank file in the assets, and checks what reset() and
 * setPosition() put into currentSet for topic, marathon, error and exam sessions. bank() reads
 * questions.txt as Windows-1251 text, one record per line split on |, with the topic names on the
 * first line and one question per line after it. The last test writes progress through the
 * activity's pause and loads it back into a new instance through create(), load() and start().
 */
package com.cyvotra.pddru2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import content.AnswerKeys;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The question bank, the sessions built from the mode flags, and the progress kept by saveProgress. */
public class QuestionDataTest extends AppTest {
    /**
     * Read once when the test object is built, so it is whatever MyApp.appState held at that
     * moment.
     */
    final QuestionData s = MyApp.appState;

    /** The bank file's lines split into fields, as a reader of the file sees it. */
    static String[][] bank() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String[] lines = new String(c.getAssets().open("questions.txt").readAllBytes(), "Windows-1251").split("\n");
        String[][] f = new String[lines.length][];
        // In each record, field 0 is the topic number, field 3 the hint and fields from 4 on the
        // answers, as the asserts below read them.
        for (int i = 0; i < lines.length; i++) f[i] = lines[i].split("\\|");
        return f;
    }

    static String str(byte[] b) throws Exception {
        return new String(b, "Windows-1251");
    }

    @Test
    public void bankLoadsWhole() throws Exception {
        String[][] f = bank();
        assertEquals(801, f.length);
        assertArrayEquals(f[0], QuestionData.topics);
        for (int q = 0; q < 800; q++) {
            String[] line = f[q + 1];
            // Question q sits on line q + 1 and is question q % 20 + 1 of ticket q / 20 + 1, so q
            // = 45 is ticket 3, question 6.
            assertEquals("Билет " + (q / 20 + 1) + ", вопрос " + (q % 20 + 1), str(s.questionTexts[q]));
            assertEquals(line[3], str(s.hintTexts[q]));
            assertEquals(line.length - 4, s.answerCounts[q]);
            for (int a = 0; a < s.answerCounts[q]; a++) assertEquals(line[4 + a], str(s.answerTexts[q][a]));
            // The key is 1-based, so it must lie between 1 and the question's answer count.
            assertTrue(AnswerKeys.correct[q] >= 1 && AnswerKeys.correct[q] <= s.answerCounts[q]);
        }
    }

    /**
     * Sets the mode and the flags, rebuilds with reset() and positions on n. Every session must
     * then have questionCount equal to its set's length, with findIndex(-1) giving 0.
     */
    int[] session(int mode, int n, boolean hide, boolean alt, boolean review, boolean linear, boolean random) {
        s.mode = mode;
        s.ticketIndex = n;
        s.hideAnswers = hide;
        s.alternate = alt;
        s.isReview = review;
        s.isLinear = linear;
        s.isRandom = random;
        s.reset();
        s.setPosition(n);
        assertEquals(s.currentSet.length, s.questionCount);
        assertEquals(0, s.findIndex(-1));
        return s.currentSet;
    }

    @Test
    public void sessionsHoldTheirQuestions() throws Exception {
        String[][] f = bank();
        int[] topic = new int[800];
        int n = 0;
        // Mode 7 with n = 3 must hold exactly the questions whose field 0 is 3, in bank order.
        for (int q = 0; q < 800; q++) if (f[q + 1][0].equals("3")) topic[n++] = q;
        assertArrayEquals(Arrays.copyOf(topic, n), session(7, 3, false, false, false, false, false));

        s.questionResults[5] = s.questionResults[66] = s.questionResults[799] = 2;
        int[] all = new int[800];
        for (int q = 0; q < 800; q++) all[q] = q;
        // the options are not for the collections
        s.firstOption = s.secondOption = true;
        // Mode 10 keeps all 800 questions in their order even with both options on.
        assertArrayEquals(all, session(10, 0, false, false, false, false, false));
        // only errors, shuffled: a block
        int[] block = session(7, 1, false, true, false, false, false);
        // Sorted because the alternate flag shuffles; of the three errors only 5 and 66 fall in
        // this set, and 799 stays out.
        Arrays.sort(block);
        assertArrayEquals(new int[] {5, 66}, block);
        s.firstOption = s.secondOption = false;

        // exams: each takes the next ticket of the random order, all 40 before one comes again
        Set<Integer> tickets = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            int[] exam = session(i % 2 == 0 ? 8 : 9, 0, false, false, false, false, false);
            assertEquals(20, exam.length);
            // A block is 20 consecutive questions, so exam[0] / 20 names its ticket, and a set of
            // 40 proves no ticket came twice.
            for (int k = 0; k < 20; k++) assertEquals(exam[0] + k, exam[k]);
            tickets.add(exam[0] / 20);
        }
        assertEquals(40, tickets.size());
        // A 41st exam, past the end of the order, still gets a full 20 questions.
        assertEquals(20, session(8, 0, false, false, false, false, false).length);
    }

    @Test
    public void saveProgressIsLoadedBack() {
        start();
        Random r = new Random(1);
        for (int q = 0; q < 800; q++) {
            s.questionResults[q] = (byte) r.nextInt(3);
            s.favoriteMarks[q] = (byte) r.nextInt(2);
        }
        // Questions 0 and 799 are forced to set values so both ends of the arrays are covered.
        s.questionResults[0] = s.questionResults[799] = 2;
        s.favoriteMarks[0] = s.favoriteMarks[799] = 1;
        s.correctExams = 4;
        s.failedExams = 7;
        s.mode = 8;
        s.reset();
        s.setPosition(0);
        // Each setPosition(0) in exam mode takes the next ticket, so two calls use 40 questions;
        // the saved index is 40, and the reloaded instance's next exam must be
        // randomTickets[40..59].
        s.setPosition(0);
        // Pausing writes the progress; create() then builds a separate instance that sees only
        // what was saved.
        controller.pause();

        QuestionData back = QuestionData.create(activity);
        back.load();
        back.start();
        assertArrayEquals(s.questionResults, back.questionResults);
        assertArrayEquals(s.favoriteMarks, back.favoriteMarks);
        assertEquals(4, back.correctExams);
        assertEquals(7, back.failedExams);
        assertEquals(40, back.randomIndex);
        back.mode = 8;
        back.setPosition(0);
        for (int k = 0; k < 20; k++) assertEquals(s.randomTickets[40 + k], back.currentSet[k]);
        assertNotEquals(0, back.firstRunTime);
    }
}
