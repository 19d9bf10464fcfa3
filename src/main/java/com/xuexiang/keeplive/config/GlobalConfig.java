package com.xuexiang.keeplive.config;

import com.xuexiang.keeplive.JsJobEvent;

public class GlobalConfig {
    /**
     * Set by startService, cleared by closeService and onActivityDestroy; each job tick calls it.
     */
    public static JsJobEvent jsCall;
}
