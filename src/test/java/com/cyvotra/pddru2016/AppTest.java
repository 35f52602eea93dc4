/*
 * Base for Robolectric tests that drive ScrollingActivity through its pager pages. Before each
 * test it clears the statics that survive between tests and starts recording every main screen
 * made. After each test it cancels those screens' Timers. Subclasses call start, then use the
 * helpers to find the current page, tap views, grid cells and answers, and read toasts and
 * dialogs. Every helper that acts idles the main looper afterwards, so posted work is done before
 * the next check.
 */
package com.cyvotra.pddru2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cyvotra.util.MainViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the main screen as a user does: pages, buttons, grids, answers and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<ScrollingActivity> controller;
    ScrollingActivity activity;

    /**
     * setup runs the activity through create, start and resume; idle then runs what those steps
     * posted.
     */
    ScrollingActivity start() {
        controller = Robolectric.buildActivity(ScrollingActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    // Statics live as long as Robolectric's sandbox; a launch of the app starts with them clear.
    // Each main screen made during the test is kept, so that its real 1 s Timer can be stopped.
    @Before
    public void freshProcess() throws Exception {
        QuestionData.inRecovery = false;
        QuestionData.roundAttempts = 0;
        QuestionData.returnToMain = false;
        QuestionData.statusText = null;
        QuestionData.openInfoIndex = -1;
        // The back-press time is a static field of ScrollingActivity, so it is reset by reflection
        // so that one test's value does not carry into the next.
        java.lang.reflect.Field back = ScrollingActivity.class.getDeclaredField("lastBackPressTime");
        back.setAccessible(true);
        back.setLong(null, 0L);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Callbacks());
    }

    /** Without this, the Timers of the test's activities would tick into the next tests' state. */
    @After
    public void stopTimers() {
        for (ScrollingActivity a : screens) if (a.timer != null) a.timer.cancel();
    }

    /**
     * JUnit makes a new test instance per test, so this list holds only the screens of the running
     * test.
     */
    final java.util.List<ScrollingActivity> screens = new java.util.ArrayList<>();

    class Callbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle b) {
            if (a instanceof ScrollingActivity) screens.add((ScrollingActivity) a);
        }
        public void onActivityStarted(Activity a) { }
        public void onActivityResumed(Activity a) { }
        public void onActivityPaused(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        public void onActivityDestroyed(Activity a) { }
    }

    static void idle() {
        // Runs every task queued on the paused main looper, including those queued while it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the page the pager shows. */
    View page() {
        // Idles first so that fragments for a page change just made are attached before the
        // search.
        idle();
        MainViewPager pager = activity.findViewById(R.id.container);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScrollingActivity.PageFragment && f.getView() != null
                    && ((ScrollingActivity.PageFragment) f).questionIndex == pager.getCurrentItem()) return f.getView();
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    int currentItem() {
        return ((MainViewPager) activity.findViewById(R.id.container)).getCurrentItem();
    }

    void tap(int id) {
        page().findViewById(id).performClick();
        idle();
    }

    /** Taps the menu button of a page 0..2 of the main pager. */
    void menu(int tab, int button) {
        // Writes the mode straight into the shared state and rebuilds the screen with startMode
        // before tapping.
        MyApp.appState.mode = tab;
        activity.startMode();
        tap(button);
    }

    /** Taps a cell of the mode grid (tickets, numbers, topics, blocks). */
    void cell(int position) {
        AdapterView<?> grid = page().findViewById(R.id.gridview);
        // Clicks with no view and id 0, so the grid's listener gets only the position.
        grid.performItemClick(null, position, 0);
        idle();
    }

    /** The answer buttons of the page, in screen order. */
    Button[] answers() {
        ViewGroup box = page().findViewById(R.id.linearLayout05);
        int n = 0;
        // Children that are not Buttons are skipped and the array is cut to the buttons found.
        Button[] all = new Button[box.getChildCount()];
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof Button) all[n++] = (Button) box.getChildAt(i);
        }
        return java.util.Arrays.copyOf(all, n);
    }

    /** Taps the right (or a wrong) answer of the page shown, as its button id tells. */
    Button answer(boolean right) {
        for (Button b : answers()) {
            // A button counts as the right answer when the last digit of its id equals the tens
            // digit: id 33 gives 3 and 3, right; id 32 gives 2 and 3, wrong.
            if ((b.getId() % 10 == b.getId() / 10 % 10) == right) {
                b.performClick();
                idle();
                return b;
            }
        }
        // No button on the page matched the requested kind.
        throw new AssertionError("no such answer");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        // Throws ClassCastException if the latest dialog is not an AndroidX AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int which) {
        // which is YES or NO; it fails if the latest dialog has no such button.
        dialog().getButton(which).performClick();
        idle();
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;
}
