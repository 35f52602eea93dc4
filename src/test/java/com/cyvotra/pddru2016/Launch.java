/*
 * Opens the splash screen, waits for it to start the next screen, and builds ScrollingActivity
 * from that intent. It then prints the toolbar title, the tabs, the texts of the page on screen
 * and the two clock texts to the console. Last, it draws the whole window into an ARGB bitmap and
 * writes it out as PNG; GraphicsMode NATIVE is what gives that drawing real pixels under
 * Robolectric.
 */
package com.cyvotra.pddru2016;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the launcher does, prints the main screen and saves target/launch.png.
 * Not part of the test run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // If the splash has not started the next screen within these 1600 ms, next is null and
        // getComponent() throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened: " + next.getComponent().getClassName());
        ScrollingActivity main = Robolectric.buildActivity(ScrollingActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        ViewPager pager = main.findViewById(R.id.container);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager also keeps its neighbouring pages as children; only the one whose left
            // edge equals the pager's scroll offset is on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) print(pager.getChildAt(i));
        }
        System.out.println("Timer: " + ((TextView) main.findViewById(R.id.textView001)).getText()
                + " | " + ((TextView) main.findViewById(R.id.textView002)).getText());

        View root = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must already exist
        // there or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/launch.png");
    }

    // The shown texts of a page, buttons marked.
    private static void print(View view) {
        // Recurses depth-first, so texts print in layout order; hidden or empty TextViews are
        // skipped, and Buttons are labelled apart because they are TextViews too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "Button: " : "Text: ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
