// Stand-in for the XToast floating-window library (not served by any registry): a window that follows the finger
// and, on release, goes to the nearer left or right edge of the screen.
package com.hjq.xtoast.draggable;

import android.view.View;

public class SpringDraggable extends MovingDraggable {

    @Override
    protected void onRelease(View view) {
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        int x = getXToast().getWindowParams().x;
        int y = getXToast().getWindowParams().y;
        moveTo(x + view.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - view.getWidth(), y);
    }
}
