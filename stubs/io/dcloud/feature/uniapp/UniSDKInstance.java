// Stand-in for the uni-app host (not served by any registry): the page instance a module runs on.
// The host gives it the page's context and the receiver of global events (JavaScript's side).
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;
import java.util.function.BiConsumer;

public class UniSDKInstance {
	private final Context context;
	private final BiConsumer<String, Map<String, Object>> globalEvents;

	public UniSDKInstance(Context context, BiConsumer<String, Map<String, Object>> globalEvents) {
		this.context = context;
		this.globalEvents = globalEvents;
	}

	public Context getContext() {
		return context;
	}

	public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
		globalEvents.accept(eventName, params);
	}
}
