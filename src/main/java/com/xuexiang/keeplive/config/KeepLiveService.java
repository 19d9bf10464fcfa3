package com.xuexiang.keeplive.config;

/**
 * What the keep-alive service runs: onWorking when it starts working, onStop when it is destroyed.
 */
public interface KeepLiveService {
    void onWorking();

    void onStop();
}
