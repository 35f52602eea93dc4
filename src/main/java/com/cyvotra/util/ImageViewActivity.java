/*
 * Shows one question picture full screen and closes on a long press or the close button. The
 * zero-based ticket and question numbers come from the saved state when the activity is recreated,
 * otherwise from the intent extras. onSaveInstanceState writes them back under the same keys.
 * onCreate reads the matching asset named by MyApp.appState.imagePath into a byte array, passes it
 * to MyApp.appState.prepareImageBytes, decodes it and shows a mutable copy in the TouchImageView.
 */
package com.cyvotra.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvotra.pddru2016.MyApp;
import com.cyvotra.pddru2016.R;

import app.util.ViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageViewActivity extends AppCompatActivity
{
	/**
	 * scaleTypeIndex stays 1 in this class, so CENTER_CROP is applied.
	 */
	private static final ImageView.ScaleType[] SCALE_TYPES = { 
      ImageView.ScaleType.CENTER, 
      ImageView.ScaleType.CENTER_CROP, 
      ImageView.ScaleType.CENTER_INSIDE, 
      ImageView.ScaleType.FIT_XY, 
      ImageView.ScaleType.FIT_CENTER,
    };
    
    public ViewHelper helper = new ViewHelper() {};
    
	private TouchImageView imageView      = null;
	private Button         closeButton   = null;
	private Activity       activity      = null;
	private int            scaleTypeIndex= 1;
	/**
	 * Zero-based; 0 when neither the saved state nor the intent supplies them.
	 */
	int                    ticketNumber  = 0;
	int                    questionNumber= 0;
  
	//
	//onCreate
	// Create view.
	//
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	   
	    setContentView(R.layout.activity_imageview);
        //
	    activity = this; 
	    //
	    if (savedInstanceState != null) 
	    {
	        // Saved values win over the intent, so a recreated activity reloads the same picture.
	        ticketNumber    = savedInstanceState.getInt("bilet");
	        questionNumber  = savedInstanceState.getInt("vopros");
	    }
	    else
	    {
	        final Intent intent = getIntent();
			if (intent != null) 
			{ 
			  ticketNumber    = intent.getIntExtra("bilet" ,0);
			  questionNumber  = intent.getIntExtra("vopros",0);
			}	    	
	    } // else
	    //
	    imageView      = (TouchImageView)findViewById(R.id.img);
		if(imageView  != null)
		{

		 final AssetManager           mgr      = activity.getApplicationContext().getAssets();
	     InputStream                  assetStream  = null;
         ByteArrayOutputStream        baos      = null;
		 byte[]                       array    = null;
		  //SETTING SELECTED TICKET AND CAPTION IMAGE INDEX
		 MyApp.appState.buildImagePath(ticketNumber+1,questionNumber+1);
		 //SETTING IMAGEVIEW BY ASSETS, BEGIN
		 try 
		 {
		  // The stored numbers are passed to buildImagePath above shifted to 1-based, so 0 and 0
		  // become ticket 1, question 1.
		  assetStream = mgr.open(MyApp.appState.imagePath.toString());
		  baos = new ByteArrayOutputStream(); 
		  // Copies in 8192-byte chunks until read returns -1. For example, a 20000-byte asset
		  // takes reads of 8192, 8192 and 3616 bytes.
		  byte[] buffer = new byte[8192];
		  int    len    =     0; 
		  //
		  while ((len = assetStream.read(buffer, 0, buffer.length)) != -1) //заполняет переменную и возрщ-т длину
		  {
			  baos.write(buffer, 0, len); // заполняет переменную и записывает
		  }
		  baos.flush();
		  // toByteArray returns a copy, so the reset that follows does not clear array.
		  array = baos.toByteArray();
		  baos.reset();
		  assetStream.close();
	    } 
	    catch (IOException e) 
	    {
		 // a failed read leaves nothing to show
		 array = null;
		 // finish only schedules the close. onCreate carries on, skips decoding because array is
		 // null, and still sets the scale type and the long-press listener.
		 finish(); 
		 if(baos!=null) baos.reset();
		 if(assetStream!=null) 
			try
		    {
			  assetStream.close();
		    } 
			catch (IOException e1) 
			{
			  e1.printStackTrace();
			} 
	    }
        if (array != null)
        {
         try 
         {
	  	  // The IOException caught below can only come from this call, and it ends the activity
	  	  // before anything is decoded.
	  	  MyApp.appState.prepareImageBytes(array);
		  
		  // decodeByteArray returns null for data it cannot decode, which leaves the view empty.
		  originalBitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
		  // The view gets the mutable copy, so the original can be recycled right after.
		  if(originalBitmap!=null) workingBitmap = originalBitmap.copy(originalBitmap.getConfig(),true); // create a mutable 
		  if(imageView!=null&&workingBitmap!=null) 
			  imageView.setImageBitmap(workingBitmap);
		  if(originalBitmap!=null) { originalBitmap.recycle(); originalBitmap=null; } 
         }
       	 catch (IOException e) 
     	 {
		   finish(); 
		 }
        }
	    //IMAGEVIEW.ASSETS - ALL RIGHT, END
		imageView.setScaleType(SCALE_TYPES[scaleTypeIndex]);
		// The long press and the close button do the same teardown: detach listeners, clear the
		// bitmap, finish. Returning false reports the long click as not consumed.
		imageView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v) 
			{
		      if(closeButton!=null) closeButton.setOnClickListener(null);
			  if(imageView!=null) 
			  {
				imageView.setImageBitmap(null); 
				imageView.setOnLongClickListener(null);
			  }
			  finish(); //(DONE,NORMAL TERMINATE)
			  return false;
			}
		});
		  
		} //imageView!=null	

		// Looked up after the long-press listener is set; that listener reads closeButton when it
		// runs, so it still sees this value.
		closeButton = (Button)findViewById(R.id.button800);
		if(closeButton!=null)
			closeButton.setOnClickListener(new View.OnClickListener()
		    {
			  @Override
			  public void onClick(View v) 
			  {
			    if(closeButton!=null) closeButton.setOnClickListener(null);
				if(imageView!=null) 
				{
				  imageView.setImageBitmap(null); 
				  imageView.setOnLongClickListener(null);
			    }
			    finish(); //(DONE,NORMAL TERMINATE)
			  }
			});	    

	}

	@Override
	public void onDestroy()
    {
      super.onDestroy();
	} 
	
	@Override
	protected void onPause()
	{
		/* invoke the superclass */
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		/* invoke the superclass */
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
	  // я сохраняю в этот Bundle сведения о номере билета и вопроса
	  outState.putInt("bilet", ticketNumber);
      outState.putInt("vopros",questionNumber);
	  // вызываю версию родительского класса, чтобы сохранить его состояние.
	  super.onSaveInstanceState(outState);
	} 
    
    /**
     * originalBitmap is null again once loading ends, while workingBitmap keeps referring to the
     * copy that was shown.
     */
    public Bitmap originalBitmap = null;
    public Bitmap workingBitmap  = null;  
}
