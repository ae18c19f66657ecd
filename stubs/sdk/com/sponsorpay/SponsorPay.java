/*
 * Stand-in for the SponsorPay ad SDK, which no registry serves: it logs its call.
 */
package com.sponsorpay;

import android.app.Activity;
import android.util.Log;

public class SponsorPay {
	public static void start(String appId, String userId, String securityToken, Activity activity) {
		Log.d("SponsorPay", "start " + appId);
	}
}
