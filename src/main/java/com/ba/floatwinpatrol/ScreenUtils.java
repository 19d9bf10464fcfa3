package com.ba.floatwinpatrol;

import android.content.Context;

/**
 * The screen's size in pixels, which the ratios of show multiply.
 */
public class ScreenUtils {

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
