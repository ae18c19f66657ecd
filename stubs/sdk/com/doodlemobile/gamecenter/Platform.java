/*
 * Stand-in for the maker's game-center SDK (ads, more games, full-screen ads), which can't be had
 * here. No ad is ever ready or showing; the handler logs each message it receives and does
 * nothing else.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {
	static final String TAG = "Platform";
	private static Handler handler;

	public static void onCreate(Activity activity, boolean debug) {
		Log.d(TAG, "onCreate");
	}

	public static void onPause() {
		Log.d(TAG, "onPause");
	}

	public static void onResume() {
		Log.d(TAG, "onResume");
	}

	public static void onStop() {
		Log.d(TAG, "onStop");
	}

	public static void onDestroy() {
		Log.d(TAG, "onDestroy");
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
		Log.d(TAG, "setGetServerTimeListener");
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
		Log.d(TAG, "setFullScreenCloseListener");
	}

	public static boolean isFullScreenSmallShowing() {
		return false;
	}

	public static boolean isFullScreenSmallIsReady() {
		return false;
	}

	public static synchronized Handler getHandler(Activity activity) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Log.d(TAG, "message " + msg.what + (msg.obj == null ? "" : " " + msg.obj));
				}
			};
		}
		return handler;
	}
}
