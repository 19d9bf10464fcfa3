/*
 * Shows a draggable floating icon in its own overlay window above other apps. Constructing it
 * builds the window parameters, restores the last dragged position from shared preferences,
 * inflates the icon, attaches itself to the WindowManager and starts hidden, so callers must call
 * show() to make it appear and destroy() to detach it. Touches on the inner view move the window
 * and save its position while dragging, and on release dock it to the left or right screen edge. A
 * tap without a drag either launches the app's entry activity or sends a message to
 * FloatConstant.globalCallBack. The one mWmParams object is mutated in place and pushed with
 * updateViewLayout after each change, and mDraging links the touch handler to the click handler.
 */
package com.xuexiang.keeplive.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ba.floatwinpatrol.utils.SharedPreferencesUtil;
import com.xuexiang.keeplive.config.FloatConstant;
import com.xuexiang.keeplive.utils.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends FrameLayout implements View.OnTouchListener {


    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;

    /**
     * Touch-down point relative to the view (getX/getY), subtracted from raw screen coordinates
     * while moving so the grabbed spot stays under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;

    private FrameLayout mFlFloatLogo;
    private ImageView mIvFloatLogo;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Set on release when the icon docks right; read by onConfigurationChanged to keep it on the
     * new right edge.
     */
    private boolean mIsRight;

    private boolean mCanHide;
    private TimerTask mTimerTask;
    private Timer mTimer;


    private final int HANDLER_TYPE_HIDE_LOGO = 100;
    private final int HANDLER_TYPE_CANCEL_ANIM = 101;

    /**
     * All setup runs here, so creating the view immediately adds an overlay window.
     */
    public FloatView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        mContext = context;

        // Screen size in pixels for the current orientation, used for the default position and for
        // edge docking.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        mWmParams = new WindowManager.LayoutParams();
        // 悬浮窗类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
             mWmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        Log.e("FloatMenusModal", "init floatView TYPE_TOAST");

        mWmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the windows behind the overlay.
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, which the
        // drag and docking arithmetic depend on.
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();

        // These keys are written by onTouch during drags. A saved 0,0 counts as nothing saved, so
        // on a 2000 px tall screen the icon starts at x=0, y=1000.
        int localWmParamsX = SharedPreferencesUtil.getInt(getContext(), "", "imagex", 0);
        int localWmParamsY = SharedPreferencesUtil.getInt(getContext(), "", "imagey", 0);

        if (localWmParamsX == 0 && localWmParamsY == 0) {
            mWmParams.x = 0;
            mWmParams.y = mScreenHeight / 2;
        } else {
            mWmParams.x = localWmParamsX;
            mWmParams.y = localWmParamsY;
        }

        mWmParams.width = LayoutParams.WRAP_CONTENT;
        mWmParams.height = LayoutParams.WRAP_CONTENT;
        // The icon is added as a child before the window is attached, so the wrap-content window
        // is sized to it.
        addView(createView(context));
        mWindowManager.addView(this, mWmParams);

        mTimer = new Timer();

        // Starts hidden; the window stays attached but is not drawn until show().
        hide();

        Log.e("FloatMenusModal", "init floatView success");
    }

    /**
     * Hides the view, detaches the window and cancels the timer; after this mTimer is null.
     */
    public void destroy() {
        hide();
        removeFloatView();
        removeTimerTask();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        try {
            mTimerHandler.removeMessages(1);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        int lastY = mWmParams.y;
        int lastX = mWmParams.x;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:

                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = lastY;
                } else {
                    mWmParams.x = lastX;
                    mWmParams.y = lastY;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = lastY;
                } else {
                    mWmParams.x = lastX;
                    mWmParams.y = lastY;
                }
                break;
        }
        mWindowManager.updateViewLayout(this, mWmParams);
    }


    private View createView(Context context) {

        // Layout and ids are resolved by name through ResourceUtils, not through generated R
        // fields.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "pj_widget_float_view"), null);
        mFlFloatLogo = view.findViewById(ResourceUtils.getId(context, "pj_float_view"));
        mIvFloatLogo = view.findViewById(ResourceUtils.getId(context, "pj_float_view_icon_imageView"));
        // Uses the bitmap in FloatConstant when one is set, otherwise the default drawable.
        if (mIvFloatLogo == null || FloatConstant.bitmap == null) {
            mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_image_float_logo"));
        } else {
            mIvFloatLogo.setImageBitmap(FloatConstant.bitmap);
        }
        // onTouch returns false on every path, so the view's own touch handling still runs and
        // delivers the click on release; mDraging then suppresses the click after a drag.
        view.setOnTouchListener(this);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!mDraging) {
                    showMyMainApp();
                }
            }
        });

        // Measures with unspecified specs so the view has its natural size before it is added to
        // the window.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view;
    }

    /**
     * Uses FloatConstant.backToMain to pick one action: start the io.dcloud.PandoraEntry activity
     * in this package, or send {"message":"showMainApp"} to the global callback if one is set.
     */
    private void showMyMainApp() {


        if (FloatConstant.backToMain) {
            Intent intent = new Intent();
            try {
                String packageName = getContext().getPackageName();
                intent.setClassName(packageName, "io.dcloud.PandoraEntry");
                // NEW_TASK is required when starting an activity from a non-activity context;
                // CLEAR_TOP reuses an existing instance in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);

                if (FloatConstant.enableDebug) {
                    Toast.makeText(getContext(), "通知返回app成功", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (FloatConstant.globalCallBack != null) {
                JSONObject wsCallbackResult = new JSONObject();
                wsCallbackResult.put("message", "showMainApp");
                FloatConstant.globalCallBack.invokeAndKeepAlive(wsCallbackResult);
            }
        }
        Log.d("FloatMenusModal", "showMainApp");
    }

    /**
     * 是否正在移动
     **/
    private boolean mDraging;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //手动移动上去了，就不自动隐藏了
        removeTimerTask();

        // Raw coordinates are screen-absolute, unlike getX/getY, which are relative to the view.
        int touchEventX = (int) event.getRawX();
        int touchEventY = (int) event.getRawY();

        Log.d("xy", touchEventX + "-" + touchEventY);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                //设置完全不透明
                mWmParams.alpha = 1.0f;
                mWindowManager.updateViewLayout(this, mWmParams);
                mDraging = false;

                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // 如果移动量大于3才移动
                if (Math.abs(mTouchStartX - moveX) > 3 || Math.abs(mTouchStartY - moveY) > 3) {
                    // 更新浮动窗口位置参数
                    mDraging = true;
                    // Example: grabbed 20 px into the icon with the finger at raw x=300, the
                    // window goes to x=280.
                    mWmParams.x = (int) (touchEventX - mTouchStartX);
                    mWmParams.y = (int) (touchEventY - mTouchStartY);
                    mWindowManager.updateViewLayout(this, mWmParams);
                    // 保存拖动后的坐标
                    SharedPreferencesUtil.putInt(getContext(), "", "imagex", mWmParams.x);
                    SharedPreferencesUtil.putInt(getContext(), "", "imagey", mWmParams.y);

                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //重置依附到屏幕的最左端或者最右端
                if (mWmParams.x >= mScreenWidth / 2) {
                    mWmParams.x = mScreenWidth;
                    mIsRight = true;
                } else if (mWmParams.x < mScreenWidth / 2) {
                    mIsRight = false;
                    mWmParams.x = 0;

                }
                timerForHide();

                mWindowManager.updateViewLayout(this, mWmParams);
                // Clears the grab offsets so the next gesture starts fresh.
                mTouchStartY = 0;
                mTouchStartX = 0;
                break;
        }

        return false;
    }



    private void timerForHide() {

    }

    /**
     * Cancels the pending task and drops the reference; does nothing when no task is set.
     */
    private void removeTimerTask() {

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Exceptions from removeView, such as when the view is no longer attached, are printed and
     * dropped.
     */
    private void removeFloatView() {
        try {
            mWindowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE leaves the window attached, so show() can bring it back without re-adding it.
     */
    public void hide() {
        this.setVisibility(GONE);
    }

    public void show() {

        if (getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
        }
    }



    private void openUserCenter() {

        Toast.makeText(getContext(), "openUserCenter", Toast.LENGTH_SHORT).show();

    }

    private void openFeedback() {

        Toast.makeText(getContext(), "openFeedback", Toast.LENGTH_SHORT).show();
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs this
     * view.
     */
    final Handler mTimerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private boolean mShowLoader = true;

    private void refreshFloatMenu(boolean hasNewVersion) {

    }

    /**
     * Unlike showMyMainApp, this always tries to start the entry activity. The finally block then
     * sends {"enterIntoApp":"showMainApp"} to the global callback, if one is set, even when the
     * start failed.
     */
    public void openView() {

        Intent intent = new Intent();
        try {
            String packageName = this.getContext().getPackageName();
            intent.setClassName(packageName, "io.dcloud.PandoraEntry");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            this.getContext().startActivity(intent);

            if (FloatConstant.enableDebug) {
                Toast.makeText(this.getContext(), "自动返回app成功", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (FloatConstant.globalCallBack != null) {
                JSONObject wsCallbackResult = new JSONObject();
                wsCallbackResult.put("enterIntoApp", "showMainApp");
                FloatConstant.globalCallBack.invokeAndKeepAlive(wsCallbackResult);
            }
        }
    }
}
