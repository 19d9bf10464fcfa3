/*
 * Drives Manager through show, update and hide, each with fastjson options and a callback that
 * records the result in res. It then reads back the window that Robolectric's WindowManager holds:
 * its texts, colours, background tint, type, gravity and position. The touch helpers send down,
 * move and up events to that window's root, so drags and taps reach the module's own listener. The
 * ratio helpers turn xRatio and yRatio into the pixels where the window should sit. Saved
 * coordinates and the stored move type are checked through MySharedPreUtil. Every test starts with
 * overlay permission held, and only the last test takes it away.
 */
package com.ba.floatwinpatrol;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ba.floatwinpatrol.utils.MySharedPreUtil;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Manager as the uni-app host calls it: JSON options, a callback and global events, all recorded. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    /**
     * Declared after page and events because field initialisers run in order, and host needs both
     * the activity and the list.
     */
    private final Manager m = host(page);
    private String res;
    /**
     * Both entry points set res to the result's ok and msg joined by a space, so a good call reads
     * "true success".
     */
    private final UniJSCallback cb = new UniJSCallback() {
        public void invoke(Object data) { invokeAndKeepAlive(data); }
        public void invokeAndKeepAlive(Object d) { res = ((JSONObject) d).get("ok") + " " + ((JSONObject) d).get("msg"); }
    };

    private Manager host(Context context) {
        Manager manager = new Manager();
        // Each event the module fires is logged as its name followed by the map's toString, for
        // example "baFloatWinPatrol{action=onClick}".
        manager.mUniSDKInstance = new UniSDKInstance(context, (name, map) -> events.add(name + map));
        return manager;
    }

    /**
     * Granted before every test so that show puts a window up at once; the permission test turns
     * it off and on again itself.
     */
    @Before
    public void overlayHeld() { ShadowSettings.setCanDrawOverlays(true); }

    /**
     * fastjson parses options written with unquoted keys and single-quoted strings, which is how
     * the tests write them.
     */
    private void show(String options) { m.show(JSON.parseObject(options), cb); }

    /** The module's windows that the WindowManager really holds. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        for (View v : Shadow.<ShadowWindowManagerImpl>extract(page.getSystemService(WindowManager.class)).getViews()) {
            // Only views with the module's root id are counted, whatever else the WindowManager
            // holds.
            if (v.getId() == R.id.rootView) out.add(v);
        }
        return out;
    }

    private View win() {
        // Idles the main looper first so that any add, update or removal the module posted has
        // run. Asserting exactly one window also checks that a second show never leaves two
        // windows up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows().size());
        return windows().get(0);
    }

    private TextView text(int id) {
        return win().findViewById(id);
    }

    private int color(int id) {
        return text(id).getCurrentTextColor();
    }

    private String texts() {
        // An empty text shows as nothing between the bars, so "again||" means text2 and text3 were
        // cleared.
        return text(R.id.text1).getText() + "|" + text(R.id.text2).getText() + "|" + text(R.id.text3).getText();
    }

    /** The window's own attributes, which the stand-in changes only through updateViewLayout. */
    private WindowManager.LayoutParams lp() {
        return win().getViewRootImpl().mWindowAttributes;
    }

    private void assertAt(int x, int y) {
        // Compared as one "x,y" string so that a failure shows both coordinates together.
        assertEquals(x + "," + y, lp().x + "," + lp().y);
    }

    /**
     * The cast truncates toward zero: with a width of 320, x(0.33f) is (int) 105.6 = 105. The
     * assertions expect the module to round the same way.
     */
    private int x(float r) { return (int) (ScreenUtils.getWidth(page) * r); }

    private int y(float r) { return (int) (ScreenUtils.getHeight(page) * r); }

    private void drag(int dx, int dy) {
        View v = win();
        for (int[] e : new int[][] {{ACTION_DOWN, 0, 0}, {ACTION_MOVE, dx, dy}, {ACTION_UP, dx, dy}}) {
            // Each event lands at 1 plus the offset. drag(40, 30) sends down at (1,1), then move
            // and up at (41,31). drag(0, 0) is a tap with no movement.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 1 + e[1], 1 + e[2], 0));
        }
    }

    @Test
    public void f1_showPutsOneStyledWindowAtTheRatiosAndASecondShowReplacesIt() {
        show("{text1:'A',text2:'B',text3:'C',text1Color:'#FFFF0000',text2Color:'#FF00FF00',"
                + "text3Color:'#FF0000FF',rootBg:'#FF123456',xRatio:0.33,yRatio:0.5,moveType:1}");
        assertEquals("true success", res);
        assertEquals("A|B|C", texts());
        assertEquals(List.of(0xFFFF0000, 0xFF00FF00, 0xFF0000FF), List.of(color(R.id.text1), color(R.id.text2), color(R.id.text3)));
        assertEquals(0xFF123456, win().getBackgroundTintList().getDefaultColor());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp().type);
        assertEquals(Gravity.START | Gravity.TOP, lp().gravity);
        assertAt(x(0.33f), y(0.5f));

        // Only text1 is given, so the replacing window has empty text2 and text3. With no ratios
        // given, it sits at the 0.8, 0.8 default.
        show("{text1:'again'}");
        assertEquals("again||", texts());
        assertAt(x(0.8f), y(0.8f));

        // A manager hosted on the Application instead of an activity reports a show error and
        // leaves the first manager's window untouched.
        host(page.getApplication()).show(new JSONObject(), cb);
        assertTrue(res, res.startsWith("false show error: "));
        assertEquals("again||", texts());
    }

    @Test
    public void f2_updateChangesTheTextsOnlyAfterAShow() {
        // No window exists yet, so update reports its failure through the callback.
        m.update(JSON.parseObject("{text1:'U'}"), cb);
        assertTrue(res, res.startsWith("false update error: "));
        show("{text1:'A',text2:'B',text3:'C'}");
        // Texts missing from an update are cleared, not kept: text2 goes from "B" to empty.
        m.update(JSON.parseObject("{text1:'U',text3:'W'}"), cb);
        assertEquals("true success", res);
        assertEquals("U||W", texts());
    }

    @Test
    public void f3_hideRemovesTheWindowOnlyAfterAShow() {
        m.hide(cb);
        assertTrue(res, res.startsWith("false hide error: "));
        show("{}");
        // Confirms the window is up before hide is tried.
        win();
        m.hide(cb);
        assertEquals("true success", res);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void f4_tapToastsAsKeptLaunchesTheAppAndFiresTheEventEvenWhenTheLaunchFails() {
        show("{isToast:true}");
        drag(0, 0); // a tap
        // Idling through win() lets the toast and the launch that the tap posted run first.
        win();
        assertEquals("baFloatWinPatrol", ShadowToast.getTextOfLatestToast());
        Intent launch = shadowOf(page).getNextStartedActivity();
        // The launch targets the host package's entry activity and carries "onClick" under the
        // module's extra key.
        assertEquals(page.getPackageName() + "/io.dcloud.PandoraEntry", launch.getComponent().flattenToString());
        assertEquals("onClick", launch.getStringExtra("baFloatWinPatrol"));
        assertEquals(List.of("baFloatWinPatrol{action=onClick}"), events);

        // isToast is absent here, yet the click below still toasts, so the true from the previous
        // show carries over.
        show("{}");
        shadowOf(page.getApplication()).checkActivities(true); // PandoraEntry is not declared: the launch throws
        // The failed launch still fires the event and shows the toast, and no activity is recorded
        // as started.
        win().performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(2, events.size());
        // An explicit false stops the toast, so the count stays at 2.
        show("{isToast:false}");
        win().performClick();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void f5_whereADragLeavesTheWindowIsWhereTheNextShowPutsIt() {
        show("{xRatio:0.1,yRatio:0.1}");
        drag(40, 30);
        // The window moves by the finger's offset from where the ratios placed it, and the new x
        // is saved.
        assertAt(x(0.1f) + 40, y(0.1f) + 30);
        assertEquals(x(0.1f) + 40, MySharedPreUtil.getX(page));
        m.hide(cb);
        // No ratios are given, so only the saved position can put the window back where the drag
        // left it.
        show("{isRememberXY:true}");
        assertAt(x(0.1f) + 40, y(0.1f) + 30);
    }

    @Test
    public void moveTypeOutside1To3SpringsToTheNearerEdgeAndAbsentFollowsTheFinger() {
        // A moveType of 9 is stored as 3. yRatio is absent, so y stays at the 0.8 default in every
        // check below.
        show("{moveType:9,xRatio:0.1,isRememberXY:false}");
        assertEquals(3, MySharedPreUtil.getMoveType(page));
        drag(30, 0);
        // From x(0.1f) + 30 the left edge is nearer, so the window springs back to x = 0.
        assertAt(0, y(0.8f));
        drag(ScreenUtils.getWidth(page) - 30, 0);
        // A drag of width - 30 from x = 0 ends near the right edge, so the window springs there,
        // with its right side on the screen's right side.
        assertAt(ScreenUtils.getWidth(page) - win().getWidth(), y(0.8f));

        show("{xRatio:0.1,isRememberXY:false}");
        // An absent moveType is stored as 2, and the window follows the finger and stays where it
        // is released.
        assertEquals(2, MySharedPreUtil.getMoveType(page));
        drag(30, 0);
        assertAt(x(0.1f) + 30, y(0.8f));

        // With moveType 1 the drag has no effect, and the window stays at the 0.8 default because
        // xRatio is absent.
        show("{moveType:1,isRememberXY:false}");
        drag(30, 0);
        assertAt(x(0.8f), y(0.8f));
    }

    @Test
    public void aSavedPositionNeedsBothCoordinatesPositiveAndADraggableWindow() {
        // Only x is saved, so show ignores it and uses the default ratios.
        MySharedPreUtil.setX(page, 50);
        show("{}");
        assertAt(x(0.8f), y(0.8f));
        MySharedPreUtil.setY(page, 60);
        // Both coordinates are saved now, but a moveType 1 window is not draggable, so the saved
        // position is not used.
        show("{moveType:1}");
        assertAt(x(0.8f), y(0.8f));
        // isRememberXY false skips the saved position even though the absent moveType gives a
        // draggable window.
        show("{isRememberXY:false}");
        assertAt(x(0.8f), y(0.8f));
        // moveType 3 with isRememberXY absent uses the saved 50, 60.
        show("{moveType:3}");
        assertAt(50, 60);
    }

    @Test
    public void aMalformedColourLeavesTheWindowAndTheOtherColours() {
        // 'red!' does not parse as a colour, so text1 keeps its default while the other two
        // colours still apply.
        show("{text1Color:'red!',text2Color:'#FF00FF00',rootBg:'#FF0000FF'}");
        assertEquals("true success", res);
        assertEquals(0xFF212121, color(R.id.text1));
        assertEquals(0xFF00FF00, color(R.id.text2));
        assertEquals(0xFF0000FF, win().getBackgroundTintList().getDefaultColor());
        // A five-digit hex background is rejected and the replacing window gets no tint, while
        // text3's colour still applies.
        show("{rootBg:'#12345',text3Color:'#FFFF0000'}");
        assertNull(win().getBackgroundTintList());
        assertEquals(0xFFFF0000, color(R.id.text3));
    }

    @Test
    public void overlayPermissionNotHeldIsAskedForAndAShowOnceHeldPutsTheWindowUp() {
        // Without the permission, show still reports success but adds no window. Instead it opens
        // the system overlay settings page for this package.
        ShadowSettings.setCanDrawOverlays(false);
        show("{text1:'A'}");
        assertEquals("true success", res);
        assertTrue(windows().isEmpty());
        Intent ask = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + page.getPackageName(), ask.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Once the permission is held, the same show puts the window up and opens nothing.
        show("{text1:'A'}");
        assertEquals("A||", texts());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
