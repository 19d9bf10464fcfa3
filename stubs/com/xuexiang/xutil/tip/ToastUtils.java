// Stand-in for the XUtil library (not served by any registry): a short toast on the application context.
package com.xuexiang.xutil.tip;

import android.widget.Toast;

import com.xuexiang.xutil.XUtil;

public final class ToastUtils {

    public static void toast(String text) {
        Toast.makeText(XUtil.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
