/*
 * Turns each fling into a single directional key press, so the gallery steps one item per swipe.
 */
package com.quareVel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery for the tutorial pages that moves one page per fling instead of scrolling freely.
 */
public class MyCustomGallery extends Gallery {

	public MyCustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right shows the previous page, a fling to the left the next one.
		if (velocityX > 0) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		// Returning true without calling the base onFling stops the usual momentum scroll.
		return true;
	}
}
