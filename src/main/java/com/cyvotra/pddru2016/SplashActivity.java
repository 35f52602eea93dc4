/*
 * Shows the splash layout with the app name and version. On the main thread it then waits 1.5
 * seconds, starts ScrollingActivity and closes itself. When isPlayServicesAvailable reports false,
 * it instead shows an error message and closes after 8 seconds without starting anything. Both
 * delayed tasks go through the handle field, which onDestroy clears.
 */
package com.cyvotra.pddru2016;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;

public class SplashActivity extends Activity
{
	
	ProgressBar progressBar    = null;
	TextView    titleTextView  = null;
	TextView    versionTextView= null;
	Context     appContext     = null;

	boolean finished = false;

	public Timer timer = null;
	Handler     handle         = null;
	
	//
	//  VersionName
	//
	private String getVersionName() 
	{
		// Returned unchanged when the package lookup throws; the error is logged.
		String result = "";
		try 
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo    info    = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			result = info.versionName;
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(this.getClass().getSimpleName(),"Название пакета не найдено!",e);
		}
		return result;
	}
	
	//
	//  Play Services
	//
	private boolean isPlayServicesAvailable()
	{
		return true;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.splash);
	    
		progressBar     = (ProgressBar) findViewById(R.id.ProgressBar01);
		
		versionTextView = (TextView)findViewById(R.id.namever);	    
		if(versionTextView!=null)
		{
		  String appnumver = this.getString(R.string.app_name);
		  // The label is the app name, then " V ", then the version name.
		  String namever   = appnumver + " V " + getVersionName();
		  versionTextView.setText(namever); 
		} //!null 
		
	    if(isPlayServicesAvailable())
        {   
			// Kept in a field so onDestroy can remove the pending task.
			handle = new Handler(Looper.getMainLooper());
            handle.postDelayed(new Runnable()
		    {
		        @Override
		        public void run() 
		        {
                    // Runs 1500 ms after onCreate unless onDestroy removed it first.
                    appContext = SplashActivity.this.getApplicationContext(); 
		        	if(appContext!=null)
		        	{
                        // Built with the application context but started from this activity. The
                        // splash then finishes, so Back does not return to it.
                        Intent intent = new Intent(appContext, ScrollingActivity.class);
		        		startActivity(intent);
		        	}
		        	try
		        	{
		        	  finish();
		        	}
		        	catch(Exception e)
		        	{
		        	}
		        }
		    },1500);
        } //isPlayServicesAvailable
	    else //если нет мобильных сервисов
	    {
			// The message replaces the version label, and the screen closes itself 8000 ms later.
			if (versionTextView != null)
			   versionTextView.setText("Устройство не поддерживается сервисами Goole Play, или эти сервисы отсутствуют! Без них работа невозможна!");

			handle = new Handler(Looper.getMainLooper());
			handle.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						finish();
					}
					catch(Exception e)
					{}
				}
			},8000);
	    } // else isPlayServicesAvailable
	 }

	@Override
	protected void onDestroy()
	{
		// Back on the splash drops the pending start, so the main screen does not open after it.
		if (handle != null) handle.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
