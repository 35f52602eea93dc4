package com.cyvotra.pddru2016;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.cyvotra.util.MainViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import java.lang.reflect.Field;
import app.util.UiHelper;

public class ScrollingActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public Bitmap backgroundBitmap = null;
    public Bitmap bitmap = null;
    public CountDownTimer answerTimer = null;
    public CountDownTimer hideTimer = null;
    public CountDownTimer countDownTimer = null;
    public int blinkTicks = 0;
    public int errorCount2 = 0;
    public ColorStateList activeTint = ColorStateList.valueOf(-2139337217);
    public ColorStateList accentTint = ColorStateList.valueOf(-8630785);
    public int appBarTicks = 0;
    public int answerCount = 0;
    public int lastIndex = -1;
    public int selectedIndex = -1;
    public double progress = 0.0;
    public boolean drawerOpen = false;
    public NavigationView navigationView = null;
    public TextView titleView = null;
    public Toolbar toolbar = null;
    public Button resetButton = null;
    public AppBarLayout appBarLayout = null;
    public Button actionButton = null;
    public TextView timerView = null;
    public TextView timerView2 = null;
    public FloatingActionButton fab = null;
    public WebView webView = null;
    public LinearLayout contentLayout = null;
    public Animation fadeOutAnimation = null;
    public Animation slideAnimation = null;
    public LinearLayout leftPanel = null;
    public RecyclerTabLayout tabLayout;
    private ScreenPagerAdapter pagerAdapter = null;
    private MainViewPager viewPager = null;



    /**
     * Called once per timer tick and drives four things: the fab blink cycle, the app bar
     * auto-collapse, the exam clock and the answerCount cycle. Setting blinkTicks, appBarTicks or
     * answerCount to -1 turns that counter off.
     */
    void onTick2() {
        // Every fourth tick while the fab is visible, the fab toggles between two states.
        // errorCount2 is the phase flag: 0 means the next toggle disables the fab and applies
        // activeTint, and 1 means it re-enables the fab and applies accentTint.
        if (this.blinkTicks != -1 && this.fab != null) {
            if (this.fab.isShown()) {
                this.blinkTicks = this.blinkTicks + 1;
                if (this.blinkTicks >= 4) {
                    if (this.errorCount2 == 0) {
                        this.fab.setClickable(false);
                        if (this.slideAnimation != null) {
                            this.fab.startAnimation(this.slideAnimation);
                        }
                        this.fab.setBackgroundTintList(this.activeTint);
                        this.errorCount2 = 1;
                    } else {
                        this.fab.setClickable(true);
                        if (this.fadeOutAnimation != null) {
                            this.fab.startAnimation(this.fadeOutAnimation);
                        }
                        this.fab.setBackgroundTintList(this.accentTint);
                        this.errorCount2 = 0;
                    }
                    this.blinkTicks = 0;
                }
            } else {
                // A hidden fab resets the count, so the cycle starts from zero when it shows
                // again.
                this.blinkTicks = 0;
            }
        }
        if (MyApp.appState.autoCollapseAppBar) {
            if (this.appBarTicks != -1 && this.appBarLayout != null) {
                this.appBarTicks = this.appBarTicks + 1;
                // Collapses the app bar, with animation, every third tick while autoCollapseAppBar
                // is set.
                if (this.appBarTicks >= 3) {
                    this.appBarLayout.setExpanded(false, true);
                    this.appBarTicks = 0;
                }
            }
        }
        if (MyApp.appState.examRunning) {
            if (!MyApp.appState.timerBlocked && !MyApp.appState.timerStopped && !MyApp.appState.timerPaused) {
                // The clock advances by one per call only while the exam runs and is not blocked,
                // stopped or paused. A paused clock still redraws, with its own prefix.
                MyApp.appState.elapsedSeconds++;
            }
            if (MyApp.appState.mode == 9) {
                // countdown from 20 minutes
                if (this.timerView2 != null) {
                    // Shows the time left out of 1200. For example, 75 elapsed leaves 1125, so
                    // mins is 18, secs is 45 and the text reads 18:45.
                    final int mins = (1200 - MyApp.appState.elapsedSeconds) / 60;
                    final int secs = (1200 - MyApp.appState.elapsedSeconds) - 60 * mins;
                    this.timerView2.setText(MyApp.appState.timerPaused ?
                            String.format("\u258C\u258C%02d:%02d", mins, secs) : String.format("\u231A%02d:%02d", mins, secs)
                    );
                }
                // finishExam clears examRunning, so later ticks skip this whole block and the
                // time-out fires only once.
                if (MyApp.appState.elapsedSeconds >= 1200) {
                    UiHelper.showToast(MyApp.appState.getContext(), "Время вышло!");
                    this.finishExam();
                }
            } else if (MyApp.appState.mode == 8) {
                if (this.timerView2 != null) {
                    final int mins = (1200 - MyApp.appState.elapsedSeconds) / 60;
                    final int secs = (1200 - MyApp.appState.elapsedSeconds) - 60 * mins;
                    this.timerView2.setText(MyApp.appState.timerPaused ?
                            String.format("\u258C\u258C%02d:%02d", mins, secs) : String.format("\u231A%02d:%02d", mins, secs)
                    );
                }
                if (MyApp.appState.elapsedSeconds >= 1200) {
                    UiHelper.showToast(MyApp.appState.getContext(), "Время вышло!");
                    this.finishExam();
                }
            } else if (this.timerView2 != null) {
                int valueToPrint;
                // With no questions the field is blanked. Otherwise the time counts up: 125
                // elapsed shows as 02:05.
                if (MyApp.appState.questionCount == 0) {
                    valueToPrint = 0;
                } else {
                    valueToPrint = MyApp.appState.elapsedSeconds;
                }
                final int mins = valueToPrint / 60;
                final int secs = valueToPrint - 60 * mins;
                this.timerView2.setText((MyApp.appState.questionCount == 0) ? "" : MyApp.appState.timerPaused ?
                        String.format("\u258C\u258C%02d:%02d", mins, secs) : String.format("\u231A%02d:%02d", mins, secs));
            }
        }
        // The increment sits inside the condition, so a disabled (-1) counter is never touched.
        // The live values cycle 0, 1, 2, then back to 0.
        if (this.answerCount != -1 && (this.answerCount = this.answerCount + 1) >= 3) {
            this.answerCount = 0;
        }

    }

    /**
     * Only a full set of 800 questions offers a resume. Modes 6 and 7 use saved slot 1 and mode 10
     * uses slot 2. Answering No or cancelling the dialog discards that slot and zeroes the clock.
     */
    public void showResumeDialog() {
        int whichDialog = 0;
        if ((MyApp.appState.mode == 6 || MyApp.appState.mode == 7) && MyApp.appState.questionCount == 800) {
            whichDialog = 1;
        }
        if (MyApp.appState.mode == 10 && MyApp.appState.questionCount == 800) {
            whichDialog = 2;
        }
        if (whichDialog > 0) {
            if (MyApp.appState.hasUnfinishedMarathon(whichDialog)) {
                if (whichDialog == 1) {
                    new AlertDialog.Builder(this)
                            .setMessage("Есть незавершенный марафон в обучении, запустить?")
                            .setCancelable(true)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    MyApp.appState.discardMarathon(1);
                                    MyApp.appState.elapsedSeconds = 0;
                                }
                            })
                            .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Resumes the slot and sets both flags before restart() runs.
                                    MyApp.appState.resumeMarathon(1);
                                    MyApp.appState.freshStart = false;
                                    MyApp.appState.resumeRequested = true;
                                    restart();
                                }
                            })
                            .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    MyApp.appState.discardMarathon(1);
                                    MyApp.appState.elapsedSeconds = 0;
                                }
                            }).show();
                } else if (whichDialog == 2) {

                    new AlertDialog.Builder(this)
                            .setMessage("Есть незавершенный марафон, запустить?")
                            .setCancelable(true)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    MyApp.appState.discardMarathon(2);
                                    MyApp.appState.elapsedSeconds = 0;
                                }
                            })
                            .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    MyApp.appState.resumeMarathon(2);
                                    MyApp.appState.freshStart = false;
                                    MyApp.appState.resumeRequested = true;
                                    restart();
                                }
                            })
                            .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    MyApp.appState.discardMarathon(2);
                                    MyApp.appState.elapsedSeconds = 0;
                                }
                            }).show();

                }

            }
        }

    }

    /**
     * Does nothing unless the tab layout, pager and adapter all exist. Modes below 3 map straight
     * to tab 0, 1 or 2. Tabs animate unless instantTabSwitch is set.
     */
    public void refreshTabs() {
        if (tabLayout != null && viewPager != null && pagerAdapter != null) {
            if (MyApp.appState.mode < 3) {
                switch (MyApp.appState.mode) {
                    case 0:
                        tabLayout.selectTab(0, !MyApp.appState.instantTabSwitch);
                        break;
                    case 1:
                        tabLayout.selectTab(1, !MyApp.appState.instantTabSwitch);
                        break;
                    case 2:
                        tabLayout.selectTab(2, !MyApp.appState.instantTabSwitch);
                        break;
                }
            } else {
                // reset the pager's current item so that the pages are rebuilt
                try {
                    // mCurItem is first looked up on MainViewPager and then on its direct
                    // superclass only. If the field is missing or the write is refused, the error
                    // is ignored and the tab is still selected.
                    Field field = MainViewPager.class.getDeclaredField("mCurItem");
                    field.setAccessible(true);
                    field.set(viewPager, -1);
                } catch (NoSuchFieldException e) {
                    try {
                        Field field = MainViewPager.class.getSuperclass().getDeclaredField("mCurItem");
                        field.setAccessible(true);
                        field.set(viewPager, -1);
                    } catch (NoSuchFieldException e1) {
                    } catch (IllegalAccessException e1) {
                    }
                } catch (IllegalAccessException e) {
                }

                tabLayout.selectTab(MyApp.appState.currentQuestion, !MyApp.appState.instantTabSwitch);
                try {
                    pagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
            if (MyApp.appState.mode < 3) {
                tabLayout.setTabOnScreenLimit(3);
            } else {
                // More than 5 questions passes 0. Otherwise the limit equals questionCount, and
                // modes below 3 always get 3.
                if (MyApp.appState.questionCount > 5) {
                    tabLayout.setTabOnScreenLimit(0);
                } else {
                    tabLayout.setTabOnScreenLimit(MyApp.appState.questionCount);
                }
            }
            tabLayout.updateTabs();
        }
    }

    /**
     * Returns true when the WebView took the back step, and false so the caller handles back
     * itself.
     */
    boolean goBackWebView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            webView.requestLayout();
            return true;
        }
        return false;
    }

    /**
     * If no exam is running, this only switches section, which also shows any pending message.
     * Otherwise it saves, applies the penalty and advances the stage before clearing the result
     * and examRunning, then builds the result message and restarts the session.
     */
    public void finishExam() {
        final Context context = MyApp.appState.getContext();

        if (!MyApp.appState.examRunning) {
            selectSection(1);
            return;
        }

        saveProgress();
        applyPenalty();
        advanceStage();
        MyApp.appState.examPassed = false;
        MyApp.appState.messageCode = 0;
        MyApp.appState.messageText = null;
        MyApp.appState.examRunning = false;

        int questionCount = MyApp.appState.questionCount;
        String successMessage = "\u042d\u043a\u0437\u0430\u043c\u0435\u043d \u043f\u0440\u043e\u0439\u0434\u0435\u043d \u0443\u0441\u043f\u0435\u0448\u043d\u043e!";
        String failMessage = "\u041e\u0431\u0443\u0447\u0435\u043d\u0438\u0435 \u043d\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e!";
        boolean failed = false;
        // In this mode, questions 0 to 19 form the main block and 20 up to questionCount are extra
        // questions. answerStates must hold at least 20 entries and at least questionCount
        // entries.
        if (MyApp.appState.mode == 9) {
            // answer state 2 is a wrong answer, 0 is an unanswered question
            int wrongFirst = 0;
            for (int i = 0; i < 20; i++) {
                if (MyApp.appState.answerStates[i] == 2) {
                    wrongFirst++;
                }
            }
            int unansweredFirst = 0;
            for (int i = 0; i < 20; i++) {
                if (MyApp.appState.answerStates[i] == 0) {
                    unansweredFirst++;
                }
            }
            int wrongExtra = 0;
            for (int i = 20; i < questionCount; i++) {
                if (MyApp.appState.answerStates[i] == 2) {
                    wrongExtra++;
                }
            }
            int unansweredExtra = 0;
            for (int i = 20; i < questionCount; i++) {
                if (MyApp.appState.answerStates[i] == 0) {
                    unansweredExtra++;
                }
            }
            // With exactly 20 questions, any wrong or unanswered question fails the exam. The
            // maxErrors note is added only when that limit is also exceeded.
            if (questionCount == 20) {
                if (wrongFirst == 0 && unansweredFirst == 0) {
                    MyApp.appState.examPassed = true;
                    MyApp.appState.messageCode = 10;
                    MyApp.appState.messageText = null;
                    MyApp.appState.messageText = successMessage;
                } else {
                    if (MyApp.appState.mode >= 8) {
                        failMessage = "\u042d\u043a\u0437\u0430\u043c\u0435\u043d \u043d\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d!";
                    }
                    if (wrongFirst > MyApp.appState.maxErrors) {
                        failMessage = failMessage + " \u0411\u043e\u043b\u044c\u0448\u0435 " + MyApp.appState.maxErrors
                                + "\u0445 \u043e\u0448\u0438\u0431\u043e\u043a \u0432 \u043f\u0435\u0440\u0432\u044b\u0445 20\u0442\u0438 ("
                                + wrongFirst + ").";
                    }
                    if (unansweredFirst > 0) {
                        failMessage = failMessage + " \u0415\u0441\u0442\u044c \u043d\u0435\u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043d\u044b\u0435 \u0432 \u043f\u0435\u0440\u0432\u044b\u0445 20\u0442\u0438 ("
                                + unansweredFirst + ").";
                    }
                    failed = true;
                }
            } else if (wrongFirst <= MyApp.appState.maxErrors && unansweredFirst == 0) {
                if (wrongExtra == 0 && unansweredExtra == 0) {
                    MyApp.appState.examPassed = true;
                    MyApp.appState.messageCode = 10;
                    MyApp.appState.messageText = null;
                    MyApp.appState.messageText = successMessage;
                } else {
                    if (MyApp.appState.mode >= 8) {
                        failMessage = "\u042d\u043a\u0437\u0430\u043c\u0435\u043d \u043d\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d!";
                    }
                    if (wrongExtra > 0) {
                        failMessage = failMessage + " \u041e\u0448\u0438\u0431\u043a\u0438 \u0432 \u0434\u043e\u043f \u0432\u043e\u043f\u0440\u043e\u0441\u0430\u0445 ("
                                + wrongExtra + ").";
                    }
                    if (unansweredExtra > 0) {
                        failMessage = failMessage + " \u0415\u0441\u0442\u044c \u043d\u0435\u043f\u0440\u043e\u0439\u0434\u0435\u043d\u044b\u0435 \u0432 \u0434\u043e\u043f \u0432\u043e\u043f\u0440\u043e\u0441\u0430\u0445 ("
                                + unansweredExtra + ").";
                    }
                    failed = true;
                }
            } else {
                if (MyApp.appState.mode >= 8) {
                    failMessage = "\u042d\u043a\u0437\u0430\u043c\u0435\u043d \u043d\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d!";
                }
                if (wrongFirst > MyApp.appState.maxErrors) {
                    failMessage = failMessage + " \u0411\u043e\u043b\u044c\u0448\u0435 " + MyApp.appState.maxErrors
                            + "\u0445 \u043e\u0448\u0438\u0431\u043e\u043a \u0432 \u043f\u0435\u0440\u0432\u044b\u0445 20\u0442\u0438 ("
                            + wrongFirst + ").";
                }
                if (unansweredFirst > 0) {
                    failMessage = failMessage + " \u0415\u0441\u0442\u044c \u043d\u0435\u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043d\u044b\u0435 \u0432 \u043f\u0435\u0440\u0432\u044b\u0445 20\u0442\u0438 ("
                            + unansweredFirst + ").";
                }
                failed = true;
            }
        } else {
            int wrong = 0;
            for (int i = 0; i < questionCount; i++) {
                if (MyApp.appState.answerStates[i] == 2) {
                    wrong++;
                }
            }
            int unanswered = 0;
            for (int i = 0; i < questionCount; i++) {
                if (MyApp.appState.answerStates[i] == 0) {
                    unanswered++;
                }
            }
            // Other modes pass with at most 2 wrong answers and none unanswered. For example, 2
            // wrong passes and 3 wrong fails.
            if (wrong < 3 && unanswered == 0) {
                MyApp.appState.examPassed = true;
                MyApp.appState.messageCode = 10;
                MyApp.appState.messageText = null;
                // Modes below 8 get the alternative success text.
                if (MyApp.appState.mode < 8) {
                    successMessage = "\u041e\u0431\u0443\u0447\u0435\u043d\u0438\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e \u0443\u0441\u043f\u0435\u0448\u043d\u043e!";
                }
                if (wrong > 0) {
                    MyApp.appState.messageText = new StringBuilder().append(successMessage)
                            .append(" \u041e\u0448\u0438\u0431\u043e\u043a \u043c\u0435\u043d\u044c\u0448\u0435 \u0442\u0440\u0435\u0445 (")
                            .append(wrong).append(")").toString();
                } else {
                    MyApp.appState.messageText = new StringBuilder().append(successMessage)
                            .append(" \u041d\u0438 \u043e\u0434\u043d\u043e\u0439 \u043e\u0448\u0438\u0431\u043a\u0438!").toString();
                }
            } else {
                if (MyApp.appState.mode >= 8) {
                    failMessage = "\u042d\u043a\u0437\u0430\u043c\u0435\u043d \u043d\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d!";
                }
                if (wrong > 2) {
                    failMessage = failMessage + " \u041e\u0448\u0438\u0431\u043e\u043a \u0431\u043e\u043b\u044c\u0448\u0435 \u0434\u0432\u0443\u0445 ("
                            + wrong + ").";
                }
                if (unanswered > 0) {
                    failMessage = failMessage + " \u0415\u0441\u0442\u044c \u043d\u0435\u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043d\u044b\u0435 \u0432\u043e\u043f\u0440\u043e\u0441\u044b ("
                            + unanswered + ").";
                }
                failed = true;
            }
        }
        // Failure text is stored only when a context exists. Without one, messageCode stays 0 and
        // selectSection shows nothing.
        if (failed && context != null) {
            MyApp.appState.messageCode = 10;
            MyApp.appState.messageText = null;
            MyApp.appState.messageText = failMessage;
        }

        restartSession();
    }

    /**
     * Only n == 1 switches mode: it moves to mode 20 and remembers the previous mode. The guard
     * keeps previousMode from being overwritten with 20 when already there. A failing startMode is
     * ignored so the message below still shows.
     */
    void selectSection(int n) {
        if (n == 1) {
            if (MyApp.appState.mode != 20) {
                MyApp.appState.previousMode = MyApp.appState.mode;
                MyApp.appState.mode = 20;
            }
            try {
                startMode();
            } catch (Exception ex) {
            }
        }
        String msg_out = null;
        Context context = MyApp.appState.getContext();

        // Codes 1 and 2 show fixed texts and are not cleared. Code 10 shows messageText once and
        // then clears both fields.
        if (MyApp.appState.messageCode == 1 && context != null)
            msg_out = "Возникли неполадки, экзамен завершен!";
        else if (MyApp.appState.messageCode == 2 && context != null)
            msg_out = "Неправильных ответов больше 2, экзамен не сдан!";
        else if (MyApp.appState.messageCode == 10 && context != null) {
            UiHelper.showToast(context, MyApp.appState.messageText);
            MyApp.appState.messageCode = 0;
            MyApp.appState.messageText = null;
        }

        if (msg_out != null)
            UiHelper.showToast(context, msg_out);
    }

    /**
     * Returns true when the first questionCount marks include at least one equal to 100 and at
     * least one that is not. It stops at the first such pair. A count of 0 gives false.
     */
    public boolean hasMixedStates() {
        int index100 = -1;
        int indexNon100 = -1;

        for (int i1 = 0; i1 < MyApp.appState.questionCount; i1++) {
            if (MyApp.appState.questionMarks[i1] == 100 && index100 == -1)
                index100 = i1;
            if (MyApp.appState.questionMarks[i1] != 100 && indexNon100 == -1)
                indexNon100 = i1;
            if (index100 != -1 && indexNon100 != -1)
                break;
        }
        return (index100 != -1 && indexNon100 != -1);
    }

    /**
     * Any exception from the adapter refresh is swallowed.
     */
    public void refreshPagerAdapter() {
        try {
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }
}
