// Stand-in for the XAOP library (not served by any registry). Its aspects are woven at build time, which this
// build does not do, so it only keeps its settings.
package com.xuexiang.xaop;

import android.app.Application;

import com.xuexiang.xaop.util.PermissionUtils;

public final class XAOP {
    private static Application sApplication;
    private static boolean sDebug;
    private static PermissionUtils.OnPermissionDeniedListener sOnPermissionDeniedListener;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void debug(boolean isDebug) {
        sDebug = isDebug;
    }

    public static void setOnPermissionDeniedListener(PermissionUtils.OnPermissionDeniedListener listener) {
        sOnPermissionDeniedListener = listener;
    }
}
