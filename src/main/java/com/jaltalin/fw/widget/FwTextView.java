/*
 * Text view that never handles touches: onTouchEvent returns false, so touch events go on to its
 * parent and the views under it. The three constructors only forward to TextView, which lets
 * layouts inflate it.
 */
package com.jaltalin.fw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class FwTextView extends TextView {

	public FwTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
	
	public FwTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FwTextView(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ignore all touch events on this view
		return false;
	} 	

}
