package com.xuexiang.keeplive.config;

import android.graphics.Bitmap;

import com.taobao.weex.bridge.JSCallback;

/**
 * What configFloatBall and the other calls hand on to the float ball and appUtils.
 */
public class FloatConstant {
    public static JSCallback globalCallBack;
    public static boolean enableDebug;
    /** A tap on the ball opens the app when true, and answers globalCallBack when false. */
    public static boolean backToMain;
    /** The ball's icon from the app's assets; null gives the placeholder. */
    public static Bitmap bitmap;
}
