/*
 * Exercises keepLiveModel's keep-alive calls: startService, the job ticks, location upload, the
 * wake-screen timer, closing, and push start. start takes the intent the model asked the system to
 * start and creates JobHandlerService with it, so its foreground notification and ticks can be
 * checked. Time moves only through idle, which advances the main looper's clock, so each timer
 * fires once per period covered. Results arrive through Cb's blocking queue. tearDown resets the
 * statics on JobHandlerService, GlobalConfig, KeepLive and keepLiveModel that the calls leave set.
 */
package com.xuexiang.keeplive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.xuexiang.keeplive.config.GlobalConfig;
import com.xuexiang.keeplive.service.JobHandlerService;
import com.xuexiang.xpush.XPush;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the name of each event the SDK listener receives, in order.
     */
    List<String> events = Collections.synchronizedList(new ArrayList<>());
    keepLiveModel m = new keepLiveModel();

    static class Cb implements JSCallback {
        BlockingQueue<JSONObject> q = new LinkedBlockingQueue<>();
        public void invoke(Object d) { q.add((JSONObject) d); }
        public void invokeAndKeepAlive(Object d) { invoke(d); }
        /**
         * Waits up to 10 seconds and returns null on timeout, so a result that never comes fails
         * at its first read instead of hanging.
         */
        JSONObject next() throws InterruptedException { return q.poll(10, TimeUnit.SECONDS); }
    }

    @Before
    public void setUp() {
        WXEnvironment.sApplication = app;
        // Uses an Activity context, which startService needs; the bad-options test swaps in the
        // Application to produce the error.
        m.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get(),
                (name, params) -> events.add(name));
    }

    @After
    public void tearDown() {
        // These statics would otherwise carry the values one test set into the next.
        JobHandlerService.JOB_TIME = 15000;
        JobHandlerService.locationUrl = JobHandlerService.userId = null;
        GlobalConfig.jsCall = null;
        KeepLive.sForegroundNotification = null;
        KeepLive.sKeepLiveService = null;
        KeepLive.sRunMode = null;
        keepLiveModel.wakeTime = 10;
    }

    JSONObject opts(Object mode, boolean show) {
        JSONObject o = new JSONObject();
        o.put("title", "T" + mode);
        o.put("content", "C" + mode);
        o.put("mode", mode);
        o.put("isShow", show);
        return o;
    }

    /** startService as JS calls it; the service the system then starts, or null when none was asked for. */
    ServiceController<JobHandlerService> start(Object mode, boolean show, Cb cb) {
        m.startService(opts(mode, show), cb);
        Intent i = shadowOf(app).getNextStartedService();
        // startId 1 marks the first start. A null intent means the model asked for no service, as
        // with mode 2.
        return i == null ? null : Robolectric.buildService(JobHandlerService.class, i).create().startCommand(0, 1);
    }

    void idle(int seconds) {
        // Advances the looper clock by whole seconds and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void k1StartsWorkOnlyInModes0And1() throws Exception {
        String[] texts = {"省电模式 保活服务", "流氓模式 保活服务", ""};
        for (int mode = 0; mode < 3; mode++) {
            // Each mode gets a fresh model and SDK instance, so one mode's start cannot affect the
            // next.
            m = new keepLiveModel();
            setUp();
            Cb cb = new Cb();
            ServiceController<JobHandlerService> s = start(mode, true, cb);
            // Modes 0 and 1 start the service and mode 2 starts none, yet every mode still gets a
            // callback.
            assertEquals(mode < 2, s != null);
            if (s != null) {
                Notification n = shadowOf(s.get()).getLastForegroundNotification();
                assertEquals("T" + mode, n.extras.getString(Notification.EXTRA_TITLE));
                assertEquals("C" + mode, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
                assertEquals(com.ba.floatwinpatrol.R.drawable.icon, n.getSmallIcon().getResId());
            }
            JSONObject r = cb.next();
            assertEquals("", r.get("errMsg"));
            // The reported mode text follows the index, and mode 2 reports an empty one.
            assertEquals(texts[mode], r.get("mode"));
        }
        // With isShow false, the service still starts but posts no foreground notification.
        assertNull(shadowOf(start(1, false, new Cb()).get()).getLastForegroundNotification());
    }

    @Test
    public void k1BadOptionsThrowBeforeStartAndErrMsgCarriesInitError() throws Exception {
        JSONObject noTitle = opts(0, true);
        noTitle.remove("title");
        // A missing title throws NullPointerException and a string mode throws ClassCastException,
        // both out of startService itself and not through the callback.
        assertThrows(NullPointerException.class, () -> m.startService(noTitle, new Cb()));
        assertThrows(ClassCastException.class, () -> m.startService(opts("0", true), new Cb()));
        // On an Application context no service starts, errMsg mentions Activity, and the mode text
        // is empty.
        m.mWXSDKInstance = new WXSDKInstance(app, (n, p) -> { });
        Cb cb = new Cb();
        m.startService(opts(0, true), cb);
        assertNull(shadowOf(app).getNextStartedService());
        JSONObject r = cb.next();
        assertTrue(r.getString("errMsg").contains("Activity"));
        assertEquals("", r.get("mode"));
    }

    @Test
    public void k2NotificationTapLaunchesApp() throws Exception {
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a MAIN/LAUNCHER activity so the app has a launch page to open.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, f);
        ServiceController<JobHandlerService> s = start(0, true, new Cb());
        // The notification's pending intent starts the service again. Delivering that intent as
        // start 2 makes the service open the launcher activity.
        shadowOf(s.get()).getLastForegroundNotification().contentIntent.send();
        s.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void k3JobEventEverySecondOnlyWhileJsCallIsSet() throws Exception {
        Cb cb = new Cb();
        // A period of 1 gives one doJobEvent per second below.
        m.setJobTime(1, cb);
        assertTrue(cb.next().getString("msg").startsWith("设置成功"));
        start(0, true, new Cb());
        idle(3);
        // Three seconds give three events.
        assertEquals(List.of("doJobEvent", "doJobEvent", "doJobEvent"), events);
        // Clearing jsCall stops further events.
        GlobalConfig.jsCall = null;
        idle(2);
        assertEquals(3, events.size());
    }

    @Test
    public void k4TickUploadsLocationOnlyWhenUrlIsSet() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // A local server on a free port records each request body and answers 200 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            bodies.add(new String(x.getRequestBody().readAllBytes()));
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        server.start();
        try {
            shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(1.5);
            loc.setLongitude(2.5);
            loc.setTime(1);
            // GPS is enabled with a last known fix at 1.5, 2.5, which the upload should report.
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
            JSONObject o = new JSONObject();
            o.put("userId", "u7");
            m.setServiceAutoUploadOption(o);
            // No URL is set yet, so the 15 seconds, one tick of the 15000 period, upload nothing.
            start(0, true, new Cb());
            idle(15);
            o.put("addLocationUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/loc");
            m.setServiceAutoUploadOption(o);
            idle(15);
            String body = null;
            // Polls for up to 200 × 50 ms, idling the main looper before each poll so any step the
            // upload posted there can run.
            for (int i = 0; i < 200 && body == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                body = bodies.poll(50, TimeUnit.MILLISECONDS);
            }
            assertTrue(body, body.contains("userId=u7") && body.contains("latitude=1.5") && body.contains("longitude=2.5"));
            // Exactly one upload came from the tick after the URL was set.
            assertNull(bodies.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void k5CloseServiceStopsWorkAndOnStopClearsWakeTask() throws Exception {
        ServiceController<JobHandlerService> s = start(1, true, new Cb());
        // Also schedules a one-minute wake task, which closing must cancel.
        m.setWakeScreen(1, new Cb());
        Cb cb = new Cb();
        m.closeService(cb);
        assertEquals("关闭保活服务", cb.next().get("msg"));
        // closeService stops JobHandlerService.
        assertEquals(JobHandlerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // With the service destroyed and the screen off, two minutes pass without any job event or
        // wake lock.
        s.destroy();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        idle(120);
        assertTrue(events.isEmpty());
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void k6WakeTaskRunsEveryNMinutesUntilClosed() throws Exception {
        // Mode 2 starts no service, yet the wake task still runs.
        m.startService(opts(2, true), new Cb());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Cb cb = new Cb();
        m.setWakeScreen(2, cb);
        // The reply's time text carries the 2 that was set.
        assertEquals("设置定时时间为2", cb.next().get("time"));
        // Within a second, a wake lock has been taken and already released.
        idle(1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertFalse(first.isHeld());
        // 120 seconds later, one 2-minute period, a new wake lock has been taken.
        idle(120);
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertNotSame(first, second);
        // After colseWakeScreen, ten more minutes bring no new wake lock.
        m.colseWakeScreen(cb);
        assertEquals("关闭唤醒屏幕成功", cb.next().get("msg"));
        idle(600);
        assertSame(second, ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void k11PushStartsOnlyInTheAppsProcess() {
        // Clears XPush's registered flag so that a registration from earlier does not count.
        ReflectionHelpers.setStaticField(XPush.class, "sRegistered", false);
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        // The process with this pid is named with the :remote suffix.
        p.processName = app.getPackageName() + ":remote";
        p.pid = Process.myPid();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(p));
        m.startService(opts(2, true), new Cb());
        assertFalse(XPush.isRegistered());
        // Renaming p in place changes the process the next call sees.
        p.processName = app.getPackageName() + ":channel";
        m.startService(opts(2, true), new Cb());
        // Under the :channel suffix, startService registers push.
        assertTrue(XPush.isRegistered());
    }
}
