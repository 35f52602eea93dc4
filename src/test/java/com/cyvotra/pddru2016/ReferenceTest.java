/*
 * Tests the reference pages opened in mode 3 from the Обучение menu or the drawer, the link in a
 * question's explanation that opens MainBrowser, and the fling setting. ShadowWebView fakes
 * loading and history, so the tests push history entries and count goBack calls instead of loading
 * real pages.
 */
package com.cyvotra.pddru2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** The reference pages in mode 3 and MainBrowser opened from an explanation's link. */
public class ReferenceTest extends AppTest {
    /**
     * The reference's start page among the app's assets.
     */
    static final String INDEX = "file:///android_asset/www/index.html";

    @Test
    public void referenceShowsIndexAndStepsBackThroughItsHistory() {
        start();
        menu(1, R.id.button8);
        WebView web = activity.findViewById(R.id.webView00);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(3, MyApp.appState.mode);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(INDEX, shadow.getLastLoadedUrl());
        assertEquals("Справочник", text(activity.getWindow().getDecorView(), R.id.textView000));

        // two links followed inside the pages
        shadow.pushEntryToHistory(INDEX);
        shadow.pushEntryToHistory("file:///android_asset/www/pdd.html");
        shadow.pushEntryToHistory("file:///android_asset/www/sign.html");
        // Back and button000 each step back once while history remains, keeping mode 3; once it is
        // used up, back leaves for mode 1 and hides the view.
        activity.onBackPressed();
        activity.findViewById(R.id.button000).performClick();
        assertEquals(2, shadow.getGoBackInvocations());
        assertEquals(3, MyApp.appState.mode);
        activity.onBackPressed();
        assertEquals(1, MyApp.appState.mode);
        assertEquals(View.GONE, web.getVisibility());

        // the drawer opens it too; the reset button returns to Обучение
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_doc, 0);
        assertEquals(3, MyApp.appState.mode);
        // button001 leaves the reference for mode 1 without walking the history.
        activity.findViewById(R.id.button001).performClick();
        assertEquals(1, MyApp.appState.mode);
    }

    @Test
    public void explanationLinkOpensMainBrowserOnPageAndAnchor() {
        start();
        menu(1, R.id.button1);
        cell(0);
        TextView info = page().findViewById(R.id.textView02);
        Spanned text = (Spanned) info.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // The link uses the activity-run scheme, and its query carries the page and the anchor
        // that MainBrowser joins into the asset URL, pdd.html#p1.
        assertEquals("activity-run://mainbrowser?url=pdd.html&hash=p1", links[0].getURL());
        links[0].onClick(info);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Resolving through the package manager shows the scheme is routed to MainBrowser by an
        // intent filter, not just that some intent was sent.
        assertEquals(MainBrowser.class.getName(),
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        MainBrowser browser = Robolectric.buildActivity(MainBrowser.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.webView2);
        assertEquals("file:///android_asset/www/pdd.html#p1", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * A synthetic upward swipe: DOWN at y 900, MOVEs to 650 and 400, UP at 150, 10 ms apart, then
     * half a second of looper time for the fling to scroll.
     */
    static void swipeUp(View v) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, 900 - 250 * i, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void flingScrollsTheReferenceOnlyWhenSet() {
        start();
        menu(1, R.id.button8);
        WebView web = activity.findViewById(R.id.webView00);
        swipeUp(web);
        assertTrue(web.getScrollY() > 0);

        // SpravScroll set to "0" turns fling scrolling off; the screen is paused and started again
        // so the new value takes effect, and the same swipe then leaves the view at 0.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("SpravScroll", "0").commit();
        controller.pause();
        start();
        menu(1, R.id.button8);
        web = activity.findViewById(R.id.webView00);
        swipeUp(web);
        assertEquals(0, web.getScrollY());
    }
}
