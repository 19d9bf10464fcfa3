// Stand-in for the XUtil library (not served by any registry): holds the application context its helpers use.
package com.xuexiang.xutil;

import android.content.Context;

public final class XUtil {
    private static Context sContext;
    private static boolean sDebug;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void debug(boolean isDebug) {
        sDebug = isDebug;
    }

    public static Context getContext() {
        return sContext;
    }
}
