package com.cyvotra.pddru2016;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import com.cyvotra.util.MyGridView;
import com.google.android.material.navigation.NavigationView;
import java.util.Timer;
import java.util.TimerTask;
import app.util.UiHelper;

public class ScrollingActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public WebView webView = null;
    public Button actionButton = null;
    public Button secondButton = null;

    // Pager
    private SectionPagerAdapter pagerAdapter = null;

    // Timer management
    public Runnable pendingRunnable = null;
    public TimerTask timerTask = null;
    public Timer timer = null;
    public int blinkTicks = 0;
    public int appBarTicks = 0;

    public CountDownTimer examTimer = null;

    public CountDownTimer answerTimer = null;

    public int answerCount = 0;
    public int lastIndex = -1;
    public int errorCount2 = 0;

    public Toast toast = null;
    public Bitmap bitmap = null;

    public TextView infoText = null;

    public int selectedIndex = -1;

    public Toolbar toolbar = null;

    // Drawer Menu
    public NavigationView navigationView = null;
    public TextView titleView = null;

    public class SectionPagerAdapter extends FragmentStatePagerAdapter {
        public int cachedCount = -1;
        public int lastPosition = -1;


        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            // Stage 20 and stages 3 to 5 show a single page, stages above 5 show totalPages, and
            // stages below 3 show the three fixed tabs.
            int count = 1; // Default count is 1

            if (MyApp.appState.stage > 5) {
                if (MyApp.appState.stage != 20) {
                    count = MyApp.appState.totalPages;
                }
            } else if (MyApp.appState.stage < 3) {
                count = 3;
            }

            // Notify data set changed if count changed
            if (count != cachedCount) {
                cachedCount = count;
                try {
                    this.notifyDataSetChanged();
                } catch (Exception e) {
                    // Ignore
                }
            }
            return count;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public Fragment getItem(int position) {
            // A negative position is treated as the first page.
            if (position < 0) {
                position = 0;
            }

            Fragment fragment = new PageFragment();
            Bundle args = new Bundle();

            // Packs stage and page into one number, for example stage 6 at position 12 gives
            // 60012. Positions must stay below 10000 or they spill into the stage part.
            int number = MyApp.appState.stage * 10000 + position;

            args.putInt("section_number", number);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            if (object == null) {
                return POSITION_NONE;
            }

            int number = ((PageFragment) object).getSectionNumber();
            if (number < 0) {
                return POSITION_NONE;
            }

            // A fragment built for an earlier stage reports POSITION_NONE, so the pager drops it
            // and asks getItem for a new one. For example 60012 while the stage is 8 fails here.
            if ((number / 10000) != MyApp.appState.stage) {
                return POSITION_NONE;
            }

            // Matching stage: the remainder is the original position, 60012 gives 12.
            return number % 10000;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position without a matching rule, or a failed lookup in pageTitles, gives an
            // empty title.
            CharSequence title = "";
            if (MyApp.appState.stage > 5) {
                if ((position >= 0) && (position < MyApp.appState.totalPages)) {
                    try {
                        title = AppState.pageTitles[position];
                    } catch (Exception ex) {
                        // Ignore
                    }
                }
            } else if (MyApp.appState.stage < 3) {
                if (position == 0) {
                    title = "Главная";
                } else if (position == 1) {
                    title = "Обучение";
                } else if (position == 2) {
                    title = "Экзамен";
                }
            } else if ((position >= 0) && (position < 1)) {
                try {
                    title = AppState.pageTitles[position];
                } catch (Exception ex) {
                    // Ignore
                }
            }

            return title;
        }

        /**
         * Returning null means the pager does not keep fragment state across recreation; pages are
         * rebuilt from the current stage.
         */
        @Override
        public Parcelable saveState() {
            // The adapter's state is not saved
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // A failed restore is logged and ignored so the activity can still start.
            try {
                super.restoreState(state, loader);
            } catch (Exception e) {
                Log.e("TAG", "Error Restore State of Fragment : " + e.getMessage(), e);
            }
        }

        /**
         * Out-of-range positions and stages of 5 or less give fallbackPageValue. Above stage 7,
         * sections 1 and 2 share sharedPageValue until finished is set.
         */
        public int getPageValue(int position) {
            if ((MyApp.appState.stage > 5) && (position >= 0) && (position < MyApp.appState.totalPages)) {
                int section = MyApp.appState.getSectionAt(position);
                if (section == 1) {
                    if (MyApp.appState.stage > 7) {
                        if (MyApp.appState.finished) {
                            return MyApp.appState.firstPageValue;
                        } else {
                            return MyApp.appState.sharedPageValue;
                        }
                    } else {
                        return MyApp.appState.firstPageValue;
                    }
                } else if (section == 2) {
                    if (MyApp.appState.stage > 7) {
                        if (MyApp.appState.finished) {
                            return MyApp.appState.secondPageValue;
                        } else {
                            return MyApp.appState.sharedPageValue;
                        }
                    } else {
                        return MyApp.appState.secondPageValue;
                    }
                } else {
                    return MyApp.appState.fallbackPageValue;
                }
            } else {
                return MyApp.appState.fallbackPageValue;
            }
        }
    }

    /**
     * While a session is active, every mode switch is refused with a toast. Stages 6 and 7 are
     * told to finish training, and the rest are told to finish the exam.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_tech) {
            if (MyApp.appState.active) {
                int stage = MyApp.appState.stage;
                if ((stage != 6) && (stage != 7)) {
                    if ((stage <= 7) && (stage >= 11)) {
                        UiHelper.showToast(MyApp.appState.getContext(), "Режим уже используется");
                    } else {
                        UiHelper.showToast(MyApp.appState.getContext(), "Завершите экзамен");
                    }
                } else {
                    UiHelper.showToast(MyApp.appState.getContext(), "Завершите обучение!");
                }
            } else {
                // Mode switches only happen when no session is active.
                MyApp.appState.stage = 1;
                startMode();
            }
        } else if (id == R.id.nav_doc) {
            if (MyApp.appState.active) {
                int stage = MyApp.appState.stage;
                if ((stage != 6) && (stage != 7)) {
                    if ((stage <= 7) && (stage >= 11)) {
                        UiHelper.showToast(MyApp.appState.getContext(), "Режим уже используется");
                    } else {
                        UiHelper.showToast(MyApp.appState.getContext(), "Завершите экзамен");
                    }
                } else {
                    UiHelper.showToast(MyApp.appState.getContext(), "Завершите обучение!");
                }
            } else {
                MyApp.appState.stage = 3;
                // The document mode loads the bundled local page and clears loaded so it is
                // reported as not loaded yet.
                startMode();
                if (webView != null) {
                    webView.loadUrl("file:///android_asset/www/index.html");
                    webView.requestLayout();
                    MyApp.appState.loaded = false;
                }
            }
        } else if (id == R.id.nav_exam) {
            if (MyApp.appState.active) {
                int stage = MyApp.appState.stage;
                if ((stage != 6) && (stage != 7)) {
                    if ((stage <= 7) && (stage >= 11)) {
                        UiHelper.showToast(MyApp.appState.getContext(), "Режим уже используется");
                    } else {
                        UiHelper.showToast(MyApp.appState.getContext(), "Завершите экзамен");
                    }
                } else {
                    UiHelper.showToast(MyApp.appState.getContext(), "Завершите обучение!");
                }
            } else {
                MyApp.appState.stage = 2;
                startMode();
            }
        } else if (id == R.id.nav_stat) {
            if (MyApp.appState.active) {
                int stage = MyApp.appState.stage;
                if ((stage != 6) && (stage != 7)) {
                    if ((stage <= 7) && (stage >= 11)) {
                        UiHelper.showToast(MyApp.appState.getContext(), "Окно статистики уже используется");
                    } else {
                        UiHelper.showToast(MyApp.appState.getContext(), "Завершите экзамен");
                    }
                } else {
                    UiHelper.showToast(MyApp.appState.getContext(), "Завершите обучение!");
                }
            } else if (MyApp.appState.stage == 20) {
                UiHelper.showToast(MyApp.appState.getContext(), "Окно статистики уже используется");
            } else {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                // Returns right away after switching to the statistics section, skipping the
                // shared drawer close below.
                drawer.closeDrawer(GravityCompat.START);
                selectSection(1);
                return true;
            }
        } else if (id == R.id.nav_share) {
            try {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);

                int unknown = 0;
                int correct = 0;
                int wrong = 0;

                // Only the first 800 answer states are counted. Values other than 0, 1 or 2 are
                // not counted in any total.
                for (int i = 0; i < 800; i++) {
                    byte state = MyApp.appState.answerStates[i];
                    if (state == 0) {
                        unknown++;                          // Количество непройденных вопросов
                    } else if (state == 1) {
                        correct++;                          // Количество знакомых вопросов
                    } else if (state == 2) {
                        wrong++;                          // Количество ошибок
                    }
                }

                // Integer score out of 100. For example 412 correct gives 41200 / 800 = 51, and
                // the fraction is dropped.
                int percentage = (correct * 100) / 800;

                // The %d placeholders are filled in order: score, errors, then unanswered
                // questions.
                String shareBody = String.format("Удостоверение!\nВ приложении Билеты " + getString(R.string.app_name) + " (" + Uri.parse("market://details?id=" + getPackageName()) + ")\nбыло набрано %d очков из 100,\n  ошибок %d,\n  не пройдено вопросов %d!\n\nКонтакты разработчика - E-mail: developer@pddapp.example", percentage, wrong, unknown);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setType("text/plain");
                startActivityForResult(Intent.createChooser(sharingIntent, getString(R.string.send_to)), 0);
            } catch (Exception e) {
                UiHelper.showToast(MyApp.appState.getContext(), "Не найдены приложения, с которыми можно поделиться");
            }
        } else if (id == R.id.nav_send) {
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@pddapp.example"});
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Предложение по улучшению приложения " + getPackageName());
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "У меня есть предложения по улучшению:\n");
                startActivityForResult(Intent.createChooser(sharingIntent, "Отправить предложение авторам"), 0);
            } catch (Exception exception) {
                UiHelper.showToast(MyApp.appState.getContext(), "Не найдено почтовое приложение. Повторите позже.");
            }
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            // Settings use request code 1, and both share choosers use request code 0.
            startActivityForResult(intent, 1);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.action_pause:
                // Pause toggles only during an active, unfinished, unlocked session; otherwise the
                // timer is reported as inactive.
                if (!MyApp.appState.active || MyApp.appState.finished || MyApp.appState.locked) {
                    UiHelper.showToast(MyApp.appState.getContext(), "Таймер не активен!");
                } else if (!MyApp.appState.paused) {
                    MyApp.appState.paused = true;
                    UiHelper.showToast(MyApp.appState.getContext(), "Режим паузы");
                } else {
                    MyApp.appState.paused = false;
                    UiHelper.showToast(MyApp.appState.getContext(), "Таймер включен");
                }
                break;
            default:
                break;
        }

        // Every item is still passed on to the superclass, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webView != null) {
            // The WebView history is kept in the same bundle as the activity state.
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A cancelled java.util.Timer cannot be rescheduled, so any old one is dropped and a new
        // one is created.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timer == null) {
            timer = new Timer();
            // Tick counters and the last index start again on every resume.
            blinkTicks = 0;
            appBarTicks = 0;
            answerCount = 0;
            lastIndex = -1;

            pendingRunnable = null;
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    onTick2();
                }
            };

            timerTask = null;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's background thread, so the view work in onTick2
                    // is posted to the UI thread.
                    runOnUiThread(pendingRunnable);
                }
            };

            // First tick after one second, then once a second until onPause cancels the timer.
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    @Override
    protected void onPause() {
        // The second timer and both countdowns are stopped before state is advanced and saved, so
        // no tick runs between these steps and the save.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (examTimer != null) {
            examTimer.cancel();
            examTimer = null;
        }

        if (answerTimer != null) {
            answerTimer.cancel();
            answerTimer = null;
        }

        // Stage advance and penalty run before saveProgress, so the saved progress reflects them.
        advanceStage();
        applyPenalty();

        saveProgress();

        super.onPause();
    }

    /**
     * Created by getItem with a section_number argument that holds stage * 10000 + position.
     */
    public static class PageFragment extends Fragment {
        public int questionIndex;
        public int currentQuestion;
        private final int argNumber;
        PageFragment nextFragment;
        boolean answered;
        LinearLayout firstLayout;
        LinearLayout secondLayout;
        LinearLayout thirdLayout;
        NestedScrollView scrollView;
        TextView countText;
        Button confirmButton;
        Button applyButton;
        Button helpButton1;
        Button helpButton2;
        Button helpButton3;
        Button previousButton;
        Button nextButton;
        Button resetButton;
        TextView questionText;
        TextView commentText;
        Button optionA;
        Button optionB;
        Button optionC;
        Button optionD;
        Button optionE;
        Button optionF;
        Button[] optionButtons;
        int optionCount;
        MyGridView listView;
        TextView ticketCountText;
        TextView percentageText;
        TextView answerOptionsText;
        Button startButton;
        WebView dialogWebView;
        ArrayAdapter itemsAdapter;
        int pageCount;
        int offsetBottom;
        int[] answerOrder;
        TextView hintText;
        TextView hintText2;
        TextView hintText3;
        TextView hintText4;
        Button favoriteOnButton;
        TextView hintText5;
        Spanned htmlContent;
        TextView hintText6;
        ImageView imageView;
        TextView headerView;
        TextView firstLabel;
        TextView secondLabel;
        TextView thirdLabel;
        TextView fourthLabel;
        TextView fifthLabel;
        TextView errorText;
        TextView errorText2;
        TextView headerText2;
        TextView dayCountText;
        TextView daysToExamText;
        TextView averagePerDayText;
        TextView averageCorrectText;
        TextView extraText;
        TextView dueDateText;
        TextView summaryText;
        TextView tagText1;
        TextView tagText2;
        TextView correctText;
        TextView captionText;
        Button dialogOkButton;
        Button dialogCancelButton;
        Button dialogMoreButton;
        ImageView avatarImageView;
        ImageView bitmapView;
        Bitmap bitmap;
        int answerCount;
        int answerCount2;
    }
}
