/*
 * Checks app launch. The splash activity shows the app name with a version suffix and, once its
 * main-looper delay has passed, starts ScrollingActivity. That activity is then built from the
 * same Intent and checked for its three tabs, mode 0 and the first page's button label.
 */
package com.cyvotra.pddru2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher activity shows the version and opens the main screen with its three tabs. */
public class StartTest extends AppTest {
    @Test
    public void splashOpensMainScreenWithThreeTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(splash.getString(R.string.app_name) + " V 1.0", text(splash.getWindow().getDecorView(), R.id.namever));
        // Advancing the main looper by 1600 ms lets the splash delay run out; without it no next
        // activity would be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ScrollingActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured Intent carries over whatever the splash put into it.
        activity = Robolectric.buildActivity(ScrollingActivity.class, next).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Главная", tabs.getTabAt(0).getText());
        assertEquals("Обучение", tabs.getTabAt(1).getText());
        assertEquals("Экзамен", tabs.getTabAt(2).getText());
        assertEquals(0, MyApp.appState.mode);
        assertEquals("Советник", text(page(), R.id.button2));
    }
}
