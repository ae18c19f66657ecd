/*
 * Stand-in for the Tapjoy ad SDK, which no registry serves: it logs its call.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		Log.d("TapjoyConnect", "requestTapjoyConnect " + appId);
	}
}
