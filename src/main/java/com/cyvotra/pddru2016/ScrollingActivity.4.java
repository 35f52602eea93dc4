package com.cyvotra.pddru2016;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import com.cyvotra.util.MainViewPager;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

/**
 * Activity whose views are reconfigured by MyApp.appState.mode. Every view field may still be null
 * when a method runs, so each use is null-checked and a missing view is skipped.
 */
public class ScrollingActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {
    public RecyclerTabLayout tabLayout;
    public CountDownTimer countDownTimer = null;
    public int savedIndex = -1;
    public double savedValue = 0.0;
    public int savedCount = 0;
    public boolean savedFlag = false;

    public NavigationView navigationView = null;
    public Button startButton = null;
    public Button resetButton = null;
    public CheckBox firstCheckBox = null;
    public CheckBox secondCheckBox = null;

    public CollapsingToolbarLayout collapsingToolbar = null;
    public TextView helpButton = null;
    public TextView timerView = null;
    public TextView timerView2 = null;
    public FloatingActionButton fab = null;
    public WebView webView = null;
    public LinearLayout contentLayout = null;
    public LinearLayout rightPanel = null;
    private ScreenPagerAdapter pagerAdapter = null;
    private MainViewPager viewPager = null;

    /**
     * Applies the current mode to every view. The branches are tested in order: mode < 3, then 20,
     * then > 5, then the rest. Mode 20 is handled before the > 5 branch, so statistics never
     * reaches it.
     */
    public void startMode() {
        // The fab and the drawer checks are refreshed first, whatever the mode.
        updateFab();
        updateNavigationMenu();

        // режим 3 показывает WebView вместо страниц
        if (MyApp.appState.mode == 3) {
            if (viewPager != null) viewPager.setVisibility(View.GONE);
            if (webView != null) webView.setVisibility(View.VISIBLE);
            if (contentLayout != null) contentLayout.setVisibility(View.VISIBLE);
        } else {
            if (viewPager != null) viewPager.setVisibility(View.VISIBLE);
            if (webView != null) webView.setVisibility(View.GONE);
            if (contentLayout != null) contentLayout.setVisibility(View.GONE);
        }

        int mode = MyApp.appState.mode;
        if (mode < 3) {
            if (collapsingToolbar != null) collapsingToolbar.setVisibility(View.VISIBLE);
            if (tabLayout != null && viewPager != null) {
                tabLayout.setVisibility(View.VISIBLE);
                refreshTabs();
            }
            if (rightPanel != null) rightPanel.setVisibility(View.GONE);
        } else if (mode == 20) {
            if (collapsingToolbar != null) collapsingToolbar.setVisibility(View.VISIBLE);
            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
                if (viewPager != null) {
                    tabLayout.setCurrentItem(0, false);
                }
                if (pagerAdapter != null) {
                    // Any exception from the adapter refresh is swallowed, so a failed refresh
                    // leaves the old pages and the rest of the setup still runs.
                    try {
                        pagerAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                    }
                }
            }
            if (rightPanel != null) rightPanel.setVisibility(View.GONE);
        } else if (mode > 5) {
            if (collapsingToolbar != null) collapsingToolbar.setVisibility(View.VISIBLE);

            // The remembered section is kept only while it matches the current one; otherwise it
            // is reset to -1.
            if (AppState.lastSection != MyApp.appState.currentSection) AppState.lastSection = -1;
            if (MyApp.appState.quizStarted) {
                // в режиме теста вкладки скрыты
                if (tabLayout != null && viewPager != null) {
                    tabLayout.setVisibility(View.GONE);
                    // The second argument is the negation of smoothTabs.
                    tabLayout.setCurrentItem(MyApp.appState.currentSection, !MyApp.appState.smoothTabs);
                    if (pagerAdapter != null) {
                        try {
                            pagerAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                        }
                    }
                }
            } else {
                // вне режима теста вкладки показаны
                if (pagerAdapter != null) {
                    pagerAdapter.getCount();
                }
                if (tabLayout != null && viewPager != null) {
                    tabLayout.setVisibility(View.VISIBLE);
                    refreshTabs();
                }
            }
            if (rightPanel != null) rightPanel.setVisibility(View.VISIBLE);
            if (helpButton != null) {
                helpButton.setVisibility(View.VISIBLE);
                // Modes 6 and 7 label the current question set. Modes 8 and up name the test type.
                if (MyApp.appState.mode < 8) {
                    // отображается текущий вопрос
                    if (MyApp.appState.totalCount != 0) {
                        if (MyApp.appState.mode == 6) {
                            // ticketIndex 40 shows a collection label instead of a ticket or
                            // question number.
                            if (MyApp.appState.ticketIndex == 40) {
                                if (MyApp.appState.favoritesMode){
                                    helpButton.setText("Избранное");
                                } else if (MyApp.appState.marathonMode){
                                    helpButton.setText("Пройти марафон");
                                } else if (MyApp.appState.errorsMode){
                                    helpButton.setText("Пройти ошибки");
                                } else {
                                    helpButton.setText("Все вопросы");
                                }
                            } else {
                                if (MyApp.appState.questionMode) {
                                    // Indices are zero-based. Index 0 is shown as 1.
                                    helpButton.setText("Вопрос " + (MyApp.appState.questionIndex + 1));
                                } else {
                                    helpButton.setText("Билет " + (MyApp.appState.ticketIndex + 1));
                                }
                            }
                        } else if (MyApp.appState.blockMode){
                            // Blocks hold 5 questions each. questionIndex 2 gives "Блок 11-15".
                            helpButton.setText("Блок " + (MyApp.appState.questionIndex * 5 + 1) + "-" + ((MyApp.appState.questionIndex + 1) * 5));
                        } else {
                            helpButton.setText("Тема " + (MyApp.appState.ticketIndex + 1));
                        }
                    } else {
                        if (MyApp.appState.favoritesMode){
                            helpButton.setText("Нет избранных");
                        } else {
                            helpButton.setText("Нет ошибочных");
                        }
                    }
                } else if (MyApp.appState.mode == 20) {
                    helpButton.setText("Статистика");
                } else {
                    switch (MyApp.appState.mode) {
                        case 8:
                            helpButton.setText("Экзамен");
                            break;
                        case 9:
                            helpButton.setText("Экзамен (+5)");
                            break;
                        case 10:
                            // Favorites takes precedence over errors. With neither flag set, the
                            // label is "Марафон".
                            if (MyApp.appState.favoritesMode) {
                                if (MyApp.appState.totalCount == 0) {
                                    helpButton.setText("Нет избранных");
                                    break;
                                }
                                helpButton.setText("Избранное");
                                break;
                            }
                            if (MyApp.appState.errorsMode) {
                                if (MyApp.appState.totalCount == 0) {
                                    helpButton.setText("Нет ошибочных");
                                    break;
                                }
                                helpButton.setText("По ошибкам");
                                break;
                            }
                            helpButton.setText("Марафон");
                            break;
                        default:
                            break;
                    }
                }
            }
            if (startButton != null) {
                startButton.setVisibility(View.GONE);
            }
            if (resetButton != null) {
                resetButton.setVisibility(View.GONE);
            }
            if (timerView != null) {
                timerView.setVisibility(View.VISIBLE);
                int a = MyApp.appState.mode;
                // Below mode 8 the line counts errors. From mode 8 it counts answers, with errors
                // added when showErrorsInTitle is set.
                if (a < 8) {
                    timerView.setText(String.format("Ошибок %d из %d", MyApp.appState.errorCount, MyApp.appState.totalCount));
                } else if (a == 20) {
                    timerView.setText("");
                } else {
                    if (MyApp.appState.showErrorsInTitle) {
                        timerView.setText(String.format("Ответов %d из %d (ош: %d)", MyApp.appState.correctCount, MyApp.appState.totalCount, MyApp.appState.errorCount));
                    } else {
                        timerView.setText(String.format("Ответов %d из %d", MyApp.appState.correctCount, MyApp.appState.totalCount));
                    }
                }
            }
            if (timerView2 != null) {
                timerView2.setVisibility(View.VISIBLE);
                // With no questions, the clock text is cleared but the view stays visible.
                if (MyApp.appState.totalCount != 0) {
                    switch (MyApp.appState.mode) {
                        case 8:
                            // обратный отсчёт от 20 минут
                            int secondsRight2 = 1200 - MyApp.appState.elapsedSeconds;
                            // For a non-negative value this equals integer division by 60.
                            int minutes2 = (secondsRight2 - secondsRight2 % 60) / 60;
                            secondsRight2 = secondsRight2 % 60;

                            // A paused clock shows the bars glyph instead of the watch glyph. The
                            // digits are the same.
                            if (!MyApp.appState.timerPaused) {
                                timerView2.setText(String.format("⌚%02d:%02d", minutes2, secondsRight2));
                            } else {
                                timerView2.setText(String.format("▌▌%02d:%02d", minutes2, secondsRight2));
                            }
                            break;
                        case 9:
                            // обратный отсчёт от 20 минут
                            int secondsRight3 = 1200 - MyApp.appState.elapsedSeconds;
                            int minutes3 = (secondsRight3 - secondsRight3 % 60) / 60;
                            secondsRight3 = secondsRight3 % 60;

                            if (!MyApp.appState.timerPaused) {
                                timerView2.setText(String.format("⌚%02d:%02d", minutes3, secondsRight3));
                            } else {
                                timerView2.setText(String.format("▌▌%02d:%02d", minutes3, secondsRight3));
                            }
                            break;
                        default:
                            // Other test modes count up from zero. Past 99 minutes the minutes
                            // field grows beyond two digits.
                            int secondsRight = MyApp.appState.elapsedSeconds;
                            int minutes = (secondsRight - secondsRight % 60) / 60;
                            secondsRight = secondsRight % 60;
                            if (!MyApp.appState.timerPaused) {
                                timerView2.setText(String.format("⌚%02d:%02d", minutes, secondsRight));
                            } else {
                                timerView2.setText(String.format("▌▌%02d:%02d", minutes, secondsRight));
                            }
                            break;
                    }
                } else {
                    timerView2.setText("");
                }
            }
            if (firstCheckBox != null) {
                firstCheckBox.setVisibility(View.GONE);
            }
            if (secondCheckBox != null) {
                secondCheckBox.setVisibility(View.GONE);
            }
        } else if (mode != 3) {
            if (mode != 4 && mode != 5) {
                if (tabLayout != null && viewPager != null) {
                    tabLayout.setVisibility(View.GONE);
                    // Jumps back to the first page without animation while the tabs are hidden.
                    tabLayout.setCurrentItem(0, false);
                    if (pagerAdapter != null) {
                        try {
                            pagerAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                        }
                    }
                }
            } else {
                if (collapsingToolbar != null) collapsingToolbar.setVisibility(View.VISIBLE);
                if (tabLayout != null && viewPager != null) {
                    tabLayout.setVisibility(View.GONE);
                    tabLayout.setCurrentItem(0, false);
                    if (pagerAdapter != null) {
                        try {
                            pagerAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                        }
                    }
                }
                if (rightPanel != null) rightPanel.setVisibility(View.VISIBLE);
                if (helpButton != null) {
                    helpButton.setVisibility(View.VISIBLE);
                    // Mode 4 picks a ticket or a question number. Mode 5 picks a topic or a ticket
                    // block.
                    if (MyApp.appState.mode != 4) {
                        if (MyApp.appState.mode == 5) {
                            if (MyApp.appState.questionMode) {
                                helpButton.setText("Выберите блок билетов");
                            } else {
                                helpButton.setText("Выберите тему");
                            }
                        }
                    } else {
                        if (MyApp.appState.questionMode) {
                            helpButton.setText("Выберите номер вопроса");
                        } else {
                            helpButton.setText("Выберите билет");
                        }
                    }
                }
                if (startButton != null) {
                    startButton.setVisibility(View.VISIBLE);
                    // The same button also serves as "back" in the reference screen, so its text
                    // and icon are set every time.
                    startButton.setText("Очистить ошибки");
                    startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
                }
                if (resetButton != null) {
                    resetButton.setVisibility(View.GONE);
                }
                if (timerView != null) {
                    timerView.setVisibility(View.GONE);
                }
                if (timerView2 != null) {
                    timerView2.setVisibility(View.GONE);
                }
                if (firstCheckBox != null) {
                    firstCheckBox.setVisibility(View.VISIBLE);
                }
                if (secondCheckBox != null) {
                    secondCheckBox.setVisibility(View.VISIBLE);
                    // The checkbox randomizes whichever unit is not being chosen. In question mode
                    // it shuffles tickets, otherwise questions.
                    if (MyApp.appState.questionMode) {
                        secondCheckBox.setText("Билеты случайно");
                    } else {
                        secondCheckBox.setText("Вопросы случайно");
                    }
                }
            }
        } else {
            // экран справочника
            if (collapsingToolbar != null) collapsingToolbar.setVisibility(View.VISIBLE);
            if (tabLayout != null && viewPager != null) {
                tabLayout.setVisibility(View.GONE);
                tabLayout.setCurrentItem(0, false);
                if (pagerAdapter != null) {
                    try {
                        pagerAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                    }
                }
            }
            if (rightPanel != null) rightPanel.setVisibility(View.VISIBLE);
            if (helpButton != null) {
                helpButton.setVisibility(View.VISIBLE);
                helpButton.setText("Справочник");
            }
            if (startButton != null) {
                startButton.setVisibility(View.VISIBLE);
                // The back button shows only its icon, so any earlier text is cleared.
                startButton.setText("");
                startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back_black, 0, 0, 0);
            }
            if (resetButton != null) {
                resetButton.setVisibility(View.VISIBLE);
                resetButton.setText("");
                resetButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
            }
            if (timerView != null) timerView.setVisibility(View.GONE);
            if (timerView2 != null) timerView2.setVisibility(View.GONE);
            if (firstCheckBox != null) firstCheckBox.setVisibility(View.GONE);
            if (secondCheckBox != null) secondCheckBox.setVisibility(View.GONE);
        }
        // Runs for every mode after all visibility changes, so the pages are rebuilt against the
        // new mode.
        if (pagerAdapter != null) {
            try {
                pagerAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Replaces this activity with a fresh instance of the same class.
     */
    public void restart() {
        // перезапуск активности
        try {
            // getClass() restarts the runtime class, so a subclass restarts itself.
            startActivity(new Intent(ScrollingActivity.this, this.getClass()));
            // The new activity is started before this one finishes. If starting throws, finish is
            // skipped and the current screen stays.
            finish();
        } catch (Exception ex) {
        }
    }

    /**
     * The fab is shown only in modes 0 to 2, each with its own icon. Every other mode hides it and
     * collapses it to zero size.
     */
    public void updateFab() {
        if (fab == null) return;
        // The fab's parent must be a CoordinatorLayout, or this cast throws ClassCastException.
        CoordinatorLayout.LayoutParams param = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        boolean visibility = true;
        switch (MyApp.appState.mode) {
            case 0:
               if (fab != null) {
                   fab.setImageDrawable(ContextCompat.getDrawable(MyApp.appState.getContext(), R.drawable.ic_p001s1));
               } else {
                   visibility = false;
               }
               break;
            case 1:
               if (fab != null) {
                   fab.setImageDrawable(ContextCompat.getDrawable(MyApp.appState.getContext(), R.drawable.ic_p002s1));
               } else {
                   visibility = false;
               }
               break;
            case 2:
               if (fab != null) {
                   fab.setImageDrawable(ContextCompat.getDrawable(MyApp.appState.getContext(), R.drawable.ic_p003s2));
               } else {
                   visibility = false;
               }
               break;
            default:
                visibility = false;
                break;
        }
        if (visibility) {
            // Size is restored to WRAP_CONTENT because hiding set it to 0. Without this, the fab
            // would stay zero-sized after a hide.
            param.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            param.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            fab.setLayoutParams(param);
            fab.show();
        } else {
            // кнопка скрыта и не занимает места
            param.width = 0;
            param.height = 0;
            fab.setLayoutParams(param);
            fab.hide();
        }
    }

    /**
     * Only modes 1, 2 and 3 have a drawer item, so in any other mode all three are unchecked. The
     * menu must contain all three ids, because findItem returns null for an absent id.
     */
    public void updateNavigationMenu() {
        if (navigationView != null) {
            navigationView.getMenu().findItem(R.id.nav_tech).setChecked((MyApp.appState.mode == 1));
            navigationView.getMenu().findItem(R.id.nav_exam).setChecked((MyApp.appState.mode == 2));
            navigationView.getMenu().findItem(R.id.nav_doc).setChecked((MyApp.appState.mode == 3));
        }
    }
}
