package com.cyvotra.pddru2016;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spanned;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.cyvotra.util.MainViewPager;
import com.cyvotra.util.MyGridView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import java.util.Timer;
import java.util.TimerTask;

public class ScrollingActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener  {

    /**
     * Static fields are shared by every instance of the activity and keep their values when it is
     * recreated, as long as the process lives.
     */
    private static long lastTime;
    public static int currentPage2 = 0;
    public static int lastSection;
    public RecyclerTabLayout tabLayout;
    public boolean landscape;
    public int pageIndex;

    private int count = 0;
    public Bitmap backgroundBitmap = null;
    public Bitmap bitmap = null;
    public Toast toast = null;
    public int errorCount = 0;
    public CountDownTimer examTimer = null, answerTimer = null, hideTimer = null;
    public int elapsedSeconds = 0;

    public Timer timer = null;
    public CountDownTimer countDownTimer = null;
    public int blinkTicks = 0, errorCount2 = 0;
    /**
     * Both tints use the same RGB; activeTint has alpha 0x80 (128 of 255, about 50% opacity),
     * while accentTint is fully opaque.
     */
    public ColorStateList activeTint = ColorStateList.valueOf(0x807C4DFF)/*#807C4DFF*/, accentTint = ColorStateList.valueOf(0xFF7C4DFF)/*#FF7C4DFF*/;
    /**
     * An index of -1 in lastIndex or selectedIndex marks that nothing has been chosen yet.
     */
    public int appBarTicks = 0, answerCount = 0, lastIndex = -1, selectedIndex = -1;
    public double progress = 0;
    public int attemptCount = 0;
    public boolean drawerOpen = false;
    public DrawerLayout drawerLayout = null;
    public NavigationView navigationView = null;
    public TextView titleView = null;
    public Toolbar toolbar = null;

    public Button startButton = null, resetButton=null;
    public CheckBox firstCheckBox = null, secondCheckBox = null;

    public CollapsingToolbarLayout collapsingToolbar = null;
    public AppBarLayout appBarLayout = null;
    public AppBarLayout.OnOffsetChangedListener offsetListener = null;
    public ImageSwitcher imageSwitcher = null;

    public Button actionButton = null, secondButton = null;
    public TextView firstLabel = null, secondLabel = null;

    public Button helpButton = null;
    public TextView timerView = null, timerView2 = null;
    public TextView infoView = null, statusView = null;
    public CoordinatorLayout coordinatorLayout = null;
    public NestedScrollView scrollView = null;
    public GridView gridView = null;
    public FloatingActionButton fab = null;
    public WebView webView = null;
    public LinearLayout contentLayout = null;
    public Animation fadeInAnimation = null, fadeOutAnimation = null, slideAnimation = null;
    public LinearLayout leftPanel=null, rightPanel=null;
    private ScreenPagerAdapter pagerAdapter = null;
    private MainViewPager viewPager = null;
    public Runnable updateRunnable = null;
    public TimerTask timerTask = null;

    /**
     * Being a static nested class, it cannot reach the activity's fields; firstLabel, helpButton
     * and actionButton below are its own, not the activity's same-named ones.
     */
    public static class PageFragment extends Fragment {


        private final int argNumber;
        PageFragment linkedFragment = null;
        boolean loaded = false;
        int pageCount;
        Spanned htmlText;
        int answerCount2;
        /**
         * fontSize starts at -1 rather than at a real size.
         */
        int fontSize = -1;

        // Clears the texts and listeners of the page views
        void clearViews() {
            // Any exception thrown here is swallowed, so views after the failing one keep their
            // text and listeners.
            try {
                if(firstLabel!=null) {
                    firstLabel.setText(null);
                    firstLabel.setOnClickListener(null);
                    firstLabel.setOnLongClickListener(null);
                }
                if(scoreText!=null) {
                    scoreText.setText(null);
                    scoreText.setOnClickListener(null);
                    scoreText.setOnLongClickListener(null);
                }
                if(errorText!=null) {
                    errorText.setText(null);
                    errorText.setOnClickListener(null);
                    errorText.setOnLongClickListener(null);
                }
                if(hintView!=null) {
                    hintView.setText(null);
                    hintView.setOnClickListener(null);
                    hintView.setOnLongClickListener(null);
                }
                // Buttons keep their text; only their click and long-click listeners are dropped.
                if(helpButton!=null) {
                    helpButton.setOnClickListener(null);
                    helpButton.setOnLongClickListener(null);
                }
                if(likeButton!=null) {
                    likeButton.setOnClickListener(null);
                    likeButton.setOnLongClickListener(null);
                }
                if(dateText!=null) {
                    dateText.setText(null);
                    dateText.setOnClickListener(null);
                    dateText.setOnLongClickListener(null);
                }
                if(authorText!=null) {
                    authorText.setText(null);
                    authorText.setOnClickListener(null);
                    authorText.setOnLongClickListener(null);
                }
                if(colorLegendView!=null) {
                    colorLegendView.setText(null);
                    colorLegendView.setOnClickListener(null);
                    colorLegendView.setOnLongClickListener(null);
                }
                // Only the click listener is cleared on the grid; its adapter and contents stay as
                // they are.
                if(answerGrid!=null) {
                    answerGrid.setOnClickListener(null);
                }
                if(answerInfoView!=null) {
                    answerInfoView.setText(null);
                    answerInfoView.setOnClickListener(null);
                    // htmlText is cleared only when answerInfoView exists, so the cached text
                    // outlives a page whose info view was never bound.
                    htmlText = null;
                    answerInfoView.setOnLongClickListener(null);
                }
                if(infoText!=null) {
                    infoText.setText(null);
                    infoText.setOnClickListener(null);
                    infoText.setOnLongClickListener(null);
                }
                if(captionText!=null) {
                    captionText.setText(null);
                    captionText.setOnClickListener(null);
                    captionText.setOnLongClickListener(null);
                }
                if(commentText!=null) {
                    commentText.setText(null);
                    commentText.setOnClickListener(null);
                    commentText.setOnLongClickListener(null);
                }
                if(ratingText!=null) {
                    ratingText.setText(null);
                    ratingText.setOnClickListener(null);
                    ratingText.setOnLongClickListener(null);
                }
                if(correctView!=null) {
                    correctView.setText(null);
                    correctView.setOnClickListener(null);
                    correctView.setOnLongClickListener(null);
                }
                if(countText!=null) {
                    countText.setText(null);
                    countText.setOnClickListener(null);
                    countText.setOnLongClickListener(null);
                }
                if(dueText!=null) {
                    dueText.setText(null);
                    dueText.setOnClickListener(null);
                    dueText.setOnLongClickListener(null);
                }
                if(hintText4!=null) {
                    hintText4.setText(null);
                    hintText4.setOnClickListener(null);
                    hintText4.setOnLongClickListener(null);
                }
                if(extraText!=null) {
                    extraText.setText(null);
                    extraText.setOnClickListener(null);
                    extraText.setOnLongClickListener(null);
                }
                if(hintText!=null) {
                    hintText.setText(null);
                    hintText.setOnClickListener(null);
                    hintText.setOnLongClickListener(null);
                }
                if(hintText7!=null) {
                    hintText7.setText(null);
                    hintText7.setOnClickListener(null);
                    hintText7.setOnLongClickListener(null);
                }
                if(errorText2!=null) {
                    errorText2.setText(null);
                    errorText2.setOnClickListener(null);
                    errorText2.setOnLongClickListener(null);
                }
                if(hintText9!=null) {
                    hintText9.setText(null);
                    hintText9.setOnClickListener(null);
                    hintText9.setOnLongClickListener(null);
                }
                if(answeredView!=null) {
                    answeredView.setText(null);
                    answeredView.setOnClickListener(null);
                    answeredView.setOnLongClickListener(null);
                }
                if(correctCountView!=null) {
                    correctCountView.setText(null);
                    correctCountView.setOnClickListener(null);
                    correctCountView.setOnLongClickListener(null);
                }
                if(footnoteText!=null) {
                    footnoteText.setText(null);
                    footnoteText.setOnClickListener(null);
                    footnoteText.setOnLongClickListener(null);
                }
                if(badgeText!=null) {
                    badgeText.setText(null);
                    badgeText.setOnClickListener(null);
                    badgeText.setOnLongClickListener(null);
                }
                if(dayCountView!=null) {
                    dayCountView.setText(null);
                    dayCountView.setOnClickListener(null);
                    dayCountView.setOnLongClickListener(null);
                }
                if(daysToExamView!=null) {
                    daysToExamView.setText(null);
                    daysToExamView.setOnClickListener(null);
                    daysToExamView.setOnLongClickListener(null);
                }
                if(averagePerDayView!=null) {
                    averagePerDayView.setText(null);
                    averagePerDayView.setOnClickListener(null);
                    averagePerDayView.setOnLongClickListener(null);
                }
                if(averageCorrectView!=null) {
                    averageCorrectView.setText(null);
                    averageCorrectView.setOnClickListener(null);
                    averageCorrectView.setOnLongClickListener(null);
                }
            } catch (Exception e) {
                // ignored
            }
        }

        public int getSectionNumber() {
            // This returns -1 until questionIndex has been assigned.
            return questionIndex;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // The WebView state is restored only if articleWebView already exists by this point in
            // the lifecycle.
            super.onActivityCreated(savedInstanceState);
            if (articleWebView != null)
                articleWebView.restoreState(savedInstanceState);
        }

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them;
         * since this is the only constructor, argNumber is always 0.
         */
        public PageFragment() {
            argNumber = 0;
            pageCount = 0;
            htmlText = null;
            answerCount2 = 0;
        }

        int questionIndex = -1, answerCount = 0;
        int[] answerOrder = null;
        LinearLayout headerLayout = null, answerLayout = null;
        TextView firstLabel = null;
        TextView scoreText = null;
        TextView errorText = null;
        TextView hintView = null;

        Button helpButton = null;

        TextView answerInfoView = null;
        TextView infoText = null;
        ImageView imageView = null;
        TextView captionText = null;
        TextView commentText = null;
        TextView ratingText = null;
        TextView correctView = null;
        TextView countText = null;
        TextView dueText = null;
        TextView hintText4 = null;
        TextView extraText = null;
        TextView hintText = null;
        TextView hintText7 = null;
        TextView errorText2 = null;
        TextView hintText9 = null;
        TextView answeredView = null;
        TextView correctCountView = null;

        LinearLayout footerLayout = null;
        NestedScrollView contentScroll = null;

        TextView badgeText = null;
        TextView dayCountView = null;
        TextView daysToExamView = null;
        TextView averagePerDayView = null;
        TextView averageCorrectView = null;
        TextView footnoteText = null;
        TextView headerText = null;
        Button actionButton = null, optionJ = null;
        Button downloadButton = null, favoriteOnButton = null;
        Button checkButton = null, continueButton = null;
        Button answerButton1 = null, answerButton2 = null, answerButton3 = null, answerButton4 = null, answerButton5 = null, answerButton6 = null, answerButton7 = null, answerButton8 = null, helpButton2 = null, applyButton = null, confirmButton = null;

        /**
         * answerButtons stays null until it is filled, so code that uses it must check for null.
         */
        Button[] answerButtons = null;

        Button likeButton = null;
        TextView dateText = null;
        TextView authorText = null;
        TextView colorLegendView = null;
        MyGridView answerGrid = null;
        WebView articleWebView = null;
        TextView headerView = null;
        TextView detailText = null;
        ArrayAdapter listAdapter = null;
        Bitmap photoBitmap = null;
        ImageView avatarImage = null;
        ImageView backgroundView = null;
    }

}
