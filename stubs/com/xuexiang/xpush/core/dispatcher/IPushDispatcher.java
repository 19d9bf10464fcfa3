// Stand-in for the XPush library (not served by any registry): what hands push messages on to the app.
package com.xuexiang.xpush.core.dispatcher;

public interface IPushDispatcher {
}
