/*
 * Small replacement of the Appirater rating-prompt library. It counts launches and remembers the
 * date of the first launch; once both pass the limits in the app's resources it asks the user to
 * rate the app in the market.
 */
package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import nl.galrelor.R;

public class Appirater {

	private static final String PREFS_NAME = "appirater";
	private static final String PREF_DONT_SHOW = "dontshowagain";
	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_FIRST_LAUNCH = "date_firstlaunch";
	private static final String PREF_REMIND_FROM = "date_remindfrom";

	private static final long DAY = 24L * 60 * 60 * 1000;

	public static void appLaunched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean testMode = context.getResources().getBoolean(R.bool.appirator_test_mode);
		if (prefs.getBoolean(PREF_DONT_SHOW, false) && !testMode) {
			return;
		}

		long now = System.currentTimeMillis();
		long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(PREF_FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = now;
		}
		prefs.edit().putLong(PREF_LAUNCH_COUNT, launchCount).putLong(PREF_FIRST_LAUNCH, firstLaunch).commit();

		int launchesUntilPrompt = context.getResources().getInteger(R.integer.appirator_launches_until_prompt);
		int daysUntilPrompt = context.getResources().getInteger(R.integer.appirator_days_until_prompt);
		// A "later" answer stores the moment from which asking is allowed again.
		if (testMode || (launchCount >= launchesUntilPrompt
				&& now >= firstLaunch + daysUntilPrompt * DAY
				&& now >= prefs.getLong(PREF_REMIND_FROM, 0))) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		String appTitle = context.getString(R.string.appirator_app_title);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(String.format(context.getString(R.string.rate_title), appTitle));
		builder.setMessage(String.format(context.getString(R.string.rate_message), appTitle));
		builder.setPositiveButton(String.format(context.getString(R.string.rate), appTitle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String url = String.format(context.getString(R.string.appirator_market_url), context.getPackageName());
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				prefs.edit().putBoolean(PREF_DONT_SHOW, true).commit();
			}
		});
		builder.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				long now = System.currentTimeMillis();
				int daysBeforeReminding = context.getResources().getInteger(R.integer.appirator_days_before_reminding);
				prefs.edit()
					.putLong(PREF_LAUNCH_COUNT, 0)
					.putLong(PREF_FIRST_LAUNCH, now)
					.putLong(PREF_REMIND_FROM, now + daysBeforeReminding * DAY)
					.commit();
			}
		});
		builder.setNegativeButton(R.string.rate_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(PREF_DONT_SHOW, true).commit();
			}
		});
		builder.show();
	}
}
