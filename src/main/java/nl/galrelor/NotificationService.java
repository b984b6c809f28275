/*
 * Posts one status-bar notification built from the "title" and "message" extras of the start
 * intent, then stops itself. Each start goes from onStartCommand to handleIntent, which first
 * checks the background-data setting.
 */
package nl.galrelor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A notification appears only when both extras are non-empty strings. Otherwise the service
	 * just stops. Every notification uses id 0, so a new one replaces one still showing.
	 */
	private void handleIntent(Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// If the user has turned background data off, nothing is posted and the service ends here.
		if (cm.getBackgroundDataSetting() == false) {
			stopSelf();
		} else {
			String message = (String) intent.getSerializableExtra("message");
			String title = (String) intent.getSerializableExtra("title");

			if (message != null && message.length() > 0) {
				if (title != null && title.length() > 0) {
					Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
					Context context = getApplicationContext();
					Intent notificationIntent = new Intent(context, MainActivity.class);
					PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
					notification.setLatestEventInfo(context, title, message, contentIntent);
					// FLAG_AUTO_CANCEL removes the notification once it is tapped, which opens
					// MainActivity.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.notify(0, notification);
				}
			}
			stopSelf();

		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// With START_NOT_STICKY, the system does not recreate the service after its process is
		// killed unless a new start intent is delivered.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
