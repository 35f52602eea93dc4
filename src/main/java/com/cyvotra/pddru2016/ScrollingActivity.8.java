package com.cyvotra.pddru2016;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import java.util.Timer;
import app.util.UiHelper;

public class ScrollingActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private int count = 0;
    public Bitmap backgroundBitmap = null;
    public Bitmap bitmap = null;
    public int errorCount = 0;
    public int elapsedSeconds = 0;
    public Timer timer = null;
    public CountDownTimer countDownTimer = null;
    public int blinkTicks = 0;
    public int errorCount2 = 0;
    public ColorStateList activeTint = ColorStateList.valueOf(-2139337217);
    public ColorStateList accentTint = ColorStateList.valueOf(-8630785);
    public int appBarTicks = 0;
    public RecyclerTabLayout tabLayout;
    public int selectedIndex = -1;
    public double progress = 0.0;
    public int attemptCount = 0;
    public boolean drawerOpen = false;
    public DrawerLayout drawerLayout = null;
    public NavigationView navigationView = null;
    public TextView titleView = null;
    public Button actionButton = null;
    public Button secondButton = null;
    public TextView counterText = null;
    public TextView timerView = null;

    /**
     * Фрагмент страницы вопроса.
     */
    public static class PageFragment extends Fragment {

        int answerCount;

        boolean answered;

        private final int argNumber;

        LinearLayout answerLayout;

        Button answerButton1;
        Button answerButton2;
        Button answerButton3;
        Button answerButton4;
        Button answerButton5;
        Button answerButton6;
        Button answerButton7;
        Button answerButton8;

        Button actionButton;
        Button optionJ;

        Button downloadButton;
        Button favoriteOnButton;
        Button checkButton;

        Button[] answerButtons;

        int[] answerOrder;

        Button continueButton;

        TextView questionView;
        TextView answerInfoView;
        TextView hintView;

        Button confirmButton;
        Button applyButton;
        Button helpButton2;

        // индекс вопроса с последним принятым ответом и число повторных ответов на него
        int lastAnsweredIndex;
        int answerRepeatCount;

        PageFragment nextFragment;

        /**
         * Moves on from the question at index after an answer. With force set, the answer value
         * and the early stop for stages below 8 are skipped, and only the next index decides what
         * happens. Without force, stage 9 with a full series of 20 questions can add penalty
         * questions instead of ending.
         */
        void handleAnswer(boolean force, int index, int answer) {
            int next;
            RecyclerTabLayout tabLayout;
            if (force) {
                next = MyApp.appState.findIndex(index);
                // следующего вопроса нет
                if (next == -1) {
                    SessionState state = MyApp.appState;
                    AlertDialog.Builder builder;
                    DialogInterface.OnClickListener negativeListener;
                    // When force is set at stage 8 or higher and no next question exists, an
                    // ordinary session ends at once. Only a session with finalStage set is asked
                    // first.
                    if (state.stage >= 8) {
                        ScrollingActivity activity;
                        if (!state.finalStage) {
                            activity = (ScrollingActivity) getActivity();
                            if (activity == null) return;
                            activity.finishExam();
                            return;
                        }
                        state.getContext();
                        ScrollingActivity dialogActivity = (ScrollingActivity) getActivity();
                        if (dialogActivity == null) {
                            activity = (ScrollingActivity) getActivity();
                            if (activity == null) return;
                            activity.finishExam();
                            return;
                        }
                        builder = new AlertDialog.Builder(dialogActivity);
                        builder.setMessage("Закончить экзамен?\nДа - закончить,\nНет - просмотреть ошибки.");
                        builder.setCancelable(true);
                        // Cancelling the dialog (back key or outside touch) does the same as "No".
                        // It marks the stage as exited and restarts, so the errors can be reviewed
                        // either way.
                        builder.setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        MyApp.appState.finalStageExited = true;
                                        // The activity is looked up when the click happens, not
                                        // when the dialog is built. By then the fragment may be
                                        // detached and getActivity() may return null, so every
                                        // handler checks it.
                                        ScrollingActivity activity = (ScrollingActivity) PageFragment.this.getActivity();
                                        if (activity != null) activity.restart();
                                    }
                                });
                        builder.setPositiveButton("Да",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        ScrollingActivity activity = (ScrollingActivity) PageFragment.this.getActivity();
                                        if (activity != null) activity.finishExam();
                                    }
                                });
                        // "Yes" only finishes the exam and leaves finalStageExited unchanged. Only
                        // cancel and "No" set it before restarting.
                        negativeListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                MyApp.appState.finalStageExited = true;
                                ScrollingActivity activity = (ScrollingActivity) PageFragment.this.getActivity();
                                if (activity != null) activity.restart();
                            }
                        };
                    }
                    else {
                        final ScrollingActivity activity = (ScrollingActivity) getActivity();
                        if (activity == null) return;

                        builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Закончить обучение?\nДа - закончить,\nНет - просмотреть ошибки.");
                        builder.setCancelable(true);
                        builder.setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        MyApp.appState.stageExited = true;
                                        ScrollingActivity activity = (ScrollingActivity) PageFragment.this.getActivity();
                                        if (activity != null) activity.restart();
                                    }
                                });
                        builder.setPositiveButton("Да",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        ScrollingActivity activity = (ScrollingActivity) PageFragment.this.getActivity();
                                        if (activity != null) activity.finishExam();
                                    }
                                });
                        negativeListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                MyApp.appState.stageExited = true;
                                ScrollingActivity activity = (ScrollingActivity) PageFragment.this.getActivity();
                                if (activity != null) activity.restart();
                            }
                        };
                    }
                    builder.setNegativeButton("Нет", negativeListener);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }

                // если уже был ответ на вопрос
                if (lastAnsweredIndex == index) {
                    if (answerRepeatCount > 1) UiHelper.showToast(MyApp.appState.getContext(),
                            "Ответ уже принят, переход к другому вопросу!");
                    answerRepeatCount++;
                }
                else {
                    lastAnsweredIndex = index;
                    answerRepeatCount = 0;
                }

                final ScrollingActivity activity = (ScrollingActivity) getActivity();
                if (activity == null) return;

                tabLayout = activity.tabLayout;
                if (tabLayout == null) return;
            }
            else {
                SessionState state = MyApp.appState;
                // Below stage 8, an answer value of 1 never advances the pager. The page stays in
                // place, and the end-of-training dialog appears only when no next question exists.
                if (state.stage < 8 && answer == 1) {
                    if (state.findIndex(index) == -1) {
                        final ScrollingActivity activity = (ScrollingActivity) getActivity();
                        if (activity != null) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Закончить обучение?\nДа - закончить,\nНет - просмотреть ошибки.");
                            builder.setCancelable(true);
                            builder.setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            MyApp.appState.stageExited = true;
                                            ScrollingActivity activity = (ScrollingActivity) PageFragment.this.getActivity();
                                            if (activity != null) activity.restart();
                                        }
                                    });
                            builder.setPositiveButton("Да",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            ScrollingActivity activity = (ScrollingActivity) PageFragment.this.getActivity();
                                            if (activity != null) activity.finishExam();
                                        }
                                    });
                            builder.setNegativeButton("Нет",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            MyApp.appState.stageExited = true;
                                            ScrollingActivity activity = (ScrollingActivity) PageFragment.this.getActivity();
                                            if (activity != null) activity.restart();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                    return;
                }

                next = state.findIndex(index);

                // следующего вопроса нет
                if (next == -1) {
                    SessionState stageState = MyApp.appState;
                    // Stage 8 and up never shows a dialog here. The session ends directly, by
                    // restart or by finishExam depending on finalStage.
                    int stage = stageState.stage;
                    if (stage < 8) {
                        final ScrollingActivity activity = (ScrollingActivity) getActivity();
                        if (activity != null) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Закончить обучение?\nДа - закончить,\nНет - просмотреть ошибки.");
                            builder.setCancelable(true);
                            builder.setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            MyApp.appState.stageExited = true;
                                            ScrollingActivity activity = (ScrollingActivity) PageFragment.this.getActivity();
                                            if (activity != null) activity.restart();
                                        }
                                    });
                            builder.setPositiveButton("Да",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            ScrollingActivity activity = (ScrollingActivity) PageFragment.this.getActivity();
                                            if (activity != null) activity.finishExam();
                                        }
                                    });
                            builder.setNegativeButton("Нет",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            MyApp.appState.stageExited = true;
                                            ScrollingActivity activity = (ScrollingActivity) PageFragment.this.getActivity();
                                            if (activity != null) activity.restart();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        return;
                    }

                    int questionCount = stageState.questionCount;
                    // финальный уровень с полной серией из 20 вопросов
                    if (stage == 9 && questionCount == 20) {

                        // число вопросов с ошибочными ответами
                        int errorCount = 0;
                        // answerStates is read only for the first questionCount (20) entries. A
                        // state of 2 counts as an error and a state of 0 counts as unanswered.
                        for (int j = 0; j < questionCount; j++) if (MyApp.appState.answerStates[j] == 2) errorCount++;
                        // число вопросов, оставшихся без ответа
                        int extraQuestionCount = 0;
                        for (int j = 0; j < questionCount; j++) if (MyApp.appState.answerStates[j] == 0) extraQuestionCount++;

                        // A series with no errors and nothing unanswered ends the session. A
                        // session with finalStage set restarts with finalStageExited set, and any
                        // other session finishes the exam.
                        if (errorCount == 0 && extraQuestionCount == 0) {
                            SessionState resultState = MyApp.appState;
                            if (resultState.finalStage) {
                                resultState.finalStageExited = true;
                                ScrollingActivity activity = (ScrollingActivity) getActivity();
                                if (activity != null) activity.restart();
                            }
                            else {
                                ScrollingActivity activity = (ScrollingActivity) getActivity();
                                if (activity != null) activity.finishExam();
                            }
                            return;
                        }

                        SessionState resultState = MyApp.appState;
                        // число ошибок не превышает допустимого и вопросов без ответа нет -
                        // добавляются дополнительные вопросы
                        if (errorCount <= resultState.maxErrors && extraQuestionCount == 0) {
                            // Worked example: with 2 errors and maxErrors of at least 2,
                            // addPenalty(2) runs and the toast reports 2 errors and 2 * 5 = 10
                            // added. The toast figure is computed here from errorCount alone.
                            resultState.addPenalty(errorCount);
                            ScrollingActivity activity = (ScrollingActivity) getActivity();
                            if (activity != null) activity.refreshPagerAdapter();
                            SessionState currentState = MyApp.appState;
                            // findIndex runs only after addPenalty and the adapter refresh, so the
                            // search sees the extended session. If it still returns -1, nothing is
                            // shown and the mode is not restarted.
                            int current = currentState.findIndex(currentState.currentIndex);
                            if (current != -1) {
                                SessionState penaltyState = MyApp.appState;
                                penaltyState.currentIndex = current;
                                Context context = penaltyState.getContext();
                                if (context != null) {
                                    UiHelper.showToast(context,
                                            String.format("За неправильные ответы (%d) добавлено еще %d!",
                                                    errorCount, errorCount * 5));
                                }
                                ScrollingActivity startActivity = (ScrollingActivity) getActivity();
                                if (startActivity != null) startActivity.startMode();
                            }
                            return;
                        }

                        // Reached when some question is unanswered, whatever the error count, or
                        // when errors exceed maxErrors. In both cases the session ends without
                        // penalty questions.
                        if (resultState.finalStage) {
                            resultState.finalStageExited = true;
                            ScrollingActivity activity = (ScrollingActivity) getActivity();
                            if (activity != null) activity.restart();
                        }
                        else {
                            ScrollingActivity activity = (ScrollingActivity) getActivity();
                            if (activity != null) activity.finishExam();
                        }
                        return;
                    }

                    // Reached at stage 8, or at stage 9 with a series other than 20 questions.
                    // These never receive penalty questions.
                    if (stageState.finalStage) {
                        stageState.finalStageExited = true;
                        ScrollingActivity activity = (ScrollingActivity) getActivity();
                        if (activity != null) activity.restart();
                    }
                    else {
                        ScrollingActivity activity = (ScrollingActivity) getActivity();
                        if (activity != null) activity.finishExam();
                    }
                    return;
                }

                // если уже был ответ на вопрос
                if (lastAnsweredIndex == index) {
                    if (answerRepeatCount > 1) UiHelper.showToast(MyApp.appState.getContext(),
                            "Ответ уже принят, переход к другому вопросу!");
                    answerRepeatCount++;
                }
                else {
                    lastAnsweredIndex = index;
                    answerRepeatCount = 0;
                }

                final ScrollingActivity activity = (ScrollingActivity) getActivity();
                // If the fragment is detached or the activity has no tab layout, the method
                // returns without moving. The repeat count has already been updated by then.
                if (activity == null) return;

                tabLayout = activity.tabLayout;
                if (tabLayout == null) return;
            }
            // next is never -1 here, because every -1 case above returns earlier.
            tabLayout.e(next, !MyApp.appState.smoothScroll);
        }

        // освобождение кнопок и обработчиков страницы
        void releaseViews() {
            try {
                if (answerButton1 != null) {
                    answerButton1.setText(null);
                    answerButton1.setOnClickListener(null);
                }
                if (answerButton2 != null) {
                    answerButton2.setText(null);
                    answerButton2.setOnClickListener(null);
                }
                if (answerButton3 != null) {
                    answerButton3.setText(null);
                    answerButton3.setOnClickListener(null);
                }
                if (answerButton4 != null) {
                    answerButton4.setText(null);
                    answerButton4.setOnClickListener(null);
                }
                if (answerButton5 != null) {
                    answerButton5.setText(null);
                    answerButton5.setOnClickListener(null);
                }
                if (answerButton6 != null) {
                    answerButton6.setText(null);
                    answerButton6.setOnClickListener(null);
                }
                if (answerButton7 != null) {
                    answerButton7.setText(null);
                    answerButton7.setOnClickListener(null);
                }
                if (answerButton8 != null) {
                    answerButton8.setText(null);
                    answerButton8.setOnClickListener(null);
                }
                if (actionButton != null) {
                    actionButton.setText(null);
                    actionButton.setOnClickListener(null);
                }
                if (optionJ != null) {
                    optionJ.setText(null);
                    optionJ.setOnClickListener(null);
                }
                if (downloadButton != null) {
                    downloadButton.setText(null);
                    downloadButton.setOnClickListener(null);
                }
                if (favoriteOnButton != null) {
                    favoriteOnButton.setText(null);
                    favoriteOnButton.setOnClickListener(null);
                    // These two buttons also carry long-click listeners, and those are cleared as
                    // well.
                    favoriteOnButton.setOnLongClickListener(null);
                }
                if (checkButton != null) {
                    checkButton.setText(null);
                    checkButton.setOnClickListener(null);
                    checkButton.setOnLongClickListener(null);
                }
                if (confirmButton != null) {
                    confirmButton.setText(null);
                    confirmButton.setOnClickListener(null);
                }
                if (applyButton != null) {
                    applyButton.setText(null);
                    applyButton.setOnClickListener(null);
                }
                if (helpButton2 != null) {
                    helpButton2.setText(null);
                    helpButton2.setOnClickListener(null);
                }
                if (continueButton != null) {
                    continueButton.setText(null);
                    continueButton.setOnClickListener(null);
                }
                // This loop has its own try. A null entry in answerButtons stops the loop but does
                // not skip clearing answerLayout. In that case answerButtons stays set, because
                // the assignment to null runs only after every entry has been cleared.
                if (answerButtons != null)
                    try {
                        for (int i = 0; i < answerButtons.length; i++) {
                            answerButtons[i].setText(null);
                            answerButtons[i].setOnClickListener(null);
                        }
                        answerButtons = null;
                    }
                    catch (Exception exception) {}

                if (answerLayout != null) {

                    // The layout is emptied after the buttons are cleared, so removed views no
                    // longer carry listeners.
                    answerLayout.removeAllViews();
                }
            }
            catch (Exception exception) {
            }
        }
    }
}
