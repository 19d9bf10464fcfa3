package com.xuexiang.keeplive.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The receiver XPush's dispatcher delivers push messages to. This project gives no handling of a
 * message, so each is only logged.
 */
public class CustomPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CustomPushReceiver", "onReceive: " + intent);
    }
}
