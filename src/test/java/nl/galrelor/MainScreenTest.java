/*
 * Exercises MainActivity's main screen under Robolectric: the left menu, filters and categories,
 * swiping between pages, opening covers, search, the location bar, help, sharing, back handling,
 * refresh on resume, and the FolderManager ordering and search rules behind the grid. setUp starts
 * a fresh process and empties the server's request log, then start() launches the activity, waits
 * out the splash banner and draws once so the first covers are requested. Tests act through clicks
 * and synthetic touches, run the main looper afterwards so posted handlers and animations finish,
 * and read results from views, started intents, the server's request list and MainActivityHelper's
 * folder manager.
 */
package nl.galrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nl.galrelor.data.Folder;
import nl.galrelor.data.FolderCategory;
import nl.galrelor.data.Retailer;
import nl.galrelor.gridview.GridView;
import nl.galrelor.gridview.GroupView;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.App;
import nl.galrelor.library.AppPreferences;
import nl.galrelor.library.DownloadHandler;
import nl.galrelor.library.FolderManager;
import nl.galrelor.library.UserLocationManager;
import nl.galrelor.view.OverviewGridView;
import nl.galrelor.view.SideMenuCategoriesTableView;
import nl.galrelor.view.SideMenuSearchFolderTableView;
import nl.galrelor.view.SideMenuSearchItem;

/** The main screen: side menus, filters, paging, opening folders, search, help, share, back, resume. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Kept so tests can pause, resume or destroy the activity; start() replaces this and the
	 * activity field.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestHost.newProcess();
		TestHost.server().requests.clear();
		start();
	}

	private void start() throws Exception {
		controller = TestHost.startMain();
		activity = controller.get();
		// Four seconds covers the banner here; afterwards the draw lays out the grid and requests
		// its covers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the splash banner
		TestHost.draw(activity);
	}

	/** Lets smooth scrolls run: they move on while the window is drawn. */
	private void settle() {
		// Three rounds of 400 ms with a draw after each give a smooth scroll 1.2 s to finish.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			TestHost.draw(activity);
		}
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.NavigationbarTitle)).getText().toString();
	}

	private List<TableRow> menuRows() {
		TableLayout table = (TableLayout) activity.findViewById(R.id.sideMenuCategoriesTableView);
		List<TableRow> rows = new ArrayList<TableRow>();
		for (int i = 0; i < table.getChildCount(); i++) {
			rows.add((TableRow) table.getChildAt(i));
		}
		return rows;
	}

	private static String text(TableRow row) {
		// The label is the row's last child; rows with an icon hold it first, as the category rows
		// do.
		return ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString();
	}

	/** Opens the left menu with its button and taps the row with this text. */
	private TableRow choose(String rowText) {
		activity.findViewById(R.id.btnSideMenu).performClick();
		for (TableRow row : menuRows()) {
			if (text(row).equals(rowText)) {
				row.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				TestHost.draw(activity);
				return row;
			}
		}
		// A missing label fails the test rather than returning null.
		throw new AssertionError("no menu row " + rowText);
	}

	private GridView grid() {
		return (GridView) activity.findViewById(R.id.TestGridView);
	}

	private GroupView page(int index) {
		// Pages are the children of the grid's first child, so index 0 is the first page of
		// covers.
		return (GroupView) ((android.view.ViewGroup) grid().getChildAt(0)).getChildAt(index);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// The coordinates are in window space because the event enters at the activity and is
		// routed to the view beneath; the event is recycled after dispatch.
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps the grid at a point of the grid's own area, as a finger does on the screen. */
	private void tapGrid(int x, int y) {
		int[] at = new int[2];
		// The grid's offset in the window turns the grid-relative point into window coordinates.
		grid().getLocationInWindow(at);
		touch(MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y);
		touch(MotionEvent.ACTION_UP, at[0] + x, at[1] + y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Integer> ids(List<Folder> folders) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Folder folder : folders) {
			ids.add(folder.getFolderEditionId());
		}
		return ids;
	}

	private boolean thumbRequested(int editionId) {
		for (String request : TestHost.server().requests) {
			// A cover request has the edition id in its /img/folder/ path and ends with thumb.jpg.
			if (request.contains("/img/folder/" + editionId + "/") && request.endsWith("/thumb.jpg")) {
				return true;
			}
		}
		return false;
	}

	private long requestsOf(String type) {
		// The trailing & keeps one type from matching a longer one that begins with it.
		return TestHost.server().requests.stream().filter(r -> r.contains("type=" + type + "&")).count();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void sideMenuShowsItsSectionsAndARowHighlightsClosesAndChangesTheView() throws Exception {
		activity.findViewById(R.id.btnSideMenu).performClick();
		settle();
		assertFalse(MainActivityHelper.sharedInstance().getSideMenuIsClosed());
		// A scroll of 0 means the content has slid fully aside to show the menu; after a row tap
		// it scrolls back by the menu width.
		assertEquals(0, activity.findViewById(R.id.mainView).getScrollX());
		TestHost.screenshot(activity, "main4-sidemenu");

		List<String> texts = new ArrayList<String>();
		for (TableRow row : menuRows()) {
			texts.add(text(row));
		}
		assertEquals(Arrays.asList("Filter", "Nieuwe folders", "Populaire folders", "Mijn favorieten", "Categorieen",
				"Supermarkten", "Doe-het-zelf en wonen", "Mode en speelgoed", "Drogisterij", "Prikbord", "Mijn prikbord",
				"Nieuw prikbord", "Overig", "Winkels", "App delen", "Help", "Instellingen", "App info"), texts);
		// Row 5, Supermarkten, the first category, carries its icon as first child.
		ImageView categoryIcon = (ImageView) menuRows().get(5).getChildAt(0);
		assertNotNull(categoryIcon.getDrawable());

		TableRow favourites = menuRows().get(3);
		favourites.performClick();
		settle();
		// The tapped row takes the purple highlight as its ColorDrawable background, and the menu
		// closes.
		assertEquals(activity.getResources().getColor(R.color.color_purple), ((ColorDrawable) favourites.getBackground()).getColor());
		assertTrue(MainActivityHelper.sharedInstance().getSideMenuIsClosed());
		assertEquals(MainActivityHelper.sharedInstance().getSideMenuWidth(), activity.findViewById(R.id.mainView).getScrollX());
		assertEquals("Favorieten", title());
	}

	@Test
	public void filtersAndCategoriesShowTheirFoldersAndTheChosenViewComesBackAtTheNextStart() throws Exception {
		assertEquals("Nieuw", title());
		// getFolderBehindTouch(1, 1) gives the folder in the top-left cell of the first page.
		assertEquals("Wijnfestival", page(0).getFolderBehindTouch(1, 1).getName());

		choose("Populaire folders");
		assertEquals("Populair", title());
		assertEquals("Regioknallers", page(0).getFolderBehindTouch(1, 1).getName());

		choose("Supermarkten");
		assertEquals("Supermarkten", title());
		// The Supermarkten category holds these four edition ids, in this order.
		List<Integer> supermarkets = Arrays.asList(109, 102, 106, 101);
		assertEquals(supermarkets, ids(MainActivityHelper.sharedInstance().getFolderManager().getFolders()));

		// The next start of the app shows the same category.
		controller.pause().stop().destroy();
		// After destroying the activity and a new process, the stored choice brings back the same
		// category and folders.
		TestHost.newProcess();
		start();
		assertEquals("Supermarkten", title());
		assertEquals(supermarkets, ids(MainActivityHelper.sharedInstance().getFolderManager().getFolders()));
	}

	@Test
	public void aSwipeMovesToTheNextPageWithThePaginationAndLoadsItsCovers() throws Exception {
		List<Folder> folders = MainActivityHelper.sharedInstance().getFolderManager().getFolders();
		int fifth = folders.get(4).getFolderEditionId();
		// The fourth folder's cover is requested while the fifth's is not yet, so the first page
		// holds four covers.
		TestHost.waitFor(() -> thumbRequested(folders.get(3).getFolderEditionId()), 10000);
		assertFalse(thumbRequested(fifth));
		RelativeLayout.LayoutParams marker = (RelativeLayout.LayoutParams) activity.findViewById(R.id.pagination).getLayoutParams();
		// The pagination marker starts at leftMargin 0 for the first page.
		assertEquals(0, marker.leftMargin);

		int[] at = new int[2];
		grid().getLocationInWindow(at);
		int y = at[1] + grid().getHeight() / 2;
		// A drag from x 330 left to 30 in steps of 30 covers 300 px, enough for the grid to move a
		// page.
		touch(MotionEvent.ACTION_DOWN, 330, y);
		for (int x = 300; x >= 30; x -= 30) {
			touch(MotionEvent.ACTION_MOVE, x, y);
		}
		touch(MotionEvent.ACTION_UP, 30, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(1, grid().getCurrentPageIndex());
		// A scroll of exactly one grid width means page index 1 is in view, and the marker has
		// moved right.
		assertEquals(grid().getWidth(), grid().getScrollX());
		assertTrue(marker.leftMargin > 0);
		TestHost.draw(activity);
		// Drawing the second page requests the fifth cover.
		TestHost.waitFor(() -> thumbRequested(fifth), 10000);
		TestHost.screenshot(activity, "main4-page2");
	}

	@Test
	public void tappingACoverMarksItReadAndOpensItOrAsksForALocation() throws Exception {
		// A quarter of the grid's size lands in the top-left cell; folder 102 opens and is marked
		// read both on the object and in preferences.
		tapGrid(grid().getWidth() / 4, grid().getHeight() / 4);
		Intent intent = nextStarted();
		assertEquals(FolderViewerActivity.class.getName(), intent.getComponent().getClassName());
		Folder opened = (Folder) intent.getSerializableExtra("folder");
		assertEquals(102, opened.getFolderEditionId());
		Folder folder = MainActivityHelper.sharedInstance().getFolderManager().getFolders().get(0);
		assertTrue(folder.isRead());
		assertTrue(AppPreferences.sharedInstance().folderRead(folder, false));

		// "Regioknallers" differs per region: it has 0 pages.
		choose("Populaire folders");
		tapGrid(grid().getWidth() / 4, grid().getHeight() / 4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Such a folder opens a dialog instead of the viewer, and its positive button starts the
		// location editor.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Deze folder verschilt per regio, "));
		assertEquals(null, nextStarted());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LocationEditorDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void searchListsMatchingFoldersFromTwoCharactersAndClosingEmptiesIt() throws Exception {
		activity.findViewById(R.id.btnLocationMenu).performClick();
		// One second lets the location menu finish opening.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(MainActivityHelper.sharedInstance().getLocationMenuIsClosed());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.locationMenuLayout).getVisibility());
		EditText field = (EditText) activity.findViewById(R.id.sideMenuSearch);
		TableLayout table = (TableLayout) activity.findViewById(R.id.sideMenuSearchFolderTableView);

		field.setText("k");
		// One character lists nothing; the second character lists the one match, Tuin en klus.
		assertEquals(0, table.getChildCount());
		field.setText("kl");
		assertEquals(1, table.getChildCount());
		SideMenuSearchItem item = (SideMenuSearchItem) table.getChildAt(0);
		assertEquals("Tuin en klus", ((TextView) item.findViewById(R.id.textFolderName)).getText().toString());
		assertTrue(((TextView) item.findViewById(R.id.textFolderDescription)).getText().toString()
				.matches("\\d+/\\d+ t/m \\d+/\\d+/\\d{4}"));
		ImageView cover = (ImageView) item.findViewById(R.id.imageCover);
		Object placeholder = cover.getDrawable();
		// Waits until the placeholder drawable is replaced by the downloaded cover.
		TestHost.waitFor(() -> cover.getDrawable() != placeholder, 10000);
		TestHost.screenshot(activity, "main4-search");

		item.performClick();
		Intent intent = nextStarted();
		assertEquals(FolderViewerActivity.class.getName(), intent.getComponent().getClassName());
		// Tapping a result opens that folder, edition 103, in the viewer.
		assertEquals(103, ((Folder) intent.getSerializableExtra("folder")).getFolderEditionId());

		activity.findViewById(R.id.btnLocationMenu).performClick();
		assertTrue(MainActivityHelper.sharedInstance().getLocationMenuIsClosed());
		// Closing the menu empties both the field and the result table.
		assertEquals("", field.getText().toString());
		assertEquals(0, table.getChildCount());
	}

	@Test
	public void locationBarShowsLandelijkOrTheCityAndOpensTheLocationEditor() throws Exception {
		TextView bar = (TextView) activity.findViewById(R.id.headerLocationText);
		// With no location set the bar reads Landelijk, and tapping the bar starts the location
		// editor.
		assertEquals("Landelijk", bar.getText().toString());
		activity.findViewById(R.id.headerLocationTextBar).performClick();
		assertEquals(LocationEditorDialogActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The editor sets a location; coming back shows its city.
		UserLocationManager.sharedInstance().searchLocationWithAddress(null, "Utrecht");
		// Waits for LOCATION_FOUND before pause and resume, after which the bar shows the found
		// city.
		TestHost.waitFor(() -> UserLocationManager.sharedInstance().getStatus() == UserLocationManager.LOCATION_FOUND, 10000);
		controller.pause().resume();
		assertEquals("Utrecht", ((TextView) activity.findViewById(R.id.headerLocationText)).getText().toString());
	}

	@Test
	public void helpShowsTheWebTitleBarAndLoadsTheHelpPage() throws Exception {
		choose("Help");
		assertEquals("Help", title());
		// The grid is gone from the view tree while the help page shows.
		assertEquals(null, activity.findViewById(R.id.TestGridView));
		android.webkit.WebView web = (android.webkit.WebView) activity.findViewById(R.id.webView);
		assertEquals(activity.getString(R.string.AppConstants_appHelpUrlAndroid), shadowOf(web).getLastLoadedUrl());
		TestHost.screenshot(activity, "main4-help");
	}

	@Test
	public void shareOffersAChooserWithTheAppsNameAndAddress() throws Exception {
		choose("App delen");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Delen", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("De Galrelor Folders Android app, nu te downloaden via " + activity.getString(R.string.AppConstants_appUrl),
				send.getStringExtra(Intent.EXTRA_TEXT));
		// Sharing starts a chooser without changing the current view, so the title stays Nieuw.
		assertEquals("Nieuw", title());
	}

	@Test
	public void backClosesAMenuFirstThenAsksOnceAndLeavesOnTheSecondPress() throws Exception {
		activity.findViewById(R.id.btnLocationMenu).performClick();
		activity.onBackPressed();
		// The first press only closes the open location menu and shows no toast.
		assertTrue(MainActivityHelper.sharedInstance().getLocationMenuIsClosed());
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		activity.onBackPressed();
		assertEquals("Klik nog een keer om de app te verlaten.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// The second press shows the exit toast and keeps the activity; only the third finishes
		// it.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void comingBackRefreshesWithoutReloadingUntilFifteenMinutesHavePassed() throws Exception {
		// The first start loads the data with one type=all request.
		assertEquals(1, requestsOf("all"));
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
		// A quick return sends one type=update request and no new type=all request, and the
		// loading view stays hidden.
		assertEquals(1, requestsOf("update"));
		assertEquals(1, requestsOf("all"));

		// Sixteen minutes later the data is loaded again.
		Field lastUpdate = APIManager.class.getDeclaredField("lastUpdate");
		lastUpdate.setAccessible(true);
		// Moving lastUpdate 16 minutes back passes the 15-minute limit, so the next resume shows
		// the loading view and sends a second update request.
		lastUpdate.setLong(APIManager.sharedInstance(), System.currentTimeMillis() - 16 * 60 * 1000L);
		controller.pause().resume();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
		TestHost.waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE, 20000);
		assertEquals(2, requestsOf("update"));
	}

	@Test
	public void folderManagerOrdersNewPopularFavouritesAndCategory() throws Exception {
		FolderManager manager = new FolderManager();
		manager.setSort(FolderManager.Sort.Newest);
		// Newest and Populair order the same nine folders differently.
		assertEquals(Arrays.asList(102, 106, 101, 104, 105, 103, 108, 107, 109), ids(manager.getFolders()));
		manager.setSort(FolderManager.Sort.Populair);
		assertEquals(Arrays.asList(109, 104, 108, 102, 106, 105, 107, 103, 101), ids(manager.getFolders()));

		manager.setSort(FolderManager.Sort.Favorites);
		// No retailer is a favourite at first, so the list is empty.
		assertEquals(Arrays.asList(), ids(manager.getFolders()));
		for (Retailer retailer : APIManager.sharedInstance().getRetailers().values()) {
			retailer.setFavorite(retailer.getId() == 2);
		}
		manager.setSort(FolderManager.Sort.Favorites);
		// With only retailer 2 a favourite, its folders 104 and 103 remain.
		assertEquals(Arrays.asList(104, 103), ids(manager.getFolders()));

		for (FolderCategory category : APIManager.sharedInstance().getCategories()) {
			category.setActive(category.getId() == 1);
		}
		manager.setSort(FolderManager.Sort.Category);
		// With only category 1 active, the category sort gives the Supermarkten list.
		assertEquals(Arrays.asList(109, 102, 106, 101), ids(manager.getFolders()));

		// Choosing one category passes over a loaded folder without a retailer.
		APIManager.sharedInstance().getFolders().add(new Folder());
		manager.refreshFolders();
		for (FolderCategory category : APIManager.sharedInstance().getCategories()) {
			category.setActive(true);
		}
		manager.setOnlyVisibleCategory(APIManager.sharedInstance().getCategories().get(0));
		manager.reSort();
		// Despite the extra folder with no retailer, limiting to the first category still yields
		// the four supermarket folders.
		assertEquals(Arrays.asList(109, 102, 106, 101), ids(manager.getFolders()));
	}

	@Test
	public void searchNeedsTwoCharactersAndMatchesNameRetailerKeywordsAndCategory() throws Exception {
		SideMenuSearchFolderTableView table = (SideMenuSearchFolderTableView) activity.findViewById(R.id.sideMenuSearchFolderTableView);
		table.searchFolder("a");
		// One letter lists nothing, and " a " has three characters yet lists nothing too, so
		// spaces do not count toward the two.
		assertEquals(0, table.getChildCount());
		table.searchFolder(" a ");
		assertEquals(0, table.getChildCount());
		table.searchFolder("ap");
		assertTrue(table.getChildCount() > 0);

		FolderManager manager = new FolderManager();
		manager.refreshFolders(true);
		assertTrue(manager.setSearch("TUIN-EN"));
		assertEquals(Arrays.asList(103), ids(manager.getFolders()));
		// setSearch reports true for a new term and false for the same term in other case, so case
		// does not make a new search.
		assertFalse(manager.setSearch("tuin-en"));
		manager.setSearch("appelhof");
		// appelhof matches three folders, lego one and drogisterij one, as the term is checked
		// against several fields of each folder.
		assertEquals(Arrays.asList(102, 101, 109), ids(manager.getFolders()));
		manager.setSearch("lego");
		assertEquals(Arrays.asList(107), ids(manager.getFolders()));
		manager.setSearch("drogisterij");
		assertEquals(Arrays.asList(106), ids(manager.getFolders()));
		manager.setSearch("x");
		// A single character no longer filters, so all nine folders come back.
		assertEquals(9, manager.getFolders().size());
	}

	/** A cell given another folder while its cover is on the way shows the new folder's own cover. */
	@Test
	public void aCellGivenAnotherFolderShowsThatFoldersCover() throws Exception {
		List<Folder> folders = MainActivityHelper.sharedInstance().getFolderManager().getFolders();
		assertEquals(108, folders.get(6).getFolderEditionId()); // colour 78909C
		// Cell 0 gets the sixth folder and is drawn, which starts that cover's download; it then
		// gets the seventh, edition 108, before that cover arrives.
		page(0).setFolderAtCellIndex(folders.get(5), 0);
		page(0).draw(new Canvas(Bitmap.createBitmap(grid().getWidth(), grid().getHeight(), Bitmap.Config.ARGB_8888)));
		page(0).setFolderAtCellIndex(folders.get(6), 0);
		TestHost.draw(activity);
		TestHost.waitFor(() -> thumbRequested(108) && DownloadHandler.sharedInstance().isQueueEmpty(), 10000);
		int[] at = new int[2];
		page(0).getLocationInWindow(at);
		int pixel = TestHost.draw(activity).getPixel(at[0] + grid().getWidth() / 4, at[1] + grid().getHeight() / 4);
		// Within 3 per channel the pixel matches edition 108's colour, not that of the folder the
		// cell held before.
		assertEquals(0x78, Color.red(pixel), 3);
		assertEquals(0x90, Color.green(pixel), 3);
		assertEquals(0x9C, Color.blue(pixel), 3);
	}

	/** Rebuilding the left menu (a new pin board) tracks only the rows it shows. */
	@Test
	@SuppressWarnings("unchecked")
	public void aRebuiltMenuTracksOnlyItsOwnRows() throws Exception {
		choose("Nieuw prikbord");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Vakantie");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Naming a new pin board Vakantie in the dialog rebuilds the menu and switches to that
		// board.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Vakantie", title());
		SideMenuCategoriesTableView table = (SideMenuCategoriesTableView) activity.findViewById(R.id.sideMenuCategoriesTableView);
		Field field = SideMenuCategoriesTableView.class.getDeclaredField("rowsMenu");
		field.setAccessible(true);
		List<TableRow> tracked = (List<TableRow>) field.get(table);
		assertEquals(menuRows().size() - 4, tracked.size()); // every row but the four headers
		for (TableRow row : tracked) {
			// Each tracked row still has the table as parent, so no row of the previous menu is
			// kept.
			assertSame(table, row.getParent());
		}
	}

	/** The cover grid on a high-density phone: the covers fit their rows, with no negative gap. */
	@Test
	@Config(qualifiers = "+xxhdpi")
	public void coverGridFitsItsRowsOnAHighDensityScreen() throws Exception {
		OverviewGridView covers = new OverviewGridView(activity);
		covers.setSize(grid().getWidth(), grid().getHeight());
		// Nine covers on an xxhdpi screen lay out in three rows, each thumb fits in a third of the
		// grid's height, and spacing and padding stay non-negative.
		covers.calculateColumns(9);
		assertEquals(3, covers.getRows());
		assertTrue(App.sharedInstance().getFolderThumbHeight() <= grid().getHeight() / 3);
		assertTrue(covers.getVerticalSpacing() >= 0 && covers.getPaddingTop() >= 0);
	}
}
