/*
 * Checks keepLiveModel's calls that report device settings or open settings pages: Android
 * version, battery optimisation, manufacturer background pages, notification and location
 * permission, and permission results. Each reply lands in got, and last reads a key from the
 * newest one. next takes the next activity the app started, and ok matches a dialog by its message
 * and presses its positive button. details is the app's own details page, which several calls fall
 * back to. It is compared with filterEquals, which checks action and data but not extras.
 */
package com.xuexiang.keeplive;

import static android.provider.Settings.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.*;
import com.taobao.weex.bridge.JSCallback;
import com.xuexiang.keeplive.config.FloatConstant;
import com.xuexiang.xutil.XUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    static final String BG = "android.permission.ACCESS_BACKGROUND_LOCATION", COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    Application app = RuntimeEnvironment.getApplication();
    String pkg = app.getPackageName();
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    Intent details = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
    keepLiveModel m = new keepLiveModel();
    List<JSONObject> got = new ArrayList<>();
    JSCallback cb = new JSCallback() {
        public void invoke(Object d) { got.add((JSONObject) d); }
        public void invokeAndKeepAlive(Object d) { invoke(d); }
    };

    @Before
    public void setUp() {
        WXEnvironment.sApplication = app;
        ReflectionHelpers.setStaticField(XUtil.class, "sContext", null); // before startService
        m.mWXSDKInstance = new WXSDKInstance(a, (e, p) -> { });
    }

    @After
    public void tearDown() {
        FloatConstant.globalCallBack = null;
    }

    Object last(String key) {
        return got.get(got.size() - 1).get(key);
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    void ok(String message) {
        // Fails if the newest dialog lacks the text. Idling after the click lets the button's
        // action start its page.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains(message));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void k7VersionAndBatteryOptimizations() {
        m.checkAndroidVersion(cb);
        // 35 matches the SDK_INT this environment runs at, which k10 restores after changing it.
        assertEquals(35, last("version_SDK_INT"));
        m.isIgnoringBatteryOptimizations(cb);
        assertEquals(false, last("flag"));
        // Marking this package as exempt turns flag true.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(pkg, true);
        m.isIgnoringBatteryOptimizations(cb);
        assertEquals(true, last("flag"));
        m.requestIgnoreBatteryOptimizations(cb);
        // The request page gets the package as a package: URI.
        assertTrue(new Intent(ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + pkg)).filterEquals(next()));
    }

    @Test
    public void k8MakerPagesElseAppDetails() {
        ComponentName keeper = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        ComponentName xiaomi = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        pm.addActivityIfNotPresent(xiaomi);
        // Lets the details intent resolve once unresolved starts begin to throw.
        pm.addResolveInfoForIntent(details, new ResolveInfo());
        // From here on, starting an activity that is not registered throws, so a missing page is
        // detected as missing.
        shadowOf(app).checkActivities(true);
        m.SetPowerKeeper(cb);
        // The keeper page is not registered yet, so flag is false.
        assertEquals(false, last("flag"));
        pm.addActivityIfNotPresent(keeper);
        m.SetPowerKeeper(cb);
        // Once the page is registered, flag is true and the page is opened.
        assertEquals(true, last("flag"));
        assertEquals(keeper, next().getComponent());
        ShadowBuild.setManufacturer("Xiaomi");
        // For this manufacturer the model opens its registered auto-start page.
        m.gotoWhiteListSetting();
        assertEquals(xiaomi, next().getComponent());
        ShadowBuild.setManufacturer("HUAWEI"); // listed, page missing
        m.gotoWhiteListSetting();
        // This manufacturer's page is not registered, so the model falls back to details.
        assertTrue(details.filterEquals(next()));
        ShadowBuild.setManufacturer("Nokia");
        // For an unlisted manufacturer a dialog comes first, and its OK opens details.
        m.gotoBackstage_WhiteList_autStart();
        ok("推送服务");
        assertTrue(details.filterEquals(next()));
    }

    @Test
    public void k9NotificationDialogOnlyWhenOff() {
        // Notifications are on by default here, so no dialog appears.
        m.isNotificationManager();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        m.isNotificationManager();
        ok("通知");
        // OK opens this app's notification settings and names the package in EXTRA_APP_PACKAGE.
        Intent i = next();
        assertEquals(ACTION_APP_NOTIFICATION_SETTINGS, i.getAction());
        assertEquals(pkg, i.getStringExtra(EXTRA_APP_PACKAGE));
    }

    @Test
    public void k10LocationPermissions() {
        m.isLocationPermissions(cb);
        assertEquals(false, last("flag"));
        m.requestLocationPermissions();
        ok("定位");
        // The request asks for background location, then coarse location, under code 102.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(102, r.requestCode);
        assertArrayEquals(new String[]{BG, COARSE}, r.requestedPermissions);
        shadowOf(app).grantPermissions(BG, COARSE);
        m.isLocationPermissions(cb);
        assertEquals(true, last("flag"));
        // Dialogs are reset so that the null check sees only what the second request shows:
        // nothing, since both permissions are held.
        ShadowAlertDialog.reset();
        m.requestLocationPermissions();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(app).denyPermissions(BG); // Android 9 has none
        // At 28 the missing background permission is not needed, so flag stays true. SDK_INT goes
        // back to 35 before the assertion, so a failure cannot leave it at 28.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        m.isLocationPermissions(cb);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        assertEquals(true, last("flag"));
    }

    @Test
    public void permissionResultReRequestsOnlyDeniedFirst() {
        String[] both = {BG, COARSE};
        int[] no0 = {-1, 0}; // -1: denied
        // Neither result asks again: in the first, BG is granted; in the second, BG is denied but
        // shows no rationale.
        pm.setShouldShowRequestPermissionRationale(COARSE, true);
        m.onRequestPermissionsResult(102, both, new int[]{0, -1});
        m.onRequestPermissionsResult(102, both, no0);
        pm.setShouldShowRequestPermissionRationale(BG, true);
        // a denied overlay opens app settings
        m.onRequestPermissionsResult(101, new String[]{"android.permission.SYSTEM_ALERT_WINDOW"}, no0);
        // The toast comes too, and the two 102 results above requested nothing.
        assertEquals("浮窗权限未开启", ShadowToast.getTextOfLatestToast());
        assertTrue(details.filterEquals(next()));
        assertNull(shadowOf(a).getLastRequestedPermission());
        // BG now shows a rationale, so its denial as the first entry asks again with code 102.
        m.onRequestPermissionsResult(102, both, no0);
        assertEquals(102, shadowOf(a).getLastRequestedPermission().requestCode);
    }
}
