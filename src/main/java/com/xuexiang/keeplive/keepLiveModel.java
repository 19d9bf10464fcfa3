/*
 * Exposes JavaScript-callable methods on a Weex module that start and stop a foreground keep-alive
 * service, check and request battery-optimization exemption, location and overlay permissions,
 * wake the screen on a timer, and drive a bound floating-ball service. Results go back through
 * JSCallback objects, immediately or, for startService, from a thread two seconds later. State is
 * shared through static fields on GlobalConfig, FloatConstant, JobHandlerService, KeepLive and
 * this class, and through instance fields that keep-alive callbacks write and other methods read.
 * configFloatBall must bind the float service before showFloatBallIcon, hideFloatBallIcon or
 * openAppView can reach it, and setJobTime is meant to run before startService.
 */
package com.xuexiang.keeplive;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.xuexiang.keeplive.config.FloatConstant;
import com.xuexiang.keeplive.config.ForegroundNotification;
import com.xuexiang.keeplive.config.ForegroundNotificationClickListener;
import com.xuexiang.keeplive.config.GlobalConfig;
import com.xuexiang.keeplive.config.KeepLiveService;
import com.xuexiang.keeplive.push.CustomPushReceiver;
import com.xuexiang.keeplive.service.FloatViewService;
import com.xuexiang.keeplive.service.JobHandlerService;
import com.xuexiang.keeplive.utils.AppPageConfig;
import com.xuexiang.keeplive.utils.WakeLockUtil;
import com.xuexiang.keeplive.utils.appUtils;
import com.xuexiang.xaop.XAOP;
import com.xuexiang.xaop.util.PermissionUtils;
import com.xuexiang.xpage.PageConfig;
import com.xuexiang.xpage.PageConfiguration;
import com.xuexiang.xpage.model.PageInfo;
import com.xuexiang.xpush.XPush;
import com.xuexiang.xpush.core.dispatcher.impl.Android26PushDispatcherImpl;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.app.AppUtils;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.tip.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.x;

/**
 * Implements JsJobEvent so that doJobEvent can forward job ticks to JavaScript as a global event;
 * startService publishes this instance through GlobalConfig.jsCall.
 */
public class keepLiveModel extends WXModule implements JsJobEvent{
    /**
     * Interval in minutes between screen-wake runs; task multiplies it by 60*1000, so the default
     * 10 gives 600000 ms. It is static, so setWakeScreen changes it for every instance.
     */
    public static int wakeTime = 10;//默认闹铃 10分钟
    /**
     * Request code for the SYSTEM_ALERT_WINDOW runtime request made by showFloatBallIcon and
     * matched in onRequestPermissionsResult.
     */
    private static final int PermissionRequestCode = 101;
    private static boolean sIsPollingStart;

    private static final String TAG = "FloatMenusModal";
    /**
     * Mode text written by the keep-alive onWorking callbacks and read by startService's delayed
     * thread; startService never clears it, so a later call can report the text left by an earlier
     * run until onWorking sets it again.
     */
    String msg="";
    String errMsg = "";
    /**
     * Holds the last lock acquired by task, so that onStop and colseWakeScreen can release it.
     */
    public PowerManager.WakeLock mWakeLock;//定义全局变量
    /**
     * A no-argument Handler binds to the looper of the thread that builds this module, so task
     * runs on that thread.
     */
    public Handler wakeLockHandler = new Handler();

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        destroy();
        GlobalConfig.jsCall = null;
        mFloatViewService = null;
        FloatConstant.globalCallBack = null;
    }

    @JSMethod(uiThread = true)
    public void checkAndroidVersion(JSCallback cb){
        Log.e(TAG, "testAsyncFunc--");
        if (cb != null) {
            JSONObject data = new JSONObject();
            data.put("version_SDK_INT", Build.VERSION.SDK_INT);
            cb.invoke(data);
        }
    }

    @JSMethod(uiThread = true)
    public void isIgnoringBatteryOptimizations(JSCallback cb){
        Log.e(TAG, "判断应用是否添加在白名单之中--");
        boolean isIgnoring;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断该app是否在电池优化白名单,不在则要申请
            isIgnoring = isIgnoringBatteryOptimizationsljc(mWXSDKInstance.getContext());
            Log.i("",isIgnoring+"");
            if (cb != null) {
                JSONObject data = new JSONObject();
                data.put("flag", isIgnoring);
                cb.invoke(data);
                return;
            }
        }

    }
    @JSMethod(uiThread = true)
    public void requestIgnoreBatteryOptimizations(JSCallback cb){
        Log.d("",Build.VERSION.SDK_INT+"");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d("",Build.VERSION.SDK_INT+"");

            requestIgnoreBatteryOptimizationsljc(mWXSDKInstance.getContext());
        }else{
            JSONObject data = new JSONObject();
            data.put("msg", "安卓7.0以上才可申请加入白名单");
            data.put("code","500");
            cb.invoke(data);
        }
    }

    @JSMethod
    public void SetPowerKeeper(JSCallback cb){
        FloatConstant.globalCallBack=cb;
        appUtils.SetPowerkeeper(mWXSDKInstance.getContext().getPackageName(),mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void gotoBackstage_WhiteList_autStart(){


        KeepLive.gotoWhiteListActivity(mWXSDKInstance.getContext(),"推送服务");
    }

    //跳转至自启动管理页面
    @JSMethod(uiThread = true)
    public void gotoWhiteListSetting(){
        appUtils.startToAutoStartSetting(mWXSDKInstance.getContext());

    }

    @JSMethod
    public void startService(JSONObject options,JSCallback cb){
        // These two calls run before the try block, so an exception from them reaches the caller
        // instead of errMsg, and no callback is scheduled.
        MultiDex.install(mWXSDKInstance.getContext());
        x.Ext.init(WXEnvironment.getApplication());
        GlobalConfig.jsCall = this;
        String title = options.get("title").toString();
        String content = options.get("content").toString();

        Boolean isShow = true;
        if (options.containsKey("isShow")){
            isShow =(Boolean) options.get("isShow");
        }

        Log.i("ishow","----"+isShow);
        // Mode 0 selects ENERGY and 1 selects ROGUE in initKeepLive; any other number starts no
        // keep-alive work, yet the callback still fires.
        int mode = (Integer) options.get("mode");

        // Cleared so the callback reports only a failure from this call.
        errMsg = "";
        try {
            //初始化相关代码库
            initLibs();
            //初始化保活
            initKeepLive(title,content,mode,isShow);
            //推送初始化
            if (shouldInitPush()) {
                initPush();
            }

        }catch (Exception e){
            e.printStackTrace();
            this.errMsg = e.getMessage();
        }finally {
            // The callback always fires, two seconds later on a separate thread. "mode" carries
            // whatever msg holds at that moment, which onWorking sets. "errMsg" holds the message
            // of any exception from this call's try block, including a non-Activity context in
            // initKeepLive.
            new Thread(){
                @Override
                public void run() {
                    try {
                        sleep(2000);
                        JSONObject data = new JSONObject();
                        data.put("errMsg", errMsg);
                         data.put("mode", msg);
                        cb.invoke(data);


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    };

    @JSMethod
    public void setServiceAutoUploadOption(JSONObject options){
       String url= options.getString("addLocationUrl");
        String userId = options.getString("userId");
        JobHandlerService.locationUrl=url;
        JobHandlerService.userId = userId;

    }





    @JSMethod
    public void isNotificationManager(){
        if (!(appUtils.isNotificationManagerEnabled(mWXSDKInstance.getContext()))){
            showOpenManagerDialog();
        }
    }


    /**
     * The positive button opens the app's notification settings through appUtils, while the
     * negative one only dismisses. AlertDialog needs an Activity window, so the module context
     * must be an Activity here.
     */
    private void showOpenManagerDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(mWXSDKInstance.getContext());
        dialog.setMessage("前往通知管理界面打开此应用的权限？");
        dialog.setTitle("Tips");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                appUtils.gotoNotificationManager(mWXSDKInstance.getContext());
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    @JSMethod(uiThread = true)
    public void closeService(JSCallback cb){
        GlobalConfig.jsCall = null;
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {

            KeepLive.stopWork(WXEnvironment.getApplication());
            // The stored notification is dropped along with the stopped work, so the next
            // startService supplies a new one.
            KeepLive.sForegroundNotification =null;
            JSONObject data = new JSONObject();
            data.put("msg", "关闭保活服务");
            cb.invoke(data);

        }
    }

    /**
     * Runs on every startService: it initialises XUtil, registers the pages from AppPageConfig
     * with XPage, and sets up XAOP with a listener that toasts the denied permissions joined by
     * commas, for example "权限申请被拒绝:a,b".
     */
    public void initLibs() {
            XUtil.init(mWXSDKInstance.getContext());
            XUtil.debug(false);
            PageConfig.getInstance()
                    .setPageConfiguration(new PageConfiguration() {
                        @Override
                        public List<PageInfo> registerPages(Context context) {
                            return AppPageConfig.getInstance().getPages();
                        }
                    })
                    .debug("PageLog")
                    .enableWatcher(false)
                    .init(WXEnvironment.getApplication());
            XAOP.init(WXEnvironment.getApplication());
            XAOP.debug(false);
            XAOP.setOnPermissionDeniedListener(new PermissionUtils.OnPermissionDeniedListener() {
                @Override
                public void onDenied(List<String> permissionsDenied) {

                    ToastUtils.toast("权限申请被拒绝:" + StringUtils.listToString(permissionsDenied, ","));

                }
            });
    }
    /**
     * Starts the package's launcher intent as reported by PackageManager.
     */
    public void showActivity(String packageName,Context ctx){
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        ctx.startActivity(intent);
    }
    /**
     * Targets an explicit component by class name; FLAG_ACTIVITY_NEW_TASK is added because Android
     * requires it when ctx is not an Activity.
     */
    public void showActivity(String packageName, String activityDir,Context ctx){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    //请求忽略电池优化
    public void requestIgnoreBatteryOptimizationsljc(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //判断应用是否已经位于电池优化的白名单中
    public boolean isIgnoringBatteryOptimizationsljc(Context context) {
        boolean isIgnoring = false;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        Log.e("是否添加在白名单之中",isIgnoring+"");
        return isIgnoring;
    }

    // 推送初始化
    private boolean shouldInitPush() {
        String processName = getCurrentProcessName(mWXSDKInstance.getContext());
        String packageName = mWXSDKInstance.getContext().getPackageName();
        // Push is registered only in the app's main or ":channel" process. A null process name
        // counts as neither.
        return packageName.equals(processName) ||
                (packageName+ ":channel").equals(processName) ;
    }
    /**
     * Walks the running-process list until it finds this process's pid and returns its name. The
     * do-while loop tests hasNext before each read, so a list without a match, or an empty one,
     * returns null.
     */
    public String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = activityManager.getRunningAppProcesses().iterator();
        ActivityManager.RunningAppProcessInfo processInfo;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            processInfo = iterator.next();
        } while (processInfo.pid != pid);

        return processInfo.processName;
    }
    /**
     * On API 26 and up, push messages are dispatched to CustomPushReceiver through
     * Android26PushDispatcherImpl; registration follows, so it uses that dispatcher.
     */
    private void initPush(){
        //推送初始化
        XPush.debug(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            XPush.setIPushDispatcher(new Android26PushDispatcherImpl(CustomPushReceiver.class));
        }
        XPush.register();

    }
    /**
     * Builds a foreground notification from the title and content, falling back to fixed texts
     * when either is null, then starts keep-alive work in the chosen mode.
     */
    private void initKeepLive(String title,String content,int mode,Boolean isShow ) {

        Activity context = (Activity) mWXSDKInstance.getContext();
        String notificationTitle = title==null?"推送服务":title;
        String notificationContent =  content == null?"推送服务正在运行中...":content;

        ForegroundNotification notification = new ForegroundNotification(
                notificationTitle,
                notificationContent,
                context.getResources().getIdentifier("icon","drawable",context.getPackageName()),
                // 定义前台服务的默认样式。即标题、描述和图标
                new ForegroundNotificationClickListener() {
                    @Override
                    public void onNotificationClick(Context context, Intent intent) {
                        // Tapping the notification relaunches this app by its own package name.
                        AppUtils.launchApp(AppUtils.getPackageName());

                    }
                }).setIsShow(isShow);
        if (mode==0){
            KeepLive.startWork(WXEnvironment.getApplication(), KeepLive.RunMode.ENERGY, notification,
                    new KeepLiveService() {
                        /**
                         * 运行中
                         */
                        @Override
                        public void onWorking() {
                            // startService's delayed thread reads msg after two seconds; if
                            // onWorking has not run by then, "mode" carries the previous value.
                            msg= "省电模式 保活服务";
                            Log.e("onLive", "onWorking");
                        }

                        @Override
                        public void onStop() {

                            // Ends the screen-wake chain and releases the last lock; both modes
                            // stop the same way.
                            wakeLockHandler.removeCallbacks(task);

                            Log.e("xuexiang", "onStop");
                             WakeLockUtil.release(mWakeLock);

                        }
                    }
            );
        }else if (mode==1){
            KeepLive.startWork(WXEnvironment.getApplication(), KeepLive.RunMode.ROGUE, notification,
                    new KeepLiveService() {
                        /**
                         * 运行中
                         */
                        @Override
                        public void onWorking() {
                            msg= "流氓模式 保活服务";
                            Log.e("onLive", "onWorking");
                        }

                        @Override
                        public void onStop() {
                            Log.e("xuexiang", "onStop");
                            wakeLockHandler.removeCallbacks(task);
                            WakeLockUtil.release(mWakeLock);
                        }
                    }
            );
        }

    };
    @JSMethod(uiThread = true)
    public void setWakeScreen(int time,JSCallback cb){

        wakeTime = time;
        // An earlier chain of task is cleared first, so only one runs at a time.
        // removeCallbacks(task) in colseWakeScreen and onStop clears it too.
        wakeLockHandler.removeCallbacks(task);
        wakeLockHandler.postDelayed(task,1000);
        JSONObject data = new JSONObject();
        data.put("time", "设置定时时间为"+ wakeTime );
        cb.invoke(data);
    };
    @JSMethod(uiThread = true)
    public void colseWakeScreen(JSCallback cb){
        wakeLockHandler.removeCallbacks(task);
        JSONObject data = new JSONObject();
        data.put("msg","关闭唤醒屏幕成功" );

        WakeLockUtil.release(mWakeLock);
        cb.invoke(data);
    }
    @JSMethod(uiThread = true)
    public void setJobTime(int time,JSCallback cb){

        JobHandlerService.JOB_TIME = time*1000;
        JSONObject data = new JSONObject();
        data.put("msg","设置成功，温馨提示：请在启动服务之前设置定时任务执行时间间隔,默认是15秒" );
        cb.invoke(data);

    }
    @Override
    public void doJobEvent() {
        if(mWXSDKInstance!=null){
            mWXSDKInstance.fireGlobalEventCallback("doJobEvent", null);
        }
        Log.e("petter", "call fireGlobalEventCallback");
    }



    /**
     * When the screen is off, acquires a lock through WakeLockUtil with a 60000 ms timeout and
     * releases it straight away, then reposts itself. The repost is inside the try, so an
     * exception before it ends the chain until setWakeScreen is called again. It needs the context
     * from XUtil.init in initLibs.
     */
    public Runnable task = new Runnable() {
        @Override
        public void run()  {
            try{
                PowerManager powerManager = (PowerManager)XUtil.getContext().getSystemService(Context.POWER_SERVICE);
                if(!(powerManager.isScreenOn())){
                    Log.d("","-----------------------");
                    mWakeLock = WakeLockUtil.acquireWakeLock(XUtil.getContext(), 60000);
                    WakeLockUtil.release(mWakeLock);
                }
                wakeLockHandler.postDelayed(this, wakeTime*60*1000);//每 wakeTime 分钟执行一次
            } catch (Exception e)  {
                Log.e(TAG, "Exception: "+ e.toString());
            }
        }
    };


    List<String> mPermissionList = new ArrayList<>();

    /**
     * Order matters: index 0 is background location and index 1 is coarse location. The check
     * methods and onRequestPermissionsResult address them by index, and a re-request is made only
     * for index 0.
     */
    private String[] permissions = {Manifest.permission.ACCESS_BACKGROUND_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};//定位权限
    @JSMethod(uiThread = true)
    public void isLocationPermissions(JSCallback cb){
        //检测是否开启了 定位权限
        JSONObject data = new JSONObject();
        data.put("flag",false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Background location exists from API 29 on; below that coarse location covers it.
            int backgroundLocation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), permissions[0]) : PackageManager.PERMISSION_GRANTED;
            int coarseLocation = ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), permissions[1]);
            Log.e("---------",backgroundLocation+"");
            if (backgroundLocation == PackageManager.PERMISSION_GRANTED && coarseLocation == PackageManager.PERMISSION_GRANTED) {
                Log.d("flag","true");
                data.put("flag",true);
            }else{
                Log.d("flag","false");
            }
            if (cb!=null)
            {
                cb.invoke(data);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void requestLocationPermissions(){
        //申请定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Background location exists from API 29 on; below that coarse location covers it.
            int backgroundLocation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), permissions[0]) : PackageManager.PERMISSION_GRANTED;
            int coarseLocation = ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), permissions[1]);
            if (backgroundLocation == PackageManager.PERMISSION_GRANTED && coarseLocation == PackageManager.PERMISSION_GRANTED) {
                Log.e("---------","已允许");
            }else{
                showDialogTipUserRequestPermission();
            }
        }

    }
// 提示用户该请求权限的弹出框
    private void showDialogTipUserRequestPermission() {

        new AlertDialog.Builder(mWXSDKInstance.getContext())
                .setTitle("定位权限申请")
                .setMessage("请在『获取设备的定位信息』弹窗中选择【仅在使用中运行】,然后在『后台设备进行定位』选择[始终允许],否则您将无法正常使用应用")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 申请定位权限
                        startRequestPermission();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setCancelable(false).show();
    }


    // 开始提交请求权限
    @JSMethod(uiThread = true)
    public void startRequestPermission() {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        ActivityCompat.requestPermissions(activity, permissions, 102);

    }

    /**
     * 用户权限 申请 的回调方法
     */


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102) {
            for (int i = 0; i < grantResults.length; i++) {
                //如果没有获取权限，那么可以提示用户去设置界面--->应用权限开启权限
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale((Activity) mWXSDKInstance.getContext(),permissions[i])){
                    Log.d(("--"+i),"权限未申请");
                    if (i==0) {
                        startRequestPermission();
                    }
                }
            }
        }
        if (PermissionRequestCode == requestCode) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(mWXSDKInstance.getContext(), "浮窗权限未开启", Toast.LENGTH_SHORT).show();
                        goIntentSetting();
                        Log.e(TAG, "permission status:" + grantResults[i]);
                        return;
                    }
                }
            }
            if (mFloatViewService != null) {
                mFloatViewService.showFloat();
                Log.e(TAG, "showFloatingView");
            } else {
                Log.e(TAG, "showFloatingView null");
            }
        }
    }

    // ###############悬浮窗服务#################
    private static final int floatSettingRequest = 100;
    /**
     * Set only in onServiceConnected and cleared on disconnect and in onActivityDestroy; while it
     * is null, the show, hide and open methods only log.
     */
    private FloatViewService mFloatViewService;

    @JSMethod
    public void configFloatBall(JSONObject options, JSCallback cb){
        FloatConstant.globalCallBack=cb;
        if (options!=null){
            FloatConstant.enableDebug = options.getBooleanValue("debug");
            try {
                String appId = options.getString("appid");
                String basePath = "apps/"+appId+"/www/static/floatBallIcon";
                //遍历assets文件内容
                String[] fileNames =mWXSDKInstance.getContext().getAssets().list(basePath);
               Log.d("-----",fileNames.length+"");
               for (int i = 0;i<fileNames.length;i++){
                   String imgPath = basePath + "/"+fileNames[i];
                   InputStream  is = mWXSDKInstance.getContext().getAssets().open(imgPath);
                   FloatConstant.bitmap = BitmapFactory.decodeStream(is);
                   is.close();
               }

            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("----------",String.valueOf(FloatConstant.bitmap));
            FloatConstant.backToMain = options.getBooleanValue("backToMainPage");


        }

        try {
            Intent intent = new Intent(mWXSDKInstance.getContext(), FloatViewService.class);
            mWXSDKInstance.getContext().startService(intent);
            mWXSDKInstance.getContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }

    }

    @JSMethod
    public void showFloatBallIcon() {
        Activity context = (Activity) mWXSDKInstance.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(mWXSDKInstance.getContext())) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + mWXSDKInstance.getContext().getPackageName()));
                context.startActivityForResult(intent, floatSettingRequest);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || ActivityCompat.checkSelfPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED) {
                if (mFloatViewService != null) {
                    mFloatViewService.showFloat();
                    Log.e(TAG, "showFloatingView");
                } else {
                    Log.e(TAG, "showFloatingView null");
                }
            } else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, PermissionRequestCode);

            }
        } else {

            if (mFloatViewService != null) {
                mFloatViewService.showFloat();
                Log.e(TAG, "showFloatingView");
            } else {
                Log.e(TAG, "showFloatingView null");
            }
        }

    }

    @JSMethod
    public void hideFloatBallIcon() {
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat();
            Log.e(TAG, "hideFloatBallIcon");
        } else {
            Log.e(TAG, "hideFloatBallIcon null");
        }
    }

    @JSMethod
    public void openAppView(JSCallback cb){
        FloatConstant.globalCallBack=cb;
        if (mFloatViewService != null) {
            mFloatViewService.openView();
        } else {
            Log.e(TAG, "openAppView null");
        }
    }

    @JSMethod
    public void destroy(){
        try{
            Intent intent = new Intent(mWXSDKInstance.getContext(), FloatViewService.class);
            mWXSDKInstance.getContext().stopService(intent);
            mWXSDKInstance.getContext().unbindService(mServiceConnection);
            FloatConstant.globalCallBack=null;
        }catch (Exception e){

        }

    }


    /**
     * Opens this app's system details page, built as a "package" URI with Uri.fromParts. A failed
     * start is only printed.
     */
    private void goIntentSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mWXSDKInstance.getContext().getPackageName(), null);
        intent.setData(uri);
        try {
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == floatSettingRequest) {
            boolean isSetting = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isSetting = Settings.canDrawOverlays(mWXSDKInstance.getContext());
            }
            if (isSetting) {
                if (mFloatViewService != null) {
                    mFloatViewService.showFloat();
                    Log.e(TAG, "showFloatingView");
                } else {
                    Log.e(TAG, "showFloatingView null");
                }
            } else {
                Toast.makeText(mWXSDKInstance.getContext(), "浮窗设置未开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Bound in configFloatBall and unbound in destroy; the binder is cast to
     * FloatViewServiceBinder to reach the service instance.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();
            Log.e(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            mFloatViewService = null;
        }
    };


}
