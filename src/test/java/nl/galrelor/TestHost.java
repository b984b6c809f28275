package nl.galrelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import nl.galrelor.library.ConnectionErrorLog;

import standin.ApiServer;
import standin.Redirect;

/**
 * The host's part, shared by the tests and the launcher: the API stand-in with the JVM redirect,
 * the device facts that Robolectric leaves unlike a phone (and its map zoom buttons), the launcher's start of MainActivity,
 * waiting on the paused main looper, and drawing the window as a screen would.
 */
public final class TestHost {

	/** The device's id (Settings.Secure.ANDROID_ID), which Robolectric leaves unset. */
	public static final String ANDROID_ID = "0123456789abcdef";

	private static ApiServer server;

	/**
	 * Robolectric's own shadow skips the constructor, leaving the zoom buttons that osmdroid's
	 * MapView sets unbuilt; this one runs it. Registered for every test in robolectric.properties.
	 */
	@Implements(ZoomButtonsController.class)
	public static class RealZoomButtons {
		@RealObject
		ZoomButtonsController real;

		@Implementation
		protected void __constructor__(View owner) {
			// Runs the real constructor body with the owner view.
			Shadow.invokeConstructor(ZoomButtonsController.class, real, ClassParameter.from(View.class, owner));
		}
	}

	private TestHost() {
	}

	public static synchronized ApiServer server() {
		if (server == null) {
			// A free port: the redirect sends the app's API address to it.
			server = ApiServer.start(0);
			// Done only once; later calls reuse the same server and redirect.
			Redirect.install(server.port());
		}
		return server;
	}

	/** A new process: the app's singletons start empty and the device answers as a phone does. */
	public static void newProcess() throws Exception {
		// Each class's static field of its own type holds its instance. Setting it to null makes
		// the next sharedInstance build a fresh one.
		String[] singletons = { "library.App", "library.APIManager", "library.AppPreferences", "library.DownloadHandler",
				"library.CutsManager", "library.UserLocationManager", "library.StatsManager", "library.ConnectionErrorLog",
				"helper.MainActivityHelper", "helper.FolderViewerActivityHelper" };
		for (String name : singletons) {
			Class<?> c = Class.forName("nl.galrelor." + name);
			for (Field f : c.getDeclaredFields()) {
				// Only fields of the class's own type are cleared; other statics stay.
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// The error log's list of the files it found outlives its instance.
		Field errorFiles = ConnectionErrorLog.class.getDeclaredField("connectionErrorsFileList");
		errorFiles.setAccessible(true);
		errorFiles.set(null, null);
		// Starts the server if no test has yet.
		server();
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		memoryInfo.availMem = 512L * 1024 * 1024;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
	}

	/** Starts MainActivity as the launcher does and waits until loading has ended. */
	public static ActivityController<MainActivity> startMain() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// TestGridView being present shows the overview is built, not only that the
				// loading view is hidden.
				return activity.findViewById(R.id.loadingView).getVisibility() == View.GONE
						&& activity.findViewById(R.id.TestGridView) != null;
			}
		}, 20000);
		// Drawn once, so the first screen is laid out before the caller looks at it.
		draw(activity);
		return controller;
	}

	/** Runs the main looper, with short sleeps for the download threads, until the state holds. */
	public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// The main looper is paused; idle runs whatever the download threads posted to it.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so a state reached at the last moment
			// still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + condition);
			}
			// The short sleep gives the download threads time to work.
			Thread.sleep(20);
		}
	}

	/** Draws the activity's window into a bitmap, as a screen would; that is the screenshot too. */
	public static Bitmap draw(Activity activity) {
		// Runs pending layout first. The second idle runs what drawing posted.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		// At least 1 pixel each way, because createBitmap rejects a zero size before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idle();
		return bitmap;
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		// Written under target, relative to the working directory.
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
