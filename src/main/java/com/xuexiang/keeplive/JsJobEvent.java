package com.xuexiang.keeplive;

/**
 * Receives the timed job of JobHandlerService; keepLiveModel passes it on to JavaScript.
 */
public interface JsJobEvent {
    void doJobEvent();
}
