/*
 * A GridView that, when its height is wrap_content, measures tall enough for all its rows instead
 * of scrolling inside itself.
 */
package com.cyvotra.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

//
// Grid-view class
//
public class MyGridView extends GridView
{
    public MyGridView(final Context context, final AttributeSet attributeSet) 
    { 
     super(context, attributeSet); 
    } 
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    { 
	    int height_Spec= heightMeasureSpec; 
	    if(getLayoutParams().height == LayoutParams.WRAP_CONTENT) 
	    { 
		     // The great Android hack... 
		     height_Spec = MeasureSpec.makeMeasureSpec((1<<29) - 1,MeasureSpec.AT_MOST);
	    }
	    super.onMeasure(widthMeasureSpec,height_Spec); 
    } 
    
}
