// Stand-in for the XToast floating-window library (not served by any registry): an overlay window of one
// content view, added, updated and removed through WindowManager. Only the members Manager uses.
package com.hjq.xtoast;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hjq.xtoast.draggable.BaseDraggable;

public class XToast<X extends XToast<?>> {

    private final Context mContext;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
    private View mContentView;
    private boolean mShowing;
    private OnDragEndListener mOnDragEndListener;

    public XToast(Application application) {
        mContext = application;
        mWindowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        // This stub sets the overlay window type on every Android version, unlike XToast, whose
        // application constructor falls back to the phone window type below Android 8.0, where the
        // overlay type does not exist.
        mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    @SuppressWarnings("unchecked")
    public X setContentView(int id) {
        mContentView = LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false);
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setGravity(int gravity) {
        mWindowParams.gravity = gravity;
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setXOffset(int x) {
        mWindowParams.x = x;
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setYOffset(int y) {
        mWindowParams.y = y;
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setDraggable(BaseDraggable draggable) {
        draggable.start(this);
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) mContentView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> X setOnClickListener(int id, OnClickListener<V> listener) {
        findViewById(id).setOnClickListener(view -> listener.onClick(this, (V) view));
        return (X) this;
    }

    /** Tells where the user left the window after a drag. */
    @SuppressWarnings("unchecked")
    public X setOnDragEndListener(OnDragEndListener listener) {
        mOnDragEndListener = listener;
        return (X) this;
    }

    /** Adds the window, or updates it when it is already showing. */
    public void show() {
        if (mShowing) {
            update();
        } else {
            mWindowManager.addView(mContentView, mWindowParams);
            mShowing = true;
        }
    }

    public void cancel() {
        if (mShowing) {
            mWindowManager.removeViewImmediate(mContentView);
            mShowing = false;
        }
    }

    public View getContentView() {
        return mContentView;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return mWindowParams;
    }

    public void update() {
        if (mShowing) {
            mWindowManager.updateViewLayout(mContentView, mWindowParams);
        }
    }

    /** Called by the draggable when the finger leaves a dragged window. */
    public void onDragEnd() {
        if (mOnDragEndListener != null) {
            mOnDragEndListener.onDragEnd(this, mWindowParams.x, mWindowParams.y);
        }
    }

    public interface OnClickListener<V extends View> {
        void onClick(XToast<?> toast, V view);
    }

    public interface OnDragEndListener {
        void onDragEnd(XToast<?> toast, int x, int y);
    }
}
