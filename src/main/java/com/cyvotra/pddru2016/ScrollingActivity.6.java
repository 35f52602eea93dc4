package com.cyvotra.pddru2016;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;
import com.cyvotra.util.MainViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

import app.theme.ThemeHelper;
import app.util.UiHelper;
import java.util.Timer;

public class ScrollingActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public boolean landscape = false;
    private int count = 0;

    public int currentPage;
    public static int currentPage2;

    public Bitmap backgroundBitmap = null;
    public Bitmap bitmap = null;

    public Timer timer = null;
    public CountDownTimer countDownTimer = null;

    public int selectedIndex = -1;
    public double progress = 0.0;

    public boolean drawerOpen = false;

    public NavigationView navigationView = null;

    public TextView titleView = null;
    public Toolbar toolbar = null;

    public Button startButton = null;
    public Button resetButton = null;

    public CheckBox firstCheckBox = null;
    public CheckBox secondCheckBox = null;

    public AppBarLayout appBarLayout = null;
    public AppBarLayout.OnOffsetChangedListener offsetListener = null;

    public ImageSwitcher imageSwitcher = null;

    public Button actionButton = null;
    public TextView helpButton = null;
    public TextView timerView = null;
    public TextView timerView2 = null;

    public CoordinatorLayout coordinatorLayout = null;
    public NestedScrollView scrollView = null;

    public GridView gridView = null;

    public WebView webView = null;

    public LinearLayout contentLayout = null;

    public LinearLayout rightPanel = null;

    private SectionPagerAdapter pagerAdapter = null;
    private MainViewPager viewPager = null;


    @Override
    protected void onCreate(Bundle bundle) {
        // Stays false when inflating the layout fails (e.g. the system WebView is missing)
        boolean layoutLoaded = false;
        try {
            super.onCreate(bundle);
            ThemeHelper.applyTheme(this);
            setContentView(R.layout.activity_scrolling);
            // On a theme restart the rest of onCreate is skipped, and layoutLoaded stays false,
            // but the early return means the fallback dialog is never shown.
            if (ThemeHelper.restartIfNeeded(this)) {
                return;
            }
            layoutLoaded = true;
        } catch (Exception e) {
        }
        // The dialog only informs the user; onCreate goes on after it, so every view lookup below
        // may return null and is checked before use.
        if (!layoutLoaded) {
            try {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle("Отсутствует или обновляется com.google.android.webview");
                dialog.setMessage(getString(R.string.app_name2)
                        + ": Пожалуйста, установите компонент или дождитесь конца его обновления (com.google.android.webview), перезапустите устройство.\n\nБез этой компоненты работа приложения будет нестабильной!\n\nПриносим свои извинения за доставленные неудобства!");
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                // Not cancelable, so only the OK button closes it.
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                // If even the dialog cannot be shown, fall back to a toast on the application
                // context rather than this activity.
                Toast.makeText(MyApp.appState.getAppContext(),
                        getString(R.string.app_name2)
                        + ": Пожалуйста, установите компоненту или дождитесь ее обновления (com.google.android.webview), перезапустите устройство.\nБез этой компоненты работа приложения будет нестабильной!\nПриносим свои извинения за доставленные неудобства!",
                        Toast.LENGTH_LONG).show();
            }
        }

        Intent intent = getIntent();
        String startExam = intent.getStringExtra("STARTEXAMEN");
        // The null check comes first, so an intent without the extra is ignored. The extra is
        // removed so that later reads of this same intent do not open the drawer again.
        if (startExam != null && startExam.equals("GO")) {
            drawerOpen = true;
            intent.removeExtra("STARTEXAMEN");
        }

        SharedPreferences sharedPreferences = getSharedPreferences(MyApp.appState.prefsName, 0);
        // Resume the mode that was active when the app was last closed
        int exitMode = sharedPreferences.getInt("exitprocess", 0);
        // Zero means there is nothing to resume. The key is reset to 0 and committed
        // synchronously, so the same mode is resumed only once.
        if (exitMode != 0) {
            QuestionData state = MyApp.appState;
            state.inProcess = true;
            state.mode = exitMode;
            state.currentQuestion = 0;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("exitprocess", 0);
            editor.commit();
        }
        // Runs once per preferences file; the setthemeonce flag of 1 keeps the theme preference
        // from being overwritten on later launches.
        if (sharedPreferences.getInt("setthemeonce", 0) == 0) {
            MyApp.appState.setThemePreference(PreferenceManager.getDefaultSharedPreferences(this), 1, 6);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("setthemeonce", 1);
            editor.commit();
        }

        // Any orientation other than portrait, including undefined, is treated as landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
        } else {
            landscape = true;
        }

        toolbar = null;
        // The toolbar is only looked up in portrait; in landscape it stays null and no support
        // action bar is set.
        if (!landscape) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }

        rightPanel = (LinearLayout) findViewById(R.id.linear_layout005);
        startButton = (Button) findViewById(R.id.button000);
        resetButton = (Button) findViewById(R.id.button001);
        helpButton = (TextView) findViewById(R.id.textView000);
        timerView = (TextView) findViewById(R.id.textView001);
        timerView2 = (TextView) findViewById(R.id.textView002);

        // Timer pause toggle; this listener is created but not attached to any view
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.textView002) {
                    QuestionData state = MyApp.appState;
                    if (state.inProcess && !state.finished && !state.stopped) {
                        Context context;
                        String message;
                        if (!state.paused) {
                            state.paused = true;
                            stopTimer();
                            stopCountDownTimer();
                            updateTimerViews();
                            context = MyApp.appState.getAppContext();
                            message = "Режим паузы";
                        } else {
                            state.paused = false;
                            context = state.getAppContext();
                            message = "Таймер включен";
                        }
                        UiHelper.showToast(context, message);
                    } else {
                        UiHelper.showToast(state.getAppContext(), "Таймер не активен!");
                    }
                }
            }
        };

        imageSwitcher = (ImageSwitcher) findViewById(R.id.backdrop);
        if (imageSwitcher != null) {
            // The factory must be set before showNextImage, because the switcher needs the child
            // views it creates. They use the application context, not the activity.
            imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    ImageView imageView = new ImageView(getApplicationContext());
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(R.drawable.ic_title001);
                    return imageView;
                }
            });
            Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right_out);
            Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right_in);
            imageSwitcher.setOutAnimation(outAnimation);
            imageSwitcher.setInAnimation(inAnimation);
            UiHelper.showNextImage(imageSwitcher);
            imageSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.backdrop) {
                        UiHelper.showNextImage((ImageSwitcher) view);
                    }
                }
            });
        }

        // One listener serves both checkboxes and writes the new state to the shared app state by
        // view id.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                switch (button.getId()) {
                    case R.id.checkbox000:
                        MyApp.appState.firstOption = isChecked;
                        break;
                    case R.id.checkbox001:
                        MyApp.appState.secondOption = isChecked;
                        break;
                    default:
                        break;
                }
            }
        };

        firstCheckBox = (CheckBox) findViewById(R.id.checkbox000);
        secondCheckBox = (CheckBox) findViewById(R.id.checkbox001);
        if (firstCheckBox != null) {
            // The initial state is set before the listener is attached, so restoring it does not
            // write back through the callback.
            firstCheckBox.setChecked(MyApp.appState.firstOption);
            firstCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        }
        if (secondCheckBox != null) {
            secondCheckBox.setChecked(MyApp.appState.secondOption);
            secondCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        }

        // Only modes 4 and 5 react to a long press. Returning true consumes the event so no click
        // follows; in other modes false lets the normal click run.
        View.OnLongClickListener exeLongClickEvent = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.button000) {
                    int mode = MyApp.appState.mode;
                    if (mode == 4 || mode == 5) {
                        new AlertDialog.Builder(v.getContext())
                                .setMessage("ОСТОРОЖНО! Вся статистика будет полностью очищена! Продолжить?")
                                .setCancelable(true)
                                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The statistics are cleared before startMode, so the
                                        // restarted mode sees empty statistics.
                                        MyApp.appState.clearStatistics();
                                        startMode();
                                        UiHelper.showToast(MyApp.appState.getAppContext(), "Вся статистика очищена!");
                                    }
                                })
                                .setNegativeButton("Нет", null).show();
                        return true;
                    }
                }
                return false;
            }
        };

        View.OnClickListener exeClickEvent = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the paths that break out of the switch reach startMode at the end; every
                // return skips it.
                switch (view.getId()) {
                    case R.id.button000: {
                        int mode = MyApp.appState.mode;
                        if (mode == 3) {
                            // In mode 3 the button first steps back in the web view. Only when
                            // there is nothing to go back to does it switch to mode 1 and restart.
                            if (!goBackWebView()) {
                                MyApp.appState.mode = 1;
                                break;
                            }
                            return;
                        }
                        // Modes other than 3, 4 and 5 ignore the start button.
                        if (mode != 4 && mode != 5) {
                            return;
                        }
                        new AlertDialog.Builder(view.getContext())
                                .setMessage("Все ошибочные вопросы будут помечены, как непросмотренные. Продолжить?")
                                .setCancelable(true)
                                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // startMode runs only after the user confirms, so choosing
                                        // No leaves the mode untouched.
                                        MyApp.appState.clearErrors();
                                        startMode();
                                        UiHelper.showToast(MyApp.appState.getAppContext(), "Ошибки во всех вопросах очищены.");
                                    }
                                })
                                .setNegativeButton("Нет", null).show();
                        return;
                    }
                    case R.id.button001:
                        // Reset starts mode 1, or mode 0 when the static startWithTimer flag is
                        // set.
                        MyApp.appState.mode = 1;
                        if (QuestionData.startWithTimer) MyApp.appState.mode = 0;
                        break;
                    default:
                        return;
                }

                startMode();
            }
        };

        if (startButton != null) {
            startButton.setOnClickListener(exeClickEvent);
            startButton.setOnLongClickListener(exeLongClickEvent);
        }
        if (resetButton != null) {
            resetButton.setOnClickListener(exeClickEvent);
        }

        // currentPage2 is static and shared by all instances, so each new activity resets it along
        // with its own page.
        currentPage2 = 0;
        currentPage = 0;

        contentLayout = (LinearLayout) findViewById(R.id.web_layout);

        webView = (WebView) findViewById(R.id.webView00);

        initViews();

        // The web view is null when inflation failed, so its setup runs only when the layout
        // loaded.
        if (webView != null) {
            setupWebView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    @Override
    public void onDestroy() {

        // Removing the listener and detaching the adapter before super.onDestroy keeps the app bar
        // and pager from holding callbacks into this destroyed activity.
        if (appBarLayout != null && offsetListener != null)
            appBarLayout.removeOnOffsetChangedListener(offsetListener);

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.clearOnPageChangeListeners();
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        super.onDestroy();
    }
}
