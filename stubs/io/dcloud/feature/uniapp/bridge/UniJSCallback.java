// Stand-in for the uni-app host (not served by any registry): the JavaScript callback a module answers through.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
	void invoke(Object data);

	void invokeAndKeepAlive(Object data);
}
