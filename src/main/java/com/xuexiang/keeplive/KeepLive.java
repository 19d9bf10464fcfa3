package com.xuexiang.keeplive;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.xuexiang.keeplive.config.ForegroundNotification;
import com.xuexiang.keeplive.config.KeepLiveService;
import com.xuexiang.keeplive.service.JobHandlerService;
import com.xuexiang.keeplive.utils.appUtils;

/**
 * Starts and stops the keep-alive work. JobHandlerService reads what startWork keeps here.
 */
public final class KeepLive {

    /**
     * ENERGY: Android may kill the service and leaves it so. ROGUE: Android restarts the service
     * after killing it.
     */
    public enum RunMode {
        ENERGY,
        ROGUE
    }

    public static ForegroundNotification sForegroundNotification;
    public static KeepLiveService sKeepLiveService;
    public static RunMode sRunMode;

    public static void startWork(Application application, RunMode runMode,
                                 ForegroundNotification foregroundNotification,
                                 KeepLiveService keepLiveService) {
        sRunMode = runMode;
        sForegroundNotification = foregroundNotification;
        sKeepLiveService = keepLiveService;
        Intent intent = new Intent(application, JobHandlerService.class);
        // Only a service that will go foreground may be started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && foregroundNotification.isShow()) {
            application.startForegroundService(intent);
        } else {
            application.startService(intent);
        }
    }

    public static void stopWork(Application application) {
        application.stopService(new Intent(application, JobHandlerService.class));
    }

    /**
     * Asks the user to let the app keep running in the background for the given feature, then
     * opens the phone maker's background / auto-start whitelist page.
     */
    public static void gotoWhiteListActivity(final Context context, String feature) {
        new AlertDialog.Builder(context)
                .setTitle("Tips")
                .setMessage("为保证" + feature + "正常运行，请在接下来的页面中允许应用自启动并在后台运行")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appUtils.startToAutoStartSetting(context);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
