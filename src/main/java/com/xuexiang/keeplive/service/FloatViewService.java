package com.xuexiang.keeplive.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.xuexiang.keeplive.widget.FloatView;

/**
 * Holds the float ball while it runs; keepLiveModel drives it through the binder.
 */
public class FloatViewService extends Service {
    private FloatView mFloatView;

    @Override
    public void onCreate() {
        super.onCreate();
        mFloatView = new FloatView(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FloatViewServiceBinder();
    }

    public void showFloat() {
        mFloatView.show();
    }

    public void hideFloat() {
        mFloatView.hide();
    }

    public void openView() {
        mFloatView.openView();
    }

    @Override
    public void onDestroy() {
        mFloatView.destroy();
        super.onDestroy();
    }

    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }
}
