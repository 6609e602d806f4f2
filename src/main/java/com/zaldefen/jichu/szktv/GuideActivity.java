/*
 * Shows a swipeable guide of pictures loaded from picDB, one full-screen page per stored record,
 * with a row of dot indicators below it. init builds the pages and dots. MyScrollLayout reports
 * page changes back through OnViewChange, which decodes that page's picture and moves the disabled
 * dot, while a tap on a dot goes the other way, through setCurPoint and snapToScreen. mCurSel is
 * the state these paths share. If no records come back, or the scroll layout's flag is set on a
 * page change, control passes to MainActivity and the guide finishes.
 */
package com.zaldefen.jichu.szktv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaldefen.jichu.szktv.util.MyApplication;
import com.zaldefen.jichu.szktv.util.MyScrollLayout;
import com.zaldefen.jichu.szktv.util.OnViewChangeListener;
import com.zaldefen.jichu.szktv.util.picDB;
import com.zaldefen.jichu.szktv.util.picItem;
import com.zaldefen.jichu.ytkc.R;

public class GuideActivity extends Activity implements OnViewChangeListener,View.OnClickListener {

	private picDB picdb = null;
	private picItem[] recording = null;

	private MyScrollLayout mScrollLayout;
	/**
	 * One indicator per page, indexed like the pages; the single disabled entry marks the current
	 * page.
	 */
	private ImageView[] mImageViews;
	private int mViewCount;
	private int mCurSel;

	private int pageCount;
	
	private ImageView jump;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉Activity上面的标题栏 
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_guide);
		MyApplication.getInstance().addActivity(this);
		init();
		Log.v("@@@@@@","this is in  GuideActivity onCreate()");
		
	}

	private void init() {
		
		picdb = new picDB(this);
		// The database is closed right after reading, so the pictures stay in memory as byte
		// arrays in recording for the life of the activity.
		recording = picdb.getAll(2);	
		picdb.dbClose();	
		
		if(recording!=null){				
			
		 pageCount = recording.length;
		 
         mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
         LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llayout);

         // Pages start empty; only page 0 gets its picture here, and the rest are decoded when
         // OnViewChange reports them.
         for (int j = 0; j < pageCount; j++) {
                 FrameLayout page = new FrameLayout(this);
                 mScrollLayout.addView(page);                         
         }
         
         FrameLayout fl = (FrameLayout) mScrollLayout.getChildAt(0);	
         Bitmap bitmap = BitmapFactory.decodeByteArray(recording[0].getPicbyte(), 0, recording[0].getPicbyte().length);      	
         fl.setBackgroundDrawable(new BitmapDrawable(bitmap));
         ViewGroup.LayoutParams  params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
         fl.setLayoutParams(params);            
          
         // Counted from the layout rather than taken from pageCount, so there is one dot for every
         // child the scroll layout holds.
         mViewCount = mScrollLayout.getChildCount();
         mImageViews = new ImageView[mViewCount];

         for (int i = 0; i < mViewCount; i++) {
         	
                 mImageViews[i] = new ImageView(this);
                 mImageViews[i].setImageResource(R.drawable.guide_round);  
                 linearLayout.addView(mImageViews[i]);

                 mImageViews[i].setEnabled(true);
                 mImageViews[i].setOnClickListener(this);
                 // The tag carries the page index that onClick reads back to pick the page to
                 // scroll to.
                 mImageViews[i].setTag(i);

         }

         mCurSel = 0;
         mImageViews[mCurSel].setEnabled(false);
         mScrollLayout.SetOnViewChangeListener(this);
         
     	 jump = (ImageView)findViewById(R.id.ImageView1);
    	 // Starts MainActivity without calling finish, so this activity stays on the back stack,
    	 // unlike the other two exits.
    	 jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		         Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		         startActivity(intent);					
			}
		});  	  	   	 

 	 	Log.v("@@@@@@","this is in  GuideActivity init()");

		}else{
			
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);	
            this.finish();
			
		}
		
	}

	private void setCurPoint(int index) {
        // Indices outside 0..mViewCount-1 and the current page are ignored. For example, with 3
        // pages and mCurSel 0, setCurPoint(2) re-enables dot 0, disables dot 2 and stores 2, while
        // setCurPoint(3) does nothing.
        if (index < 0 || index > mViewCount - 1 || mCurSel == index){
                return;
        }   
        mImageViews[mCurSel].setEnabled(true);
        mImageViews[index].setEnabled(false);

        mCurSel = index;
}


	@Override
	public void OnViewChange(int view) {
		
        // When the scroll layout's flag is set, the change is treated as leaving the guide rather
        // than as showing a page.
        boolean scrollFlag = mScrollLayout.isScrollflag();
        if(scrollFlag){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);	
            this.finish();
        }else{
    		 FrameLayout fl = (FrameLayout) mScrollLayout.getChildAt(view);	
	    	 setCurPoint(view);
	         // The bitmap is decoded again on every visit to a page, even one that was already
	         // shown.
	         Bitmap bitmap = BitmapFactory.decodeByteArray(recording[view].getPicbyte(), 0, recording[view].getPicbyte().length);      	
	         fl.setBackgroundDrawable(new BitmapDrawable(bitmap));
	         ViewGroup.LayoutParams  params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	         fl.setLayoutParams(params);   	    
	
		}  
		
	}

	@Override
	public void onClick(View v) {
		
        // Moves the dot at once instead of waiting for the scroll layout to report the new page.
        int pos = (Integer) (v.getTag());
        setCurPoint(pos);
        mScrollLayout.snapToScreen(pos);
		
	}


}
