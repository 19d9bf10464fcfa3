package com.xuexiang.keeplive.config;

import android.content.Context;
import android.content.Intent;

public interface ForegroundNotificationClickListener {
    void onNotificationClick(Context context, Intent intent);
}
