// Stand-in for the uni-app (Weex) host (not served by any registry): the JavaScript callback a module answers through.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
