package com.cyvotra.pddru2016;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import content.AnswerKeys;
import app.theme.GridAdapter;
import app.util.PrefsLoader;
import app.util.UiHelper;

import com.cyvotra.util.ImageViewActivity;
import com.cyvotra.util.MainViewPager;
import com.cyvotra.util.MyGridView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ScrollingActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static long           lastBackPressTime;

    /** Номер правильного ответа текущего вопроса (с единицы) */
    public static int correctAnswerNumber;

    public static int savedPosition;

    public RecyclerTabLayout tabLayout;

    public boolean landscape;

    public int currentPage;

    private int count = 0;

    public Bitmap backgroundBitmap = null;

    /** Картинка текущего вопроса */
    public Bitmap bitmap = null;

    public Toast toast = null;

    public int errorCount = 0;

    public CountDownTimer examTimer = null;
    public CountDownTimer answerTimer = null;
    public CountDownTimer hideTimer = null;
    public int elapsedSeconds = 0;
    public Timer timer = null;
    public CountDownTimer countDownTimer = null;
    public int blinkTicks = 0;
    public int errorCount2 = 0;

    public ColorStateList activeTint = ColorStateList.valueOf(-2139337217);
    public ColorStateList accentTint = ColorStateList.valueOf(-8630785);
    public int appBarTicks = 0;

    public int answerCount = 0;

    public int lastIndex = -1;

    public int selectedIndex = -1;

    public int attemptCount = 0;

    public boolean drawerOpen = false;

    public DrawerLayout drawerLayout = null;
    public NavigationView navigationView = null;
    public TextView titleView = null;
    public Toolbar toolbar = null;

    public Button startButton = null;
    public Button resetButton = null;

    public CheckBox firstCheckBox = null;
    public CheckBox secondCheckBox = null;

    public CollapsingToolbarLayout collapsingToolbar = null;
    public AppBarLayout appBarLayout = null;
    public AppBarLayout.OnOffsetChangedListener offsetListener = null;

    public ImageSwitcher imageSwitcher = null;

    public Button actionButton = null;
    public Button secondButton = null;

    public TextView firstLabel = null;
    public TextView secondLabel = null;

    public Button  nextButton = null;
    public TextView counterText = null;

    public TextView helpButton = null;
    /** Счётчик ответов и ошибок */
    public TextView timerView = null;
    public TextView timerView2 = null;

    public CoordinatorLayout coordinatorLayout = null;
    public NestedScrollView  scrollView = null;
    public GridView gridView = null;

    public FloatingActionButton fab = null;

    public WebView webView = null;
    public LinearLayout contentLayout = null;

    // Анимации
    public Animation fadeInAnimation = null;
    public Animation fadeOutAnimation = null;
    public Animation slideAnimation = null;

    public LinearLayout leftPanel = null;
    public LinearLayout rightPanel = null;

    private SectionPagerAdapter pagerAdapter = null;

    private MainViewPager viewPager = null;

    public Runnable pendingRunnable = null;

    public TimerTask timerTask = null;

    /**
     * Страница с меню, списком, вопросом или статистикой, в зависимости от текущего режима.
     */
    public static class PageFragment extends Fragment {
        /** Номер показанного вопроса */
        public int currentQuestion;
        /** Выбранный пункт */
        public int offsetBottom;

        private final int argNumber = 0;

        PageFragment nextFragment;

        boolean imageReady;

        LinearLayout headerLayout;
        /** Кнопки вариантов ответа */
        LinearLayout answerLayout;
        LinearLayout footerLayout;

        NestedScrollView contentScroll;

        /** Цветная метка блока вопроса */
        TextView headerText;

        /** Mode buttons */
        Button modeButton1;
        Button modeButton2;
        Button modeButton3;
        Button modeButton4;
        Button modeButton5;
        Button modeButton6;
        Button modeButton7;
        Button modeButton8;

        TextView modeLabelRef;
        TextView progressLabelRef;

        Button checkButton;
        Button downloadButton;
        /** Button for drop favorite question */
        Button favoriteOnButton;
        /** Button for set favorite question */
        Button favoriteOffButtonRef;
        Button continueButton;

        /** Answer buttons */
        Button[ ] answerButtons;

        int fontSize;

        MyGridView answerGrid;

        TextView helpTextView;
        /** Text view for hint */
        TextView hintTextView;
        /** Text view for legend */
        TextView legendTextView;
        Button legendButton;

        WebView articleWebView;

        /** List adapter */
        ArrayAdapter listAdapter;

        int questionIndex;
        int answerCount;
        int[ ] answerOrder;

        TextView firstLabel;
        TextView secondLabel;
        TextView statText;
        TextView counterText;
        Button actionButton;

        /** Text view for hint to the question */
        TextView answerInfoView;

        Spanned htmlText;

        TextView timerView;

        ImageView imageView;
        TextView  captionText;
        TextView commentText;

        TextView ratingText;
        TextView correctView;
        TextView countText;
        TextView dueText;
        TextView hintText4;
        TextView extraText;
        TextView hintText;
        TextView hintText7;
        TextView errorText2;
        TextView hintText9;
        TextView answeredView;
        TextView correctCountView;
        TextView footnoteText;
        TextView badgeText;
        TextView dayCountView;
        TextView daysToExamView;
        TextView averagePerDayView;
        TextView averageCorrectView;

        Button confirmButton;
        Button applyButton;
        Button helpButton2;

        ImageView avatarImage;
        ImageView backgroundView;
        Bitmap photoBitmap;

        int auxIndex;

        /**
         * Builds the page for the current MyApp.store.mode. Mode 20 gives the statistics page,
         * other modes above 5 give a question page, modes 4 and 5 give the topic or ticket grid,
         * mode 3 gives a page with no wiring, and every lower mode gives the start menu. Returns
         * null when there is no host activity, no arguments, or a negative section number.
         */
        @Override
        public View onCreateView(
                final LayoutInflater inflater,
                final ViewGroup container,
                final Bundle savedInstanceState
                               ) {
            // All listeners below use this activity or look it up again when they run. Every path
            // returns null when the fragment is not attached.
            final ScrollingActivity activity = (ScrollingActivity)getActivity();

            if (null == activity) return null;

            if (null != getArguments()) {
                answerCount = getArguments().getInt("section_number");
                if (answerCount < 0) {
                    // Обработка ошибки: секционный номер отрицательный
                    return null;
                }
                // Only the low four digits of the section number are used as the page index.
                // Example: 30005 gives page 5. Any higher part is ignored.
                questionIndex = answerCount % 10000;
                if (questionIndex < 0) {
                    // Обработка ошибки: секционный номер отрицательный
                    return null;
                }

                // Drops references to the previous views first, so a page that is rebuilt doesn't
                // keep widgets from its old layout.
                releaseViews();

                // Mode thresholds are shared across the app. Values above 7 are exam modes, which
                // gets them the "finish exam" label, hidden marks and neutral colours. Values 6
                // and 7 are training question pages.
                if (MyApp.store.mode > 5) {
                    if (MyApp.store.mode == 20) {
                        // fragment_main3.xml
                        final View rootView = inflater.inflate(R.layout.fragment_main3, container, false);

                        if (null == rootView) return null;

                        int i;
                        byte b;

                        headerLayout = rootView.findViewById(R.id.linear_layout003);

                        imageView = rootView.findViewById(R.id.imageView000);
                        if (null != imageView) {
                            imageView.setImageResource(0);
                            imageView.setVisibility(View.GONE);
                        }

                        captionText    = rootView.findViewById(R.id.textView000);
                        commentText    = rootView.findViewById(R.id.textView003);
                        if (null != captionText) {
                            if (MyApp.store.questionCount == 0) {
                                captionText.setText("Статистика результатов");
                            } else {
                                // Despite the names, exam_m holds the seconds part and exam_h the
                                // whole minutes. Example: 754 s is shown as 12:34.
                                int timeSeconds = MyApp.store.examSeconds;
                                int exam_m = timeSeconds % 60;      // Секунды
                                int exam_h = (timeSeconds - exam_m) / 60;   // Минуты
                                // Above 1200 s (20 minutes), only result codes 8 and 9 set a
                                // failure caption and clear examPassed. Other codes leave the
                                // caption from the layout.
                                if (timeSeconds > 1200) {
                                    if ((MyApp.store.resultCode == 8) || (MyApp.store.resultCode == 9)) {
                                        MyApp.store.examPassed = false;
                                        captionText.setText(String.format("Экзамен не сдан (за %02d:%02d)!", exam_h, exam_m));
                                        if (null != headerLayout) {
                                            headerLayout.setBackgroundResource(R.drawable.widget_background_red);
                                        }
                                        if (null != backgroundView) {
                                            backgroundView.setBackgroundResource(R.drawable.splash_bg_red);
                                        }
                                        if (null != imageView) {
                                            imageView.setImageResource(R.drawable.ic_mood_bad_white_48dp);
                                            imageView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else if (MyApp.store.examPassed) {
                                    captionText.setText(String.format("Экзамен сдан (за %02d:%02d), поздравляем!", exam_h, exam_m));
                                    if (null != imageView) {
                                        imageView.setImageResource(R.drawable.ic_mood_white_48dp);
                                        imageView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    captionText.setText(String.format("Экзамен не сдан (за %02d:%02d)!", exam_h, exam_m));
                                    if (null != headerLayout) {
                                        headerLayout.setBackgroundResource(R.drawable.widget_background_red);
                                    }
                                    if (null != backgroundView) {
                                        backgroundView.setBackgroundResource(R.drawable.splash_bg_red);
                                    }
                                    if (null != imageView) {
                                        imageView.setImageResource(R.drawable.ic_mood_bad_white_48dp);
                                        imageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        ratingText = rootView.findViewById(R.id.textView100);
                        correctView    = rootView.findViewById(R.id.textView201);
                        countText    = rootView.findViewById(R.id.textView211);
                        dueText     = rootView.findViewById(R.id.textView221);

                        hintText4 = rootView.findViewById(R.id.textView241);
                        extraText     = rootView.findViewById(R.id.textView251);
                        hintText     = rootView.findViewById(R.id.textView261);
                        hintText7 = rootView.findViewById(R.id.textView801);
                        errorText2 = rootView.findViewById(R.id.textView811);
                        hintText9     = rootView.findViewById(R.id.textView821);
                        answeredView = rootView.findViewById(R.id.textView831);
                        correctCountView  = rootView.findViewById(R.id.textView841);
                        footnoteText    = rootView.findViewById(R.id.textView851);
                        badgeText   = rootView.findViewById(R.id.textView861);
                        dayCountView     = rootView.findViewById(R.id.textView871);
                        daysToExamView  = rootView.findViewById(R.id.textView881);
                        averagePerDayView = rootView.findViewById(R.id.textView891);
                        averageCorrectView = rootView.findViewById(R.id.textView901);

                        confirmButton = rootView.findViewById(R.id.button400);
                        applyButton = rootView.findViewById(R.id.button401);
                        helpButton2 = rootView.findViewById(R.id.button402);

                        final AppCompatRatingBar ratingBar  = rootView.findViewById(R.id.ratingBar);

                        // Статистика по последнему экзамену
                        int answersCount = MyApp.store.questionCount;
                        /** Count of answers with code 0 */
                        int blankCount = 0;
                        /** Count of answers with code 1 */
                        int wrongCount = 0;
                        /** Count of answers with code 2 */
                        int doubtCount = 0;
                        if (answersCount != 0) {
                            // Only the first questionCount entries of examResults belong to the
                            // last exam. Codes 0, 1 and 2 are counted separately and any other
                            // value is skipped. The code-1 count goes to dueText and the code-2
                            // count goes to countText.
                            for (i = 0; i < answersCount; i++) {
                                b = MyApp.store.examResults[i];
                                switch (b) {
                                    case 0: {
                                        blankCount++;
                                        break;
                                    }
                                    case 1: {
                                        wrongCount++;
                                        break;
                                    }
                                    case 2: {
                                        doubtCount++;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            if (null != ratingText) {
                                ratingText.setText("Результат последнего экзамена");
                            }
                            if (null != correctView) {
                                correctView.setText(String.format("%d", blankCount));
                            }
                            if (null != countText) {
                                countText.setText(String.format("%d", doubtCount));
                            }
                            if (null != dueText) {
                                dueText.setText(String.format("%d", wrongCount));
                            }
                        } else {
                            if (null != ratingText) {
                                ratingText.setText("Пройдите обучение или экзамен");
                            }
                            if (null != correctView) {
                                correctView.setText("0");
                            }
                            if (null != countText) {
                                countText.setText("0");
                            }
                            if (null != dueText) {
                                dueText.setText("0");
                            }
                        }

                        // статистика всех 800 вопросов
                        blankCount = 0;
                        wrongCount = 0;
                        doubtCount = 0;
                        // Overall statistics always read exactly 800 entries, so questionResults
                        // must hold at least 800 entries. As in the exam loop, codes other than 0,
                        // 1 and 2 are not counted.
                        answersCount = 800;
                        for (i = 0; i < answersCount; i++) {
                            b = MyApp.store.questionResults[i];
                            switch (b) {
                                case 0: {
                                    blankCount++;
                                    break;
                                }
                                case 1: {
                                    wrongCount++;
                                    break;
                                }
                                case 2: {
                                    doubtCount++;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        // The rating is the share of code-1 results over all 800 questions, scaled
                        // to 0–5 stars. Example: 400 such results give 2.50.
                        final float rating = (float)((double)wrongCount * 5. / 800.);
                        if (null != ratingBar) {
                            try {
                                ratingBar.setEnabled(false);
                                // A step of 0.01 lets the bar show the fractional rating. The bar
                                // is disabled so the user can't change it, and any widget failure
                                // here is ignored.
                                ratingBar.setStepSize((float)0.01);
                                ratingBar.setRating(rating);
                            } catch (final Exception ignored) {
                            }
                        }
                        if (null != commentText) {
                            commentText.setText(String.format("%4.2f", rating));
                        }

                        if (null != hintText4) {
                            hintText4.setText(String.format("%d", blankCount));
                        }
                        if (null != extraText) {
                            extraText.setText(String.format("%d", doubtCount));
                        }
                        if (null != hintText) {
                            hintText.setText(String.format("%d", wrongCount));
                        }
                        if (null != hintText7) {
                            // The share of questions with a non-zero result code. Example: 200
                            // still at code 0 gives (800 − 200) × 100 / 800 = 75.00%.
                            hintText7.setText(String.format("%6.2f%%", (800 - blankCount) * 100.f / 800.f));
                        }
                        if (null != errorText2) {
                            final int answered = wrongCount + doubtCount;
                            // The share of code-1 results among code-1 and code-2 results. When
                            // there are none, it shows 0 instead of dividing by zero.
                            errorText2.setText(String.format("%6.2f%%", answered == 0 ? 0.f : (float)wrongCount * 100.f / answered));
                        }

                        // статистика результатов экзаменов
                        final int correctCount = MyApp.store.correctExams;
                        final int errorCount = MyApp.store.failedExams;
                        final int tryCount   = errorCount + correctCount;
                        if (null != hintText9) {
                            hintText9.setText(String.format("%d", tryCount));
                        }
                        if (null != answeredView) {
                            answeredView.setText(String.format("%d", errorCount));
                        }
                        if (null != correctCountView) {
                            correctCountView.setText(String.format("%d", correctCount));
                        }
                        if (null != footnoteText) {
                            // The failed and passed exam shares use tryCount as the divisor. Both
                            // show 0 when no exams have been recorded.
                            footnoteText.setText(String.format("%6.2f%%", (float)(tryCount==0?0.f:errorCount*100.f/(float)tryCount)));
                        }
                        if (null != badgeText) {
                            badgeText.setText(String.format("%6.2f%%", (float)(tryCount==0?0.f:correctCount*100.f/(float)tryCount)));
                        }

                        // статистика работы с приложением, в днях (по целым часам)
                        double days = 0.0;
                        if (MyApp.store.firstRunTime > 0L) {
                            // Whole seconds since first run are divided down to whole hours before
                            // the division by 24, so the value moves in steps of 1/24 day.
                            // Example: 90000 s is 25 h, which gives 1.04 days. firstRunTime is in
                            // seconds, and 0 means not recorded, so days stays 0.
                            days = (double)((System.currentTimeMillis() / 1000L - MyApp.store.firstRunTime) / 3600L) / 24.0;
                        }
                        // A first-run time in the future (the clock went back) is reset to now, so
                        // the day count starts again from zero instead of going negative.
                        if (days < 0.0) {
                            MyApp.store.firstRunTime = System.currentTimeMillis() / 1000L;
                            days = 0.0;
                        }
                        if (null != dayCountView) {
                            dayCountView.setText(String.format("%6.2f", (float)days));
                        }
                        // Below one full day every per-day average is shown as 0, because dividing
                        // by a fraction of a day would make the rates look bigger than the real
                        // counts.
                        final double period = days < 1.0 ? 0.0 : days;
                        if (null != daysToExamView) {
                            daysToExamView.setText(String.format("%6.2f", (float)(period < 1.0 ? 0. : tryCount / period)));
                        }
                        if (null != averagePerDayView) {
                            averagePerDayView.setText(String.format("%6.2f", (float)(period < 1.0 ? 0. : errorCount / period)));
                        }
                        if (null != averageCorrectView) {
                            averageCorrectView.setText(String.format("%6.2f", (float)(period < 1.0 ? 0. : correctCount / period)));
                        }

                        final View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                switch (view.getId()) {
                                    // Maps the last result code to the mode to reopen. Codes above
                                    // 7 go to mode 2. Codes 6 and 7 go to mode 4 or 5, or to mode
                                    // 1 when favorites, mixed or errors-only was active. Any other
                                    // code is used as the mode directly.
                                    case R.id.button401: {
                                        if (MyApp.store.mode == 20) {
                                            if (MyApp.store.resultCode > 7) {
                                                MyApp.store.mode = 2;
                                            } else if (MyApp.store.resultCode == 6) {
                                                if (MyApp.store.favoritesMode || MyApp.store.mixedMode || MyApp.store.errorsMode) {
                                                    MyApp.store.mode = 1;
                                                } else {
                                                    MyApp.store.mode = 4;
                                                }
                                            } else if (MyApp.store.resultCode == 7) {
                                                if (MyApp.store.favoritesMode || MyApp.store.mixedMode || MyApp.store.errorsMode) {
                                                    MyApp.store.mode = 1;
                                                } else {
                                                    MyApp.store.mode = 5;
                                                }
                                            } else {
                                                MyApp.store.mode = MyApp.store.resultCode;
                                            }
                                            // A result code of 20 would reopen this same
                                            // statistics page, so it falls back to mode 1.
                                            if (MyApp.store.mode == 20) {
                                                MyApp.store.mode = 1;
                                            }
                                            final ScrollingActivity activity = (ScrollingActivity)getActivity();
                                            if (null == activity) {
                                                break;
                                            }
                                            // returnToMain is set only when the advisor was
                                            // started from the main menu. It sends the user back
                                            // to mode 0 instead of the computed mode.
                                            if (FileStore.returnToMain) {
                                                MyApp.store.mode = 0;
                                            }
                                            activity.startMode();
                                        } else {
                                            final ScrollingActivity activity = (ScrollingActivity)getActivity();
                                            if (null == activity) {
                                                break;
                                            }
                                            if (FileStore.returnToMain) {
                                                MyApp.store.mode = 0;
                                            }
                                            activity.startMode();
                                        }
                                        break;
                                    }
                                    case R.id.button402:
                                        if (MyApp.store.mode == 20) {
                                            final ScrollingActivity activity = (ScrollingActivity)getActivity();
                                            if (null != activity) {
                                                // Continues the run that produced this result,
                                                // passing its result code.
                                                activity.advanceQuiz(MyApp.store.resultCode);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        if (null != confirmButton) {
                            confirmButton.setOnClickListener(clickListener);
                        }
                        if (null != applyButton) {
                            applyButton.setOnClickListener(clickListener);
                        }
                        if (null != helpButton2) {
                            helpButton2.setOnClickListener(clickListener);
                        }
                        rootView.scrollTo(0, 0);
                        return rootView;
                    } else {
                        // fragment_main.xml
                        final View rootView = inflater.inflate(R.layout.fragment_main, container, false);

                        if (null == rootView) return null;

                        int i;

                        downloadButton = rootView.findViewById(R.id.buttoninfo);
                        favoriteOnButton = rootView.findViewById(R.id.buttonfavoriteon);
                        favoriteOffButtonRef = rootView.findViewById(R.id.buttonfavoriteoff);

                        final View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                switch (view.getId()) {
                                    case R.id.button500: {
                                        MyApp.store.practiceMode = false;
                                        MyApp.store.reviewMode = false;
                                        final ScrollingActivity activity = (ScrollingActivity)getActivity();
                                        if (null != activity) {
                                            activity.finishExam();
                                        }
                                        break;
                                    }
                                    case R.id.buttonfavoriteoff:
                                        try {
                                            // Добавление к вопросу признака избранного
                                            currentQuestion = questionIndex;
                                            // answerOrder maps the page position to a question
                                            // number. If the page is out of range, the exception
                                            // is swallowed and the favorite mark stays unchanged.
                                            MyApp.store.setFavorite(answerOrder[currentQuestion], 1);
                                            if (null != favoriteOffButtonRef) {
                                                favoriteOffButtonRef.setVisibility(View.GONE);
                                            }
                                            if (null != favoriteOnButton) {
                                                favoriteOnButton.setVisibility(View.VISIBLE);
                                            }
                                        } catch (final Exception ignored) {
                                        }
                                        break;
                                    case R.id.buttonfavoriteon:
                                        try {
                                            // Отмена признака избранного
                                            currentQuestion = questionIndex;
                                            MyApp.store.setFavorite(answerOrder[currentQuestion], 0);
                                            if (null != favoriteOnButton) {
                                                favoriteOnButton.setVisibility(View.GONE);
                                            }
                                            if (null != favoriteOffButtonRef) {
                                                favoriteOffButtonRef.setVisibility(View.VISIBLE);
                                            }
                                        } catch (final Exception ignored) {
                                        }
                                        break;
                                    case R.id.buttoninfo: {
                                        if (null != answerInfoView) {
                                            // Переключаем видимость окна с объяснением к вопросу
                                            if (answerInfoView.getVisibility() != View.VISIBLE) {
                                                answerInfoView.setVisibility(View.VISIBLE);
                                                // Remembers which page has its explanation open.
                                                // When that page is created again, the explanation
                                                // is reopened.
                                                FileStore.openInfoIndex = questionIndex;
                                            } else {
                                                answerInfoView.setVisibility(View.GONE);
                                                FileStore.openInfoIndex = -1;
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        };

                        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(final View view) {
                                switch (view.getId()) {
                                    // A long press on either favorite button asks for confirmation
                                    // and then clears every favorite. After that the current mode
                                    // is restarted so lists reflect the change. Returning true
                                    // keeps the short tap from also toggling the mark.
                                    case R.id.buttonfavoriteoff:
                                    case R.id.buttonfavoriteon:
                                        // Очистка всех избранных вопросов
                                        new AlertDialog.Builder(view.getContext()).setMessage(
                                                "ОСТОРОЖНО! " + "Все" + " " + "избранные" + " " + "вопросы" + " " + "будут" +
                                                        " " + "полностью" + " " + "очищены" + "! " + "Продолжить?"
                                                                                             ).setCancelable(true)
                                                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                        MyApp.store.clearFavorites();
                                                        final ScrollingActivity activity = (ScrollingActivity)getActivity();
                                                        if (null != activity) {
                                                            activity.startMode();
                                                        }
                                                        UiHelper.showToast(
                                                                MyApp.store.getAppContext(),
                                                                "Все" + " " + "избранные" + " " + "вопросы" + " " +
                                                                        "очищены" + "!"
                                                                          );
                                                    }
                                                })
                                                .setNegativeButton("Нет", null)
                                                .show();
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        };

                        if (null != downloadButton) {
                            downloadButton.setOnClickListener(clickListener);
                        }
                        if (null != favoriteOnButton) {
                            favoriteOnButton.setOnClickListener(clickListener);
                            favoriteOnButton.setOnLongClickListener(longClickListener);
                        }
                        if (null != favoriteOffButtonRef) {
                            favoriteOffButtonRef.setOnClickListener(clickListener);
                            favoriteOffButtonRef.setOnLongClickListener(longClickListener);
                        }
                        // The explanation button is hidden in exam modes unless the settings allow
                        // it or answers are being reviewed. Training modes always show it.
                        if ((MyApp.store.mode > 7) && !MyApp.store.showInfoInExam &&
                                !MyApp.store.reviewMode) {
                            downloadButton.setVisibility(View.GONE);
                        } else {
                            downloadButton.setVisibility(View.VISIBLE);
                        }

                        continueButton = rootView.findViewById(R.id.button500);
                        if (null != continueButton) {
                            continueButton.setOnClickListener(clickListener);
                            if (MyApp.store.reviewMode || MyApp.store.practiceMode) {
                                continueButton.setVisibility(View.VISIBLE);
                            } else {
                                continueButton.setVisibility(View.GONE);
                            }
                            if (MyApp.store.mode < 8) {
                                continueButton.setText("Завершить обучение  ");
                            } else {
                                continueButton.setText("Завершить экзамен  ");
                            }
                        }

                        // Порядок вопросов текущей страницы
                        answerOrder = MyApp.store.buildOrder(MyApp.store.currentSet);

                        // answerOrder is built just above from currentSet, before anything reads
                        // it. The favorite buttons and the image long press rely on it, and so
                        // does the question lookup below.
                        clearViews();

                        firstLabel = rootView.findViewById(R.id.textView00);
                        secondLabel = rootView.findViewById(R.id.textView01);
                        answerInfoView = rootView.findViewById(R.id.textView02);

                        if (null != answerInfoView) {
                            if (FileStore.openInfoIndex == questionIndex) {
                                if (answerInfoView.getVisibility() != View.VISIBLE) {
                                    answerInfoView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // A tap on the question text or the image only does something after the
                        // page has been answered (100 means no answer). It then passes control to
                        // handleAnswer as a repeat visit.
                        final View.OnClickListener infoClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // Пользователь уже ответил
                                if (MyApp.store.getAnswer(questionIndex) != 100) {
                                    handleAnswer(true, questionIndex, 0);
                                }
                            }
                        };

                        if (null != firstLabel) {
                            firstLabel.setTypeface(null, Typeface.BOLD);
                            firstLabel.setTextSize(MyApp.store.questionTextSize);
                            firstLabel.setTextColor(MyApp.store.questionTextColor);
                            firstLabel.setClickable(true);
                            firstLabel.setOnClickListener(infoClickListener);
                        }
                        // secondLabel stays hidden, but answer positions are still appended to it
                        // below.
                        secondLabel.setVisibility(View.GONE);

                        if (null != answerInfoView) {
                            answerInfoView.setTextSize(MyApp.store.hintTextSize);
                            answerInfoView.setTextColor(MyApp.store.hintTextColor);
                            answerInfoView.setOnClickListener(infoClickListener);
                            answerInfoView.setClickable(true);
                            answerInfoView.setText(" ");
                        }

                        headerLayout = rootView.findViewById(R.id.linear_layout003);
                        answerLayout = rootView.findViewById(R.id.linearLayout05);
                        footerLayout = rootView.findViewById(R.id.linearLayout10);

                        currentQuestion = questionIndex;
                        int answerNumber;
                        try {
                            // If the page index is outside answerOrder, the user is told to
                            // restart and question 0 is shown in its place, so the page still
                            // renders.
                            answerNumber = answerOrder[currentQuestion];
                        } catch (final Exception ignored1) {
                            UiHelper.showToast(
                                    MyApp.store.getAppContext(),
                                    "Не" + " " + "хватает" + " " + "памяти" + "," + " " +
                                            "при" + " " + "наличии" + " " + "проблем" + "," + " " +
                                            "перезапустите" + " " + "приложение" + "!"
                                              );
                            answerNumber = 0;
                        }
                        // Questions are numbered 20 per ticket. Example: question 47 is ticket 2,
                        // question 7, which is shown as Б3.В8.
                        final int book = answerNumber / 20;
                        final int answerCount2 = answerNumber % 20;
                        // In exam modes the block mark is hidden unless the setting shows it or
                        // the page is in practice or review.
                        if ((MyApp.store.mode >= 8) && !MyApp.store.showMarkInExam &&
                                !MyApp.store.practiceMode && !MyApp.store.reviewMode) {
                            headerText = rootView.findViewById(R.id.textViewMark);
                            headerText.setVisibility(View.GONE);
                        } else {
                            headerText = rootView.findViewById(R.id.textViewMark);
                            headerText.setVisibility(View.VISIBLE);
                            if (null != headerText) {
                                // Цвет блока из пяти вопросов
                                final int oneFifth = answerCount2 / 5;
                                // The 20 questions of a ticket form four colour blocks of five:
                                // 0–4, 5–9, 10–14 and 15–19. Any other quotient leaves the
                                // background unchanged.
                                switch (oneFifth) {
                                    case 0:
                                        // Первая
                                        headerText.setBackgroundColor(-5908825);
                                        break;
                                    case 1:
                                        // Вторая
                                        headerText.setBackgroundColor(-5005861);
                                        break;
                                    case 2:
                                        // Третья
                                        headerText.setBackgroundColor(-10177034);
                                        break;
                                    case 3:
                                        // Четвертая
                                        headerText.setBackgroundColor(-2659);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        if (MyApp.store.getFavorite(answerNumber) == 0) {
                            if (null != favoriteOnButton) {
                                favoriteOnButton.setVisibility(View.GONE);
                            }
                            if (null != favoriteOffButtonRef) {
                                favoriteOffButtonRef.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (null != favoriteOnButton) {
                                favoriteOnButton.setVisibility(View.VISIBLE);
                            }
                            if (null != favoriteOffButtonRef) {
                                favoriteOffButtonRef.setVisibility(View.GONE);
                            }
                        }

                        final StringBuilder number = new StringBuilder();
                        try {
                            number.setLength(0);
                            // With byQuestionNumber the ticket label comes from the page position
                            // and the question label from the chosen questionNumber. Otherwise the
                            // page number is followed by the ticket and question label in mixed or
                            // block training and in practice or review. Plain exams show only the
                            // page number.
                            if (!MyApp.store.byQuestionNumber) {
                                if ((MyApp.store.mode < 8) && MyApp.store.mixedMode) {
                                    number.append((currentQuestion + 1));
                                    number.append(". ");
                                    number.append("Б");
                                    number.append((book + 1));
                                    number.append(".");
                                    number.append("В");
                                    number.append((answerCount2 + 1));
                                } else if ((MyApp.store.mode < 8) && MyApp.store.byBlocks) {
                                    number.append((currentQuestion + 1));
                                    number.append(". ");
                                    number.append("Б");
                                    number.append((book + 1));
                                    number.append(".");
                                    number.append("В");
                                    number.append((answerCount2 + 1));
                                } else if (MyApp.store.practiceMode || MyApp.store.reviewMode) {
                                    number.append((currentQuestion + 1));
                                    number.append(". ");
                                    number.append("Б");
                                    number.append((book + 1));
                                    number.append(".");
                                    number.append("В");
                                    number.append((answerCount2 + 1));
                                } else {
                                    number.append((currentQuestion + 1));
                                }
                            } else {
                                number.append("Б");
                                number.append((currentQuestion + 1));
                                number.append(".");
                                number.append("В");
                                number.append((MyApp.store.questionNumber + 1));
                            }
                            number.append(". ");
                            // Question, hint and answer texts are stored as Windows-1251 bytes and
                            // decoded here.
                            number.append(
                                    new String(
                                            MyApp.store.questionTexts[answerNumber], "Windows-1251"
                                    )
                                         );
                            if (null != firstLabel) {
                                firstLabel.setText(number);
                            }
                        } catch (final UnsupportedEncodingException e) {
                            e.printStackTrace();
                            if (null != firstLabel) {
                                firstLabel.setText(
                                        "Не" + " " + "хватает" + " " + "памяти" + "," + " " +
                                                "пожалуйста" + "," + " " + "перезапустите" + " " + "приложение" +
                                                "!" + " " + "Если" + " " + "ошибка" + " " + "будет" + " " +
                                                "повторяться" + "," + " " + "тогда" + "," + " " + "скорее" + " " +
                                                "всего" + "," + " " + "приложение" + " " + "не" + " " + "совместимо" +
                                                " " + "с" + " " + "устройством" + " " + "android" + ". " + "Приносим" +
                                                " " + "извинения" + "!"
                                           );
                            }
                            rootView.scrollTo(0, 0);
                            return rootView;
                        } catch (final Exception e) {
                            if (null != firstLabel) {
                                firstLabel.setText(
                                        "Не" + " " + "хватает" + " " + "памяти" + "," + " " +
                                                "пожалуйста" + "," + " " + "перезапустите" + " " + "приложение" +
                                                "!" + " " + "Если" + " " + "ошибка" + " " + "будет" + " " +
                                                "повторяться" + "," + " " + "тогда" + "," + " " + "скорее" + " " +
                                                "всего" + "," + " " + "приложение" + " " + "не" + " " + "совместимо" +
                                                " " + "с" + " " + "устройством" + " " + "android" + ". " + "Приносим" +
                                                " " + "извинения" + "!"
                                           );
                            }
                            rootView.scrollTo(0, 0);
                            return rootView;
                        }

                        final View.OnClickListener answerClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // While paused, taps on answers are refused with a toast and
                                // nothing is recorded.
                                final ScrollingActivity activity = (ScrollingActivity)getActivity();
                                if (null == activity) return;
                                if (MyApp.store.paused) {
                                    // Режим паузы включен
                                    UiHelper.showToast(
                                            MyApp.store.getAppContext(),
                                            "Режим" + " " + "паузы"
                                                      );
                                    return;
                                }
                                // Id кнопки: ответ + правильный ответ * 10 + позиция правильного * 100
                                // + номер страницы * 1000 + номер вопроса * 1000000
                                final int id = view.getId();
                                // Unpacks the id built when the buttons were created. For 47003122
                                // this gives b 2 (the tapped variant in book order), z 2 (the
                                // correct variant, zero-based), t 1, q 3, question 7 of ticket 2.
                                // questionInTicket + ticket × 20 gives back the full question
                                // number, here 47.
                                final int b = id % 10;
                                final int z = id / 10 % 10;
                                final int t = id / 100 % 10; // Позиция кнопки правильного ответа
                                final int q = id / 1000 % 1000; // Номер страницы
                                final int questionInTicket = id / 1000000 % 20; // Номер вопроса в билете
                                final int ticket = id / 1000000 / 20; // Номер билета

                                // A page that already has an answer ignores further taps on the
                                // buttons and only passes control on. The first answer resets the
                                // per-question time and advances the answered counter.
                                if (MyApp.store.getAnswer(q) != 100) {
                                    // Уже ответили
                                    handleAnswer(true, q, 0);
                                } else {
                                    MyApp.store.questionTime = 0;
                                    final int attempt = ++MyApp.store.answeredCount;

                                    // In exam modes the counter shows how many were answered, and
                                    // shows the error count only when the setting allows it.
                                    if (MyApp.store.mode > 7) {
                                        if (null != activity.timerView) {
                                            if (MyApp.store.showErrorCount) {
                                                activity.timerView.setText(String.format("Ответов %d из %d (ош: %d)", attempt, MyApp.store.questionCount, MyApp.store.errorCount));
                                            } else {
                                                activity.timerView.setText(String.format("Ответов %d из %d", attempt, MyApp.store.questionCount));
                                            }
                                        }
                                    }
                                    // The tapped variant equals the correct one when both are
                                    // compared in original book order, which does not depend on
                                    // the shuffle.
                                    if (b == z) {
                                        // Правильный вариант ответа
                                        MyApp.store.saveAnswer(q, b, true);
                                        MyApp.store.markCorrect(questionInTicket + ticket * 20);
                                        activity.tabLayout.j(q);
                                        if (null != answerInfoView) {
                                            answerInfoView.setVisibility(View.GONE);
                                        }
                                        // In an exam that is not under review, a correct answer
                                        // gets the neutral "selected" colour, so the result is not
                                        // revealed during the exam.
                                        view.setBackgroundColor(
                                                (MyApp.store.mode > 7) && !MyApp.store.reviewMode
                                                        ? MyApp.store.colorSelected
                                                        : MyApp.store.colorCorrect
                                                               );
                                        // The correct-answer path hides the explanation first,
                                        // then reports the answer.
                                        handleAnswer(false, q, 0);
                                    } else {
                                        // Неправильный вариант ответа
                                        MyApp.store.saveAnswer(q, b, false);
                                        MyApp.store.markWrong(questionInTicket + ticket * 20);
                                        activity.tabLayout.j(q);
                                        // In an exam without review, a wrong answer is only marked
                                        // as selected. The red colour and the notes appear in
                                        // training and review.
                                        if (MyApp.store.mode > 7) {
                                            if (!MyApp.store.reviewMode) {
                                                view.setBackgroundColor(MyApp.store.colorSelected);
                                            } else {
                                                view.setBackgroundColor(MyApp.store.colorWrong);
                                                final Button answers = (Button)view;
                                                answers.setText(
                                                        answers.getText() + "\n" + "(" + "вы" + " " + "выбрали" + " " + "этот" +
                                                                " " + "ответ" + ")"
                                                               );
                                            }
                                        } else {
                                            view.setBackgroundColor(MyApp.store.colorWrong);
                                            final Button answers = (Button)view;
                                            answers.setText(
                                                    answers.getText() + "\n" + "(" + "вы" + " " + "выбрали" + " " + "этот" +
                                                            " " + "ответ" + ")"
                                                           );
                                        }
                                        // Показываем правильный ответ
                                        try {
                                            // t is the button position of the correct variant
                                            // after shuffling. An invalid position is caught, and
                                            // then the correct answer is not highlighted.
                                            final Button button = answerButtons[t];
                                            if (null != button) {
                                                if (MyApp.store.mode > 7) {
                                                    if (MyApp.store.reviewMode) {
                                                        button.setBackgroundColor(MyApp.store.colorCorrect);
                                                        button.setText(button.getText() + "\n" + "(" + "правильный" + " " + "ответ" + ")");
                                                    }
                                                } else {
                                                    button.setBackgroundColor(MyApp.store.colorCorrect);
                                                    button.setText(button.getText() + "\n" + "(" + "правильный" + " " + "ответ" + ")");
                                                }
                                            }
                                        } catch (final Exception ignored) {
                                        }

                                        // The error count goes up only on a wrong answer. Training
                                        // shows errors out of all questions, and exams show the
                                        // answered count instead.
                                        MyApp.store.errorCount += 1;
                                        if (MyApp.store.mode < 8) {
                                            if (null != activity.timerView) {
                                                activity.timerView.setText(String.format("Ошибок %d из %d", MyApp.store.errorCount, MyApp.store.questionCount));
                                            }
                                        } else {
                                            if (MyApp.store.showErrorCount) {
                                                activity.timerView.setText(String.format("Ответов %d из %d (ош: %d)", MyApp.store.answeredCount, MyApp.store.questionCount, MyApp.store.errorCount));
                                            } else {
                                                activity.timerView.setText(String.format("Ответов %d из %d", MyApp.store.answeredCount, MyApp.store.questionCount));
                                            }
                                        }

                                        // The explanation opens automatically after an error only
                                        // in training and only when the setting asks for it.
                                        if ((MyApp.store.mode < 8) && MyApp.store.showHintOnError) {
                                            try {
                                                answerInfoView.setVisibility(View.VISIBLE);
                                            } catch (final Exception ignored2) {
                                            }
                                        }

                                        // The last argument of handleAnswer is 1 for a wrong
                                        // answer and 0 for a correct one.
                                        handleAnswer(false, q, 1);
                                    }
                                }
                            }
                        };
                        try {
                            // correctAnswerNumber is one-based. If the lookup fails, the restart
                            // message is shown and the page is returned before any answer buttons
                            // exist.
                            correctAnswerNumber = AnswerKeys.correct[answerNumber];
                        } catch (final Exception ignored3) {
                            firstLabel.setText(
                                    "Не" + " " + "хватает" + " " + "памяти" + "," + " " +
                                            "пожалуйста" + "," + " " + "перезапустите" + " " + "приложение" + "!" +
                                            " " + "Если" + " " + "ошибка" + " " + "будет" + " " + "повторяться" +
                                            "," + " " + "тогда" + "," + " " + "скорее" + " " + "всего" + "," +
                                            " " + "приложение" + " " + "не" + " " + "совместимо" + " " + "с" +
                                            " " + "устройством" + " " + "android" + ". " + "Приносим" + " " +
                                            "извинения" + "!"
                                              );
                            rootView.scrollTo(0, 0);
                            return rootView;
                        }
                        final StringBuilder caption = new StringBuilder();
                        try {
                            // If the hint text can't be decoded, the caption stays empty and the
                            // page goes on without a hint.
                            final byte[] bytes = MyApp.store.hintTexts[answerNumber];
                            caption.append(new String(bytes, "Windows-1251"));
                        } catch (final UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        final Html.ImageGetter imageGetter = new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                final StringBuilder imagePath = new StringBuilder();
                                // Inline images in the hint are scaled to 1.5 × the hint text size
                                // in pixels. For example, size 16 at density 2 gives 48 px.
                                // Sources containing "medic" are made 8 times taller, so 384 px.
                                // Width keeps the aspect ratio, and an intrinsic height of 0 is
                                // treated as 1 so the division can't fail.
                                final float scale = getResources().getDisplayMetrics().density;
                                int hh = (int)(MyApp.store.hintTextSize*1.5*scale);
                                if (source.contains("medic")) {
                                    hh *= 8;
                                }
                                imagePath.setLength(0);
                                // Builds the asset path as "www/image" + "/" (unless the source
                                // already starts with one) + source + ".png" (unless it already
                                // ends in ".png"). Example: "sign/3.1" becomes
                                // "www/image/sign/3.1.png". The source must not be empty, because
                                // its first character is read.
                                imagePath.append("www/" + "image");
                                if (!"/".equals(source.substring(0, 1))) {
                                    // Добавляем "/", чтобы разделить "image" и source
                                    imagePath.append("/");
                                }
                                imagePath.append(source);
                                final int length = imagePath.length();
                                if (length <= 4 || !".png".equals(imagePath.substring(length - 4, length))) {
                                    imagePath.append(".png");
                                }
                                final Drawable mapImage;
                                InputStream ims = null;
                                try {
                                    final AssetManager assetManager = activity.getAssets();
                                    ims = assetManager.open(imagePath.toString());
                                    mapImage = Drawable.createFromStream(ims, null);
                                    final int h = mapImage.getIntrinsicHeight();
                                    final int w = mapImage.getIntrinsicWidth();
                                    mapImage.setBounds(0, 0, w * hh / (h==0?1:h), hh);
                                    ims.reset();
                                    return mapImage;
                                } catch (final IOException e) {
                                    e.printStackTrace();
                                    if (null != ims) {
                                        try {
                                            ims.reset();
                                        } catch (final IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    // A missing or unreadable image asset gives null instead of a
                                    // Drawable, and the hint text is still shown.
                                    return null;
                                }
                            }
                        };

                        // The order of replacements matters. The numbered markers [1] to [4] must
                        // be replaced before the bare "[" and "]". Otherwise their brackets would
                        // turn into a link prefix and a "</a>", and the markup would break. "["
                        // opens a link with the configured prefix and "]" closes it.
                        if (null != answerInfoView) {
                            // Substitute string
                            replaceAll(caption, "[1]", ".html&hash=");
                            replaceAll(caption, "[2]", "\">");
                            replaceAll(caption, "[3]", "&nbsp<img src=\"");
                            replaceAll(caption, "[4]", "\">");
                            replaceAll(caption, "[", PrefsLoader.getLinkPrefix());
                            replaceAll(caption, "]", "</a>");

                            // Convert HTML string to a spanned for TextView
                            htmlText = HtmlCompat.fromHtml(caption.toString(),
                                    HtmlCompat.FROM_HTML_MODE_COMPACT, imageGetter, null);
                            // Hint markup is turned into spans, with the image getter supplying
                            // inline pictures. The link movement method is what makes the links
                            // tappable.
                            answerInfoView.setText(htmlText);
                            // setMovementMethod method must be used to enable the clicks on HTML links.
                            answerInfoView.setMovementMethod(LinkMovementMethod.getInstance());
                            answerInfoView.setLinksClickable(true);
                        }

                        // Ранее выбранный ответ, 100 - ответа нет
                        final int selectedAnswer = MyApp.store.getAnswer(currentQuestion);

                        final LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        try {
                            // The number of variants comes from the data, per question. variants
                            // starts in book order, so index i holds i before any shuffle.
                            final byte size = MyApp.store.answerCounts[answerNumber];
                            final int[] variants = new int[size];

                            for (i = 0; i < size; i++) variants[i] = i;

                            // Перемешивание вариантов ответа
                            if (MyApp.store.shuffleAnswers) {
                                final Random rnd = new Random();
                                // In-place Fisher–Yates shuffle. Each step swaps the last
                                // unsettled slot with a random slot at or below it, which gives
                                // every order the same chance. The swap is skipped when the random
                                // slot is the last one. The page makes a new Random each time it
                                // is created, so the order changes whenever the page is rebuilt.
                                for (i = size; i > 1; i--) {
                                    final int p = rnd.nextInt(i);
                                    if (p + 1 != i) {
                                        final int m = variants[i - 1];
                                        variants[i - 1] = variants[p];
                                        variants[p] = m;
                                    }
                                }
                            }

                            final StringBuilder caption2 = new StringBuilder();

                            answerButtons = null;
                            answerButtons = new Button[size];
                            // Позиция правильного ответа после перемешивания
                            int goodIndex = -1;
                            // Finds where the correct variant landed after shuffling.
                            // correctAnswerNumber is one-based and variants hold zero-based
                            // indices, hence the − 1. The position stays −1 if no variant matches.
                            for (i = 0; i < size; i++) {
                                if (variants[i] == (correctAnswerNumber - 1)) {
                                    goodIndex = i;
                                    break;
                                }
                            }
                            for (i = 0; i < size; i++) {
                                final int n = variants[i];
                                caption2.setLength(0);
                                caption2.append((i + 1));
                                caption2.append(". ");
                                try {
                                    caption2.append(
                                            new String(
                                                    MyApp.store.answerTexts[answerNumber][n],
                                                    "Windows-1251"
                                            )
                                                   );
                                } catch (final UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // The correct answer's position is reported as shown on screen
                                // (1-based), so after a shuffle it matches the button labels, not
                                // the book order.
                                if (n == (correctAnswerNumber - 1)) {
                                    if (null != secondLabel) {
                                        secondLabel.append(" (Правильный ответ: " + (i + 1) + ")");
                                    }
                                    if (null != answerInfoView) {
                                        answerInfoView.append(" (Правильный ответ: " + (i + 1) + ")");
                                    }
                                }
                                // selectedAnswer is the stored variant index in book order, with
                                // 100 meaning unanswered. It is compared with n, not with i, so a
                                // reshuffled page still marks the right button.
                                if (n == selectedAnswer) {
                                    if (null != secondLabel) {
                                        secondLabel.append(" (Выбран ответ: " + (i + 1) + ")");
                                    }
                                }

                                final Button nextButton = new Button(getContext());
                                final float scale = getResources().getDisplayMetrics().density;
                                nextButton.setGravity(Gravity.START);
                                // Converts dp to pixels, rounding to the nearest pixel. Example:
                                // density 2.625 gives 3 × 2.625 + 0.5 = 8.375, which becomes 8 px.
                                int paddingStart = (int)(3 * scale + 0.5f);
                                final int paddingEnd = (int)(20 * scale + 0.5f);
                                nextButton.setPadding(paddingStart, 0, paddingStart, paddingEnd);

                                answerButtons[i] = nextButton;
                                final int margin_horizontal = (int)(10 * scale + 0.5f);
                                final int margin_vertical = (int)(scale * 2 + 0.5f);
                                // All answer buttons share one LayoutParams instance. This works
                                // only because every button gets the same margins.
                                layoutParams.setMargins(
                                        margin_horizontal, margin_vertical, margin_horizontal, margin_vertical
                                                       );
                                nextButton.setTransformationMethod(null);
                                nextButton.setLayoutParams(layoutParams);
                                // These colours rebuild an answered page so it looks the same as
                                // right after answering.
                                if (selectedAnswer == 100) {
                                    // Вопрос еще не решен
                                    nextButton.setBackgroundColor(MyApp.store.colorDefault);
                                } else {
                                    // Notes about the correct and the chosen answer are added only
                                    // in training or review, and only when the chosen answer was
                                    // wrong.
                                    if ((MyApp.store.mode < 8) || MyApp.store.reviewMode) {
                                        if (selectedAnswer != correctAnswerNumber - 1) {
                                            if (n == correctAnswerNumber - 1) {
                                                caption2.append("\n" + "(" + "правильный" + " " + "ответ" + ")");
                                            } else if (n == selectedAnswer) {
                                                caption2.append("\n" + "(" + "вы" + " " + "выбрали" + " " + "этот" +
                                                                " " + "ответ" + ")");
                                            }
                                        }
                                    }
                                    // In an exam without review, the correct variant is coloured
                                    // only if it was the one chosen, and then only as "selected".
                                    if (n == (correctAnswerNumber - 1)) {
                                        if ((MyApp.store.mode < 8) || MyApp.store.reviewMode) {
                                            nextButton.setBackgroundColor(MyApp.store.colorCorrect);
                                        } else if (n == selectedAnswer) {
                                            nextButton.setBackgroundColor(MyApp.store.colorSelected);
                                        } else {
                                            nextButton.setBackgroundColor(MyApp.store.colorDefault);
                                        }
                                    } else if (n == selectedAnswer) {
                                        // Выбранный вариант, но оказался неправильным
                                        if (MyApp.store.mode < 8) {
                                            nextButton.setBackgroundColor(MyApp.store.colorWrong);
                                            if (MyApp.store.showHintOnError) {
                                                try {
                                                    if (null != answerInfoView) {
                                                        answerInfoView.setVisibility(View.VISIBLE);
                                                    }
                                                } catch (final Exception ignored2) {
                                                }
                                            }
                                        } else if (MyApp.store.reviewMode) {
                                            if (MyApp.store.showHintOnError) {
                                                try {
                                                    if (null != answerInfoView) {
                                                        answerInfoView.setVisibility(View.VISIBLE);
                                                    }
                                                } catch (final Exception ignored2) {
                                                }
                                            }
                                            nextButton.setBackgroundColor(MyApp.store.colorWrong);
                                        } else {
                                            nextButton.setBackgroundColor(MyApp.store.colorSelected);
                                        }
                                    } else {
                                        nextButton.setBackgroundColor(MyApp.store.colorDefault);
                                    }
                                }
                                nextButton.setTextColor(MyApp.store.answerTextColor);
                                nextButton.setTextSize(MyApp.store.answerTextSize);

                                // The answer's state is packed into the view id so one shared
                                // listener can decode it: shown variant n + (correct variant − 1)
                                // × 10 + correct button position × 100 + page × 1000 + question
                                // number × 1000000. Example: n 2, correct answer 3, correct button
                                // 1, page 3, question 47 gives 2 + 20 + 100 + 3000 + 47000000 =
                                // 47003122. Each field must stay inside its digits (variants below
                                // 10, pages below 1000), or the decoding in the click listener
                                // mixes fields. With question numbers below 800 the id stays under
                                // 800 million, which fits in an int.
                                nextButton.setId(n + (correctAnswerNumber - 1) * 10 + goodIndex * 100
                                        + currentQuestion * 1000 + 1000000 * answerNumber);

                                nextButton.setOnClickListener(answerClickListener);
                                nextButton.setTypeface(null, Typeface.NORMAL);
                                nextButton.setTransformationMethod(null);
                                nextButton.setText(caption2.toString());
                                if (null != answerLayout) {
                                    answerLayout.addView(nextButton);
                                }
                            }
                        } catch (final Exception ignored) {
                            secondLabel.setText(
                                    "Не" + " " + "хватает" + " " + "памяти" + "," + " " + "пожалуйста" +
                                            "," + " " + "перезапустите" + " " + "приложение" + "!" + " " +
                                            "Если" + " " + "ошибка" + " " + "будет" + " " + "повторяться" +
                                            "," + " " + "тогда" + "," + " " + "скорее" + " " + "всего" + "," +
                                            " " + "приложение" + " " + "не" + " " + "совместимо" + " " + "с" +
                                            " " + "устройством" + " " + "android" + ". " + "Приносим" + " " +
                                            "извинения" + "!"
                                               );
                        }

                        // Увеличение картинки долгим нажатием
                        final View.OnLongClickListener imageLongClickListener = new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(final View view) {
                                // offsetBottom becomes 1 only when the long press comes from the
                                // question image. It then opens the zoom screen with the
                                // zero-based ticket ("bilet") and question ("vopros").
                                offsetBottom = 0;
                                final int id = view.getId();
                                if (id == R.id.imageView01) {
                                    offsetBottom = 1;
                                }
                                if (offsetBottom == 1) {
                                    final Intent intent = new Intent(getContext(), ImageViewActivity.class);
                                    final int questionNumber = questionIndex;
                                    final int question = answerOrder[questionNumber];
                                    intent.putExtra("bilet", question / 20);
                                    intent.putExtra("vopros", question % 20);
                                    startActivity(intent);
                                }
                                // Returning false leaves the long press unconsumed, so the click
                                // listener on the image can still run on release.
                                return false;
                            }
                        };

                        // imageReady is cleared every time the page is created.
                        imageReady = false;

                        // Clears the old image and its listeners and recycles the page's own copy
                        // before a new picture is loaded, so two bitmaps are not held at once.
                        if (null != avatarImage) {
                            if (null != avatarImage) {
                                avatarImage.setImageDrawable(null);
                                avatarImage.setOnClickListener(null);
                                avatarImage.setOnLongClickListener(null);
                            }
                            if (null != photoBitmap) {
                                if (!photoBitmap.isRecycled()) {
                                    photoBitmap.recycle();
                                }
                                photoBitmap = null;
                            }
                        }

                        if (null != footerLayout) {
                            footerLayout.setOrientation(
                                    MyApp.store.verticalLayout ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL
                                                       );
                        }

                        avatarImage = rootView.findViewById(R.id.imageView01);
                        if (null != avatarImage) {
                            avatarImage.setOnLongClickListener(imageLongClickListener);
                            avatarImage.setOnClickListener(infoClickListener);
                        }

                        final AssetManager assetManager = getContext().getAssets();
                        // buildImagePath takes the one-based ticket and question and leaves the
                        // result in imagePath, which is read just below.
                        MyApp.store.buildImagePath(book + 1, answerCount2 + 1);

                        InputStream inputStream = null;
                        final ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
                        byte[ ] bufferByte = null;
                        final byte[ ] buffer = new byte[8192];

                        try {
                            inputStream = assetManager.open(MyApp.store.imagePath.toString());
                            if (inputStream != null) {
                                int count;
                                // Reads the asset in 8 KB chunks until read() returns −1, whatever
                                // its size.
                                while (-1 != (count = inputStream.read(buffer, 0, 8192))) {
                                    bufferStream.write(buffer, 0, count);
                                }
                                bufferStream.flush();
                                bufferByte = bufferStream.toByteArray();
                                try {
                                    bufferStream.reset();
                                    inputStream.reset();
                                } catch (final Exception ignored) {
                                }
                            }
                        } catch (final Exception e) {
                            // Any read failure, including a missing asset, leaves bufferByte null.
                            // The page is then treated as having no picture.
                            bufferByte = null;
                        }

                        boolean out = false;
                        if (null != bufferByte) {
                            // prepareImage is called with the raw bytes before they are decoded.
                            MyApp.store.prepareImage(bufferByte);
                            try {
                                activity.bitmap =
                                        BitmapFactory.decodeByteArray(bufferByte, 0, bufferByte.length);
                            } catch (final Exception ignored) {
                                UiHelper.showToast(
                                        MyApp.store.getAppContext(), "Не" + " " + "хватает" + " " + "памяти" + "!" + " " +
                                                "Перезапустите" + " " + "устройство" + "!"
                                                  );
                                out = true;
                            }
                        }

                        if (null != activity.bitmap) {
                            // The page keeps a mutable copy as photoBitmap. That copy is recycled
                            // in onDestroyView, or when the page is rebuilt.
                            photoBitmap = activity.bitmap.copy(
                                    activity.bitmap.getConfig(), true
                                                              );
                            if ((null != avatarImage) && (null != photoBitmap)) {
                                if ((null != avatarImage) && (null != photoBitmap)) {
                                    avatarImage.setImageBitmap(photoBitmap);
                                }
                            }
                        } else {
                            // A decode that returns null, or no data at all, counts as "no
                            // picture", the same as a decoding failure.
                            out = true;
                        }

                        // activity.bitmap is only a temporary for decoding. It is recycled and
                        // cleared right after copying, so no other code should keep a reference to
                        // it.
                        if (null != activity.bitmap) {
                            // Убираем исходный растр из памяти
                            activity.bitmap.recycle();
                            activity.bitmap = null;
                        }

                        // Картинки нет
                        if (out) {
                            // Without a picture, the page shows the shared placeholder if the
                            // setting asks for it. Otherwise the image view is removed from the
                            // layout.
                            if (MyApp.store.showPlaceholder) {
                                if (null != avatarImage) {
                                    if (null != FileStore.placeholderBitmap) {
                                        avatarImage.setImageBitmap(FileStore.placeholderBitmap);
                                    }
                                }
                            } else {
                                if (null != avatarImage) {
                                    avatarImage.setVisibility(View.GONE);
                                }
                            }
                        }

                        if (null != answerLayout) {
                            if (MyApp.store.showHints) {
                                final TextView answerTextView = new TextView(getContext());
                                answerTextView.setText(
                                        "  " + "Выход" + " " + "-" + " " + "Аппаратная" + " " + "кнопка" + " " +
                                                "Назад" + " " + "(" + "Back" + ")"
                                                      );
                                answerLayout.addView(answerTextView);

                                // The zoom hint is added only when a picture was actually loaded.
                                if (!out) {
                                    final TextView answerTextView2 = new TextView(getContext());
                                    answerTextView2.setText(
                                            "  " + "Увеличение" + " " + "-" + " " + "Долгое" + " " + "нажатие" + " " +
                                                    "на" + " " + "картинке"
                                                           );
                                    answerLayout.addView(answerTextView2);
                                }
                            }
                            answerLayout.invalidate();
                        }

                        rootView.scrollTo(0, 0);
                        return rootView;
                    }
                } else if (MyApp.store.mode > 3) {
                    // fragment_main1.xml
                    final View rootView = inflater.inflate(R.layout.fragment_main1, container, false);

                    if (null == rootView) return null;

                    legendButton = rootView.findViewById(R.id.info02);

                    helpTextView = rootView.findViewById(R.id.textInfo02);
                    hintTextView = rootView.findViewById(R.id.textInfo03);
                    legendTextView = rootView.findViewById(R.id.textInfo04);

                    if (null != helpTextView) {
                        helpTextView.setTextSize(MyApp.store.infoTextSize);
                        String strLegend =
                                "Нажмите на кружок слева для дополнительной информации";
                        helpTextView.setText(HtmlCompat.fromHtml(strLegend, HtmlCompat.FROM_HTML_MODE_COMPACT));
                    }

                    if (null != legendTextView) {
                        String strLegend;
                        legendTextView.setTextSize(MyApp.store.infoTextSize);
                        if (MyApp.store.mode == 4) {
                            strLegend =
                                    "Цвет фона:<br>"
                                    + "<font color='#00a600'><b>Зеленый</b></font> - пройдено без ошибок,<br>"
                                    + "<font color='#93c5dc'><b>Синий</b></font> - еще не пройдено,<br>"
                                    + "<font color='#DFADB2'><b>Красный</b></font> - пройдено с ошибками.<br><br>"
                                    + "<b>\"Очистить ошибки\"</b> - при коротком нажатии очищаются ошибки,"
                                    + " при долгом нажатии очищается вся статистика.<br><br>"
                                    + "<b>\"Вопросы случайно\"</b> - вопросы выдаются в случайном порядке, а не как в книге.<br><br>"
                                    + "<b>\"Только ошибки\"</b> - выдаются только вопросы, в которых Вы ранее сделали ошибки.<br><br>"
                                    + "<b>Аппаратная кнопка Назад (Back)</b> - выход";
                        } else {
                            if (MyApp.store.byBlocks) {
                                strLegend =
                                        "Цвет нижней полоски блока:<br>"
                                        + "<font color='#00a600'><b>Зеленый</b></font> - пройдено без ошибок,<br>"
                                        + "<font color='#93c5dc'><b>Синий</b></font> - еще не пройдено,<br>"
                                        + "<font color='#DFADB2'><b>Красный</b></font> - пройдено с ошибками.<br><br>"
                                        + "<b>\"Очистить ошибки\"</b> - при коротком нажатии очищаются ошибки,"
                                        + " при долгом нажатии очищается вся статистика.<br><br>"
                                        + "<b>\"Вопросы случайно\"</b> - вопросы выдаются в случайном порядке, а не как в книге.<br><br>"
                                        + "<b>\"Только ошибки\"</b> - выдаются только вопросы, в которых Вы ранее сделали ошибки.<br><br>"
                                        + "<b>Аппаратная кнопка Назад (Back)</b> - выход";
                            } else {
                                strLegend =
                                        "Цвет фона:<br>"
                                        + "<font color='#00a600'><b>Зеленый</b></font> - пройдено без ошибок,<br>"
                                        + "<font color='#93c5dc'><b>Синий</b></font> - еще не пройдено,<br>"
                                        + "<font color='#DFADB2'><b>Красный</b></font> - пройдено с ошибками,<br>"
                                        + "<b>Серый</b> - всего вопросов в теме.<br><br>"
                                        + "<b>\"Очистить ошибки\"</b> - при коротком нажатии очищаются ошибки,"
                                        + " при долгом нажатии очищается вся статистика.<br><br>"
                                        + "<b>\"Вопросы случайно\"</b> - вопросы выдаются в случайном порядке, а не как в книге.<br><br>"
                                        + "<b>\"Только ошибки\"</b> - выдаются только вопросы, в которых Вы ранее сделали ошибки.<br><br>"
                                        + "<b>Аппаратная кнопка Назад (Back)</b> - выход";
                            }
                        }
                        legendTextView.setText(HtmlCompat.fromHtml(strLegend, HtmlCompat.FROM_HTML_MODE_COMPACT));
                    }

                    if (MyApp.store.mode == 4) {
                        if (null != hintTextView) {
                            String strTr2 = MyApp.store.byQuestionNumber
                                    ? "Удобный вариант обучения для автошкол: позволяет пройти выбранный конкретный вопрос (от 1 до 20) во всех сорока билетах. Пройдите вопросы без ошибок. Цель - цвет фона всех вопросов должен стать <font color='#006600'><b>зеленым</b></font>"
                                    : "Пройдите билеты без ошибок, начиная с первого. Цель - цвет фона всех билетов должен стать <font color='#006600'><b>зеленым</b></font>";
                            hintTextView.setText(HtmlCompat.fromHtml(strTr2, HtmlCompat.FROM_HTML_MODE_COMPACT));
                        }
                    } else {
                        if (null != hintTextView) {
                            String strExam = (MyApp.store.byBlocks
                                    ? "Удобный вариант для автошкол: позволяет выбрать и изучить весь цветовой блок вопросов (зеленый, фиолетовый, голубой, желтый). Пройдите блоки без ошибок. Цель - цвет фона нижней строки всех блоков должен стать <font color='#006600'><b>зеленым</b></font>"
                                    :
                                    "Пройдите темы, начиная с самой первой. Если билеты меняются, мы выпускаем новую версию приложения. Новые билеты появляются в темах вида \"Изменённые вопросы от...\". Обязательно прорешивайте эти новые темы, и не удивляйтесь, если правильный ответ изменился. Ведь изменились ПДД, и ответ стал другим.<br>Выберите тему и пройдите её без ошибок. Цель - цвет фона всех тем должен стать <font color='#006600'><b>зеленым</b></font>");
                            hintTextView.setText(HtmlCompat.fromHtml(strExam, HtmlCompat.FROM_HTML_MODE_COMPACT));
                        }
                    }

                    // The explanation under the legend button starts hidden. Each tap on the
                    // button toggles it.
                    if (null != hintTextView) {
                        hintTextView.setTextSize(MyApp.store.infoTextSize);
                        // Делаем окно подсказки по умолчанию невидимым (скрытым)
                        hintTextView.setVisibility(View.GONE);
                    }

                    final View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            if (view.getId() == R.id.info02) {
                                if (null != hintTextView) {
                                    hintTextView.setVisibility(
                                            (hintTextView.getVisibility() != View.VISIBLE)
                                                    ? View.VISIBLE
                                                    : View.GONE
                                                              );
                                }
                            }
                        }
                    };

                    if (null != legendButton) {
                        legendButton.setOnClickListener(clickListener);
                    }

                    answerGrid = rootView.findViewById(R.id.gridview);

                    // Only mode 4 keeps the layout's column count. Other grid modes list items in
                    // a single column.
                    if (MyApp.store.mode != 4) {
                        answerGrid.setNumColumns(1);
                    }

                    if (null != answerGrid) {
                        final int index = MyApp.store.mode;
                        // The grid data is prepared before the adapter is created, so the adapter
                        // sees the current state.
                        MyApp.store.prepareGrid();
                        if (index == 4) {
                            answerGrid.setAdapter(new GridAdapter(MyApp.store.getAppContext()));
                        } else {
                            answerGrid.setAdapter(new GridAdapter(MyApp.store.getAppContext()));
                        }

                        answerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(
                                    final AdapterView<?> parent,
                                    final View v,
                                    final int position,
                                    final long id
                                                   ) {
                                final ScrollingActivity activity = (ScrollingActivity)getActivity();

                                if (null != activity) {
                                    // A grid tap passes the item position and the current mode,
                                    // and the activity decides what opens.
                                    activity.dispatchMode(position, MyApp.store.mode);
                                }
                            }
                        });
                    }
                    rootView.scrollTo(0, 0);
                    return rootView;
                } else if (MyApp.store.mode == 3) {
                    // fragment_main2.xml
                    final View rootView = inflater.inflate(R.layout.fragment_main2, container, false);

                    if (null == rootView) return null;

                    rootView.scrollTo(0, 0);
                    return rootView;
                } else {
                    // fragment_main0.xml
                    final View rootView = inflater.inflate(R.layout.fragment_main0, container, false);

                    if (null == rootView) return null;

                    secondLabel = rootView.findViewById(R.id.textView01);
                    if (null != secondLabel) {
                        switch (questionIndex) {
                            case 0:
                                secondLabel.setText(
                                        "Выберите" + " " + "режим" + " " + "работы" + "." + " " + "Нажмите" + " " +
                                                "на" + " " + "кружок" + " " + "слева" + " " + "для" + " " + "дополнительной" +
                                                " " + "информации" + "."
                                                   );
                                break;
                            case 1:
                                secondLabel.setText(
                                        "Выберите" + " " + "вариант" + " " + "обучения" + "." + " " + "Нажмите" + " " +
                                                "на" + " " + "кружок" + " " + "слева" + " " + "для" + " " + "дополнительной" +
                                                " " + "информации" + "."
                                                   );
                                break;
                            case 2:
                                secondLabel.setText(
                                        "Выберите" + " " + "вариант" + " " + "экзамена" + "." + " " + "Нажмите" + " " +
                                                "на" + " " + "кружок" + " " + "слева" + " " + "для" + " " + "дополнительной" +
                                                " " + "информации" + "."
                                                   );
                                break;
                            default:
                                break;
                        }
                    }
                    // Готовность к экзамену
                    statText = rootView.findViewById(R.id.textView01stat);
                    if (null != statText) {
                        statText.setVisibility(View.GONE);
                    }
                    // Подсказка
                    counterText = rootView.findViewById(R.id.textView01info);
                    if (null != counterText) {
                        counterText.setVisibility(View.GONE);
                        switch (questionIndex) {
                            case 0:
                                counterText.setText(
                                        "Начните" + " " + "с" + " " + "нового" + " " + "режима" + " " + "\"" +
                                                "Советник" + "\"" + "." + " " + "Или" + " " + "выберите" + " " + "режим" +
                                                " " + "\"" + "Обучение" + "\"" + "." + " " + "Прорешайте" + " " + "все" +
                                                " " + "билеты" + "." + " " + "Если" + " " + "изучили" + " " + "все" +
                                                " " + "билеты" + "," + " " + "переходите" + " " + "в" + " " + "режим" +
                                                " " + "\"" + "Экзамен" + "\"" + "," + " " + "но" + " " + "не" + " " +
                                                "торопитесь" + " " + "с" + " " + "этим" + "." + " " + "В" + " " + "режиме" +
                                                " " + "экзамена" + " " + "нет" + " " + "подсказок" + "."
                                                   );
                                break;
                            case 1:
                                counterText.setText(
                                        HtmlCompat.fromHtml(
                                                "Все билеты разработаны ГИБДД, а не авторами приложения. " +
                                                        "Варианты ответов случайно переставляются (отключается в настройках), " +
                                                        "как на реальном экзамене.<br><br>" +
                                                        "Начните с варианта \"По билетам\". Ваша цель - свести количество ошибок к нулю. " +
                                                        "В пункте <font color='#008000'><b>\"Справочник\"</b></font> " +
                                                        "Вы сможете найти всю необходимую информацию: " +
                                                        "инструкцию по приложению, ПДД, штрафы и др.",
                                                HtmlCompat.FROM_HTML_MODE_COMPACT
                                                   )
                                              );
                                break;
                            case 2:
                                counterText.setText(
                                        "Переходите к экзаменам, только если в режиме обучения Вы удачно прорешали " +
                                                "все билеты и все темы. Симуляция настоящего экзамена запускается из " +
                                                "варианта \"Новый (+5)\". Для проверки своей готовности используйте " +
                                                "вариант \"Марафон (все)\". Если в марафоне несколько раз подряд нет " +
                                                "ошибок, вы готовы к сдаче в ГИБДД."
                                                   );
                                break;
                            default:
                                break;
                        }
                    }
                    actionButton = rootView.findViewById(R.id.info01);
                    modeButton1 = rootView.findViewById(R.id.button1);
                    modeButton2 = rootView.findViewById(R.id.button2);
                    modeButton3 = rootView.findViewById(R.id.button3);
                    modeButton4 = rootView.findViewById(R.id.button4);
                    modeButton5 = rootView.findViewById(R.id.button5);
                    modeButton6 = rootView.findViewById(R.id.button6);
                    modeButton7 = rootView.findViewById(R.id.button7);
                    modeButton8 = rootView.findViewById(R.id.button8);

                    if (null != modeButton1) modeButton1.setTextSize(MyApp.store.buttonTextSize);
                    if (null != modeButton2) modeButton2.setTextSize(MyApp.store.buttonTextSize);
                    if (null != modeButton3) modeButton3.setTextSize(MyApp.store.buttonTextSize);
                    if (null != modeButton4) modeButton4.setTextSize(MyApp.store.buttonTextSize);
                    if (null != modeButton5) modeButton5.setTextSize(MyApp.store.buttonTextSize);
                    if (null != modeButton6) modeButton6.setTextSize(MyApp.store.buttonTextSize);
                    if (null != modeButton7) modeButton7.setTextSize(MyApp.store.buttonTextSize);
                    if (null != modeButton8) modeButton8.setTextSize(MyApp.store.buttonTextSize);

                    modeLabelRef = rootView.findViewById(R.id.textView04);
                    progressLabelRef = rootView.findViewById(R.id.textView06);

                    // Page 0 is the main menu, page 1 the training variants and page 2 the exam
                    // variants. Unused buttons are hidden, and on page 2 their text and icon are
                    // reset as well.
                    switch (questionIndex) {
                        case 0:
                            if (null != modeButton1) {
                                modeButton1.setText("Продолжить");
                                modeButton1.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p001s1, 0, 0, 0
                                                                                      );
                                // The "continue" button is highlighted only when hasProgress(1000)
                                // reports saved progress.
                                if (MyApp.store.hasProgress(1000)) {
                                    modeButton1.setBackgroundResource(R.drawable.rounded_button_green);
                                } else {
                                    modeButton1.setBackgroundResource(R.drawable.rounded_button_off);
                                }
                            }
                            if (null != modeButton2) {
                                modeButton2.setText("Советник");
                                modeButton2.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p001s2, 0, 0, 0
                                                                                      );

                                // Пробежать по ВСЕМ вопросам: первый с ошибкой и первый не пройденный
                                int q;
                                int countBad = -1;
                                int countEmpty = -1;
                                // Scans at most 800 results and stops as soon as both the first
                                // code-2 result (an error) and the first code-0 result (not yet
                                // passed) have been found.
                                for (q = 0; q < 800; q++) {
                                    byte b = MyApp.store.questionResults[q];
                                    switch (b) {
                                        case 0: {
                                            if (countEmpty == -1) countEmpty = q;
                                            break;
                                        }
                                        case 2: {
                                            if (countBad == -1) {
                                                countBad = q;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    if ((countBad != -1) && (countEmpty != -1)) {
                                        break;
                                    }
                                }

                                // The advisor button turns red if any error remains. Otherwise it
                                // gets the sec3 background while untouched questions remain, and
                                // the plain one when none remain.
                                if (countBad != -1) {
                                    modeButton2.setBackgroundResource(R.drawable.rounded_button_secred);
                                } else if (countEmpty != -1) {
                                    modeButton2.setBackgroundResource(R.drawable.rounded_button_sec3);
                                } else {
                                    modeButton2.setBackgroundResource(R.drawable.rounded_button);
                                }
                            }
                            if (null != modeButton3) {
                                modeButton3.setText("Обучение");
                                modeButton3.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p001s3, 0, 0, 0
                                                                                      );
                                modeButton3.setBackgroundResource(R.drawable.rounded_button);
                            }
                            if (null != modeLabelRef) modeLabelRef.setVisibility(View.VISIBLE);
                            if (null != modeButton4) {
                                modeButton4.setText("Экзамен");
                                modeButton4.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p001s4, 0, 0, 0
                                                                                      );
                                modeButton4.setBackgroundResource(R.drawable.rounded_button);
                            }
                            if (null != modeButton5) modeButton5.setVisibility(View.GONE);
                            if (null != modeButton6) modeButton6.setVisibility(View.GONE);
                            if (null != modeButton7) modeButton7.setVisibility(View.GONE);
                            if (null != modeButton8) modeButton8.setVisibility(View.GONE);
                            break;
                        case 1:
                            if (null != modeButton1) {
                                modeButton1.setText("По билетам");
                                modeButton1.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p002s1, 0, 0, 0
                                                                                      );
                                modeButton1.setBackgroundResource(R.drawable.rounded_button);
                            }
                            if (null != modeButton2) {
                                modeButton2.setText("По номеру вопроса");
                                modeButton2.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p002s2, 0, 0, 0
                                                                                      );
                                modeButton2.setBackgroundResource(R.drawable.rounded_button_sec);
                            }
                            if (null != modeButton3) {
                                modeButton3.setText("По темам");
                                modeButton3.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p002s3, 0, 0, 0
                                                                                      );
                                modeButton3.setBackgroundResource(R.drawable.rounded_button);
                            }
                            if (null != modeLabelRef) modeLabelRef.setVisibility(View.VISIBLE);
                            if (null != modeButton4) {
                                modeButton4.setText("По блокам (по пять)");
                                modeButton4.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p002s4, 0, 0, 0
                                                                                      );
                                modeButton4.setBackgroundResource(R.drawable.rounded_button);
                            }
                            if (null != modeButton5) {
                                modeButton5.setText("Марафон");
                                modeButton5.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p002s5, 0, 0, 0
                                                                                      );
                                modeButton5.setBackgroundResource(R.drawable.rounded_button_sec);
                                modeButton5.setVisibility(View.VISIBLE);
                            }
                            if (null != progressLabelRef) progressLabelRef.setVisibility(View.VISIBLE);
                            if (null != modeButton6) {
                                modeButton6.setText("Избранные");
                                modeButton6.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p002s6, 0, 0, 0
                                                                                      );
                                modeButton6.setBackgroundResource(R.drawable.rounded_button_sec);
                                modeButton6.setVisibility(View.VISIBLE);
                            }
                            if (null != modeButton7) {
                                modeButton7.setText("Пройти ошибки");
                                modeButton7.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p002s7, 0, 0, 0
                                                                                      );
                                modeButton7.setBackgroundResource(R.drawable.rounded_button_secred);
                                modeButton7.setVisibility(View.VISIBLE);
                            }
                            if (null != modeButton8) {
                                modeButton8.setText("Справочник");
                                modeButton8.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p002s8, 0, 0, 0
                                                                                      );
                                modeButton8.setBackgroundResource(R.drawable.rounded_button);
                                modeButton8.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            if (null != modeButton1) {
                                modeButton1.setText("Стандартный");
                                modeButton1.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p003s1, 0, 0, 0
                                                                                      );
                                modeButton1.setBackgroundResource(R.drawable.rounded_button);
                            }
                            if (null != modeButton2) {
                                modeButton2.setText("Новый (+5)");
                                modeButton2.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p003s2, 0, 0, 0
                                                                                      );
                                modeButton2.setBackgroundResource(R.drawable.rounded_button);
                            }
                            if (null != modeButton3) {
                                modeButton3.setText("Марафон (все)");
                                modeButton3.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p003s3, 0, 0, 0
                                                                                      );
                                modeButton3.setBackgroundResource(R.drawable.rounded_button);
                            }
                            if (null != modeLabelRef) modeLabelRef.setVisibility(View.VISIBLE);
                            if (null != modeButton4) {
                                modeButton4.setText("Избранное");
                                modeButton4.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p003s4, 0, 0, 0
                                                                                      );
                                modeButton4.setBackgroundResource(R.drawable.rounded_button_sec);
                            }
                            if (null != modeButton5) {
                                modeButton5.setVisibility(View.VISIBLE);
                                modeButton5.setText("По ошибкам");
                                modeButton5.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p003s5, 0, 0, 0
                                                                                      );
                                modeButton5.setBackgroundResource(R.drawable.rounded_button_secred);
                            }
                            if (null != progressLabelRef) progressLabelRef.setVisibility(View.GONE);
                            if (null != modeButton6) {
                                modeButton6.setVisibility(View.GONE);
                                modeButton6.setText("");
                                modeButton6.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p001s4, 0, 0, 0
                                                                                      );
                            }
                            if (null != modeButton7) {
                                modeButton7.setVisibility(View.GONE);
                                modeButton7.setText("");
                                modeButton7.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p001s4, 0, 0, 0
                                                                                      );
                            }
                            if (null != modeButton8) {
                                modeButton8.setVisibility(View.GONE);
                                modeButton8.setText("");
                                modeButton8.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_p001s4, 0, 0, 0
                                                                                      );
                            }
                            break;
                        default:
                            break;
                    }

                    final View.OnClickListener clickListener3 = new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // offsetBottom maps button1–button8 to 1–8. The info button leaves it
                            // at 0, so only the panels toggle and no mode starts.
                            offsetBottom = 0;

                            final int i = view.getId();
                            switch (i) {
                                case R.id.button1: {
                                    offsetBottom = 1;
                                    break;
                                }
                                case R.id.button2: {
                                    offsetBottom = 2;
                                    break;
                                }
                                case R.id.button3: {
                                    offsetBottom = 3;
                                    break;
                                }
                                case R.id.button4: {
                                    offsetBottom = 4;
                                    break;
                                }
                                case R.id.button5: {
                                    offsetBottom = 5;
                                    break;
                                }
                                case R.id.button6: {
                                    offsetBottom = 6;
                                    break;
                                }
                                case R.id.button7: {
                                    offsetBottom = 7;
                                    break;
                                }
                                case R.id.button8: {
                                    offsetBottom = 8;
                                    break;
                                }
                                case R.id.info01: {
                                    // Подсказка и готовность к экзамену
                                    if (null != counterText) {
                                        // The info button toggles the hint and the readiness line
                                        // together, and readiness is recalculated each time they
                                        // open.
                                        if (counterText.getVisibility() != View.VISIBLE) {
                                            int correctCount2 = 0;
                                            int j;
                                            for (j = 0; j < 800; j++) {
                                                if (MyApp.store.questionResults[j] == 1) {
                                                    correctCount2++;
                                                }
                                            }
                                            // Readiness is the share of code-1 results over all
                                            // 800 questions. Example: 200 gives 25%. The text is
                                            // blue below 100% and green at 100%. At 0% the colour
                                            // is left unchanged.
                                            final float out = (float) ((double) (float) correctCount2 * 100. / 800.);
                                            if ((double) out > 0) {
                                                statText.setTextColor((double) out != 100 ? 0xff0000ff : 0xff00ff00);
                                                statText.setText(String.format("Готовность к экзамену: %3.0f%%", out));
                                            } else {
                                                statText.setText(String.format("Готовность к экзамену: %3.0f%%", out));
                                            }
                                            statText.setVisibility(View.VISIBLE);
                                            counterText.setVisibility(View.VISIBLE);
                                        } else {
                                            statText.setVisibility(View.GONE);
                                            counterText.setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }

                            if (offsetBottom == 0) return;

                            if (null != getActivity()) {
                                // returnToMain is set only for the advisor on the main menu. The
                                // statistics page reads it to send the user back to the menu, and
                                // every other choice clears it.
                                if ((questionIndex == 0) && (offsetBottom == 2)) {
                                    // Флаг возврата в главное меню после советника
                                    FileStore.returnToMain = true;
                                } else {
                                    FileStore.returnToMain = false;
                                }
                                // Passes the button number and the menu page, and the activity
                                // chooses the mode from both.
                                activity.dispatchMode(offsetBottom, questionIndex);
                            }
                        }
                    };

                    if (null != actionButton) actionButton.setOnClickListener(clickListener3);
                    if (null != modeButton1) modeButton1.setOnClickListener(clickListener3);
                    if (null != modeButton2) modeButton2.setOnClickListener(clickListener3);
                    if (null != modeButton3) modeButton3.setOnClickListener(clickListener3);
                    if (null != modeButton4) modeButton4.setOnClickListener(clickListener3);
                    if (null != modeButton5) modeButton5.setOnClickListener(clickListener3);
                    if (null != modeButton6) modeButton6.setOnClickListener(clickListener3);
                    if (null != modeButton7) modeButton7.setOnClickListener(clickListener3);
                    if (null != modeButton8) modeButton8.setOnClickListener(clickListener3);

                    rootView.scrollTo(0, 0);
                    return rootView;
                }
            } else {
                // Обработка ошибки: нет arguments
                return null;
            }
        }

        @Override
        public void onDestroyView() {
            // answerCount is reset to −1 before and after the framework teardown.
            answerCount = -1;
            super.onDestroyView();
            answerCount = -1;
            // The fragment owns photoBitmap. It is detached from the view and recycled here, so
            // the pixel memory is freed with the page.
            if (null != avatarImage) {
                avatarImage.setImageDrawable(null);
                avatarImage.setImageBitmap(null);
                avatarImage.setOnClickListener(null);
                avatarImage.setOnLongClickListener(null);
            }
            if (null != photoBitmap) {
                if (!photoBitmap.isRecycled()) {
                    photoBitmap.recycle();
                }
                photoBitmap = null;
            }
            clearViews();
            releaseViews();
        }

        @Override
        public void onSaveInstanceState(final Bundle stateBundle) {
            // Saves the article WebView's state only if such a view has been set.
            if (null != articleWebView) {
                articleWebView.saveState(stateBundle);
            }
        }
    }
}
