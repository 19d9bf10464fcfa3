// Stand-in for the XAOP library (not served by any registry): the listener of denied permissions.
package com.xuexiang.xaop.util;

import java.util.List;

public final class PermissionUtils {

    public interface OnPermissionDeniedListener {
        void onDenied(List<String> permissionsDenied);
    }
}
