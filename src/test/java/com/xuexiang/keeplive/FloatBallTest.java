/*
 * Runs keepLiveModel's float-ball calls against a real FloatViewService that Robolectric builds.
 * setUp routes bindService for the service's component to that service's binder. config then
 * creates the service and reads its private FloatView. Touch events go to the ball's first child.
 * The ball's layout params, the saved imagex and imagey values, and the activities started show
 * where the ball went and what a tap did. FloatConstant's static callback and bitmap outlive a
 * test, so tearDown clears them.
 */
package com.xuexiang.keeplive;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.ba.floatwinpatrol.R;
import com.ba.floatwinpatrol.utils.SharedPreferencesUtil;
import com.taobao.weex.*;
import com.taobao.weex.bridge.JSCallback;
import com.xuexiang.keeplive.config.FloatConstant;
import com.xuexiang.keeplive.service.FloatViewService;
import com.xuexiang.keeplive.widget.FloatView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    Application app = RuntimeEnvironment.getApplication();
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    keepLiveModel m = new keepLiveModel();
    ServiceController<FloatViewService> sc = Robolectric.buildService(FloatViewService.class);
    ComponentName svc = new ComponentName(app, FloatViewService.class);
    List<JSONObject> got = new ArrayList<>();
    JSCallback cb = new JSCallback() {
        public void invoke(Object d) { got.add((JSONObject) d); }
        public void invokeAndKeepAlive(Object d) { invoke(d); }
    };

    @Before
    public void setUp() {
        WXEnvironment.sApplication = app;
        m.mWXSDKInstance = new WXSDKInstance(a, (e, p) -> { });
        // The model's bind connects to the same service instance that sc creates, so the ball read
        // from sc is the one the model drives.
        shadowOf(app).setComponentNameAndServiceForBindService(svc, sc.get().onBind(null));
    }

    @After
    public void tearDown() {
        FloatConstant.globalCallBack = null;
        FloatConstant.bitmap = null;
    }

    FloatView config(String appid, boolean back) {
        m.configFloatBall(new JSONObject(Map.of("appid", appid, "backToMainPage", back)), cb);
        // Idling lets any view work the service posted finish before mFloatView is read.
        sc.create();
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField(sc.get(), "mFloatView");
    }

    int pixel(FloatView ball) {
        ImageView v = ball.findViewById(R.id.pj_float_view_icon_imageView);
        // Samples the icon bitmap at (24, 24), which tells the app icon apart from the
        // placeholder.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(24, 24);
    }

    LayoutParams lp(FloatView ball) {
        return (LayoutParams) ball.getLayoutParams();
    }

    void touch(FloatView ball, int x, int y, int... actions) {
        for (int action : actions) {
            // Every action uses the same point, so passing DOWN and UP together makes a tap in
            // place.
            ball.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        // One idle after all the actions lets the clicks and saves the ball posted run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void b1ConfigStartsAndBindsWithAppIcon() {
        // Config starts and binds the service once and loads the icon for a known appid, but the
        // ball stays hidden until a show.
        FloatView ball = config("__UNI__EXAMPLE", false);
        assertEquals(svc, shadowOf(app).getNextStartedService().getComponent());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(0xffff9800, pixel(ball));
        assertFalse(ball.isShown());
    }

    @Test
    public void b1PlaceholderWithoutAnAppIcon() {
        // An appid with no icon gives the placeholder, whose centre pixel differs.
        assertEquals(0xff2196f3, pixel(config("__UNI__NONE", false)));
    }

    @Test
    public void b2ShowAsksOverlayThenShowsAndHides() {
        FloatView ball = config("x", false);
        m.showFloatBallIcon();
        // Without overlay permission, show asks for it with request code 100 instead of showing
        // the ball.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, r.requestCode);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", r.intent.getAction());
        // resultCode is 0 both times; whether overlay permission is held decides the outcome. Here
        // it is not held, so a toast appears and the ball stays hidden.
        m.onActivityResult(100, 0, null);
        assertEquals("浮窗设置未开启", ShadowToast.getTextOfLatestToast());
        assertFalse(ball.isShown());
        ShadowSettings.setCanDrawOverlays(true);
        // The same result call with the permission now held shows the ball.
        m.onActivityResult(100, 0, null);
        assertTrue(ball.isShown());
        m.hideFloatBallIcon();
        assertFalse(ball.isShown());
        m.showFloatBallIcon();
        assertTrue(ball.isShown());
        m.hideFloatBallIcon();
        // A granted 101 result shows the ball again after the hide.
        m.onRequestPermissionsResult(101, new String[]{"android.permission.SYSTEM_ALERT_WINDOW"}, new int[]{0});
        assertTrue(ball.isShown());
    }

    @Test
    public void b3TapOpensAppElseCallbackNotAfterDrag() {
        FloatView ball = config("x", true);
        // With backToMainPage true, a tap launches the entry activity.
        touch(ball, 10, 10, ACTION_DOWN, ACTION_UP);
        assertEquals("io.dcloud.PandoraEntry", started());
        // Turning the static flag off makes the next tap report through the callback instead of
        // launching.
        FloatConstant.backToMain = false;
        touch(ball, 10, 10, ACTION_DOWN, ACTION_UP);
        assertEquals("showMainApp", got.get(0).get("message"));
        touch(ball, 10, 10, ACTION_DOWN);
        touch(ball, 20, 10, ACTION_MOVE, ACTION_UP); // a level drag
        // A release after a drag is not a tap, so no second callback arrives.
        assertEquals(1, got.size());
    }

    @Test
    public void b4DragMovesSavesDocksAndRotates() {
        FloatView ball = config("x", false);
        touch(ball, 10, 20, ACTION_DOWN);
        touch(ball, 200, 300, ACTION_MOVE);
        // The ball's x is the finger's x minus the x where it went down, 200 - 10 = 190. y works
        // the same way, 300 - 20 = 280, and is saved as imagey.
        assertEquals(190, lp(ball).x);
        assertEquals(280, SharedPreferencesUtil.getInt(app, "", "imagey", 0));
        assertEquals(190, lp(new FloatView(app)).x); // the next ball's
        SharedPreferencesUtil.putInt(app, "", "imagex", 0);
        SharedPreferencesUtil.putInt(app, "", "imagey", 0);
        // With both saved values at 0, a new ball starts at the left edge and halfway down the
        // screen, 470 / 2 = 235.
        LayoutParams none = lp(new FloatView(app));
        assertEquals(0, none.x);
        assertEquals(235, none.y); // half the height
        touch(ball, 200, 300, ACTION_UP); // 190 of 320 px
        // Released past the middle (160 of 320), the ball docks to x = 320, the screen width.
        assertEquals(320, lp(ball).x);
        RuntimeEnvironment.setQualifiers("+land");
        ball.dispatchConfigurationChanged(app.getResources().getConfiguration());
        // After rotating to landscape, the ball re-docks at the new width, 470.
        assertEquals(470, lp(ball).x);
        touch(ball, 10, 20, ACTION_DOWN);
        touch(ball, 240, 300, ACTION_MOVE, ACTION_UP); // 230 of 470 px
        // 230 is short of 235, the middle of 470, so the ball docks left to 0.
        assertEquals(0, lp(ball).x);
    }

    @Test
    public void b5OpenAppView() {
        m.openAppView(cb); // no service bound yet
        assertTrue(got.isEmpty());
        config("x", false);
        m.openAppView(cb);
        assertEquals("io.dcloud.PandoraEntry", started());
        // After the launch, the callback reports under the key enterIntoApp.
        assertEquals("showMainApp", got.get(0).get("enterIntoApp"));
    }

    @Test
    public void b6DestroyStopsUnbindsAndClears() {
        FloatView ball = config("x", false);
        // destroy stops the service and unbinds its single connection.
        m.destroy();
        assertEquals(svc, shadowOf(app).getNextStoppedService().getComponent());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        FloatConstant.globalCallBack = cb;
        // onActivityDestroy clears the global callback that was set just before.
        m.onActivityDestroy();
        assertNull(FloatConstant.globalCallBack);
        ShadowSettings.setCanDrawOverlays(true);
        m.showFloatBallIcon(); // no service left
        assertFalse(ball.isShown());
        // Destroying the service takes the ball off the window.
        sc.destroy();
        assertFalse(ball.isAttachedToWindow());
    }
}
