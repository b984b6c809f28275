/*
 * Drives MainActivity and its info, settings and notification screens under Robolectric against
 * the test server reached through TestHost, checking what the app shows, which alarms it schedules
 * and what it posts. Each test begins from TestHost.newProcess() with the server's stats,
 * error-log and fingerprint lists emptied, so counts start at zero. Helpers open the side menu and
 * tap a row by tag, wait for covers and sample a pixel, or tap the first cover and read the folder
 * handed to the viewer; a cover can be tapped only after showCovers has drawn the grid. Reflection
 * reads StatsManager's current session so tests can time foreground and background changes.
 */
package nl.galrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.galrelor.data.Folder;
import nl.galrelor.data.Notifcation;
import nl.galrelor.data.StatsSession;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.App;
import nl.galrelor.library.AppPreferences;
import nl.galrelor.library.DownloadHandler;
import nl.galrelor.library.StatsManager;

/** Info, settings, notifications, stats, error log, fingerprint and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	/**
	 * Robolectric's application context; the alarm, notification and connectivity shadows and the
	 * preferences are all fetched through it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestHost.newProcess();
		// The server lists outlive a single test, so they are emptied here; without this, checks
		// such as exactly one stats post or one fingerprint would count entries left by an earlier
		// test.
		TestHost.server().statsPosts.clear();
		TestHost.server().errorLogPosts.clear();
		TestHost.server().fingerprints.clear();
	}

	/** Opens the left menu and taps the row that leads to the given view; returns the started intent. */
	private static Intent tapMenu(MainActivity activity, String tag) {
		activity.findViewById(R.id.btnSideMenu).performClick();
		ViewGroup table = (ViewGroup) activity.findViewById(R.id.sideMenuCategoriesTableView);
		for (int i = 0; i < table.getChildCount(); i++) {
			// Rows are matched by view tag, not by their text, and every row carrying the tag is
			// clicked.
			if (tag.equals(table.getChildAt(i).getTag())) {
				table.getChildAt(i).performClick();
			}
		}
		// Idling the main looper runs the handlers the click posted before the started intent is
		// read; otherwise getNextStartedActivity could still return null.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits until the covers shown have arrived; returns the colour at the middle of the first cover. */
	private static int showCovers(MainActivity activity) throws Exception {
		// The splash banner shows first; the covers are asked for when the grid is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// The first draw makes the grid request its covers; an empty DownloadHandler queue means
		// they have all arrived, and the second draw paints them into the returned bitmap.
		TestHost.draw(activity);
		TestHost.waitFor(() -> DownloadHandler.sharedInstance().isQueueEmpty(), 10000);
		Bitmap shot = TestHost.draw(activity);
		View grid = activity.findViewById(R.id.TestGridView);
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		// A quarter of the grid's width and height into the grid falls inside the first cover;
		// tests compare this colour before and after the folder is read, since a read cover draws
		// in another colour.
		return shot.getPixel(at[0] + grid.getWidth() / 4, at[1] + grid.getHeight() / 4);
	}

	/** Taps the first cover; returns the folder the viewer is started with. */
	private static Folder openFirstCover(MainActivity activity) throws Exception {
		View grid = activity.findViewById(R.id.TestGridView);
		long t = SystemClock.uptimeMillis();
		// Down and up at (20, 20) with 50 ms between them form a tap on the top-left cell, sent
		// straight to the grid rather than through the activity.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(FolderViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer receives the opened folder as the serializable extra "folder", which lets
		// tests check its read state later.
		return (Folder) viewer.getSerializableExtra("folder");
	}

	private List<ScheduledAlarm> alarms() {
		// The alarms the shadow holds right now; tests read their count as the number of scheduled
		// notifications.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void appInfoShowsPageAndVersion() throws Exception {
		MainActivity main = TestHost.startMain().get();
		Intent intent = tapMenu(main, "view_info");
		InfoDialog info = Robolectric.buildActivity(InfoDialog.class, intent).setup().get();
		// The web view must load the info URL from resources, and the footer is checked literally,
		// including the density and device label the default test configuration yields.
		assertEquals(app.getString(R.string.AppConstants_appInfoUrlAndroid),
				shadowOf((WebView) info.findViewById(R.id.infoWebView)).getLastLoadedUrl());
		assertEquals("Copyright Sample Media B.V.\nversie 1.0 (MDPI - Phone)",
				((TextView) info.findViewById(R.id.textViewInfoFooter)).getText().toString());
		TestHost.screenshot(info, "info");
		info.findViewById(R.id.btn_close).performClick();
		// The close button finishes the dialog activity.
		assertTrue(info.isFinishing());
	}

	@Test
	public void settingsSwitchNotificationsAndResetRead() throws Exception {
		MainActivity first = TestHost.startMain().get();
		// Colour of the first cover while it is still unread, kept to compare after the folder is
		// opened and again after the reset.
		int unread = showCovers(first);
		Folder opened = openFirstCover(first);
		// The next start shows the opened folder's cover as read.
		TestHost.newProcess();
		ActivityController<MainActivity> controller = TestHost.startMain();
		MainActivity main = controller.get();
		// The read state survived a new process, so the same cover now draws in another colour;
		// the two alarms belong to the two scheduled notifications.
		assertNotEquals(unread, showCovers(main));
		assertEquals(2, alarms().size());

		Intent intent = tapMenu(main, "view_settings");
		// Pausing MainActivity as the settings screen would cover it, so the later resume makes
		// the main screen redraw with the reset state.
		controller.pause();
		SettingsDialog settings = Robolectric.buildActivity(SettingsDialog.class, intent).setup().get();
		CheckBox notifications = (CheckBox) settings.findViewById(R.id.checkBoxNotifications);
		assertTrue(notifications.isChecked());
		TestHost.screenshot(settings, "settings");
		notifications.performClick();
		// Unticking cancels every alarm at once and ticking schedules both again, so the box acts
		// on AlarmManager immediately rather than on close.
		assertEquals(0, alarms().size());
		notifications.performClick();
		assertEquals(2, alarms().size());

		((CheckBox) settings.findViewById(R.id.checkBoxResetRead)).performClick();
		// Ticking reset-read clears the read flag that opening the first cover had stored.
		assertFalse(AppPreferences.sharedInstance().folderRead(opened, false));
		settings.findViewById(R.id.btn_close).performClick();
		assertTrue(settings.isFinishing());
		controller.resume();
		// After resuming, the first cover shows its unread colour again, equal to the colour
		// sampled at the very start.
		assertEquals(unread, showCovers(main));

		// The choice is kept: a new start schedules nothing and the box shows it off.
		notifications.performClick();
		// The box was unticked just before, so the next process starts with notifications off and
		// schedules no alarms, and the box opens unticked.
		TestHost.newProcess();
		main = TestHost.startMain().get();
		assertEquals(0, alarms().size());
		settings = Robolectric.buildActivity(SettingsDialog.class, tapMenu(main, "view_settings")).setup().get();
		assertFalse(((CheckBox) settings.findViewById(R.id.checkBoxNotifications)).isChecked());
	}

	@Test
	public void notificationAlarmPostsNotification() throws Exception {
		// Taken before startMain, so every alarm time is computed from a moment at or after this
		// one.
		long now = System.currentTimeMillis();
		TestHost.startMain();
		// The stand-in's notifications are due in a day and were due two hours ago; each alarm
		// rings at its time plus up to half an hour.
		List<ScheduledAlarm> alarms = alarms();
		assertEquals(2, alarms.size());
		ScheduledAlarm future = null;
		for (ScheduledAlarm alarm : alarms) {
			long at = alarm.getTriggerAtMs();
			// A day is 86,400,000 ms and two hours 7,200,000 ms; each window starts a minute
			// before the due time, to absorb the gap between taking now and scheduling, and ends
			// 31 minutes after it, covering the spread of up to half an hour.
			boolean day = at >= now + 86340000L && at < now + 86400000L + 1860000L;
			boolean past = at >= now - 7260000L && at < now - 7200000L + 1860000L;
			assertTrue("alarm at " + (at - now), day || past);
			if (day) {
				future = alarm;
			}
		}
		assertNotNull(future);

		// Firing the day-ahead alarm delivers its PendingIntent, which records a start of
		// NotificationService; the service is then built and run by hand with that intent.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(future);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification in slot 0 has the app's title and a fixed text, and its content intent
		// opens MainActivity.
		Notification notification = shadowOf(nm).getNotification(0);
		assertEquals("Galrelor Folders", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Nieuwe folders staan voor je klaar!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

		// A new list puts its own message in the slot that an earlier one used.
		ArrayList<Notifcation> list = new ArrayList<Notifcation>();
		// The JSON gives the text under m and under s the current time in seconds plus 3600, one
		// hour ahead.
		list.add(new Notifcation(new JSONObject().put("m", "Nieuwe week, nieuwe folders").put("s", now / 1000 + 3600)));
		App.sharedInstance().setNotifcations(list);
		App.sharedInstance().setNotifications(app);
		// After setting the one-item list and scheduling again a single alarm remains, so the two
		// earlier ones were replaced, and its intent carries the new text as the message extra.
		assertEquals(1, alarms().size());
		assertEquals("Nieuwe week, nieuwe folders", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("message"));
	}

	@Test
	public void statsSessionPostedOnReturn() throws Exception {
		ActivityController<MainActivity> controller = TestHost.startMain();
		showCovers(controller.get());
		Folder opened = openFirstCover(controller.get());
		controller.pause();
		// Pausing starts the background check; once the session is cleared it has ended, yet
		// nothing is posted while the app stays away.
		TestHost.waitFor(() -> currentSession() == null, 5000);
		assertEquals(0, TestHost.server().statsPosts.size());
		controller.resume();
		// Resuming posts the ended session, exactly once.
		assertEquals(1, TestHost.server().statsPosts.size());
		// The body is form-encoded: UDID and platform type before &stats=, and a JSON array of
		// sessions after it.
		String[] body = TestHost.server().statsPosts.get(0).split("&stats=");
		assertEquals("UDID=" + TestHost.ANDROID_ID + "&type=Android15", body[0]);
		JSONArray sessions = new JSONArray(body[1]);
		assertEquals(1, sessions.length());
		JSONObject session = sessions.getJSONObject(0);
		// Under l, the opened folder's edition id maps to a list whose first entry stores in f the
		// view it was opened from, here the new-folders view.
		assertEquals(StatsManager.StatsFromNew, session.getJSONObject("l").getJSONArray("" + opened.getFolderEditionId())
				.getJSONObject(0).getInt("f"));
		// At least two entries under h, since a kept session needs hits on more than one folder.
		assertTrue(session.getJSONObject("h").length() >= 2);
		// The queue was emptied: leaving and coming back without use posts nothing more.
		controller.pause();
		TestHost.waitFor(() -> currentSession() == null, 5000);
		controller.resume();
		assertEquals(1, TestHost.server().statsPosts.size());
	}

	/**
	 * Reads StatsManager's private currentSession by reflection; null means no session is running,
	 * and tests compare the live one by identity.
	 */
	private static Object currentSession() throws Exception {
		Field field = StatsManager.class.getDeclaredField("currentSession");
		field.setAccessible(true);
		return field.get(StatsManager.sharedInstance());
	}

	@Test
	public void statsRulesAndForegroundTiming() throws Exception {
		ActivityController<MainActivity> controller = TestHost.startMain();
		List<Folder> folders = APIManager.sharedInstance().getFolders();
		// Kept only with an opened folder and hits on more than one folder.
		StatsSession s = new StatsSession();
		s.folderHit(folders.get(0));
		s.folderOpened(folders.get(0), StatsManager.StatsFromNew);
		// One hit plus an open is not enough, and a second hit on the same folder still is not;
		// the hit on folders.get(1) makes the session valid.
		assertFalse(s.validSession());
		s.folderHit(folders.get(0));
		assertFalse(s.validSession());
		s.folderHit(folders.get(1));
		assertTrue(s.validSession());
		// It serializes whole, as its Serializable contract says.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(s);
		StatsSession copy = (StatsSession) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// Equal JSON for the original and the copy shows every recorded hit and open survives
		// serialization.
		assertEquals(s.asJSONObject().toString(), copy.asJSONObject().toString());
		s = new StatsSession();
		s.folderHit(folders.get(0));
		s.folderHit(folders.get(1));
		// Hits on two folders but nothing opened: invalid.
		assertFalse(s.validSession());

		// Another screen in use (its signals within the second) keeps the session.
		Object session = currentSession();
		assertNotNull(session);
		controller.pause();
		long end = System.currentTimeMillis() + 1500;
		// For 1.5 s after pausing, a resume signal from another object arrives every 20 ms, so the
		// one-second check never sees a silent second and keeps the session.
		while (System.currentTimeMillis() < end) {
			App.sharedInstance().activityOnResume(new Object());
			Thread.sleep(20);
		}
		controller.resume();
		assertSame(session, currentSession());
		// Closing a screen that is not the current one starts no check.
		App.sharedInstance().activityOnDestroy(new Object());
		// The 1.5 s wait outlasts the one-second check, so a check started by that destroy would
		// already have ended the session.
		Thread.sleep(1500);
		assertSame(session, currentSession());
		// Pausing without a new signal for a second ends the session; the next signal starts one.
		controller.pause();
		TestHost.waitFor(() -> currentSession() == null, 5000);
		controller.resume();
		// A new session object replaces the ended one.
		assertNotSame(session, currentSession());
		assertNotNull(currentSession());
	}

	@Test
	public void notificationServiceNeedsBackgroundDataAndText() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(app, NotificationService.class).putExtra("title", "T").putExtra("message", "");
		Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
		// An empty message posts nothing.
		assertEquals(0, shadowOf(nm).size());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(false);
		intent.putExtra("message", "M");
		Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 2);
		// With background data switched off, a non-empty message posts nothing either, so the
		// service needs both conditions.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void errorLogSubmittedAfterLoad() throws Exception {
		// Failing requests under /img/cat/ make the app log errors; the finally block clears it so
		// later loads in this test succeed.
		TestHost.server().failPath = "/img/cat/";
		try {
			TestHost.startMain();
			final File dir = app.getFilesDir();
			// Done once a log has been posted and no .celog file is left in the files directory.
			TestHost.waitFor(() -> !TestHost.server().errorLogPosts.isEmpty()
					&& dir.list((d, name) -> name.endsWith(".celog")).length == 0, 10000);
		} finally {
			TestHost.server().failPath = null;
		}
		for (String post : TestHost.server().errorLogPosts) {
			// Each post starts with a Basic auth line followed by a JSON body recording the 500
			// status and the failed path, URL-encoded.
			assertTrue(post, post.startsWith("auth: Basic TE9HX1VTRVJOQU1FOkxPR19QQVNTV09SRA==\n{"));
			assertTrue(post, post.contains("\"status_code\":500") && post.contains("img%2Fcat%2F"));
		}
	}

	@Test
	public void fingerprintSentOnFirstStartOnly() throws Exception {
		TestHost.startMain();
		TestHost.waitFor(() -> TestHost.server().fingerprints.size() == 1, 5000);
		assertTrue(TestHost.server().fingerprints.get(0).startsWith("Android "));
		TestHost.newProcess();
		TestHost.startMain();
		// After a new process the count stays at one, so the sent state persists between starts.
		assertEquals(1, TestHost.server().fingerprints.size());
	}

	/**
	 * Starts the app anew after enough launches and days, with asking allowed again from the given
	 * moment; returns the prompt, or null when none shows.
	 */
	private AlertDialog startAfterDays(long remindFrom) throws Exception {
		// Four launches, a first launch four days ago and the given reminder moment in the
		// prompt's preferences; 0 lies in the past, so asking is allowed.
		app.getSharedPreferences("appirater", Context.MODE_PRIVATE).edit().putLong("launch_count", 4)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)
				.putLong("date_remindfrom", remindFrom).commit();
		TestHost.newProcess();
		// Resetting the dialog shadow first makes getLatestDialog return only a dialog created by
		// this start.
		ShadowAlertDialog.reset();
		TestHost.startMain();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A dialog created but no longer showing counts as no prompt.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ratingPromptAnswers() throws Exception {
		// The first start is too early to ask.
		ShadowAlertDialog.reset();
		TestHost.startMain();
		// A fresh install has too few launches and days, so no dialog is made at all.
		assertNull(ShadowAlertDialog.getLatestDialog());

		// "Beoordeel nu" opens the market page and never asks again.
		AlertDialog dialog = startAfterDays(0);
		assertEquals("Beoordeel Galrelor Folders", shadowOf(dialog).getTitle().toString());
		answer(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=nl.galrelor", market.getDataString());
		// Under the same conditions nothing shows, so the rated answer was stored.
		assertNull(startAfterDays(0));

		// "Later herinneren" asks again only once the reminder time has come.
		SharedPreferences prefs = app.getSharedPreferences("appirater", Context.MODE_PRIVATE);
		// Clearing the preferences undoes the rated answer so the next answers start fresh.
		prefs.edit().clear().commit();
		answer(startAfterDays(0), AlertDialog.BUTTON_NEUTRAL);
		// The stored reminder moment lies in the future, so writing it back asks nothing, while 0
		// asks again.
		assertNull(startAfterDays(prefs.getLong("date_remindfrom", 0)));
		assertNotNull(startAfterDays(0));

		// "Nee, bedankt" never asks again.
		answer(startAfterDays(0), AlertDialog.BUTTON_NEGATIVE);
		// The refusal is stored, so even with asking allowed from 0 no prompt shows.
		assertNull(startAfterDays(0));
	}
}
