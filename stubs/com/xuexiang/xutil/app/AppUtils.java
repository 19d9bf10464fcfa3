// Stand-in for the XUtil library (not served by any registry): this app's package and launching an app.
package com.xuexiang.xutil.app;

import android.content.Intent;

import com.xuexiang.xutil.XUtil;

public final class AppUtils {

    public static String getPackageName() {
        return XUtil.getContext().getPackageName();
    }

    /** Starts the package's launch page; false when it has none. */
    public static boolean launchApp(String packageName) {
        Intent intent = XUtil.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        XUtil.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
