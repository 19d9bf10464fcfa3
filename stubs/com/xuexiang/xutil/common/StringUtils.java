// Stand-in for the XUtil library (not served by any registry): string helpers.
package com.xuexiang.xutil.common;

import java.util.List;

public final class StringUtils {

    /** The items' texts joined by the separator; "" for a null list. */
    public static String listToString(List<?> list, String separator) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                builder.append(i == 0 ? "" : separator).append(list.get(i));
            }
        }
        return builder.toString();
    }
}
