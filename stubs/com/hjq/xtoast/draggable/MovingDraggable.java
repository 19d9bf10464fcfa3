// Stand-in for the XToast floating-window library (not served by any registry): a window that follows the finger.
// A touch that moves no further than the touch slop stays a tap, so the window's click listener still gets it.
package com.hjq.xtoast.draggable;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MovingDraggable extends BaseDraggable {

    private float mDownRawX;
    private float mDownRawY;
    private int mStartX;
    private int mStartY;
    private boolean mMoving;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = getXToast().getWindowParams().x;
                mStartY = getXToast().getWindowParams().y;
                mMoving = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mMoving && Math.hypot(dx, dy) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    mMoving = true;
                    view.setPressed(false);
                }
                if (mMoving) {
                    moveTo(mStartX + (int) dx, mStartY + (int) dy);
                }
                return mMoving;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMoving) {
                    onRelease(view);
                    getXToast().onDragEnd();
                }
                return mMoving;
            default:
                return mMoving;
        }
    }

    /** Where the window goes when the finger leaves it: this one stays where it was dragged. */
    protected void onRelease(View view) {
    }
}
