import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: plays the uni-app host under Robolectric. It loads each module that package.json names
 * on one page (an Activity), then runs the calls file (-Dcalls, default examples/calls.jsonl), one
 * JSON array a line: module name, method name, then the arguments as JavaScript gives them.
 * ["#wait", ms] lets that much time pass; ["#grant", permission] grants it as the user would in the
 * settings and returns to the page. Between lines it does what Android would: runs the main looper,
 * creates the services the code started, destroys those it stopped, and hands bound services'
 * binders to their connections. Callbacks, global events and started pages are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Object> modules = new LinkedHashMap<>();
    private final List<Integer> resultRequests = new ArrayList<>();
    private static int startId;
    private Activity page;
    private ShadowActivity.PermissionsRequest answered;

    /** The app's page. A bind creates the service first, as BIND_AUTO_CREATE does, and registers its binder. */
    public static class Page extends Activity {
        @Override
        public boolean bindService(Intent service, ServiceConnection conn, int flags) {
            ServiceController<?> controller = serviceFor(service);
            shadowOf(getApplication()).setComponentNameAndServiceForBindService(service.getComponent(),
                    controller.get().onBind(service));
            startServices();
            boolean bound = super.bindService(service, conn, flags);
            shadowOf(getApplication()).getNextStartedService(); // Robolectric lists a bind as a start too
            return bound;
        }
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<?> serviceFor(Intent intent) {
        return services.computeIfAbsent(intent.getComponent().getClassName(), name -> {
            try {
                return Robolectric.buildService((Class<android.app.Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            serviceFor(intent).withIntent(intent).startCommand(0, ++startId);
            System.out.println("service started " + intent.getComponent().getShortClassName());
        }
    }

    @Test
    public void run() throws Exception {
        WXEnvironment.sApplication = app;
        page = Robolectric.buildActivity(Page.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER); // where the phone is
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        JSONObject android = JSON.parseObject(new String(Files.readAllBytes(Paths.get("package.json"))))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android");
        for (Object item : android.getJSONArray("plugins")) {
            JSONObject plugin = (JSONObject) item;
            Object module = Class.forName(plugin.getString("class")).getDeclaredConstructor().newInstance();
            if (module instanceof UniModule) {
                ((UniModule) module).mUniSDKInstance = new UniSDKInstance(page, HostExample::event);
            } else {
                ((WXModule) module).mWXSDKInstance = new WXSDKInstance(page, HostExample::event);
            }
            modules.put(plugin.getString("name"), module);
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.jsonl")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            JSONArray call = JSON.parseArray(line);
            if ("#wait".equals(call.getString(0))) {
                for (long end = System.currentTimeMillis() + call.getLongValue(1); System.currentTimeMillis() < end; ) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    android();
                }
            } else if ("#grant".equals(call.getString(0))) {
                grant(call.getString(1));
            } else {
                invoke(call);
            }
            android();
        }
        for (Object module : modules.values()) {
            if (module instanceof WXModule) {
                ((WXModule) module).onActivityDestroy();
            }
        }
        android();
        System.out.println("done");
    }

    private void invoke(JSONArray call) throws Exception {
        String name = call.getString(0);
        Object module = modules.get(name);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(call.getString(1))
                    && (method.isAnnotationPresent(JSMethod.class) || method.isAnnotationPresent(UniJSMethod.class))) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                int next = 2;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == JSCallback.class || types[i] == UniJSCallback.class) {
                        args[i] = new Callback(name + "." + method.getName());
                    } else {
                        args[i] = call.getObject(next++, types[i]);
                    }
                }
                try {
                    method.invoke(module, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    System.out.println("threw " + e.getCause());
                }
                return;
            }
        }
        System.out.println("no method " + call.getString(1));
    }

    /** As the user would in the settings, then back on the page: pending results reach the modules. */
    private void grant(String permission) {
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            ShadowSettings.setCanDrawOverlays(true);
        } else {
            shadowOf(app).grantPermissions(permission);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        for (Object module : modules.values()) {
            if (!(module instanceof WXModule)) {
                continue;
            }
            for (int requestCode : resultRequests) {
                ((WXModule) module).onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
            if (request != null && request != answered) {
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = page.checkSelfPermission(request.requestedPermissions[i]);
                }
                ((WXModule) module).onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        resultRequests.clear();
        answered = request;
    }

    /** What Android does between lines. */
    private void android() {
        shadowOf(Looper.getMainLooper()).idle();
        startServices();
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<?> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                System.out.println("service destroyed " + intent.getComponent().getShortClassName());
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("page started " + intent);
        }
        ShadowActivity.IntentForResult forResult;
        while ((forResult = shadowOf(page).getNextStartedActivityForResult()) != null) {
            resultRequests.add(forResult.requestCode);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints what the module answers; one class serves both hosts' callback types. */
    private static class Callback implements JSCallback, UniJSCallback {
        private final String name;

        Callback(String name) {
            this.name = name;
        }

        @Override
        public void invoke(Object data) {
            System.out.println("callback " + name + ": " + JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }

    private static void event(String name, Map<String, Object> params) {
        System.out.println("event " + name + ": " + JSON.toJSONString(params));
    }
}
