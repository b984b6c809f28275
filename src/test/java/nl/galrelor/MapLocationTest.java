/*
 * Drives the app under Robolectric through the location screen and the stores map, checking what
 * the user sees and which requests reach the test server. Each test starts a new process through
 * TestHost, notes how many requests the server has already recorded, and launches the main
 * activity. The helpers open the location screen as a second controller, search or pick a mode,
 * and close it so main restarts and redraws. Assertions read view text, the latest dialog, the
 * shared managers and the recorded request strings. The main looper runs only when a helper idles
 * or waits, so posted UI work happens only at those points.
 */
package nl.galrelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.galrelor.data.Folder;
import nl.galrelor.data.Retailer;
import nl.galrelor.data.Store;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.UserLocationManager;
import nl.galrelor.mapclustering.ExtendedOverlayItem;
import nl.galrelor.mapclustering.ItemizedOverlayWithBubble;
import nl.galrelor.mapclustering.OSMCluster;

/** The location screen (address, GPS, national, radius, close) and the stores map. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationTest {

	/**
	 * Held for the whole test: openLocation pauses and stops it, and closeLocation restarts and
	 * resumes it.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Set only by openLocation, so closeLocation and clusters need a location screen opened
	 * earlier in the same test.
	 */
	private ActivityController<LocationEditorDialogActivity> location;
	private static int firstRequest; // the stand-in's records span the JVM: this test's start

	@Before
	public void setUp() throws Exception {
		TestHost.newProcess();
		// Counted after the process reset and before main starts, so the requests main makes while
		// starting count as this test's; asked(String) skips every earlier entry.
		firstRequest = TestHost.server().requests.size();
		main = TestHost.startMain();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the splash banner
	}

	@Test
	public void addressSetsLocationAndCloseRefreshesMain() throws Exception {
		LocationEditorDialogActivity loc = openLocation();
		assertEquals("Alle folders uit heel Nederland worden getoond.", text(loc, R.id.tabDescription));
		MapView map = (MapView) loc.findViewById(R.id.openmapview);
		// Read before the search, so the later comparison shows that the map zoomed in to the
		// radius around the pin.
		int nationalZoom = map.getZoomLevel();
		search(loc, "Utrecht", false);
		assertEquals("3511 AD Utrecht, Nederland", text(loc, R.id.locationName_et));
		assertEquals(1, map.getOverlays().size()); // the pin
		assertTrue(map.getZoomLevel() > nationalZoom); // the radius around it
		// The store request carries the geocoded place and the radius in effect before any slider
		// change.
		assertTrue(asked("type=shopgps&lat=52.0907&lng=5.1214&rad=15&"));
		closeLocation();
		assertEquals("Utrecht", text(main.get(), R.id.headerLocationText));
		Folder regional = folder("Regioknallers");
		// The directory is the failure message, so a mismatch shows the actual value.
		assertTrue(regional.getDir(), regional.getDir().contains("/v1109"));
		assertTrue(regional.getPages() > 0);
		// The local filter keeps the regional folders only.
		MainActivityHelper.sharedInstance().getFolderManager().setFilterLocal(true);
		// With the filter on, exactly one folder name is left, and its order and spelling must
		// match.
		assertEquals(Arrays.asList("Lokale klusdeals"), MainActivityHelper.sharedInstance().getFolderManager().getFolders()
				.stream().map(Folder::getName).collect(Collectors.toList()));
	}

	@Test
	public void unknownOrEmptyAddressFallsBackToNational() throws Exception {
		LocationEditorDialogActivity loc = openLocation();
		search(loc, "Atlantis 1", false);
		// A failed geocode shows an error dialog and puts the radio group back on national.
		assertEquals("Kan locatie niet vinden, probeer nog eens", latestMessage());
		assertEquals(R.id.national_rb, ((RadioGroup) loc.findViewById(R.id.main_radiogroup)).getCheckedRadioButtonId());
		// The Enter key path dispatches a down and an up event on the field instead of pressing
		// the search button.
		search(loc, "", true); // Enter in the field
		assertEquals("Kan locatie niet vinden, probeer nog eens", latestMessage());
		// This checks every request since the test started, so neither search reached the store
		// query.
		assertFalse(asked("shopgps"));
		assertEquals(UserLocationManager.LOCATION_NO, UserLocationManager.sharedInstance().getStatus());
	}

	@Test
	public void gpsFixIsReverseGeocodedAndGpsOffFallsBack() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Permissions and an enabled GPS provider must be in place before the screen opens, or
		// choosing my location cannot start a request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationEditorDialogActivity loc = openLocation();
		loc.findViewById(R.id.mylocation_rb).performClick();
		assertEquals("Zoeken...", text(loc, R.id.locationName_et));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.4410);
		fix.setLongitude(5.4700);
		fix.setTime(System.currentTimeMillis());
		// The shadow delivers this fix to the listeners registered with the location manager.
		shadowOf(manager).simulateLocation(fix);
		// The fix is reverse geocoded; the place found gives the position the stores are asked for.
		TestHost.waitFor(() -> asked("type=shopgps&lat=51.4416&lng=5.4697&"), 10000);
		// The geocode request carries the raw fix without trailing zeros: 51.4410 becomes 51.441
		// and 5.4700 becomes 5.47.
		assertTrue(asked("geocode/json?latlng=51.441,5.47&"));
		idle(1000);
		assertEquals("5611 AB Eindhoven, Nederland", text(loc, R.id.locationName_et));
		// The fix ended the request: its timeout no longer looks for a location again.
		idle(15000);
		assertEquals(UserLocationManager.LOCATION_FOUND, UserLocationManager.sharedInstance().getStatus());

		// With both providers off, no source is left, so the request must fail at once.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Clicking an already checked radio button does not change the group, so national is
		// chosen first to make the second click a real change.
		loc.findViewById(R.id.national_rb).performClick();
		loc.findViewById(R.id.mylocation_rb).performClick();
		assertTrue(latestMessage().contains("Controleer in je GPS Instellingen"));
		assertEquals(R.id.national_rb, ((RadioGroup) loc.findViewById(R.id.main_radiogroup)).getCheckedRadioButtonId());
	}

	@Test
	public void radiusAsksStoresAgainAndNationalClearsLocation() throws Exception {
		LocationEditorDialogActivity loc = openLocation();
		search(loc, "Rotterdam", false);
		SeekBar slider = (SeekBar) loc.findViewById(R.id.popup_radius_slider);
		// A finger drags the slider to its end and lets go.
		float y = slider.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth() - 1f, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth() - 1f, y, 0));
		assertEquals("Met een straal van 50 km", text(loc, R.id.popup_radius_text));
		assertEquals(50, UserLocationManager.sharedInstance().getRadius());
		// The test waits until a request with the new radius appears and the retailer's nearby
		// list has grown past one store.
		TestHost.waitFor(() -> asked("&rad=50&") && retailer("Appelhof Supermarkt").getNearbyStores().size() > 1, 10000);

		loc.findViewById(R.id.national_rb).performClick();
		assertEquals("Alle folders uit heel Nederland worden getoond.", text(loc, R.id.tabDescription));
		assertEquals(View.GONE, loc.findViewById(R.id.tabSettings).getVisibility());
		// Choosing national clears the nearby stores at once, before the screen closes.
		assertEquals(0, retailer("Appelhof Supermarkt").getNearbyStores().size());
		closeLocation();
		assertEquals("Landelijk", text(main.get(), R.id.headerLocationText));
		// The radius survives the switch to national.
		assertEquals(50, UserLocationManager.sharedInstance().getRadius());
	}

	@Test
	public void mapShowsStoresInClustersWithBubbles() throws Exception {
		search(openLocation(), "Utrecht", false);
		closeLocation();
		MainActivity m = main.get();
		// The same button toggles between the grid of folders and the map. The grid view is
		// removed while the map shows.
		m.findViewById(R.id.btnChangeView).performClick();
		// The map pins and balloon logos of the three retailers nearby that have pins.
		TestHost.waitFor(() -> MainActivityHelper.sharedInstance().getMapRetailerIcon().size() == 6, 10000);
		MapView map = (MapView) m.findViewById(R.id.openmapview);
		assertNull(m.findViewById(R.id.TestGridView));
		idle(500);
		assertEquals(52.0907, map.getMapCenter().getLatitude(), 0.01);
		assertEquals(5.1214, map.getMapCenter().getLongitude(), 0.01);
		assertEquals(1, markers(m, map).size()); // the five Utrecht stores in one numbered cluster
		assertNotNull(markers(m, map).get(0).getImage());

		// The always-true predicate picks the single cluster.
		tap(m, map, item -> true); // the cluster zooms in and splits
		assertTrue(map.getZoomLevel() > 10);
		// Each tap on a cluster east of longitude 5.11 zooms in further. If nothing matches,
		// findFirst().get() throws and the test fails.
		while (map.getZoomLevel() < 16)
			tap(m, map, item -> item.getImage() != null && item.getPoint().getLongitude() > 5.11);
		assertTrue(markers(m, map).size() > 2);

		// A single store: its bubble, then the bubble's options.
		ExtendedOverlayItem store = tap(m, map, item -> "Oudegracht 120".equals(item.getDescription()));
		// The bubble is the last child added to the MapView.
		View bubble = map.getChildAt(map.getChildCount() - 1);
		assertEquals("Appelhof Supermarkt", ((TextView) bubble.findViewById(R.id.bubble_title)).getText().toString());
		assertEquals("Oudegracht 120", ((TextView) bubble.findViewById(R.id.bubble_description)).getText().toString());
		assertNotNull(store.getImage()); // the retailer's logo
		bubble.performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Naar winkel", options.getListView().getAdapter().getItem(0));
		assertEquals("Route plannen", options.getListView().getAdapter().getItem(1));
		shadowOf(options).clickOnItem(0);
		// Option 0 starts RetailerActivity with the retailer passed as a serializable extra.
		Intent retailer = shadowOf(m).getNextStartedActivity();
		assertEquals(RetailerActivity.class.getName(), retailer.getComponent().getClassName());
		assertEquals("Appelhof Supermarkt", ((Retailer) retailer.getSerializableExtra("retailer")).getName());
		options.dismiss();

		// Two stores under one roof stay a cluster at the deepest zoom: a list of them.
		while (map.getZoomLevel() < 18)
			tap(m, map, item -> item.getImage() != null);
		// At the deepest zoom, tapping a cluster opens a list dialog instead of zooming.
		tap(m, map, item -> item.getImage() != null);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Selecteer een vestiging", shadowOf(list).getTitle().toString());
		ListView rows = list.getListView();
		List<String> texts = new java.util.ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built from the adapter with no recycled view, then its title and
			// subtitle are joined for comparison.
			View row = rows.getAdapter().getView(i, null, rows);
			texts.add(((TextView) row.findViewById(R.id.textView)).getText() + " / " + ((TextView) row.findViewById(R.id.subtitleTextView)).getText());
		}
		assertTrue(texts.toString(), texts.contains("Drogist Dekker / Catharijnesingel 62"));
		assertTrue(texts.toString(), texts.contains("Electro Eemland / Catharijnesingel 60"));
		list.dismiss();

		m.findViewById(R.id.btnChangeView).performClick();
		assertNotNull(m.findViewById(R.id.TestGridView));
	}

	@Test
	public void mapWithoutLocationAsksForOne() throws Exception {
		MainActivity m = main.get();
		m.findViewById(R.id.btnChangeView).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The map view is already in place even though no location is known.
		assertEquals("Er is geen locatie bekend. Geef eerst een locatie op.", shadowOf(dialog).getMessage().toString());
		assertNotNull(m.findViewById(R.id.openmapview));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// The positive button starts the location screen only after the looper has run.
		assertEquals(LocationEditorDialogActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void distanceSavedSettingsAndClusterRules() throws Exception {
		UserLocationManager user = UserLocationManager.sharedInstance();
		// -1 is returned while no location is set.
		assertEquals(-1, user.distanceFromUserLocation(52.3731, 4.8922)); // no location yet
		search(openLocation(), "Utrecht", false);
		// Straight-line distance, rounded to whole kilometres.
		assertEquals(35, user.distanceFromUserLocation(52.3731, 4.8922)); // to Amsterdam, rounded km
		assertEquals(0, user.distanceFromUserLocation(52.0907, 5.1214));

		// Saved settings: a found location comes back in a new process, any other status does not.
		UserLocationManager restored = new UserLocationManager();
		restored.setContext(RuntimeEnvironment.getApplication());
		assertEquals(UserLocationManager.LOCATION_FOUND, restored.getStatus());
		assertEquals("Utrecht", restored.getLocationFormattedCity());
		assertEquals(52.0907, restored.getLat(), 1e-4);
		// Clearing the location also clears what was saved, so the next restored instance finds no
		// address.
		user.setNoLocation();
		restored = new UserLocationManager();
		restored.setContext(RuntimeEnvironment.getApplication());
		assertEquals(UserLocationManager.LOCATION_NO, restored.getStatus());
		assertNull(restored.getLocationFormattedAddress());

		// OSMCluster: one marker per map cell of about a tile; a cell with more stores is one cluster.
		MapView map = new MapView(location.get(), 256);
		new FrameLayout(location.get()).addView(map);
		assertEquals(1, clusters(map, 10, 2, 7, 14, 17, 19)); // Utrecht at zoom 10
		assertEquals(2, clusters(map, 10, 2, 1)); // Utrecht and Amsterdam
		assertEquals(4, clusters(map, 16, 2, 7, 14, 17, 19));
		assertEquals(2, clusters(map, 18, 2, 17, 19)); // 17 and 19 share a building
	}

	/**
	 * Builds an OSMCluster at the given zoom from rows of stores.csv, found by the id in the first
	 * semicolon-separated column. Column 1 is the retailer key, columns 2 to 4 fill a, z and c,
	 * and columns 6 and 7 are parsed as doubles into ga and gn. An unknown id makes
	 * findFirst().get() throw. The result is the item count of the overlay at index 1 after
	 * drawing.
	 */
	private int clusters(MapView map, int zoom, int... storeIds) throws Exception {
		// Both the map controller and the cluster get the same zoom, so cell sizes match the
		// projection.
		map.getController().setZoom(zoom);
		OSMCluster cluster = new OSMCluster(location.get(), zoom);
		for (int id : storeIds) {
			String[] row = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/server/data/stores.csv")).stream()
					.filter(l -> l.startsWith(id + ";")).findFirst().get().split(";");
			Store store = new Store(new JSONObject().put("i", id).put("ri", Integer.parseInt(row[1])).put("a", row[2]).put("p", "")
					.put("z", row[3]).put("c", row[4]).put("ga", Double.parseDouble(row[6])).put("gn", Double.parseDouble(row[7])));
			// The retailer map is keyed by the id string read from the row.
			Retailer retailer = APIManager.sharedInstance().getRetailers().get(row[1]);
			cluster.addMarker(map, retailer.getName(), store, retailer);
		}
		cluster.drawOnMap(map, location.get());
		return ((ItemizedOverlayWithBubble<?>) map.getOverlays().get(1)).size();
	}

	// ---- the user's steps ----

	/** The location bar on the main screen opens the location screen. */
	private LocationEditorDialogActivity openLocation() {
		MainActivity m = main.get();
		m.findViewById(R.id.headerLocationTextBar).performClick();
		// Robolectric only records the started intent, so the test builds the location activity
		// itself from that same intent.
		Intent intent = shadowOf(m).getNextStartedActivity();
		assertEquals(LocationEditorDialogActivity.class.getName(), intent.getComponent().getClassName());
		// Main is paused and stopped as it would be when covered by the new screen.
		main.pause().stop();
		location = Robolectric.buildActivity(LocationEditorDialogActivity.class, intent).setup();
		idle(1000);
		// Every opening is expected to start on national.
		assertEquals(R.id.national_rb, ((RadioGroup) location.get().findViewById(R.id.main_radiogroup)).getCheckedRadioButtonId());
		return location.get();
	}

	/**
	 * The close button must finish the location screen. Its controller is then torn down, and main
	 * is restarted and resumed so its header refreshes. Drawing lays main out for later taps.
	 */
	private void closeLocation() throws Exception {
		location.get().findViewById(R.id.btn_close).performClick();
		assertTrue(location.get().isFinishing());
		location.pause().stop().destroy();
		main.restart().resume();
		idle(500);
		TestHost.draw(main.get());
	}

	/**
	 * Chooses address mode, types the address and starts the search by button or Enter. It then
	 * waits up to 10 seconds. If the status is not found, it waits for a geocode request and a
	 * non-progress alert, which is the error. If the status is found, it waits for a store request
	 * and a non-empty folder list.
	 */
	private void search(LocationEditorDialogActivity loc, String address, boolean enter) throws Exception {
		loc.findViewById(R.id.address_rb).performClick();
		EditText field = (EditText) loc.findViewById(R.id.locationName_et);
		field.setText(address);
		// Counted after the text is set, so only this search's requests are checked.
		int before = TestHost.server().requests.size();
		if (enter) {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		} else {
			loc.findViewById(R.id.btnSearchLocation).performClick();
		}
		TestHost.waitFor(() -> UserLocationManager.sharedInstance().getStatus() != UserLocationManager.LOCATION_FOUND
				? asked(before, "geocode") && ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
				: asked(before, "shopgps") && !MainActivityHelper.sharedInstance().getFolderManager().getFolders().isEmpty(), 10000);
		// The real sleep lets background threads finish, and idling then runs the results they
		// posted to the main looper.
		Thread.sleep(200);
		idle(500);
	}

	/** Draws the map as a screen would, then taps the first marker that matches. */
	private ExtendedOverlayItem tap(MainActivity m, MapView map, Predicate<ExtendedOverlayItem> which) {
		for (int i = 0; i < 2; i++) { // until the markers are rebuilt after the last move
			idle(300);
			TestHost.draw(m);
		}
		ExtendedOverlayItem item = markers(m, map).stream().filter(which).findFirst().get();
		// The marker's geographic point is turned into screen pixels for the current projection.
		Point p = map.getProjection().toPixels(item.getPoint(), null);
		Drawable marker = item.getMarker(0);
		// The touch lands at the centre of the marker's bounds relative to its anchor. With no
		// marker drawable, it lands 20 pixels above the point.
		int dy = marker == null ? -20 : marker.getBounds().centerY();
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y + dy, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y + dy, 0));
		// The long idle lets the tap's zoom animation or dialog finish before the caller checks.
		idle(1000);
		return item;
	}

	/**
	 * Returns the items of the first ItemizedOverlayWithBubble on the map, or fails with
	 * AssertionError if there is none.
	 */
	private List<ExtendedOverlayItem> markers(MainActivity m, MapView map) {
		for (Overlay o : map.getOverlays())
			if (o instanceof ItemizedOverlayWithBubble) {
				ItemizedOverlayWithBubble<?> overlay = (ItemizedOverlayWithBubble<?>) o;
				List<ExtendedOverlayItem> items = new java.util.ArrayList<ExtendedOverlayItem>();
				for (int i = 0; i < overlay.size(); i++)
					items.add(overlay.getItem(i));
				return items;
			}
		throw new AssertionError("no markers on the map");
	}

	private static void idle(long millis) {
		// Advances the main looper's clock by the given time and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static boolean asked(String part) {
		return asked(firstRequest, part);
	}

	private static boolean asked(int from, String part) {
		// A plain substring match over the recorded request strings, starting at index from.
		return TestHost.server().requests.stream().skip(from).anyMatch(s -> s.contains(part));
	}

	private static Folder folder(String name) {
		// Returns the first folder with that exact name. If none matches, get(0) throws.
		return MainActivityHelper.sharedInstance().getFolderManager().getFolders().stream()
				.filter(f -> f.getName().equals(name)).collect(Collectors.toList()).get(0);
	}

	private static Retailer retailer(String name) {
		// Throws if no retailer has that exact name.
		return APIManager.sharedInstance().getRetailers().values().stream().filter(r -> r.getName().equals(name)).findFirst().get();
	}

}
