/*
 * Holds the whole quiz state in one object: the 800-question bank read from a '|'-separated asset,
 * the per-question results and favourites packed into integer preferences, the running session's
 * pages and the display settings. The expected order is create, then load, then start. load fills
 * topics, the bank, AnswerKeys.correct and randomIndex. start makes a new exam ticket order only
 * when load found none. A session is set up by writing mode and its flags, then calling reset and
 * setPosition, which build currentSet and, through setPages, the parallel page arrays that
 * saveAnswer and findIndex work on. recordStep and restore copy a session in and out of three
 * slots, and prepareGrid tallies questionResults into the static grid arrays.
 */
package com.cyvotra.pddru2016;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import content.AnswerKeys;

/**
 * The app state: the question bank, the running session, the results of the 800 questions, the
 * favourites and the settings. MyApp.appState holds the one instance.
 */
public class QuestionData {
    // Question bank file in the assets, Windows-1251 text: the first line holds the topic names
    // separated by '|', then one line per question in book order:
    // topic (0-based)|right answer (1-based)|question|explanation|answer 1|answer 2|...
    private static final String BANK_FILE = "questions.txt";

    /**
     * Set only by create; load and start need it for the assets and the preferences, so calling
     * them on an instance built with new fails.
     */
    private Context context;
    /**
     * One generator shared by the ticket order, the session shuffles and the penalty tickets of
     * addPenalty.
     */
    private final Random random = new Random();

    // Question bank, texts as Windows-1251 bytes
    public byte[][] questionTexts = new byte[800][];
    public byte[][] hintTexts = new byte[800][];
    public byte[][][] answerTexts = new byte[800][][];
    /**
     * Number of fields after the fourth on the question's line, which is the length of
     * answerTexts[q]; the cast limits it to 127.
     */
    public byte[] answerCounts = new byte[800];
    /**
     * Topic index per question; prepareGrid uses it as an index into the topic-sized arrays, so it
     * must be below topics.length.
     */
    private final byte[] questionTopics = new byte[800];
    /**
     * Empty until load decodes the bank's first line; prepareGrid sizes its topic arrays from it.
     */
    public static String[] topics = new String[0];
    /**
     * Set to the same array as topics, here and again in load.
     */
    public static String[] names = topics;
    // The four colour blocks of every ticket: questions 1-5, 6-10, 11-15 and 16-20
    public static String[] altNames = {"Блок 1-5 (зеленый)", "Блок 6-10 (фиолетовый)",
            "Блок 11-15 (голубой)", "Блок 16-20 (желтый)"};

    // Grid data for GridAdapter (prepareGrid)
    public static String[] labels = null;
    /**
     * Per grid cell: right, wrong and not-yet counts; prepareGrid makes 20 cells (question
     * numbers) or 40 (tickets).
     */
    public static int[] values1 = null, values2 = null, values3 = null;
    /**
     * Per group (4 blocks or one per topic): totals is the question count, and counts, sizes,
     * sizes2 are the right, wrong and not-yet counts.
     */
    public static int[] totals = null, counts = null, sizes = null, sizes2 = null;

    // Results of the 800 questions: 0 not yet, 1 right, 2 wrong; favourites 0/1
    public byte[] questionResults = new byte[800];
    public byte[] favoriteMarks = new byte[800];
    public int correctExams = 0;
    public int failedExams = 0;
    public long firstRunTime = 0L;
    // Random ticket order for exams: 40 tickets of 20 question numbers, taken from randomIndex on
    public short[] randomTickets = new short[800];
    /**
     * Next unused entry of randomTickets. setPosition advances it by 20 per exam ticket, and start
     * makes a new order when it is 0.
     */
    public int randomIndex = 0;
    /**
     * Name of the preferences file that load and start read and write.
     */
    public String prefsName = "progress";
    public int landMode = 0;

    // The session: page -> question number, and per page the result and the chosen variant
    public int[] currentSet = new int[0];
    /**
     * Per page: 0 unanswered, 1 right, 2 wrong, written by saveAnswer.
     */
    public byte[] examResults = new byte[0];
    /**
     * Per page: the chosen variant, or 100 for no answer yet; findIndex and getAnswer treat 100 as
     * unanswered.
     */
    public byte[] questionMarks = new byte[0];
    public static String[] pageTitles = new String[0];
    /**
     * Always equals currentSet.length after setPages; the page methods use it as their bound.
     */
    public int questionCount = 0;
    public int currentQuestion = 0;
    public StringBuilder imagePath = new StringBuilder();

    // Session kind, set by applyMode before reset() and setPosition()
    public int mode = 0;
    public int resultCode = 0;
    public int ticketIndex = 0;
    public int questionIndex = 0;
    public int timeLimit = 20;
    public boolean hideAnswers = false;
    public boolean alternate = false;
    public boolean isReview = false;
    public boolean isLinear = false;
    public boolean isRandom = false;
    public boolean firstOption = false;
    public boolean secondOption = false;
    public boolean hardMode = false;

    // Session progress
    public boolean quizActive = false;
    public boolean paused = false;
    public int elapsedSeconds = 0;
    public int errorCount = 0;
    public int answeredCount = 0;
    public boolean showErrorCount = false;
    public boolean stageExited = false;
    public boolean reviewMode = false;
    public boolean finalStage = true;
    public int maxErrors = 2;
    public int score = 0;
    public int quizScore = 0;
    public int offset = 0;
    public int shown = 0;
    public int questionTime = 0;
    public boolean examPassed = false;
    public int messageCode = 0;
    public String messageText = null;

    // Plain flags
    public boolean dirty = false;
    public boolean needsRefresh = false;
    public boolean resumable = false;
    public boolean resumeRequested = false;
    public boolean freshStart = true;
    public boolean loaded = false;
    public boolean hintsEnabled = false;
    public boolean prefsLoaded = false;
    public boolean examInfoShown = false;
    public boolean showResume = false;
    public int lastTitleIndex = -1;
    public int webStage = 0;
    public String anchor = "";
    public int pageState = 0;
    public String pendingHash = "";

    // Settings (loadSettings defaults)
    public boolean nightMode = false;
    public boolean minimalMode = false;
    public boolean showTitle = false;
    public boolean animMode = true;
    public boolean autoCollapseAppBar = false;
    public boolean showInfoInExam = false;
    public boolean showMarkInExam = false;
    public int questionTextSize = 20;
    public int questionTextColor = 0xff000000;
    public int answerTextSize = 16;
    public int answerTextColor = 0xffffffff;
    public int colorDefault = 0xff2e7d32;
    public int colorCorrect = 0xff184215;
    public int colorWrong = 0xffb71c1c;
    public int colorSelected = 0xff4a14bc;
    public int hintTextSize = 18;
    public int hintTextColor = 0xff0000ff;
    public int buttonTextSize = 20;
    public int infoTextSize = 20;
    public boolean shuffleAnswers = true;
    public boolean showHintOnError = true;
    public boolean showHints = true;
    public boolean showPlaceholder = false;
    public boolean verticalLayout = false;
    public int textZoom = 100;
    public int flingMode = 1;
    public boolean instantTabSwitch = false;
    public int tabColor = 0xffffffff;
    public int tabBackColor = 0xff388e3c;
    public int tabTabBackColor = 0x00000000;
    public int tabIndicatorColor = 0xff7c4dff;
    // Tab colours of the session pages: right, wrong, answered in an exam, none of its own
    public int firstPageValue = 0xff184215;
    public int secondPageValue = 0xffb71c1c;
    public int sharedPageValue = 0xff4a14bc;
    public int fallbackPageValue = 0;

    public static String statusText = null;
    public static boolean inRecovery = false;
    public static int roundAttempts = 0;
    public static boolean exitAfterTest = false;
    public static boolean startWithTimer = false;
    public static boolean returnToMain = false;
    public static int openInfoIndex = -1;
    public static int lastSection = -1;
    public static Bitmap placeholderBitmap = null;

    // Presets of applyThemePreset: kind 1 colour themes 1..6 (6 = the defaults)
    private static final String[] THEME_KEYS = {"TabColor", "TabBackColor", "TabTabBackColor",
            "TabIndicatorColor", "VoprosColor", "OtvetColor", "OtvetBack1", "OtvetBackRight1",
            "OtvetBackWrong1", "OtvetBackChoosen1", "InfoColor"};
    /**
     * One row per colour theme 1..6, one hex ARGB string per key in THEME_KEYS order, written into
     * the preferences as strings.
     */
    private static final String[][] THEMES = {
            {"ffffffff", "ff1565c0", "00000000", "ffe65100", "ff000000", "ffffffff", "ff1565c0", "ff0d47a1", "ffb71c1c", "ff4a14bc", "ff0000ff"},
            {"ffffffff", "ff424242", "00000000", "ff7c4dff", "ff000000", "ffffffff", "ff424242", "ff2e7d32", "ffb71c1c", "ff4a14bc", "ff0000ff"},
            {"ffffffff", "ff5d4037", "00000000", "ffe65100", "ff000000", "ffffffff", "ff5d4037", "ff2e7d32", "ffb71c1c", "ff4a14bc", "ff0000ff"},
            {"ffffffff", "ff006064", "00000000", "ff7c4dff", "ff000000", "ffffffff", "ff006064", "ff2e7d32", "ffb71c1c", "ff4a14bc", "ff0d47a1"},
            {"ffffffff", "ff000000", "00000000", "ffe65100", "ff000000", "ffffffff", "ff424242", "ff2e7d32", "ffb71c1c", "ff4a14bc", "ff0000ff"},
            {"ffffffff", "ff388e3c", "00000000", "ff7c4dff", "ff000000", "ffffffff", "ff2e7d32", "ff184215", "ffb71c1c", "ff4a14bc", "ff0000ff"}};
    /**
     * Interface sizes for presets 1..4; preset 3 gives 20 for both the button size and the text
     * size.
     */
    private static final int[] INTERFACE_SIZES = {14, 16, 20, 24};

    // Sessions kept for going on later: 0 the one for Продолжить, 1 training marathon, 2 exam marathon
    private final Session[] saved = new Session[3];

    /**
     * Snapshot of a session. set is kept by reference, which works because setPages replaces
     * currentSet instead of writing into it. results and marks are cloned.
     */
    private static class Session {
        int mode, ticketIndex, questionIndex, timeLimit, elapsedSeconds, errorCount, answeredCount, currentQuestion;
        boolean hideAnswers, alternate, isReview, isLinear, isRandom;
        int[] set;
        byte[] results, marks;
    }

    /**
     * Keeps the application context, not the one passed in, so the long-lived instance holds no
     * activity.
     */
    public static QuestionData create(Context c) {
        QuestionData data = new QuestionData();
        data.context = c.getApplicationContext();
        return data;
    }

    public Context getContext() {
        return context;
    }

    /** Reads the question bank and the progress that saveProgress wrote. */
    public void load() {
        // The whole asset is read into memory, because the lines are split on raw bytes and only
        // the topic names are decoded to Strings.
        try {
            InputStream in = context.getAssets().open(BANK_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            in.close();
            // The bank needs at least 801 lines and at least four fields per question line; with
            // fewer, the indexing below throws ArrayIndexOutOfBoundsException, which is not
            // caught.
            byte[][] lines = split(out.toByteArray(), '\n');
            byte[][] t = split(lines[0], '|');
            topics = new String[t.length];
            // UnsupportedEncodingException is an IOException, so an unknown charset also ends in
            // the RuntimeException below.
            for (int i = 0; i < t.length; i++) topics[i] = new String(t[i], "Windows-1251");
            names = topics;
            for (int q = 0; q < 800; q++) {
                byte[][] f = split(lines[q + 1], '|');
                // Topic and answer numbers must be plain ASCII digits; a NumberFormatException
                // from a bad field goes up uncaught.
                questionTopics[q] = (byte) Integer.parseInt(new String(f[0], "US-ASCII"));
                // The right answers go into the static table in AnswerKeys, not into this object.
                AnswerKeys.correct[q] = Integer.parseInt(new String(f[1], "US-ASCII"));
                questionTexts[q] = f[2];
                hintTexts[q] = f[3];
                // Fields 4 and on are the answers; a line with 7 fields gives 3 answers and
                // answerCounts 3.
                answerTexts[q] = Arrays.copyOfRange(f, 4, f.length);
                answerCounts[q] = (byte) (f.length - 4);
            }
        } catch (IOException e) {
            throw new RuntimeException("question bank " + BANK_FILE, e);
        }

        // Same layout as saveProgress: 2-bit and 1-bit marks, first mark in the top bits
        SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
        // 50 ints of 16 two-bit results cover the 800 questions. Question k of int j sits in bits
        // 31-2k and 30-2k, so k 0 is bits 31..30 and k 15 is bits 1..0. A missing key reads as 0,
        // meaning not yet.
        for (int j = 0; j < 50; j++) {
            int n = sp.getInt("err" + j, 0);
            for (int k = 0; k < 16; k++) questionResults[j * 16 + k] = (byte) ((n >>> (30 - 2 * k)) & 3);
        }
        // 25 ints of 32 one-bit favourites cover the 800 questions, with bit 31 for the first
        // question of each int.
        for (int j = 0; j < 25; j++) {
            int n = sp.getInt("fav" + j, 0);
            for (int k = 0; k < 32; k++) favoriteMarks[j * 32 + k] = (byte) ((n >>> (31 - k)) & 1);
        }
        correctExams = sp.getInt("stat_r1", 0);
        failedExams = sp.getInt("stat_w1", 0);
        randomIndex = sp.getInt("randomindex", 0);
        // Pairs from randomIndex on: the first entry in the low short, the second in the high one
        if (randomIndex > 0) {
            // Only entries from randomIndex on are read, because setPosition never reads below it;
            // the loop stops at the pair 798/799.
            for (int j = randomIndex; j + 1 < 800; j += 2) {
                // Keys count pairs from randomIndex: with randomIndex 40, entries 40/41 come from
                // randomt0 and 42/43 from randomt1.
                int v = sp.getInt("randomt" + (j - randomIndex) / 2, 0);
                randomTickets[j] = (short) (v & 0xffff);
                randomTickets[j + 1] = (short) (v >>> 16);
            }
        }
        landMode = sp.getInt("oldlandmode", 0);
    }

    /**
     * Every separator ends a part and the end of the data ends the last one, so n separators give
     * n+1 parts. A trailing separator gives an empty last part, and empty input gives one empty
     * part.
     */
    private static byte[][] split(byte[] b, char separator) {
        ArrayList<byte[]> parts = new ArrayList<>();
        int from = 0;
        // The extra pass at i == b.length closes the last part, which has no separator after it.
        for (int i = 0; i <= b.length; i++) {
            if (i == b.length || b[i] == separator) {
                parts.add(Arrays.copyOfRange(b, from, i));
                from = i + 1;
            }
        }
        return parts.toArray(new byte[0][]);
    }

    /** Keeps the first-run time and makes the first random ticket order. */
    public void start() {
        SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
        // Seconds since the epoch, stored only on the first run and then kept as it is.
        firstRunTime = sp.getLong("firstruntime", 0L);
        if (firstRunTime == 0L) {
            firstRunTime = System.currentTimeMillis() / 1000L;
            sp.edit().putLong("firstruntime", firstRunTime).apply();
        }
        // A randomIndex of 0 from load means no order was kept, so a new one is made.
        if (randomIndex == 0) shuffleTickets();
    }

    public void prepare() {
        prepareGrid();
    }

    private int[] shuffled(int n) {
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = i;
        shuffle(a);
        return a;
    }

    /**
     * Fisher-Yates: each slot from the end is swapped with a random slot at or below it, so every
     * order is equally likely.
     */
    private void shuffle(int[] a) {
        for (int i = a.length; i > 1; i--) {
            int p = random.nextInt(i);
            int m = a[i - 1];
            a[i - 1] = a[p];
            a[p] = m;
        }
    }

    private void shuffleTickets() {
        int[] order = shuffled(40);
        // Whole tickets are shuffled and their questions stay together in book order; if order[0]
        // is 7, entries 0..19 are 140..159.
        for (int i = 0; i < 800; i++) randomTickets[i] = (short) (order[i / 20] * 20 + i % 20);
        randomIndex = 0;
    }

    /** Clears the session's pages; setPosition builds the new ones. */
    public void reset() {
        // An empty set shrinks the page arrays to length 0, so findIndex returns -1 until
        // setPosition runs.
        setPages(new int[0], 0);
        currentQuestion = 0;
    }

    /**
     * Builds the session's pages from mode and the flags; n is the ticket, the question number
     * (hideAnswers), the topic or the block (alternate). Modes 8, 9 take the next random ticket.
     */
    public void setPosition(int n) {
        // Sized for the largest case (every question) and cut to count below.
        int[] set = new int[800];
        int count = 0;
        if (mode == 8 || mode == 9) {
            // Fewer than 20 unused entries left means the 40 tickets are used up, so a new order
            // starts at index 0.
            if (randomIndex + 20 > 800) shuffleTickets();
            for (int i = 0; i < 20; i++) set[count++] = randomTickets[randomIndex + i];
            randomIndex += 20;
        } else if (mode == 10 || (mode == 6 && ticketIndex == 40)) {
            // all, favourites (isLinear) or errors (isRandom)
            for (int q = 0; q < 800; q++) {
                // isLinear takes the favourites; otherwise isRandom takes only the wrongly
                // answered questions, and neither flag takes all 800.
                if (isLinear ? favoriteMarks[q] == 1 : !isRandom || questionResults[q] == 2) set[count++] = q;
            }
        } else {
            for (int q = 0; q < 800; q++) {
                boolean in;
                // Mode 7 picks a block (q 47 is index 7 of its ticket, 7/5 = block 1) or a topic.
                // Other modes pick one question number from every ticket (hideAnswers) or one
                // ticket, where n 2 gives questions 40..59.
                if (mode == 7) in = alternate ? q % 20 / 5 == n : questionTopics[q] == n;
                else in = hideAnswers ? q % 20 == n : q / 20 == n;
                // firstOption narrows the pick to questions whose stored result is wrong.
                if (in && (!firstOption || questionResults[q] == 2)) set[count++] = q;
            }
        }
        // An empty pick gives a session with no pages.
        set = Arrays.copyOf(set, count);
        // hardMode: the advisor's "вопросы случайно" for tickets
        boolean options = mode == 6 && ticketIndex != 40 || mode == 7;
        // Only ticket sessions (not ticket index 40) and topic/block sessions are shuffled, either
        // on secondOption or on hardMode for a plain ticket.
        if (options && (secondOption || hardMode && mode == 6 && !hideAnswers)) shuffle(set);
        setPages(set, 0);
    }

    // Sets the pages, keeping the answers of the first keep pages
    private void setPages(int[] set, int keep) {
        // Arrays.copyOf keeps the first values and pads with zeros, so new arrays are made and a
        // kept session's arrays are not touched.
        examResults = Arrays.copyOf(examResults, set.length);
        questionMarks = Arrays.copyOf(questionMarks, set.length);
        // Pages before keep keep their results and variants; the rest become unanswered (0 and
        // 100).
        Arrays.fill(examResults, keep, set.length, (byte) 0);
        Arrays.fill(questionMarks, keep, set.length, (byte) 100);
        pageTitles = new String[set.length];
        for (int i = 0; i < set.length; i++) pageTitles[i] = String.valueOf(i + 1);
        currentSet = set;
        questionCount = set.length;
    }

    /** Clears the session clock and counters. */
    public void resetState() {
        elapsedSeconds = 0;
        answeredCount = 0;
        errorCount = 0;
        questionTime = 0;
        currentQuestion = 0;
        paused = false;
        stageExited = false;
        reviewMode = false;
    }

    public int[] buildOrder(int[] set) {
        return set;
    }

    /** The next page without an answer after page, wrapping round; -1 when all are answered. */
    public int findIndex(int page) {
        // Starts at page + 1, so findIndex(-1) scans from page 0. With 20 pages and page 19 it
        // checks 0..19. With no pages the loop never runs, which avoids a modulo by zero.
        for (int i = 1; i <= questionCount; i++) {
            int p = (page + i) % questionCount;
            if (questionMarks[p] == 100) return p;
        }
        return -1;
    }

    /**
     * Pages out of range read as unanswered: result 0 here, variant 100 in getAnswer.
     */
    public int getSectionAt(int page) {
        return page >= 0 && page < questionCount ? examResults[page] : 0;
    }

    public int getAnswer(int page) {
        return page >= 0 && page < questionCount ? questionMarks[page] : 100;
    }

    public void saveAnswer(int page, int variant, boolean correct) {
        // The variant must fit a byte and must not be 100, or the page stays unanswered for
        // findIndex.
        questionMarks[page] = (byte) variant;
        examResults[page] = (byte) (correct ? 1 : 2);
    }

    public void markCorrect(int q) {
        // Writes the stored per-question result that load and saveProgress keep, apart from the
        // session's page results.
        questionResults[q] = 1;
    }

    public void markWrong(int q) {
        questionResults[q] = 2;
    }

    /**
     * Mode 9: for each wrong page adds the 5 questions of the same colour block from another
     * ticket.
     */
    public void addPenalty(int errors) {
        // The array grows by 5 per error and the loop stops once it is full, so it takes at most
        // errors wrong pages.
        int[] set = Arrays.copyOf(currentSet, questionCount + errors * 5);
        int count = questionCount;
        // A shuffled ticket list gives each wrong page a different other ticket.
        int[] tickets = shuffled(40);
        int t = 0;
        for (int p = 0; p < questionCount && count < set.length; p++) {
            if (examResults[p] != 2) continue;
            int q = currentSet[p];
            // The page's own ticket is skipped when it comes next in the list.
            if (tickets[t] == q / 20) t++;
            // Same block as the wrong question: q 47 (index 7, block offset 5) with ticket 11 adds
            // 225..229.
            for (int i = 0; i < 5; i++) set[count++] = tickets[t] * 20 + q % 20 / 5 * 5 + i;
            t++;
        }
        // keep = questionCount keeps the answers of the first pages; only the added pages start
        // unanswered.
        setPages(Arrays.copyOf(set, count), questionCount);
    }

    public int getFavorite(int q) {
        return favoriteMarks[q];
    }

    public void setFavorite(int q, int v) {
        favoriteMarks[q] = (byte) v;
    }

    public void clearErrors() {
        for (int q = 0; q < 800; q++) if (questionResults[q] == 2) questionResults[q] = 0;
    }

    public void clearFavorites() {
        Arrays.fill(favoriteMarks, (byte) 0);
    }

    public void clearStatistics() {
        Arrays.fill(questionResults, (byte) 0);
        correctExams = 0;
        failedExams = 0;
    }

    /**
     * Fills the grid arrays: labels and values1..3 (right, wrong, not yet) per ticket or question
     * number; totals, counts, sizes, sizes2 (right, wrong, not yet) per topic or block.
     */
    public void prepareGrid() {
        // hideAnswers switches the cells from 40 tickets to 20 question numbers.
        int cells = hideAnswers ? 20 : 40;
        labels = new String[cells];
        for (int c = 0; c < cells; c++) labels[c] = (hideAnswers ? "Вопрос " : "Билет ") + (c + 1);
        values1 = new int[cells];
        values2 = new int[cells];
        values3 = new int[cells];
        // Uses the topic count from load, so prepareGrid before load makes zero-length topic
        // arrays and the loop throws.
        int groups = alternate ? 4 : topics.length;
        totals = new int[groups];
        counts = new int[groups];
        sizes = new int[groups];
        sizes2 = new int[groups];
        for (int q = 0; q < 800; q++) {
            tally(q, hideAnswers ? q % 20 : q / 20, values1, values2, values3);
            // Block of the question inside its ticket, as in setPosition: index 0..4 is block 0
            // and 15..19 is block 3.
            int g = alternate ? q % 20 / 5 : questionTopics[q];
            totals[g]++;
            tally(q, g, counts, sizes, sizes2);
        }
    }

    private void tally(int q, int c, int[] right, int[] wrong, int[] none) {
        // Any result other than 1 or 2 counts as not yet.
        if (questionResults[q] == 1) right[c]++;
        else if (questionResults[q] == 2) wrong[c]++;
        else none[c]++;
    }

    /**
     * 1000 keeps the running session for Продолжить, 1 the training marathon, 2 the exam
     * marathon; a session without unanswered pages is forgotten.
     */
    public void recordStep(int step) {
        // Step 1000 maps to slot 0; steps 1 and 2 are their own slots, and every other step does
        // nothing.
        int slot = step == 1000 ? 0 : step;
        if (slot < 0 || slot > 2) return;
        // A session with no unanswered page, or with no pages, clears the slot instead of saving
        // it.
        if (findIndex(-1) == -1) {
            saved[slot] = null;
            return;
        }
        Session s = new Session();
        s.mode = mode;
        s.ticketIndex = ticketIndex;
        s.questionIndex = questionIndex;
        s.timeLimit = timeLimit;
        s.elapsedSeconds = elapsedSeconds;
        s.errorCount = errorCount;
        s.answeredCount = answeredCount;
        s.currentQuestion = currentQuestion;
        s.hideAnswers = hideAnswers;
        s.alternate = alternate;
        s.isReview = isReview;
        s.isLinear = isLinear;
        s.isRandom = isRandom;
        s.set = currentSet;
        // The page arrays are cloned so later answers in the live session do not change the
        // snapshot.
        s.results = examResults.clone();
        s.marks = questionMarks.clone();
        saved[slot] = s;
    }

    // Makes a kept session the live one
    private void restore(Session s) {
        // An empty slot leaves the live session unchanged; restoring does not clear the slot, so
        // it can be restored again.
        if (s == null) return;
        mode = s.mode;
        ticketIndex = s.ticketIndex;
        questionIndex = s.questionIndex;
        timeLimit = s.timeLimit;
        elapsedSeconds = s.elapsedSeconds;
        errorCount = s.errorCount;
        answeredCount = s.answeredCount;
        hideAnswers = s.hideAnswers;
        alternate = s.alternate;
        isReview = s.isReview;
        isLinear = s.isLinear;
        isRandom = s.isRandom;
        examResults = s.results;
        questionMarks = s.marks;
        // setPages copies the answers, so the kept session stays as it was
        setPages(s.set, s.set.length);
        // The page is restored after setPages, and the pause and stage flags are cleared for the
        // resumed session.
        currentQuestion = s.currentQuestion;
        stageExited = false;
        reviewMode = false;
        paused = false;
        quizActive = true;
    }

    public boolean hasProgress(int step) {
        // Only the Продолжить slot is asked about through a step; the marathons use
        // hasUnfinishedMarathon.
        return step == 1000 && saved[0] != null;
    }

    public void spendTime(int step) {
        // Other steps restore nothing.
        if (step == 1000) restore(saved[0]);
    }

    public boolean hasUnfinishedMarathon(int slot) {
        return (slot == 1 || slot == 2) && saved[slot] != null;
    }

    public void resumeMarathon(int slot) {
        if (slot == 1 || slot == 2) restore(saved[slot]);
    }

    public void discardMarathon(int slot) {
        if (slot == 1 || slot == 2) saved[slot] = null;
    }

    /**
     * Writes a preset into the preferences as Strings: kind 1 colour theme 1..6, kind 2 text size
     * 1..10, kind 3 interface size 1..4. Other values do nothing.
     */
    public void applyThemePreset(SharedPreferences prefs, int kind, int n) {
        // The editor is made before the checks, but an unknown kind or n returns before apply, so
        // nothing is written.
        SharedPreferences.Editor editor = prefs.edit();
        if (kind == 1 && n >= 1 && n <= 6) {
            for (int i = 0; i < THEME_KEYS.length; i++) editor.putString(THEME_KEYS[i], THEMES[n - 1][i]);
        } else if (kind == 2 && n >= 1 && n <= 10) {
            // n 4 gives the defaults 20, 16, 18
            editor.putString("VoprosSize", String.valueOf(12 + 2 * n));
            // n 1 gives sizes 14, 10, 12 and n 10 gives 32, 28, 30.
            editor.putString("OtvetSize", String.valueOf(8 + 2 * n));
            editor.putString("InfoSize", String.valueOf(10 + 2 * n));
        } else if (kind == 3 && n >= 1 && n <= 4) {
            // The same preset size is written for buttons and for text.
            editor.putString("InterfaceButtonSize", String.valueOf(INTERFACE_SIZES[n - 1]));
            editor.putString("InterfaceTextSize", String.valueOf(INTERFACE_SIZES[n - 1]));
        } else {
            return;
        }
        editor.apply();
    }

    /** Makes the placeholder shown where a question has no picture. */
    public void applyDisplay() {
        if (placeholderBitmap == null) {
            // Made once per process and kept in a static field, so every instance shares the same
            // grey 160x90 bitmap.
            placeholderBitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            placeholderBitmap.eraseColor(0xffbdbdbd);
        }
    }

    /** Sets imagePath to the asset of the picture of a question (ticket and question 1-based). */
    public void buildImagePath(int ticket, int question) {
        imagePath.setLength(0);
        // The builder is emptied and reused; ticket 3, question 7 gives "pics/3_7.png".
        imagePath.append("pics/").append(ticket).append('_').append(question).append(".png");
    }

    /** The pictures are plain PNG: the bytes go on as they are. */
    public void prepareImageBytes(byte[] bytes) throws IOException {
    }
}
