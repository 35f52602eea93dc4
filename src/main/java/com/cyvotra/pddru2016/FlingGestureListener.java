/*
 * Turns vertical fling gestures into a friction-based animation of a WebView's vertical scroll
 * position. attachWebView must run first: it reads the device's fling thresholds and builds the
 * FlingAnimation that onDown and onFling share. onDown stops a running fling. onFling classifies
 * the swipe by its angle, starts the animation for up or down swipes and ignores sideways ones.
 * The sign of the start velocity also depends on MyApp.appState.flingMode.
 */
package com.cyvotra.pddru2016;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;

//
//  Vertical fling scrolling for a WebView
//
class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
{
    /**
     * Scaled thresholds from ViewConfiguration; they stay 0 until attachWebView runs.
     */
    private int minFlingVelocity  ;
    private int maxFlingVelocity  ;
    
    /**
     * Direction codes returned by getFlingDirection; 0 means no range matched.
     */
    private static final int FLING_UP   = 1;
    private static final int FLING_LEFT = 2;
    private static final int FLING_DOWN = 3;
    private static final int FLING_RIGHT= 4;
	WebView webView=null;
	/**
	 * Animates SCROLL_Y of webView; it stays null until attachWebView gets a non-null view, and
	 * until then onFling starts nothing.
	 */
	FlingAnimation flingAnimation = null;
    private int getFlingDirection(float x1, float y1, float x2, float y2)
    {
	    // Screen y grows downward, so y1 - y2 is positive when the finger moved up. For example,
	    // (100,300) to (110,100) gives atan2(200,10), about 87 degrees, which is UP. An angle of
	    // exactly -45 or 180 matches no range and returns 0.
	    Double   angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
	    
	    if (angle > 45  && angle <= 135) return FLING_UP;    // up
	    if (angle >= 135 && angle < 180 || angle < -135 && angle > -180) return FLING_LEFT;       // left
	    if (angle < -45 && angle >= -135) return FLING_DOWN;  // down
	    if (angle > -45 && angle <= 45)  return  FLING_RIGHT; //  right
	    return 0;                                            //  error
    }
    
    
    public void attachWebView(Context context, WebView webViewIn) 
    {
	    final ViewConfiguration config = ViewConfiguration.get(context);
	    minFlingVelocity = config.getScaledMinimumFlingVelocity();
	    maxFlingVelocity = config.getScaledMaximumFlingVelocity();

	    // A null view keeps any earlier webView and animation.
	    if (webViewIn != null)
	    {
		    webView=webViewIn; 
		    flingAnimation = new FlingAnimation(webView,DynamicAnimation.SCROLL_Y);
	    }
    }
    
    
    @Override
    public boolean onDown(MotionEvent e) 
    {
    	// Cancelling here stops a running scroll as soon as a new touch lands.
    	if(flingAnimation!=null)
    	{
          if(flingAnimation.isRunning()) flingAnimation.cancel();
    	}    	     
	    return false;
	}
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {
	    float velocity = Math.abs(velocityY);  //VelocityY>0.0f) down and VelocityY<0.0f up
	    // Mode 2 flips the sign, which reverses the way each swipe scrolls.
	    if(MyApp.appState.flingMode==2) velocity = -velocity; 
	    // Cancelled before the threshold test, so even a too-slow fling stops the current
	    // animation.
	    if (flingAnimation != null) flingAnimation.cancel();
	    // The test uses the raw velocityY. For example, with a threshold of 100, a velocityY of
	    // -80 returns false.
	    if (Math.abs(velocityY) <= minFlingVelocity) return false;
	    int flingDirection = getFlingDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY());
			
	    if (flingDirection == FLING_UP)
	    {
		    // A positive start velocity raises scrollY. For example, velocityY -2000 starts at
		    // +2000 in mode 1 and at -2000 in mode 2, clamped to scrollY 0..300000 with friction
		    // 0.2.
		    if (webView != null && velocity != 0.0f && flingAnimation != null)
		    {
			     //velocity is scrollSpeed float.
			    flingAnimation.setStartVelocity(velocity).
			                   setMinValue(0f).
			                   setMaxValue(300000f).
			                   setFriction(0.20f).start(); 		  
		    }
		    return true;
	    }
	    if (flingDirection == FLING_DOWN)
	    {
		    // Same animation as the up case, with the sign reversed.
		    if (webView!=null&&velocity!=0.0f&&flingAnimation!=null)
		    {
			                            //velocity is scrollSpeed float.
			    flingAnimation.setStartVelocity(-velocity).
			                   setMinValue(0f).
			                   setMaxValue(300000f).
			                   setFriction(0.20f).start(); 		    
		    }
		    return true;
	    }
	    // Left, right and unmatched angles are not handled.
	    return false;
    }

} //! FlingGestureListener - !//
