// Stand-in for the uni-app host (not served by any registry): the base of a module; the host sets its instance.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
	public UniSDKInstance mUniSDKInstance;
}
