/*
 * A ViewPager that keeps its adapter typed as ScrollingActivity.SectionPagerAdapter, so getAdapter
 * returns that type without a cast.
 */
package com.cyvotra.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvotra.pddru2016.ScrollingActivity;

public class MainViewPager extends ViewPager
{
    ScrollingActivity.SectionPagerAdapter adapter=null;
    @Override
    public ScrollingActivity.SectionPagerAdapter getAdapter()
    {
	  return this.adapter;
	}

	public MainViewPager(Context context, AttributeSet attrs)
	{
	  super(context,attrs);
	}
	
	public void setAdapter(ScrollingActivity.SectionPagerAdapter adaptVal)
	{
	  // The cast selects the base PagerAdapter overload instead of calling this method again.
	  this.setAdapter((PagerAdapter)adaptVal);
	  this.adapter = adaptVal;
	}
}
