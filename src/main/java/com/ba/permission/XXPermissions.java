package com.ba.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the permissions asked for. Those held go to onGranted; for those not held the system page
 * that grants them is opened, and they go to onDenied, so the caller asks again once the user is
 * back.
 */
public final class XXPermissions {

	private final Context mContext;
	private final List<String> mPermissions = new ArrayList<>();

	private XXPermissions(Context context) {
		mContext = context;
	}

	public static XXPermissions with(Context context) {
		return new XXPermissions(context);
	}

	public XXPermissions permission(String permission) {
		mPermissions.add(permission);
		return this;
	}

	public void request(OnPermissionCallback callback) {
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
		for (String permission : mPermissions) {
			if (isGranted(permission)) {
				granted.add(permission);
			} else {
				denied.add(permission);
			}
		}
		if (!granted.isEmpty()) {
			callback.onGranted(granted, denied.isEmpty());
		}
		if (!denied.isEmpty()) {
			openSettingPage(denied.get(0));
			callback.onDenied(denied, false);
		}
	}

	private boolean isGranted(String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
			return Settings.canDrawOverlays(mContext);
		}
		return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private void openSettingPage(String permission) {
		Uri uri = Uri.parse("package:" + mContext.getPackageName());
		Intent intent = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
				? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
				: new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}
