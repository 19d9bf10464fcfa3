package com.ba.floatwinpatrol;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ba.floatwinpatrol.utils.MySharedPreUtil;
import com.ba.permission.OnPermissionCallback;
import com.ba.permission.XXPermissions;
import com.hjq.xtoast.XToast;
import com.hjq.xtoast.draggable.MovingDraggable;
import com.hjq.xtoast.draggable.NoDraggable;
import com.hjq.xtoast.draggable.SpringDraggable;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uni-app module that drives one floating window. xToast holds the current window, and each show
 * call replaces it.
 */
public class Manager extends UniModule {

	Context mContext;
	/**
	 * Kept across calls. show changes it only when options carry "isToast", so an omitted key
	 * keeps the previous choice.
	 */
	boolean isToast = false;
	/**
	 * When true, a click opens the app's entry activity.
	 */
	boolean isStartApp = true;

	XToast xToast;

	@UniJSMethod(uiThread = true)
	public void show(JSONObject options, UniJSCallback callback) {
		mContext = mUniSDKInstance.getContext();

		boolean isRememberXY = true;
		boolean isPermission = true;

		float xR = 0.8f;
		float yR = 0.8f;
		int moveType = 2;

		String text1 = "";
		String text2 = "";
		String text3 = "";
		String rootBg = "";
		String text1Color = "";
		String text2Color = "";
		String text3Color = "";
		try {
			if (null != options) {
				if (options.containsKey("isRememberXY")) {
					isRememberXY = options.getBoolean("isRememberXY");
				}

				if (options.containsKey("isPermission")) {
					isPermission = options.getBoolean("isPermission");
				}

				if (options.containsKey("isToast")) {
					isToast = options.getBoolean("isToast");
				}

				if (options.containsKey("xRatio")) {
					// Ratios are fractions of the screen size. For example, xRatio 0.8 on a width
					// of 1080 gives x = 864 after truncation.
					xR = options.getFloatValue("xRatio");
				}

				if (options.containsKey("yRatio")) {
					yR = options.getFloatValue("yRatio");
				}

				if (options.containsKey("moveType")) {
					moveType = options.getIntValue("moveType");
					// An absent key keeps 2 (follow the finger). Any value outside 1..3 falls back
					// to 3 (spring back to the edge).
					if (moveType != 1 && moveType != 2 && moveType != 3) {
						moveType = 3;
					}
				}

				if (options.containsKey("text1")) {
					text1 = options.getString("text1");
				}

				if (options.containsKey("text2")) {
					text2 = options.getString("text2");
				}

				if (options.containsKey("text3")) {
					text3 = options.getString("text3");
				}

				if (options.containsKey("rootBg")) {
					rootBg = options.getString("rootBg");
				}

				if (options.containsKey("text1Color")) {
					text1Color = options.getString("text1Color");
				}
				if (options.containsKey("text2Color")) {
					text2Color = options.getString("text2Color");
				}
				if (options.containsKey("text3Color")) {
					text3Color = options.getString("text3Color");
				}
			}

			// The previous window is cancelled first so repeated show calls leave only one on
			// screen. A failure here must not stop the new window.
			try {
				if (null != xToast) {
					xToast.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// mContext must be an Activity. Anything else throws here, and show reports failure
			// through the outer catch.
			xToast = new XToast<>(((Activity) mContext).getApplication());
			xToast.setContentView(R.layout.ba_float_win_patrol);

			int height = ScreenUtils.getHeight(mContext);
			int width = ScreenUtils.getWidth(mContext);
			int y = (int) (height * yR);
			int x = (int) (width * xR);

			// A saved position is used only for draggable windows, and only when both coordinates
			// are positive. Unset reads as 0, so a saved 0 falls back to the ratios.
			if (isRememberXY && moveType != 1) {
				if (MySharedPreUtil.getX(mContext) > 0
						&& MySharedPreUtil.getY(mContext) > 0) {
					x = MySharedPreUtil.getX(mContext);
					y = MySharedPreUtil.getY(mContext);
				}
			}

			if (null != xToast) {
				xToast.cancel();
			}

			xToast.setGravity(Gravity.START | Gravity.TOP)
					.setXOffset(x)
					.setYOffset(y);

			// Mode and ratios are stored on every show, even when they came from the defaults.
			MySharedPreUtil.setMoveType(mContext, moveType);
			MySharedPreUtil.setXR(mContext, xR);
			MySharedPreUtil.setYR(mContext, yR);

			if (moveType == 1) { // 不可拖动
				xToast.setDraggable(new NoDraggable());

			} else if (moveType == 2) { // 跟随手指可拖动
				xToast.setDraggable(new MovingDraggable());

			} else if (moveType == 3) { // 拖动后回弹贴边
				xToast.setDraggable(new SpringDraggable());
			}

			// Where the user leaves a dragged window is what isRememberXY reads back.
			xToast.setOnDragEndListener(new XToast.OnDragEndListener() {
				@Override
				public void onDragEnd(XToast<?> toast, int x, int y) {
					MySharedPreUtil.setX(mContext, x);
					MySharedPreUtil.setY(mContext, y);
				}
			});

			// Texts omitted from options become empty, which clears what the layout shows.
			xToast.setText(R.id.text1, text1);
			xToast.setText(R.id.text2, text2);
			xToast.setText(R.id.text3, text3);


			// A malformed color makes Color.parseColor throw. Catching it per field keeps the
			// window and the other colors.
			if (!TextUtils.isEmpty(text1Color)) {
				try {
					((TextView) xToast.findViewById(R.id.text1)).setTextColor(ColorStateList.valueOf(Color.parseColor(text1Color)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(text2Color)) {
				try {
					((TextView) xToast.findViewById(R.id.text2)).setTextColor(ColorStateList.valueOf(Color.parseColor(text2Color)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(text3Color)) {
				try {
					((TextView) xToast.findViewById(R.id.text3)).setTextColor(ColorStateList.valueOf(Color.parseColor(text3Color)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(rootBg)) {
				try {
					// Tints the rootView background instead of replacing it.
					xToast.findViewById(R.id.rootView).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(rootBg)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			xToast.setOnClickListener(R.id.rootView, new XToast.OnClickListener<LinearLayout>() {
				@Override
				public void onClick(XToast<?> toast, LinearLayout view) {
					// The instance's context at click time is preferred, with the one captured by
					// show as the fallback.
					Context context = mUniSDKInstance.getContext();
					if (null == context) {
						context = mContext;
					}

					if (isToast) {
						Toast.makeText(context, "baFloatWinPatrol", Toast.LENGTH_SHORT).show();
					}

					if (isStartApp) {
						try {
							Intent launchIntent = new Intent(Intent.ACTION_MAIN);
							launchIntent.setClassName(context.getPackageName(), "io.dcloud.PandoraEntry");
							launchIntent.putExtra("baFloatWinPatrol", "onClick");
							context.startActivity(launchIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The global event fires even when the launch above failed.
					try {
						Map<String, Object> map = new HashMap<>();
						map.put("action", "onClick");
						mUniSDKInstance.fireGlobalEventCallback("baFloatWinPatrol", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The window appears only after the overlay permission is granted. On denial it stays
			// hidden with no error, and the callback below still reports success.
			if (isPermission) {
				XXPermissions.with(mContext)
						.permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
						.request(new OnPermissionCallback() {
							@Override
							public void onGranted(List<String> permissions, boolean allGranted) {
								xToast.show();
							}

							@Override
							public void onDenied(List<String> permissions, boolean doNotAskAgain) {

							}
						});
			} else {
				xToast.show();
			}

			onResult(callback, true, "success");
		} catch (Exception e) {
			e.printStackTrace();
			onResult(callback, false, "show error: " + e.getMessage());
		}
	}

	/**
	 * Omitted keys clear the matching text. Before any show, xToast is null and the call reports
	 * "update error".
	 */
	@UniJSMethod(uiThread = true)
	public void update(JSONObject options, UniJSCallback callback) {
		String text1 = "";
		String text2 = "";
		String text3 = "";
		try {
			if (null != options) {

				if (options.containsKey("text1")) {
					text1 = options.getString("text1");
				}

				if (options.containsKey("text2")) {
					text2 = options.getString("text2");
				}

				if (options.containsKey("text3")) {
					text3 = options.getString("text3");
				}
			}

			xToast.setText(R.id.text1, text1);
			xToast.setText(R.id.text2, text2);
			xToast.setText(R.id.text3, text3);

			onResult(callback, true, "success");
		} catch (Exception e) {
			e.printStackTrace();
			onResult(callback, false, "update error: " + e.getMessage());
		}
	}

	/**
	 * Before any show, xToast is null and the call reports "hide error".
	 */
	@UniJSMethod(uiThread = true)
	public void hide(UniJSCallback callback) {
		try {
			xToast.cancel();

			onResult(callback, true, "success");
		} catch (Exception e) {
			e.printStackTrace();
			onResult(callback, false, "hide error: " + e.getMessage());
		}
	}

	private void onResult(UniJSCallback callback, boolean ok, String msg) {
		onResult(callback, ok, msg, null);
	}

	/**
	 * The result is {ok, msg, data?}. invokeAndKeepAlive keeps the callback usable for later
	 * calls, and a null callback is ignored.
	 */
	private void onResult(UniJSCallback callback, boolean ok, String msg, JSONObject data) {
		if (callback == null) return;
		JSONObject result = new JSONObject();
		result.put("ok", ok);
		result.put("msg", msg);
		if (data != null) {
			result.put("data", data);
		}
		callback.invokeAndKeepAlive(result);
	}
}
