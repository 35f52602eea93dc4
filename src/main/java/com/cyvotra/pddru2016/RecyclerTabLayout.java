/*
 * A TabLayout for the main pager that paints itself and each tab from the settings in
 * MyApp.appState. The pager kept by setupWithViewPager is the source of each tab's own page value,
 * and tabs added later are coloured as they arrive.
 */
package com.cyvotra.pddru2016;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.cyvotra.util.MainViewPager;
import com.google.android.material.tabs.TabLayout;

/**
 * Page tabs of the main pager. Titles come from the adapter's getPageTitle; the colours from the
 * settings, and each tab's own colour from SectionPagerAdapter.getPageValue (0 means none).
 */
public class RecyclerTabLayout extends TabLayout {
    /**
     * Stays null when the pager is not a MainViewPager; tabs then always get tabTabBackColor.
     */
    private MainViewPager pager = null;

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        // Must be set before super.setupWithViewPager, because that call adds the tabs through
        // addTab, and addTab's refreshTab reads pager.
        pager = (viewPager instanceof MainViewPager) ? (MainViewPager) viewPager : null;
        super.setupWithViewPager(viewPager);
    }

    public void setCurrentItem(int position, boolean smooth) {
        if (pager != null && position >= 0) pager.setCurrentItem(position, smooth);
    }

    public void selectTab(int position, boolean smooth) {
        setCurrentItem(position, smooth);
    }

    // A limit above 0 keeps that many tabs on screen at once; 0 lets the tabs scroll.
    public void setTabOnScreenLimit(int limit) {
        setTabMode(limit > 0 ? MODE_FIXED : MODE_SCROLLABLE);
    }

    // Applies the colours from the settings to the strip and to every tab.
    public void updateTabs() {
        QuestionData state = MyApp.appState;
        setBackgroundColor(state.tabBackColor);
        // Selected and unselected tabs get the same text colour.
        setTabTextColors(state.tabColor, state.tabColor);
        setSelectedTabIndicatorColor(state.tabIndicatorColor);
        for (int i = 0; i < getTabCount(); i++) refreshTab(i);
    }

    // Gives the tab of that page the colour of its page value, e.g. after an answer.
    public void refreshTab(int position) {
        Tab tab = getTabAt(position);
        if (tab == null) return;
        int value = (pager != null && pager.getAdapter() != null) ? pager.getAdapter().getPageValue(position) : 0;
        // A page value of 0 falls back to tabTabBackColor.
        tab.view.setBackgroundColor(value != 0 ? value : MyApp.appState.tabTabBackColor);
    }

    // Tabs rebuilt from the adapter take their colour as they are added.
    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // Uses the tab's position, so each new tab reads the page value of its own page.
        refreshTab(position);
    }
}
