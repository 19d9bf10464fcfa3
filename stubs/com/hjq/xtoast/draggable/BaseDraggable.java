// Stand-in for the XToast floating-window library (not served by any registry): how a window follows touches.
package com.hjq.xtoast.draggable;

import android.view.Gravity;
import android.view.View;

import com.hjq.xtoast.XToast;

public abstract class BaseDraggable implements View.OnTouchListener {

    private XToast<?> mToast;

    public void start(XToast<?> toast) {
        mToast = toast;
        toast.getContentView().setOnTouchListener(this);
    }

    protected XToast<?> getXToast() {
        return mToast;
    }

    /** Moves the window so that its top-left corner is at (x, y) on the screen. */
    protected void moveTo(int x, int y) {
        mToast.getWindowParams().gravity = Gravity.START | Gravity.TOP;
        mToast.getWindowParams().x = x;
        mToast.getWindowParams().y = y;
        mToast.update();
    }
}
