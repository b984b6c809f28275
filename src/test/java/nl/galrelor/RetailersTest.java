/*
 * Drives the retailers screens through Robolectric as a user would. Each test starts a fresh
 * process and MainActivity through TestHost, opens the A-Z list from the side menu, then taps a
 * retailer to build the RetailerActivity its intent names. From that page it follows the folder,
 * store and map intents. The private helpers chain: openRetailers returns the list, grid scrolls
 * it to a letter's row, and tap clicks into that grid and builds the started page. setLocation
 * fills the shared UserLocationManager and APIManager state, so it must run before tap for stores
 * to appear.
 */
package nl.galrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nl.galrelor.data.Folder;
import nl.galrelor.data.Retailer;
import nl.galrelor.data.Store;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.DownloadHandler;
import nl.galrelor.library.FoldersGridAdapter;
import nl.galrelor.library.UserLocationManager;
import nl.galrelor.mapclustering.ItemizedOverlayWithBubble;
import nl.galrelor.view.MainScrollView;
import nl.galrelor.view.OverviewCoverView;
import nl.galrelor.view.RetailersItemView;

/** Retailers: the A-Z list, the retailer page with its folders and stores, a store on the map. */
@RunWith(RobolectricTestRunner.class)
public class RetailersTest {

	/**
	 * Replaced in every setUp, so no activity carries over between tests through this field.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestHost.newProcess();
		// MainScrollView is not among the classes newProcess clears, so a balloon left open by an
		// earlier test would otherwise still count as open.
		MainScrollView.currentlyOpenPinBalloon = null;
		main = TestHost.startMain().get();
		// Advances the paused main looper by four seconds of virtual time, so delayed work posted
		// during start-up runs before a test starts tapping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	@Test
	public void lettersListRetailersAndATapOpensOne() throws Exception {
		// Opening the list also switches the navigation bar title, which is checked next.
		ListView list = openRetailers();
		assertEquals("Winkels", ((TextView) main.findViewById(R.id.NavigationbarTitle)).getText().toString());
		// The headers are the adapter's items, one string per letter row, with "#" first for names
		// that do not start with a letter.
		assertEquals("[#, A, B, C, D, E]", headers(list).toString());
		final RetailersItemView kids = (RetailersItemView) grid(list, "#").getChildAt(0);
		assertEquals("4Kids Speelgoed", ((TextView) kids.findViewById(R.id.retailers_item_text)).getText().toString());
		// The logo downloads in the background, and the item swaps its text label for the image
		// once it arrives, so the test waits before checking both visibilities.
		TestHost.waitFor(() -> kids.findViewById(R.id.retailers_item_image).getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.INVISIBLE, kids.findViewById(R.id.retailers_item_text).getVisibility());
		assertTrue(((ImageView) kids.findViewById(R.id.retailers_item_image)).getDrawable() != null);

		// The title of the page built from the started intent shows that the tapped cell mapped to
		// the right retailer.
		RetailerActivity page = tap(list, "C", 0);
		assertEquals("Citymode", ((TextView) page.findViewById(R.id.NavigationbarTitle)).getText().toString());
	}

	@Test
	public void retailerPageShowsRetailerFoldersAndStores() throws Exception {
		// With radius 15 only the Utrecht store comes back, as asserted below; the stores test
		// uses radius 50 and gets three.
		setLocation("Utrecht", 15);
		final RetailerActivity page = tap(openRetailers(), "A", 0);
		assertEquals("Appelhof Supermarkt", text(page, R.id.NavigationbarTitle));
		assertEquals("Appelhof Supermarkt", text(page, R.id.name));
		assertEquals("Supermarkten", text(page, R.id.category));
		assertEquals("Verse boodschappen voor de hele week.", text(page, R.id.description));
		// The logo is downloaded, so its view only becomes visible after the image has loaded.
		TestHost.waitFor(() -> page.findViewById(R.id.logo).getVisibility() == View.VISIBLE, 10000);

		// The website button leaves the app with an ACTION_VIEW intent carrying the retailer's
		// URL.
		page.findViewById(R.id.btnWebsite).performClick();
		Intent site = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://shop.example/appelhof", site.getDataString());

		GridView folders = (GridView) page.findViewById(R.id.foldersGridView);
		assertEquals(3, folders.getAdapter().getCount());
		// Grid children exist only after a layout pass, so the page is drawn before getChildAt(0)
		// is read.
		TestHost.draw(page);
		OverviewCoverView cover = (OverviewCoverView) folders.getChildAt(0);
		// Runs the grid's item listener with the cover view, as a real tap would.
		folders.performItemClick(cover, 0, 0);
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(FolderViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// The folder sent to the viewer must be the one bound to the tapped cover.
		assertEquals(cover.getFolder().getName(), ((Folder) viewer.getSerializableExtra("folder")).getName());

		ViewGroup stores = (ViewGroup) page.findViewById(R.id.retailerLocationsNearby);
		assertEquals(1, stores.getChildCount());
		assertEquals("Oudegracht 120", text(stores.getChildAt(0), R.id.title));
		// The subtitle reads distance, then postcode and city; the geocoded point in Utrecht is
		// close enough to this store to show 0.
		assertEquals("0 Km | 3511 AX, Utrecht", text(stores.getChildAt(0), R.id.subtitle));
		// The store row opens the map with both the store and its retailer as extras.
		stores.getChildAt(0).performClick();
		Intent map = shadowOf(page).getNextStartedActivity();
		assertEquals(RetailerMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Oudegracht 120", ((Store) map.getSerializableExtra("store")).getAddress());
		assertEquals("Appelhof Supermarkt", ((Retailer) map.getSerializableExtra("retailer")).getName());
		TestHost.screenshot(page, "retailer");
	}

	@Test
	public void storeOnTheMapWithBubbleAndItsOptions() throws Exception {
		setLocation("Utrecht", 15);
		RetailerActivity page = tap(openRetailers(), "A", 0);
		((ViewGroup) page.findViewById(R.id.retailerLocationsNearby)).getChildAt(0).performClick();
		// Built from the intent the store row started, so the map page gets the same store and
		// retailer extras.
		RetailerMapActivity map = Robolectric.buildActivity(RetailerMapActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		final MapView mapView = (MapView) map.findViewById(R.id.openmapview);
		// The marker becomes the retailer's pin (the stand-in's pins are the retailer's colour).
		TestHost.waitFor(() -> MainActivityHelper.sharedInstance().getMapRetailerBalloonIcon().size() > 0
				&& marker(mapView) instanceof BitmapDrawable, 10000);
		// Checks the width of the loaded pin bitmap, so a wrongly scaled icon fails here.
		assertEquals(32, ((BitmapDrawable) marker(mapView)).getBitmap().getWidth());
		// Centred on the user (in Utrecht, by the store): the whole pin is on the screen.
		TestHost.draw(map);
		// The store's coordinates are projected to screen pixels. The rectangle keeps a 16-pixel
		// margin at each side, half the pin's width, and 40 pixels at the top for the pin drawn
		// above the point.
		Point pin = mapView.getProjection().toPixels(new GeoPoint(52.0894, 5.1211), null);
		assertTrue("pin at " + pin, new Rect(16, 40, mapView.getWidth() - 16, mapView.getHeight()).contains(pin.x, pin.y));
		TestHost.screenshot(map, "retailermap");

		// tapMarker taps just above the point, where the pin is drawn, and waits until the bubble
		// view exists.
		tapMarker(mapView);
		assertEquals("Appelhof Supermarkt", text(mapView, R.id.bubble_title));
		assertEquals("Oudegracht 120", text(mapView, R.id.bubble_description));
		TestHost.screenshot(map, "retailermap_bubble");
		((View) mapView.findViewById(R.id.bubble_title).getParent().getParent()).performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Naar winkel", shadowOf(options).getItems()[0].toString());
		assertEquals("Route plannen", shadowOf(options).getItems()[1].toString());
		// Item 0 opens RetailerActivity again for the same retailer.
		shadowOf(options).clickOnItem(0);
		Intent store = shadowOf(map).getNextStartedActivity();
		assertEquals(RetailerActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("Appelhof Supermarkt", ((Retailer) store.getSerializableExtra("retailer")).getName());

		// A second tap and click bring the options up again, this time for item 1.
		tapMarker(mapView);
		((View) mapView.findViewById(R.id.bubble_title).getParent().getParent()).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent route = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		UserLocationManager user = UserLocationManager.sharedInstance();
		// The route URL takes the user's current lat and lng as the start and the store's
		// coordinates as the destination.
		assertEquals("http://maps.google.com/maps?saddr=" + user.getLat() + "," + user.getLng() + "&daddr=52.0894,5.1211",
				route.getDataString());
	}

	/** Letters group upper-cased first letters, the rest under "#" first; a letter shows all its retailers. */
	@Test
	public void lettersGroupAndEveryRetailerOfALetterIsShownAndTappable() throws Exception {
		// These names test the grouping. The lower-case "zuivelhoeve" must land under Z, and the
		// digit-led "123 Fietsen" under "#". Eight Z names fill more than one grid row, which
		// checks that every row is laid out.
		String[] extra = { "Zeeman", "zuivelhoeve", "Zaanse Zeep", "Zwart Wonen", "Zonnestudio", "Zadelwinkel",
				"Zilverstad", "Zoetwaren Zus", "123 Fietsen" };
		for (int i = 0; i < extra.length; i++) {
			// The logo URL points at the local server's own port, so the logo loads like the other
			// retailers' logos.
			Retailer retailer = new Retailer(new JSONObject().put("i", 100 + i).put("n", extra[i]).put("u", "")
					.put("l", "http://127.0.0.1:" + TestHost.server().port() + "/img/logo/1.png"));
			// Put straight into APIManager's map under ids 100 to 108 before the list is opened,
			// so the list is built with them.
			APIManager.sharedInstance().getRetailers().put("" + (100 + i), retailer);
		}
		ListView list = openRetailers();
		// Z appears only because of the added names; the other letters come from the server's
		// data.
		assertEquals("[#, A, B, C, D, E, Z]", headers(list).toString());
		GridView hash = grid(list, "#");
		// "#" now holds 4Kids Speelgoed and 123 Fietsen.
		assertEquals(2, hash.getChildCount());
		GridView z = grid(list, "Z");
		assertEquals(8, z.getAdapter().getCount());
		// The child count matching the adapter count means every Z item got a view.
		assertEquals(8, z.getChildCount());
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < 8; i++) {
			View item = z.getChildAt(i);
			// Each item must fit inside the grid's height, so a grid too short for its rows fails
			// here.
			assertTrue("retailer " + i + " shown whole", item.getBottom() <= z.getHeight() && item.getHeight() > 0);
			// Each cell is tapped in turn and the opened page's name collected.
			opened.add(text(tap(list, "Z", i), R.id.name));
		}
		// Both the lower-case name and "Zoetwaren Zus" must open, so case folding and sorting
		// dropped no retailer.
		assertTrue(opened.contains("zuivelhoeve") && opened.contains("Zoetwaren Zus"));
		TestHost.screenshot(main, "retailers");
	}

	/** Stores nearest first, none without a location; a per-region folder says so and does not open. */
	@Test
	public void storesNearestFirstOrNoneAndRegionFolders() throws Exception {
		ListView list = openRetailers();
		RetailerActivity page = tap(list, "A", 0);
		ViewGroup stores = (ViewGroup) page.findViewById(R.id.retailerLocationsNearby);
		// Without setLocation no stores are loaded, so a single placeholder row shows this title.
		assertEquals("Geen vestigingen gevonden", text(stores, R.id.title));
		GridView folders = (GridView) page.findViewById(R.id.foldersGridView);
		int position = 0;
		while (((Folder) folders.getAdapter().getItem(position)).getPages() != 0) position++;
		// Scrolls that folder into view and lays it out; children are indexed from the first
		// visible position.
		folders.setSelection(position);
		TestHost.draw(page);
		View region = folders.getChildAt(position - folders.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, region.findViewById(R.id.imageCoverRegionText).getVisibility());
		folders.performItemClick(region, position, 0);
		// A per-region folder starts no activity and shows a toast naming Regioknallers instead.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Regioknallers"));

		// Radius 50 returns three stores, which must come nearest first from Utrecht.
		setLocation("Utrecht", 50);
		// The page is rebuilt so it shows the newly loaded stores.
		page = tap(list, "A", 0);
		stores = (ViewGroup) page.findViewById(R.id.retailerLocationsNearby);
		assertEquals(3, stores.getChildCount());
		assertEquals("Oudegracht 120", text(stores.getChildAt(0), R.id.title));
		assertEquals("Damrak 70", text(stores.getChildAt(1), R.id.title));
		assertEquals("Lijnbaan 40", text(stores.getChildAt(2), R.id.title));
		// The regex only pins the distance to the thirties and leaves its second digit free.
		assertTrue(text(stores.getChildAt(1), R.id.subtitle).matches("3\\d Km \\| 1012 LM, Amsterdam"));

		page = tap(list, "C", 0);
		// For Citymode the website button is GONE.
		assertEquals(View.GONE, page.findViewById(R.id.btnWebsite).getVisibility());
	}

	/** The retailer page's covers follow the folder they are bound to, and ask again after a failed download. */
	@Test
	public void coversFollowTheirFolderAndAskAgainAfterAFailedDownload() throws Exception {
		// Every request under this path fails, so the first download of folder 109's cover fails.
		TestHost.server().failPath = "/img/folder/109/";
		RetailerActivity page = tap(openRetailers(), "A", 0);
		final FoldersGridAdapter adapter = (FoldersGridAdapter) ((GridView) page.findViewById(R.id.foldersGridView)).getAdapter();
		ArrayList<Folder> folders = new ArrayList<Folder>();
		final OverviewCoverView[] views = new OverviewCoverView[3];
		for (int i = 0; i < 3; i++) {
			folders.add((Folder) adapter.getItem(i));
			// The adapter creates these views outside any grid, so they can be inspected after
			// setFolders rebinds them.
			views[i] = (OverviewCoverView) adapter.getView(i, null, null);
		}
		assertEquals("[101, 102, 109]", "[" + folders.get(0).getFolderEditionId() + ", " + folders.get(1).getFolderEditionId() + ", "
				+ folders.get(2).getFolderEditionId() + "]");
		// Waits until all downloads, the failed one included, are done before the server answers
		// again.
		TestHost.waitFor(() -> DownloadHandler.sharedInstance().isQueueEmpty(), 10000);
		TestHost.server().failPath = null;
		// Reporting view 2 out of sight and then in sight makes the adapter request the cover
		// again; labelCover turning GONE shows the second try succeeded.
		adapter.viewInVisible(2);
		adapter.viewVisible(2);
		TestHost.waitFor(() -> views[2].findViewById(R.id.labelCover).getVisibility() == View.GONE, 10000);

		// Bound to the next folder each: only the per-region folder (109, 0 pages) shows the region text.
		ArrayList<Folder> rotated = new ArrayList<Folder>(folders.subList(1, 3));
		// Rotates by one: view 0 gets 102, view 1 gets 109, and view 2 gets 101.
		rotated.add(folders.get(0));
		adapter.setFolders(rotated);
		// Folder 102 has pages, so no region text; 109 has zero pages, so the text shows.
		assertEquals(View.INVISIBLE, views[0].findViewById(R.id.imageCoverRegionText).getVisibility());
		assertEquals(View.VISIBLE, views[1].findViewById(R.id.imageCoverRegionText).getVisibility());

		// Bound back while the cover of 102 is on the way: the cover of 101 (66BB6A) is shown.
		adapter.viewVisible(0);
		// Restoring the order rebinds view 0 to 101 while 102's cover may still be loading; the
		// second viewVisible asks for 101's cover.
		adapter.setFolders(folders);
		adapter.viewVisible(0);
		TestHost.waitFor(() -> views[0].findViewById(R.id.labelCover).getVisibility() == View.GONE, 10000);
		Bitmap cover = ((BitmapDrawable) ((ImageView) views[0].findViewById(R.id.imageCover)).getDrawable()).getBitmap();
		// The centre pixel's colour, within 3 per channel, shows which folder's cover was applied;
		// a late 102 image would fail it.
		int pixel = cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
		assertEquals(0x66, Color.red(pixel), 3);
		assertEquals(0xBB, Color.green(pixel), 3);
		assertEquals(0x6A, Color.blue(pixel), 3);
	}

	/** Taps "Winkels" in the left menu, as a user does, and returns the list. */
	private ListView openRetailers() throws Exception {
		// Opens the side menu and draws it so its rows exist.
		main.findViewById(R.id.btnSideMenu).performClick();
		TestHost.draw(main);
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.sideMenuCategoriesTableView);
		// Finds the row by its tag rather than its position.
		for (int i = 0; i < menu.getChildCount(); i++)
			if ("view_retailers".equals(menu.getChildAt(i).getTag())) menu.getChildAt(i).performClick();
		TestHost.draw(main);
		// The retailers list is placed as the container's first child.
		return (ListView) ((ViewGroup) main.findViewById(R.id.mainContainer)).getChildAt(0);
	}

	private static List<String> headers(ListView list) {
		List<String> headers = new ArrayList<String>();
		// Reads every adapter item, not just the visible rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) headers.add((String) list.getAdapter().getItem(i));
		return headers;
	}

	/** Scrolls the list to the letter's row and returns its grid, laid out. */
	private GridView grid(ListView list, String letter) {
		int position = headers(list).indexOf(letter);
		list.setSelection(position);
		// A layout pass makes the row a child; children are indexed from the first visible
		// position.
		TestHost.draw(main);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertEquals(letter, text(row, R.id.retailerItemHeader));
		return (GridView) row.findViewById(R.id.retailerItemGridView);
	}

	/** Taps a retailer in the letter's grid and starts the retailer page it asks for. */
	private RetailerActivity tap(ListView list, String letter, int index) {
		GridView grid = grid(list, letter);
		// Passes the cell's view, with the index as both position and id, as a real tap would.
		grid.performItemClick(grid.getChildAt(index), index, index);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(RetailerActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create through resume, so the page is fully shown.
		return Robolectric.buildActivity(RetailerActivity.class, intent).setup().get();
	}

	/** Sets the location as the location screen does: geocodes the address, then loads the stores. */
	private static void setLocation(String address, final int radius) throws Exception {
		// A one-element array lets the lambdas set the flag, since captured locals must be
		// effectively final.
		final boolean[] done = { false };
		final UserLocationManager user = UserLocationManager.sharedInstance();
		user.setRadius(radius);
		// Geocoding and the store request run in the background. The stores are only requested if
		// the address was found; otherwise done stays false and waitFor times out.
		user.searchLocationWithAddress(() -> {
			if (user.getStatus() == UserLocationManager.LOCATION_FOUND)
				APIManager.sharedInstance().requestStoresNearby(user.getLat(), user.getLng(), radius, r -> done[0] = (Boolean) r);
		}, address);
		TestHost.waitFor(() -> done[0], 10000);
	}

	private static android.graphics.drawable.Drawable marker(MapView mapView) {
		// The store markers sit in the map's second overlay, and item 0 is this store's marker.
		ItemizedOverlayWithBubble<?> overlay = (ItemizedOverlayWithBubble<?>) mapView.getOverlays().get(1);
		return overlay.getItem(0).getMarker(0);
	}

	/** Taps the store's marker (its pin stands above the point) as a finger would, the screen drawing on. */
	private static void tapMarker(final MapView mapView) throws Exception {
		android.app.Activity activity = (android.app.Activity) mapView.getContext();
		TestHost.draw(activity);
		// Touches 15 pixels above the projected point, on the pin.
		Point p = mapView.getProjection().toPixels(new GeoPoint(52.0894, 5.1211), null);
		long t = SystemClock.uptimeMillis();
		// Down and up share a timestamp, so the map sees an immediate tap.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 15, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 15, 0));
		// The map rebuilds its markers after a touch; the screen draws them before the tap is confirmed.
		for (int frame = 0; frame < 20; frame++) {
			// Twenty frames of 50 ms each, one second of looper time in all, each followed by a
			// draw, so the rebuilt markers are drawn and the tap gets confirmed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			TestHost.draw(activity);
		}
		TestHost.waitFor(() -> mapView.findViewById(R.id.bubble_title) != null, 5000);
	}

	/**
	 * There are two overloads because Activity and View each have their own findViewById.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
