package com.ba.floatwinpatrol.utils;

import android.content.Context;

/**
 * Settings of the floating window, all kept in the default preference file (an empty name maps to
 * the package name). Every getter defaults to 0, so a stored 0 cannot be told apart from an unset
 * value.
 */
public class MySharedPreUtil {

	public static void setMoveType(Context ct, int value) {
		SharedPreferencesUtil.putInt(ct, "", "float_win_patrol_move_type", value);
	}

	public static int getMoveType(Context ct) {
		return SharedPreferencesUtil.getInt(ct, "",
				"float_win_patrol_move_type", 0);
	}


	public static void setXR(Context ct, float value) {
		SharedPreferencesUtil.putFloat(ct, "", "float_win_patrol_x_r", value);
	}

	public static float getXR(Context ct) {
		return SharedPreferencesUtil.getFloat(ct, "", "float_win_patrol_x_r",
				0);
	}

	public static void setYR(Context ct, float value) {
		SharedPreferencesUtil.putFloat(ct, "", "float_win_patrol_y_r", value);
	}

	public static float getYR(Context ct) {
		return SharedPreferencesUtil.getFloat(ct, "", "float_win_patrol_y_r", 0
		);
	}


	public static void setX(Context ct, int value) {
		SharedPreferencesUtil.putInt(ct, "", "float_win_patrol_x", value);
	}

	public static int getX(Context ct) {
		return SharedPreferencesUtil.getInt(ct, "", "float_win_patrol_x", 0);
	}

	public static void setY(Context ct, int value) {
		SharedPreferencesUtil.putInt(ct, "", "float_win_patrol_y", value);
	}

	public static int getY(Context ct) {
		return SharedPreferencesUtil.getInt(ct, "", "float_win_patrol_y", 0);
	}
}
