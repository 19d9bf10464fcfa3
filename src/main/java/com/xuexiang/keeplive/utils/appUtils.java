package com.xuexiang.keeplive.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONObject;
import com.xuexiang.keeplive.config.FloatConstant;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The phone maker's settings pages that keep an app alive, and this app's notification settings.
 */
public class appUtils {

    /** The auto-start page of each maker known, by Build.MANUFACTURER in lower case. */
    private static final Map<String, ComponentName> AUTO_START_PAGES = new HashMap<>();

    static {
        AUTO_START_PAGES.put("xiaomi", new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        ComponentName huawei = new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        AUTO_START_PAGES.put("huawei", huawei);
        AUTO_START_PAGES.put("honor", huawei);
        AUTO_START_PAGES.put("oppo", new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        AUTO_START_PAGES.put("vivo", new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
        AUTO_START_PAGES.put("meizu", new ComponentName("com.meizu.safe",
                "com.meizu.safe.permission.SmartBGActivity"));
        AUTO_START_PAGES.put("samsung", new ComponentName("com.samsung.android.sm_cn",
                "com.samsung.android.sm.ui.ram.AutoRunActivity"));
    }

    /**
     * Opens the power-keeper (battery saver) page of the package and reports through
     * FloatConstant.globalCallBack whether it opened.
     */
    public static void SetPowerkeeper(String packageName, Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
        intent.putExtra("package_name", packageName);
        intent.putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager()));
        boolean opened = startPage(context, intent);
        if (FloatConstant.globalCallBack != null) {
            JSONObject data = new JSONObject();
            data.put("flag", opened);
            data.put("msg", opened ? "已打开省电策略设置" : "此手机没有省电策略设置页面");
            FloatConstant.globalCallBack.invoke(data);
        }
    }

    /**
     * Opens the maker's auto-start page, or this app's details page when none opens.
     */
    public static void startToAutoStartSetting(Context context) {
        ComponentName page = AUTO_START_PAGES.get(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
        if (page == null || !startPage(context, new Intent().setComponent(page))) {
            startPage(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null)));
        }
    }

    public static boolean isNotificationManagerEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void gotoNotificationManager(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        startPage(context, intent);
    }

    /** Starts the page; false when this phone has none. */
    private static boolean startPage(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
