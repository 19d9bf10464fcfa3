package com.xuexiang.keeplive.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xuexiang.keeplive.KeepLive;
import com.xuexiang.keeplive.config.ForegroundNotification;
import com.xuexiang.keeplive.config.GlobalConfig;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The keep-alive service: in the foreground with KeepLive's notification when that is shown, it
 * runs the timed job every JOB_TIME ms until it is destroyed.
 */
public class JobHandlerService extends Service {
    private static final String TAG = "JobHandlerService";
    private static final String ACTION_NOTIFICATION_CLICK = "com.xuexiang.keeplive.NOTIFICATION_CLICK";
    private static final String CHANNEL_ID = "keep_live";
    private static final int NOTIFICATION_ID = 1001;

    /** Interval of the timed job in ms; setJobTime changes it. */
    public static int JOB_TIME = 15000;
    /** Where each tick posts the last known location; nothing is posted while it is empty. */
    public static String locationUrl;
    public static String userId;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mJob = new Runnable() {
        @Override
        public void run() {
            doJob();
            mHandler.postDelayed(this, JOB_TIME);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ForegroundNotification notification = KeepLive.sForegroundNotification;
        if (intent != null && ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            if (notification != null && notification.getForegroundNotificationClickListener() != null) {
                notification.getForegroundNotificationClickListener().onNotificationClick(this, intent);
            }
            return START_NOT_STICKY;
        }
        if (notification != null && notification.isShow()) {
            startForeground(NOTIFICATION_ID, buildNotification(notification));
        }
        if (KeepLive.sKeepLiveService != null) {
            KeepLive.sKeepLiveService.onWorking();
        }
        mHandler.removeCallbacks(mJob);
        mHandler.postDelayed(mJob, JOB_TIME);
        return KeepLive.sRunMode == KeepLive.RunMode.ROGUE ? START_STICKY : START_NOT_STICKY;
    }

    private Notification buildNotification(ForegroundNotification notification) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, notification.getTitle(),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // A tap comes back to this service, which hands it to the notification's click listener.
        Intent click = new Intent(this, JobHandlerService.class).setAction(ACTION_NOTIFICATION_CLICK);
        return builder.setContentTitle(notification.getTitle())
                .setContentText(notification.getDescription())
                .setSmallIcon(notification.getIconRes())
                .setOngoing(true)
                .setContentIntent(PendingIntent.getService(this, 0, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    private void doJob() {
        if (GlobalConfig.jsCall != null) {
            GlobalConfig.jsCall.doJobEvent();
        }
        if (!TextUtils.isEmpty(locationUrl)) {
            uploadLocation();
        }
    }

    private void uploadLocation() {
        Location location = getLastKnownLocation();
        if (location == null) {
            Log.e(TAG, "no known location");
            return;
        }
        RequestParams params = new RequestParams(locationUrl);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("latitude", String.valueOf(location.getLatitude()));
        params.addBodyParameter("longitude", String.valueOf(location.getLongitude()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "location uploaded: " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "location upload failed", ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** The newest location any enabled provider knows, or null. */
    private Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                Log.e(TAG, "no location permission for " + provider);
            }
        }
        return best;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mJob);
        if (KeepLive.sKeepLiveService != null) {
            KeepLive.sKeepLiveService.onStop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
