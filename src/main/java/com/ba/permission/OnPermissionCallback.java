package com.ba.permission;

import java.util.List;

/**
 * Result of XXPermissions.request: onGranted for the permissions held, onDenied for the rest.
 */
public interface OnPermissionCallback {

	void onGranted(List<String> permissions, boolean allGranted);

	void onDenied(List<String> permissions, boolean doNotAskAgain);
}
