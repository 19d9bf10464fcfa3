// Stand-in for the uni-app host (not served by any registry): the page instance a module runs on, the same
// as the Weex one that the runtime is built on: the page's context and the receiver of global events.
package io.dcloud.feature.uniapp;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;

import java.util.Map;
import java.util.function.BiConsumer;

public class UniSDKInstance extends WXSDKInstance {

	public UniSDKInstance(Context context, BiConsumer<String, Map<String, Object>> globalEvents) {
		super(context, globalEvents);
	}
}
