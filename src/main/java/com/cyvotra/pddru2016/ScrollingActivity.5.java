package com.cyvotra.pddru2016;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import java.util.Timer;

public class ScrollingActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static long lastBackPressTime;
    public Bitmap bitmap = null;
    public Toast toast = null;
    public Timer timer = null;
    public CountDownTimer countDownTimer = null;
    public int tickCount = 0;
    public int tickLimit = 0;
    public ColorStateList activeTint = ColorStateList.valueOf(-2139337217);
    public int selectedIndex = -1;
    public double elapsedTime = 0.0;
    public DrawerLayout drawerLayout = null;
    public NavigationView navigationView = null;
    public TextView titleView = null;
    public Toolbar toolbar = null;
    public CheckBox checkBox = null;
    public Button actionButton = null;
    public TextView infoView = null;
    public WebView webView = null;
    public Animation slideAnimation = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 reloads settings and restarts; other results are ignored.
        if (requestCode == 1) {
            loadSettings();
            restart();
        }
    }

//---------------------------------------------------------------------------
    void saveProgress() {
        // Persists landMode, the error and favorite marks, the answer counters and the remaining
        // random tickets into the preferences file named by appState.prefsName, opened with mode 0
        // (private).
        QuestionData appState = MyApp.appState;
        SharedPreferences sp = getSharedPreferences(appState.prefsName, 0);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("oldlandmode", appState.landMode);

        int n=0;

        // 16 two-bit marks are packed into each int
        byte[] py = appState.errorMarks;
        // 50 ints of 16 marks cover marks 0..799. Each mark must be 0..3, since a larger or
        // negative byte spills into neighbouring marks when ORed in. The first mark of a group
        // ends in bits 30-31 and the last in bits 0-1; e.g. marks 1,0,...,0,2 give (1<<30)|2.
        for (int j=0; j<50; j++)
        {
            // Plain assignment, not OR, so the previous group's bits are dropped before this group
            // starts.
            n = py[j<<4];
            n <<=2;
            n |= py[(j<<4)+1];
            n <<=2;
            n |= py[(j<<4)+2];
            n <<=2;
            n |= py[(j<<4)+3];
            n <<=2;
            n |= py[(j<<4)+4];
            n <<=2;
            n |= py[(j<<4)+5];
            n <<=2;
            n |= py[(j<<4)+6];
            n <<=2;
            n |= py[(j<<4)+7];
            n <<=2;
            n |= py[(j<<4)+8];
            n <<=2;
            n |= py[(j<<4)+9];
            n <<=2;
            n |= py[(j<<4)+10];
            n <<=2;
            n |= py[(j<<4)+11];
            n <<=2;
            n |= py[(j<<4)+12];
            n <<=2;
            n |= py[(j<<4)+13];
            n <<=2;
            n |= py[(j<<4)+14];
            n <<=2;
            n |= py[(j<<4)+15];

            // Keys run err0..err49; reading them back must unpack in the same order, first mark
            // from the top bits.
            editor.putInt("err"+j, n);
        }

        // 32 one-bit marks are packed into each int
        py = appState.favoriteMarks;
        // 25 ints of 32 marks again cover marks 0..799, and each mark must be 0 or 1. Mark 0 of a
        // group lands in bit 31, so a group whose first mark is set is stored as a negative int.
        for (int j=0; j<25; j++)
        {
            n  = py[j<<5];
            n <<=1;
            n |= py[(j<<5)+1];
            n <<=1;
            n |= py[(j<<5)+2];
            n <<=1;
            n |= py[(j<<5)+3];
            n <<=1;
            n |= py[(j<<5)+4];
            n <<=1;
            n |= py[(j<<5)+5];
            n <<=1;
            n |= py[(j<<5)+6];
            n <<=1;
            n |= py[(j<<5)+7];
            n <<=1;
            n |= py[(j<<5)+8];
            n <<=1;
            n |= py[(j<<5)+9];
            n <<=1;
            n |= py[(j<<5)+10];
            n <<=1;
            n |= py[(j<<5)+11];
            n <<=1;
            n |= py[(j<<5)+12];
            n <<=1;
            n |= py[(j<<5)+13];
            n <<=1;
            n |= py[(j<<5)+14];
            n <<=1;
            n |= py[(j<<5)+15];
            n <<=1;
            n |= py[(j<<5)+16];
            n <<=1;
            n |= py[(j<<5)+17];
            n <<=1;
            n |= py[(j<<5)+18];
            n <<=1;
            n |= py[(j<<5)+19];
            n <<=1;
            n |= py[(j<<5)+20];
            n <<=1;
            n |= py[(j<<5)+21];
            n <<=1;
            n |= py[(j<<5)+22];
            n <<=1;
            n |= py[(j<<5)+23];
            n <<=1;
            n |= py[(j<<5)+24];
            n <<=1;
            n |= py[(j<<5)+25];
            n <<=1;
            n |= py[(j<<5)+26];
            n <<=1;
            n |= py[(j<<5)+27];
            n <<=1;
            n |= py[(j<<5)+28];
            n <<=1;
            n |= py[(j<<5)+29];
            n <<=1;
            n |= py[(j<<5)+30];
            n <<=1;
            n |= py[(j<<5)+31];

            // Keys run fav0..fav24.
            editor.putInt("fav"+j, n);
        }

        editor.putInt("stat_w1",appState.wrongAnswers);
        editor.putInt("stat_r1",appState.rightAnswers);
        int start = appState.randomIndex;
        editor.putInt("randomindex",start);
        // With randomIndex 0 no ticket slots are written, and slots from an earlier save keep
        // their old values.
        if (start>0)
        {
            // two shorts per int: the second one goes to the high half
            int slot = 0;
            // j advances by two per pass (here and inside the body), taking entries from
            // randomIndex on in pairs; e.g. start 796 writes entries 796/797 to randomt0 and
            // 798/799 to randomt1.
            for (int j=0;j<(800-start);j++)
            {
                short low = MyApp.appState.randomTickets[j+start];
                j++;
                // The second entry of each pair goes to bits 16-31.
                int v=MyApp.appState.randomTickets[j+start];
                v<<=16;
                v |= low;
                editor.putInt("randomt" + slot, v);
                slot++;
            }
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // none of the puts above are stored without it.
        editor.apply();
    }

    // Records step 1 (stages 6 and 7) or step 2 (stage 10) once progress reaches 800.
    public void advanceStage() {
        QuestionData appState = MyApp.appState;
        int step = 0;
        // Only progress of exactly 800 counts; any other value records nothing.
        if ((appState.stage==6 || appState.stage==7) && appState.progress==800 ) step=1;
        if (appState.stage==10 && appState.progress==800) step=2;
        if (step > 0) appState.recordStep(step);
    }

    // Records 1000 for stages 6..10.
    public void applyPenalty() {
        QuestionData appState = MyApp.appState;
        if (appState.stage>=6 && appState.stage<=10) {
            appState.recordStep(1000);
        }
    }

    /**
     * Back is resolved in this order: an open drawer, a running training (stages 6, 7) or exam
     * (8..10), then the stage switch. Where it is checked, QuestionData.exitAfterTest replaces the
     * target stage with 0.
     */
    @Override
    public void onBackPressed() {
        // close drawer menu if visible
        if (drawerLayout != null)
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                return;
            }

        QuestionData appState = MyApp.appState;
        int newstage = 0;
        // a running test asks before it is left
        if (appState.testActive) {
            if (appState.stage == 6 || appState.stage == 7) { // training
                if (appState.progress > 0) {
                    if (appState.trainingDone) {
                        // Once training is done, Yes ends it through finishExam and No only closes
                        // the dialog, so the errors stay on screen.
                        new AlertDialog.Builder(this)
                                .setMessage("Закончить обучение?\nДа - закончить,\nНет - просмотреть ошибки.")
                                .setCancelable(true)
                                .setPositiveButton("Да",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                MyApp.appState.trainingDone = false;
                                                finishExam();
                                            }
                                        })
                                .setNegativeButton("Нет", null)
                                .show();
                    } else {

                        // hasMixedStates() only changes the wording; the Yes path saves either
                        // way.
                        String message = (hasMixedStates()) ? "Идет обучение. При выходе результаты будут сохранены. Уверены, что хотите выйти?" :
                                "Идет обучение. Уверены, что хотите выйти?";

                        new AlertDialog.Builder(this)
                                .setMessage(message)
                                .setCancelable(true)
                                .setPositiveButton("Да",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                QuestionData appState = MyApp.appState;
                                                int newstage = 0;
                                                if (appState.stage == 6 || appState.stage == 7) {
                                                    if (appState.stage == 6)
                                                        newstage = (appState.filterByTopic || appState.filterByErrors || appState.filterByFavorites) ? 1 : 4;
                                                    if (appState.stage == 7)
                                                        newstage = (appState.filterByTopic || appState.filterByErrors || appState.filterByFavorites) ? 1 : 5;
                                                }
                                                if (newstage != 0) {
                                                    // Steps are recorded and progress saved before
                                                    // testActive is cleared and the stage changed.
                                                    advanceStage();
                                                    applyPenalty();
                                                    saveProgress();
                                                    appState = MyApp.appState;
                                                    appState.testActive = false;
                                                    appState.stage = newstage;
                                                    if (!QuestionData.exitAfterTest) {
                                                    } else MyApp.appState.stage = 0;
                                                    startMode();
                                                }
                                            }
                                        })
                                .setNegativeButton("Нет", null)
                                .show();
                    }

                } else {
                    // Nothing answered yet: leave without asking, recording or saving. Stage 7
                    // goes to 5 here whatever the filters.
                    if (appState.stage == 6)
                        newstage = (appState.filterByTopic || appState.filterByErrors || appState.filterByFavorites) ? 1 : 4;
                    if (appState.stage == 7)
                        newstage = 5;
                    if (newstage != 0) {
                        appState.testActive = false;
                        appState.stage = newstage;
                        if (!QuestionData.exitAfterTest) {
                        } else MyApp.appState.stage = 0;
                        startMode();
                    }
                }
                return;
            }

            if (appState.stage > 7 && appState.stage < 11) { // exam
                if (appState.progress > 0) {
                    // The finish-or-review dialog needs both examReviewReady and examDone;
                    // otherwise the leave dialog is shown.
                    if (appState.examReviewReady && appState.examDone) {
                        new AlertDialog.Builder(this)
                                .setMessage("Закончить экзамен?\nДа - закончить,\nНет - просмотреть ошибки.")
                                .setCancelable(true)
                                .setPositiveButton("Да",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                MyApp.appState.examDone = false;
                                                finishExam();
                                            }
                                        })
                                .setNegativeButton("Нет", null)
                                .show();
                    } else {

                        String message = (hasMixedStates()) ? "Идет экзамен. При выходе результаты будут сохранены. Уверены, что хотите выйти?" :
                                "Идет экзамен. Уверены, что хотите выйти?";

                        new AlertDialog.Builder(this)
                                .setMessage(message)
                                .setCancelable(true)
                                .setPositiveButton("Да",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                                // A confirmed exam exit lands on stage 2 unless
                                                // exitAfterTest sends it to 0.
                                                int newstage = 2;
                                                advanceStage();
                                                applyPenalty();
                                                saveProgress();
                                                QuestionData appState = MyApp.appState;
                                                appState.testActive = false;
                                                appState.stage = newstage;
                                                if (!QuestionData.exitAfterTest) ;
                                                else MyApp.appState.stage = 0;
                                                startMode();
                                            }
                                        })
                                .setNegativeButton("Нет", null)
                                .show();
                    }
                    return;
                }
                // Exam with no progress: leave to stage 2 without asking or saving; exitAfterTest
                // is not checked here.
                appState.testActive = false;
                appState.stage = 2;
                startMode();
                return;
            }
        }

        switch (appState.stage) {
            case 0: // waiting for exit
                // A second press within 2000 ms of the first closes the activity.
                // lastBackPressTime is static, so it survives the activity being recreated in the
                // same process.
                if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                    if (toast != null) {
                        // Blanks and cancels the hint toast so it does not linger after the
                        // activity closes.
                        toast.setText("");
                        toast.show();
                        toast.cancel();
                    }
                    super.onBackPressed();
                    return;
                } else {
                    toast = Toast.makeText(MyApp.appState.getAppContext(), "Нажмите еще раз для выхода", Toast.LENGTH_SHORT);
                    if (toast != null)
                        toast.show();
                }
                // Reached only on a first press; the exit path returns before it.
                lastBackPressTime = System.currentTimeMillis();
                break;

            case 20: // return to the stage saved before
                // A previous stage above 7 returns to 2; stages 6 and 7 map as on leaving a
                // training; any other stage is restored as is.
                newstage = appState.previousStage;
                if (newstage > 7) appState.stage = 2;
                else {
                    if (newstage == 6) {
                        newstage = (appState.filterByTopic || appState.filterByErrors || appState.filterByFavorites) ? 1 : 4;
                        appState.stage = newstage;
                    } else if (newstage == 7) {
                        newstage = (appState.filterByTopic || appState.filterByErrors || appState.filterByFavorites) ? 1 : 5;
                        appState.stage = newstage;
                    } else appState.stage = newstage;

                }
                startMode();
                break;

            default: // normal stages we must go back
                if (appState.stage > 7) {
                    newstage = 2;
                    appState.stage = newstage;
                    if (!QuestionData.exitAfterTest) ;
                    else MyApp.appState.stage = 0;
                } else
                if (appState.stage == 6) {
                    newstage = (appState.filterByTopic || appState.filterByErrors || appState.filterByFavorites) ? 1 : 4;
                    appState.stage = newstage;
                    if (!QuestionData.exitAfterTest) ;
                    else MyApp.appState.stage = 0;
                } else
                if (appState.stage == 7) {
                    newstage = (appState.filterByTopic || appState.filterByErrors || appState.filterByFavorites) ? 1 : 5;
                    appState.stage = newstage;
                    if (!QuestionData.exitAfterTest) ;
                    else MyApp.appState.stage = 0;
                } else
                if (appState.stage <= 3) {
                    if (appState.stage == 3) {
                        // Stage 3 first steps back through the web view history; only when that
                        // returns false does it go to stage 1.
                        if (goBackWebView()) return;
                        newstage = 1;
                        MyApp.appState.stage = newstage;
                    } else {
                        // Stages below 3 go to stage 0, the exit-waiting stage; exitAfterTest is
                        // not consulted here.
                        appState.stage = 0;
                    }
                } else {
                    newstage = 1; // all other pages return to stage 1
                    appState.stage = newstage;
                    if (!QuestionData.exitAfterTest) ;
                    else MyApp.appState.stage = 0;
                }
                startMode();
                break;
        }
    }
//---------------------------------------------------------------------------
}
