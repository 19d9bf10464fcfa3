// Stand-in for the XPush library (not served by any registry): the dispatcher that delivers to the app's own
// receiver class.
package com.xuexiang.xpush.core.dispatcher.impl;

import android.content.BroadcastReceiver;

import com.xuexiang.xpush.core.dispatcher.IPushDispatcher;

public class Android26PushDispatcherImpl implements IPushDispatcher {
    private final Class<? extends BroadcastReceiver> mReceiverClass;

    public Android26PushDispatcherImpl(Class<? extends BroadcastReceiver> receiverClass) {
        mReceiverClass = receiverClass;
    }
}
