/*
 * Starts MainActivity against the local API server and checks the start-up load. This covers the
 * loading view, the folder overview, the splash banner's delayed open, download cancelling, the
 * error dialogs with their codes, and when the update and all requests are made again. Each test
 * resets the app's singletons through TestHost.newProcess and clears the server's request log, so
 * request counts are per test. The server's switches change its answers; most tests turn them back
 * after use.
 */
package nl.galrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nl.galrelor.data.Folder;
import nl.galrelor.data.FolderCategory;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.DownloadHandler;
import nl.galrelor.view.SideMenuCategoriesTableView;
import standin.ApiServer;

/** Start-up: the load from the API stand-in, the splash banner and the load's error paths. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Its requests list records each request, so tests can count them.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		TestHost.newProcess();
		server = TestHost.server();
		server.requests.clear();
	}

	private long requests(String part) {
		// Counts the recorded requests that contain the given substring, such as "type=update".
		return server.requests.stream().filter(r -> r.contains(part)).count();
	}

	@Test
	public void startLoadsTheFoldersAndShowsTheNewOverview() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The loading view shows right after setup, before the load ends.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
		// The progress text can pass before this check runs, so the loading view reaching GONE
		// also counts.
		TestHost.waitFor(() -> "Folders downloaden...".equals(((TextView) activity.findViewById(R.id.loadingText)).getText().toString())
				|| activity.findViewById(R.id.loadingView).getVisibility() == View.GONE, 10000);
		TestHost.waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE, 20000);

		assertEquals("Nieuw", ((TextView) activity.findViewById(R.id.NavigationbarTitle)).getText().toString());
		assertEquals("Landelijk", ((TextView) activity.findViewById(R.id.headerLocationText)).getText().toString());
		List<Folder> shown = MainActivityHelper.sharedInstance().getFolderManager().getFolders();
		// Needs at least eight folders, sorted ascending by getOrderNew for the "Nieuw" overview.
		assertTrue(shown.size() >= 8);
		for (int i = 1; i < shown.size(); i++) {
			assertTrue(shown.get(i - 1).getOrderNew() <= shown.get(i).getOrderNew());
		}
		for (FolderCategory category : APIManager.sharedInstance().getCategories()) {
			// Each category's cache file is written during the load.
			assertTrue(new File(category.getCacheFilename()).exists());
		}
		assertTrue(((SideMenuCategoriesTableView) activity.findViewById(R.id.sideMenuCategoriesTableView)).getChildCount() > 10);
		assertNotNull(activity.findViewById(R.id.sideMenuSearchFolderTableView));

		// Drawn as a screen shows it, the grid asks the stand-in for the covers on view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TestHost.draw(activity);
		TestHost.waitFor(() -> requests("/thumb.jpg") >= 4, 10000);
	}

	@Test
	public void splashBannerShowsAndItsTapOpensTheFolderWhenTheTimerFires() throws Exception {
		MainActivity activity = TestHost.startMain().get();
		ImageView banner = (ImageView) activity.findViewById(R.id.splashBannerImageView);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adbanner_mainLayout).getVisibility());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());
		assertTrue(((TextView) activity.findViewById(R.id.adbanner_mainTitlebar_loadingBar_tv2)).getText().toString().startsWith("Laatste update: "));

		// A tap before the timer fires only shows a toast and starts nothing.
		banner.performClick();
		assertEquals("Folder wordt zo getoond", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// Advances by the banner's own duration; the timer then opens folder 101 and hides the
		// banner layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(APIManager.sharedInstance().getSplashBanner().getDuration()));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FolderViewerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101, ((Folder) intent.getSerializableExtra("folder")).getFolderEditionId());
		assertEquals(View.GONE, activity.findViewById(R.id.adbanner_mainLayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.playground).getVisibility());
	}

	@Test
	public void regionalFolderWithNullDirectoryStaysHiddenNationally() throws Exception {
		// A regional folder may carry "l": null as well as no "l".
		server.nullDirs = true;
		TestHost.startMain();
		// Reset right after start, so later loads get the directory field again.
		server.nullDirs = false;
		for (Folder folder : MainActivityHelper.sharedInstance().getFolderManager().getFolders()) {
			// This regional folder must not appear in the national list.
			assertFalse(folder.getName(), folder.getName().equals("Lokale klusdeals"));
		}
	}

	@Test
	public void cancellingOneDelegatesDownloadsLetsTheQueuedOnesRun() throws Exception {
		MainActivity activity = TestHost.startMain().get();
		DownloadHandler handler = DownloadHandler.sharedInstance();
		// Starts from an empty queue, so the two requests below compete for the slot.
		TestHost.waitFor(() -> handler.isQueueEmpty(), 10000);
		List<String> ready = new ArrayList<String>();
		DownloadHandler.DownloadHandlerDelegate first = operation -> ready.add("first");
		DownloadHandler.DownloadHandlerDelegate second = operation -> ready.add("second");
		String url = activity.getString(R.string.AppConstants_apiUrl) + "?type=update";
		handler.requestDownload(url, first);
		handler.requestDownload(url, second); // waits for the one slot
		// Cancelling first's operations must not block second, which then runs; first's delegate
		// is never called.
		handler.cancelAllOperationsFromDelegate(first);
		TestHost.waitFor(() -> ready.contains("second"), 10000);
		assertFalse(ready.contains("first"));
	}

	private AlertDialog awaitErrorDialog(String code) throws Exception {
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message starts with the error code: 100 when the update fails, 200 when all has no
		// folders.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Fout bij ophalen folders (foutcode #" + code + ")"));
		return dialog;
	}

	@Test
	public void failedLoadOffersRetryAndClose() throws Exception {
		// An update without the time the data changed fails the first stage.
		server.omitUpdateTime = true;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = awaitErrorDialog("100");

		// "Ja" loads again, and succeeds once the stand-in answers.
		server.omitUpdateTime = false;
		// "Ja" is the positive button, which starts the load again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE, 20000);
		assertTrue(APIManager.sharedInstance().foldersLoaded());

		// An unreachable server fails the same way; "Nee (afsluiten)" closes the app.
		TestHost.newProcess();
		server.failPath = "type=update";
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog closing = awaitErrorDialog("100");
		closing.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the dialog's click handler finish the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());
		server.failPath = null;
	}

	@Test
	public void allWithoutFoldersIsError200() throws Exception {
		server.emptyFolders = true;
		Robolectric.buildActivity(MainActivity.class).setup();
		awaitErrorDialog("200");
		assertFalse(APIManager.sharedInstance().foldersLoaded());
		// An empty all is not cached, so the next start cannot reuse it.
		assertFalse(new File(DownloadHandler.sharedInstance().getCacheDir() + "all.json").exists());
		server.emptyFolders = false;
	}

	@Test
	public void reloadRuleAndCachedAllAreKeptUntilTheDataChanges() throws Exception {
		ActivityController<MainActivity> controller = TestHost.startMain();
		// Coming back within 15 minutes asks nothing; once the load is 15 minutes old it reloads.
		controller.pause().resume();
		assertFalse(APIManager.sharedInstance().isUpdateNeeded());
		// lastUpdate is private; reflection backdates it by exactly 15 minutes, the reload
		// threshold.
		Field lastUpdate = APIManager.class.getDeclaredField("lastUpdate");
		lastUpdate.setAccessible(true);
		lastUpdate.setLong(APIManager.sharedInstance(), System.currentTimeMillis() - 15 * 60 * 1000);
		assertTrue(APIManager.sharedInstance().isUpdateNeeded());
		controller.pause().resume();
		TestHost.waitFor(() -> APIManager.sharedInstance().foldersLoaded(), 20000);
		// Two updates, at start and at the reload, but only one all, because the data did not
		// change.
		assertEquals(2, requests("type=update"));
		assertEquals(1, requests("type=all"));

		// A new process within the same data: the update is asked again, all.json comes from the cache.
		TestHost.newProcess();
		TestHost.startMain();
		// The new process asks for the update a third time, while all still comes from the cache.
		assertEquals(3, requests("type=update"));
		assertEquals(1, requests("type=all"));
		assertTrue(MainActivityHelper.sharedInstance().getFolderManager().getFolders().size() >= 8);

		// The data changed after the cache was written: all is fetched again.
		Thread.sleep(1100);
		server.lastChanged = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		TestHost.newProcess();
		TestHost.startMain();
		assertEquals(2, requests("type=all"));
	}
}
