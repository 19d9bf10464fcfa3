package com.xuexiang.keeplive.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtil {

    /**
     * Wakes the screen and keeps it on for timeout ms at most.
     */
    @SuppressWarnings("deprecation")
    public static PowerManager.WakeLock acquireWakeLock(Context context, long timeout) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "keeplive:wake");
        wakeLock.acquire(timeout);
        return wakeLock;
    }

    /**
     * Releases a wake lock that is held; null or one already released is ignored.
     */
    public static void release(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
