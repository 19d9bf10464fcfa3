// Stand-in for the XPush library (not served by any registry). Push is a service that cannot be had here: this
// only keeps the dispatcher and whether the app registered.
package com.xuexiang.xpush;

import com.xuexiang.xpush.core.dispatcher.IPushDispatcher;

public final class XPush {
    private static boolean sDebug;
    private static IPushDispatcher sPushDispatcher;
    private static boolean sRegistered;

    public static void debug(boolean isDebug) {
        sDebug = isDebug;
    }

    public static void setIPushDispatcher(IPushDispatcher dispatcher) {
        sPushDispatcher = dispatcher;
    }

    public static void register() {
        sRegistered = true;
    }

    public static boolean isRegistered() {
        return sRegistered;
    }
}
