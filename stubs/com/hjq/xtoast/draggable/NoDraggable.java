// Stand-in for the XToast floating-window library (not served by any registry): a window that stays put.
package com.hjq.xtoast.draggable;

import android.view.MotionEvent;
import android.view.View;

public class NoDraggable extends BaseDraggable {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
