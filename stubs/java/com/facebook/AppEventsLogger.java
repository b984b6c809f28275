/*
 * Stand-in for the Facebook SDK's AppEventsLogger: Facebook's analytics service is not part of
 * this build, so this class does nothing.
 */
package com.facebook;

import android.content.Context;

/**
 * applicationId is ignored here; the SDK's call logs an app activation.
 */
public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
	}
}
