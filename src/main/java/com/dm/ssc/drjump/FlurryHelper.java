/*
 * Sends named analytics events with string parameters. The one-, two- and three-pair overloads
 * each build a `HashMap` and pass it to the map version, so a repeated key keeps only its last
 * value. The map version sends to the analytics service only under the Android backend, and always
 * writes a debug log line.
 */
package com.dm.ssc.drjump;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {

	public static void fl(String s, String key1, String value1) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(key1, value1);
		fl(s, parameters);
	}

	public static void fl(String s, String key1, String value1, String key2,
			String value2) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(key1, value1);
		parameters.put(key2, value2);
		fl(s, parameters);
	}
	
	public static void fl(String s, String key1, String value1, String key2,
			String value2,String key3, String value3) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(key1, value1);
		parameters.put(key2, value2);
		parameters.put(key3, value3);
		fl(s, parameters);
	}

	public static void fl(String s, Map<String, String> parameters) {
		// On other backends, such as desktop, the event is only logged.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			FlurryAgent.logEvent(s, parameters);
		}
		// The log line is the event name followed directly by the map's `toString`, for example
		// `purchase{sucess=20}`.
		Gdx.app.debug(FlurryHelper.class.getSimpleName(), s + parameters.toString());
	}
}
