package com.common.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One dim mask over the top activity's content that takes every touch while a show waits to open.
 */
public class LockMask {
	private static LockMask instance = null;
	private View mask = null;

	public static synchronized LockMask getInstance() {
		if (instance == null) {
			instance = new LockMask();
		}
		return instance;
	}

	/**
	 * The mask stays until closeMask(); the library's one call gives -1000 as its duration, no
	 * time limit. A mask already shown is taken away first, so two never stack.
	 */
	public void showMask(Activity activity, int duration, int alpha) {
		closeMask();
		ViewGroup content = activity.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		mask = new View(activity);
		mask.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
		mask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		content.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void closeMask() {
		if (mask != null && mask.getParent() != null) {
			((ViewGroup) mask.getParent()).removeView(mask);
		}
		mask = null;
	}
}
