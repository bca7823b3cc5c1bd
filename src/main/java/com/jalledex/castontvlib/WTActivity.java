/*
 * Base activity that appends each new instance to a static list and removes it on destroy, so
 * getTopmostActivity returns the most recently created activity still alive, or null. It also
 * makes the support action bar transparent.
 */
package com.jalledex.castontvlib;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import java.util.LinkedList;

public class WTActivity extends ActionBarActivity {

	private static final String			TAG					= "WTActivity";
	public static  LinkedList<Activity>	mTopmostActivityLinkedList	= new LinkedList<Activity>();

	protected void onCreate(Bundle savedInstanceState) {

		// Track the activity in a LIFO stack
		mTopmostActivityLinkedList.addLast( this);
		Log.d(TAG, "Call onCreate()");
		//Call parent's onCreate() method
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		// Requires a theme with an action bar, since getSupportActionBar returns null otherwise.
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	}

	protected void onDestroy() {
		Log.d(TAG, "Call onDestroy()");
		try {
			if( mTopmostActivityLinkedList.size() > 0){
				mTopmostActivityLinkedList.remove(this);
			}
		} catch(Exception ex){}
		
		super.onDestroy();
	}

	public static Activity getTopmostActivity() {
		return mTopmostActivityLinkedList.size() > 0 ? mTopmostActivityLinkedList.getLast() : null;
	}
}
