/*
 * Robolectric tests of FolderViewerActivity. open() starts MainActivity, has it show a folder by
 * edition id, sends the started intent through a Parcel, builds the viewer from it and waits for
 * the first page. Tests then drive the viewer with buttons, touch gestures sent to the window, and
 * dialogs. They check labels, visibilities, the requests recorded by TestHost's server, drawn
 * pixels, stored cuts, favourites and the stats log. pause() must come between taps that are meant
 * to count separately.
 */
package nl.galrelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nl.galrelor.data.CutList;
import nl.galrelor.data.Folder;
import nl.galrelor.data.Retailer;
import nl.galrelor.data.StatsSession;
import nl.galrelor.data.Product;
import nl.galrelor.helper.FolderViewerActivityHelper;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.AppPreferences;
import nl.galrelor.library.CutsManager;
import nl.galrelor.library.StatsManager;
import nl.galrelor.view.FolderViewer;
import nl.galrelor.view.FolderViewerCutView;
import nl.galrelor.view.FolderViewerScrollView;
import nl.galrelor.view.KeepAspectRatioImageView;
import nl.galrelor.view.MainScrollView;

// FolderViewer tells a double tap by System.currentTimeMillis: instrumenting its package puts it on
// Robolectric's clock, so two taps are one gesture unless the test lets time pass (pause()).
@Config(instrumentedPackages = "nl.galrelor.view")
@RunWith(RobolectricTestRunner.class)
public class FolderViewerTest {

	private MainActivity main;
	private FolderViewerActivity viewer;
	private FolderViewerScrollView sv;

	@Before
	public void setUp() throws Exception {
		TestHost.newProcess();
		// Clearing the recorded requests lets each test count only the fetches its own steps
		// caused, e.g. exactly one request for page_1.jpg.
		TestHost.server().requests.clear();
	}

	/** Starts the overview, opens folder 103 (24 pages) as the overview does and waits for page 1. */
	private void open() throws Exception {
		main = TestHost.startMain().get();
		open(103);
	}

	private void open(int edition) throws Exception {
		Folder folder = null;
		// The folder is looked up by edition id among those the main activity's folder manager has
		// loaded.
		for (Folder f : MainActivityHelper.sharedInstance().getFolderManager().getFolders()) {
			if (f.getFolderEditionId() == edition) folder = f;
		}
		// Under Robolectric, starting an activity only records the intent; the test takes it and
		// builds the viewer itself.
		main.showFolder(folder);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Android hands the intent over through a Parcel: the viewer gets its own copy of the folder.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// assertNotSame proves the viewer got a copy and does not share the overview's folder
		// object.
		assertNotSame(folder, intent.getSerializableExtra("folder"));
		// setup() drives the activity through create, start, resume and visible.
		viewer = Robolectric.buildActivity(FolderViewerActivity.class, intent).setup().get();
		sv = (FolderViewerScrollView) viewer.findViewById(R.id.folderScrollView);
		waitShown(0);
		// Letting time pass here keeps a test's first tap from pairing with anything earlier.
		pause();
	}

	private void waitShown(int view) throws Exception {
		waitShown(view, view);
	}

	/** Waits until the view's frame holds the page viewer with the view's (first) page loaded. */
	private void waitShown(final int view, final int page) throws Exception {
		// Both must hold: the frame's first child is the shared page viewer rather than the
		// loader, and that viewer has the page loaded; the wait allows up to 20 seconds.
		TestHost.waitFor(() -> sv.views.get(view).getChildAt(0) == sv.pageViewer() && sv.pageViewer().alreadyLoaded(page), 20000);
		// Drawing afterwards makes the positions and pixels read later reflect the loaded page.
		TestHost.draw(viewer);
	}

	private String label() {
		return ((TextView) viewer.findViewById(R.id.pageLabel)).getText().toString();
	}

	private int visibility(int id) {
		return viewer.findViewById(id).getVisibility();
	}

	private long requests(String part) {
		// Counts recorded paths containing the fragment; a count of 1 for '/103/mq/page_1.jpg'
		// means page 1 was fetched once and not again after paging back.
		return TestHost.server().requests.stream().filter(r -> r.contains(part)).count();
	}

	/** Sends a touch gesture through the window, points given in the view's own coordinates. */
	private void touch(View view, float[]... points) {
		// Points are shifted by the view's window location because the events go to the decor
		// view, which dispatches them by window coordinates.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// The first point is DOWN, the last UP and any between MOVE; a two-point tap is DOWN
			// then UP at the same spot.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share the down time and are 10 ms apart, so a 12-point swipe spans 110
			// ms.
			MotionEvent ev = MotionEvent.obtain(down, down + i * 10, action, at[0] + points[i][0], at[1] + points[i][1], 0);
			viewer.getWindow().getDecorView().dispatchTouchEvent(ev);
			ev.recycle();
		}
		// Idling runs whatever the gesture posted, such as page changes or dialogs, before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(View view, float x, float y) {
		touch(view, new float[] { x, y }, new float[] { x, y });
	}

	private void swipe(float dx) {
		View page = sv.pageViewer();
		float[][] points = new float[12][];
		for (int i = 0; i < points.length; i++) {
			// Twelve points in equal steps from x=300 to 300+dx at y=300: with dx=-250 each step
			// moves about 22.7 px left, ending at x=50.
			points[i] = new float[] { 300 + dx * i / (points.length - 1), 300 };
		}
		touch(page, points);
	}

	/** Past the double-tap window, so the next tap counts on its own. */
	private void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void openShowsFirstPage() throws Exception {
		open();
		assertEquals("Tuin en klus", ((TextView) viewer.findViewById(R.id.FolderViewerNavigationbarTitle)).getText());
		// The subtitle is 't/m' followed by a dd/mm/yyyy date.
		assertTrue(((TextView) viewer.findViewById(R.id.FolderViewerNavigationbarSubTitle)).getText().toString().matches("t/m \\d\\d/\\d\\d/\\d{4}"));
		assertEquals("1 van 24", label());
		// The first page has no previous button.
		assertEquals(View.GONE, visibility(R.id.btnPagePrevious));
		assertEquals(View.VISIBLE, visibility(R.id.btnPageNext));
		assertEquals(1, requests("/103/mq/page_1.jpg"));
		TestHost.screenshot(viewer, "folderviewer");
		// A width above 100 px shows the page image was laid out, not just an empty container.
		assertTrue(sv.pageViewer().getPageContainer().width() > 100);
	}

	@Test
	public void pageThrough() throws Exception {
		open();
		viewer.findViewById(R.id.btnPageNext).performClick();
		// The loader fills the page's frame until the page arrives.
		assertFalse(sv.views.get(1).getChildAt(0) instanceof FolderViewer);
		assertEquals("2 van 24", label());
		assertEquals(View.VISIBLE, visibility(R.id.btnPagePrevious));
		waitShown(1);
		// Page 2's products have a drawn position once the page shows.
		assertTrue(viewer.getProducts(2).get(0).getPosCurrent().x > 0);
		viewer.findViewById(R.id.btnPagePrevious).performClick();
		waitShown(0);
		assertEquals("1 van 24", label());
		// Paging back reuses the loaded pages: each page image was requested exactly once.
		assertEquals(1, requests("/103/mq/page_1.jpg"));
		assertEquals(1, requests("/103/mq/page_2.jpg"));
		// A leftward swipe of 250 px goes to the next page, a rightward one back.
		swipe(-250);
		assertEquals("2 van 24", label());
		waitShown(1);
		swipe(250);
		assertEquals("1 van 24", label());
		// gotoPageIndex takes a zero-based index; 23 is the last page.
		sv.gotoPageIndex(23);
		waitShown(23);
		assertEquals("24 van 24", label());
		assertEquals(View.GONE, visibility(R.id.btnPageNext));
		// The hidden next button does nothing when clicked: the label stays.
		viewer.findViewById(R.id.btnPageNext).performClick();
		assertEquals("24 van 24", label());
	}

	@Test
	public void thumbnails() throws Exception {
		open();
		viewer.findViewById(R.id.btnThumbs).performClick();
		// The thumbnail strip replaces the toolbar.
		assertEquals(View.GONE, visibility(R.id.toolbar));
		assertEquals(View.VISIBLE, visibility(R.id.thumbsScrollview));
		final ViewGroup strip = (ViewGroup) viewer.findViewById(R.id.thumbsScrollLayout);
		// One strip child per page: 24.
		assertEquals(24, strip.getChildCount());
		// Waits up to 10 s for the last thumbnail button to carry tag '1', then checks that one
		// merged image was requested for the strip.
		TestHost.waitFor(() -> "1".equals(((ViewGroup) strip.getChildAt(23)).getChildAt(0).getTag()), 10000);
		assertEquals(1, requests("/103/mq/thumbs_merged_1.jpg"));
		View first = ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
		Bitmap thumb = ((BitmapDrawable) ((android.widget.ImageButton) first).getDrawable()).getBitmap();
		// Each thumbnail is 60x90 px.
		assertEquals(60, thumb.getWidth());
		assertEquals(90, thumb.getHeight());
		assertTrue(first.getBackground() instanceof ColorDrawable);
		// The current page's thumbnail has the purple background.
		assertEquals(viewer.getResources().getColor(R.color.color_purple), ((ColorDrawable) first.getBackground()).getColor());
		TestHost.screenshot(viewer, "folderviewer_thumbs");
		((ViewGroup) strip.getChildAt(4)).getChildAt(0).performClick();
		// Clicking the fifth thumbnail jumps to page 5 and closes the strip.
		assertEquals("5 van 24", label());
		assertEquals(View.GONE, visibility(R.id.thumbsScrollview));
		assertEquals(View.VISIBLE, visibility(R.id.toolbar));
		waitShown(4);
	}

	/** Where the first product of page 1 has its icon drawn, in the page viewer's coordinates. */
	private PointF productIcon() throws Exception {
		// Product links arrive after the page; the wait and draw make positions current.
		TestHost.waitFor(() -> FolderViewerActivityHelper.sharedInstance().getProducts() != null, 10000);
		TestHost.draw(viewer);
		return viewer.getProducts(1).get(0).getPosCurrent();
	}

	@Test
	public void productLinks() throws Exception {
		open();
		PointF icon = productIcon();
		String products = TestHost.server().requests.stream().filter(r -> r.startsWith("/products?folder=103&")).findFirst().get();
		// The page image is requested before the product links.
		assertTrue(TestHost.server().requests.indexOf("/img/folder/103/mq/page_1.jpg") < TestHost.server().requests.indexOf(products));
		assertEquals(2, viewer.getProducts(1).size());
		int[] at = new int[2];
		sv.pageViewer().getLocationInWindow(at);
		// The pixel 20 px inside the icon is read before any tap, so later reads show whether the
		// icons are drawn.
		int shown = TestHost.draw(viewer).getPixel(at[0] + (int) icon.x + 20, at[1] + (int) icon.y + 20);
		tap(sv.pageViewer(), icon.x + 20, icon.y + 20);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// A tap on an icon offers zooming in and the webshop.
		assertArrayEquals(new CharSequence[] { "Inzoomen", "Naar webshop" }, dialog.getItems());
		assertEquals("Annuleren", ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.clickOnItem(1);
		Intent web = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The webshop opens as an ACTION_VIEW intent on the product's URL.
		assertEquals("http://shop.example/folder/103/1103/1-1", web.getDataString());
		// A tap where no product is hides the icons; the next one shows them again.
		pause();
		tap(sv.pageViewer(), 5, 5);
		assertNotEquals(shown, TestHost.draw(viewer).getPixel(at[0] + (int) icon.x + 20, at[1] + (int) icon.y + 20));
		pause();
		tap(sv.pageViewer(), 5, 5);
		assertEquals(shown, TestHost.draw(viewer).getPixel(at[0] + (int) icon.x + 20, at[1] + (int) icon.y + 20));
		pause();
		tap(sv.pageViewer(), icon.x + 20, icon.y + 20);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Choosing 'Inzoomen' zooms the page.
		assertTrue(sv.pageViewer().isZoomedIn());
	}

	@Test
	public void productHitTestIsTheIconSquare() throws Exception {
		open();
		PointF icon = productIcon();
		float block = 40; // icon_link_type_1 is 40 px wide: the tap area reaches one icon width around its corner
		// Taps one block left, one block right and down, and one block up from the icon position
		// all open the dialog.
		float[][] hits = { { icon.x - block, icon.y }, { icon.x + block, icon.y + block }, { icon.x, icon.y - block } };
		for (float[] p : hits) {
			// Resetting first keeps an earlier dialog from satisfying the check.
			ShadowAlertDialog.reset();
			pause();
			tap(sv.pageViewer(), p[0], p[1]);
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// Taps 2 px beyond the block, left or below, open nothing.
		float[][] misses = { { icon.x - block - 2, icon.y }, { icon.x, icon.y + block + 2 } };
		for (float[] p : misses) {
			ShadowAlertDialog.reset();
			pause();
			tap(sv.pageViewer(), p[0], p[1]);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void doubleTapZooms() throws Exception {
		open();
		FolderViewer page = sv.pageViewer();
		// Two taps without pause() form a double tap, zooming to scale 3.
		tap(page, 150, 250);
		tap(page, 150, 250);
		assertEquals(3f, page.getScale(), 0f);
		// While zoomed, a swipe does not change page: the index stays 0.
		swipe(-250);
		assertEquals("1 van 24", label());
		assertEquals(0, sv.getCurrentPageIndex());
		pause();
		tap(page, 150, 250);
		tap(page, 150, 250);
		// A second double tap returns to scale 1, after which a swipe pages again.
		assertEquals(1f, page.getScale(), 0f);
		swipe(-250);
		assertEquals("2 van 24", label());
	}

	@Test
	public void favourite() throws Exception {
		open();
		Retailer retailer = FolderViewerActivityHelper.sharedInstance().getFolder().getRetailer();
		ImageButton button = (ImageButton) viewer.findViewById(R.id.btnFavorite);
		assertFalse(AppPreferences.sharedInstance().getRetailerFavorite(retailer));
		button.performClick();
		assertEquals(R.drawable.icon_viewer_favorite_min, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals("Toegevoegd aan favorieten", ShadowToast.getTextOfLatestToast());
		assertTrue(AppPreferences.sharedInstance().getRetailerFavorite(retailer));
		button.performClick();
		assertEquals(R.drawable.icon_viewer_favorite, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals("Verwijderd van favorieten", ShadowToast.getTextOfLatestToast());
		assertFalse(AppPreferences.sharedInstance().getRetailerFavorite(retailer));
		// A third click marks the retailer again before the viewer closes, so the favourites view
		// lists folder 103.
		button.performClick();
		viewer.finish();
		((MainScrollView) main.findViewById(R.id.mainView)).changeView(MainActivityHelper.VIEW_FOLDER_FAVORITES);
		ArrayList<Integer> shown = new ArrayList<Integer>();
		for (Folder f : MainActivityHelper.sharedInstance().getFolderManager().getFolders()) {
			shown.add(f.getFolderEditionId());
		}
		// The list as the failure message shows which edition ids the favourites view held.
		assertTrue(shown.toString(), shown.contains(103) && !shown.contains(101));
	}

	@Test
	public void makeCut() throws Exception {
		open();
		viewer.findViewById(R.id.btnStartCut).performClick();
		// Starting a cut hides the toolbar and asks which list to add to.
		assertEquals(View.GONE, visibility(R.id.toolbar));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Toevoegen aan prikbord", shadowOf(dialog).getTitle());
		// Only the default list exists.
		assertArrayEquals(new CharSequence[] { "Mijn prikbord" }, shadowOf(dialog).getItems());
		// The page area grew when the toolbar went; the screen shows it before the user picks.
		TestHost.draw(viewer);
		shadowOf(dialog).clickOnItem(0);
		TestHost.draw(viewer);
		FolderViewerCutView frame = (FolderViewerCutView) viewer.findViewById(R.id.folderViewerCutView);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(View.VISIBLE, visibility(R.id.btnCancel));
		assertEquals(View.VISIBLE, visibility(R.id.btnMakeCut));
		RectF page = sv.pageViewer().getPageContainer();
		RectF area = new RectF(frame.getCutArea());
		// The frame starts a quarter of the page width wide, within half a pixel.
		assertEquals(page.width() / 4, area.width(), 0.5f);
		// Drag the frame by its middle, then pull its bottom-right corner out.
		touch(frame, new float[] { area.centerX(), area.centerY() }, new float[] { area.centerX() - 20, area.centerY() - 30 },
				new float[] { area.centerX() - 20, area.centerY() - 30 });
		// Dragging the middle by (-20, -30) moves the frame by exactly that.
		assertEquals(area.left - 20, frame.getCutArea().left, 0.01f);
		assertEquals(area.top - 30, frame.getCutArea().top, 0.01f);
		RectF moved = new RectF(frame.getCutArea());
		touch(frame, new float[] { moved.right - 5, moved.bottom - 5 }, new float[] { moved.right + 35, moved.bottom + 15 },
				new float[] { moved.right + 35, moved.bottom + 15 });
		RectF cut = new RectF(frame.getCutArea());
		// Pulling from 5 px inside the corner by (+40, +20) grows the frame by that much.
		assertEquals(moved.width() + 40, cut.width(), 0.01f);
		assertEquals(moved.height() + 20, cut.height(), 0.01f);
		TestHost.screenshot(viewer, "folderviewer_cut");
		// The screen colour inside the cut is read before cutting, to compare with the saved
		// image.
		int pageColour = TestHost.draw(viewer).getPixel((int) cut.centerX(), (int) cut.centerY() + 48);
		viewer.findViewById(R.id.btnMakeCut).performClick();
		assertEquals("Knipsel opgeslagen op prikbord 'Mijn prikbord'", ShadowToast.getTextOfLatestToast());
		CutList list = CutsManager.sharedInstance().getLists().get(0);
		assertEquals(1, list.getList().size());
		Bitmap image = list.getList().get(0).getImage();
		// Screen sizes become image sizes through the page's drawn width over 600, the page image
		// width taken here: a 150 px wide cut on a 300 px page gives scale 0.5 and a 300 px wide
		// image.
		float scale = page.width() / 600f;
		assertEquals((int) (cut.width() / scale), image.getWidth());
		assertEquals((int) (cut.height() / scale), image.getHeight());
		int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
		// Colours must match within 8 per channel, allowing for scaling.
		assertEquals(Color.red(pageColour), Color.red(pixel), 8);
		assertEquals(Color.green(pageColour), Color.green(pixel), 8);
		assertEquals(Color.blue(pageColour), Color.blue(pixel), 8);
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(View.VISIBLE, visibility(R.id.toolbar));
		// Cancelling, from the dialog or from the frame, brings the toolbar back.
		viewer.findViewById(R.id.btnStartCut).performClick();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, visibility(R.id.toolbar));
		viewer.findViewById(R.id.btnStartCut).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		viewer.findViewById(R.id.btnCancel).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.toolbar));
		assertEquals(View.GONE, frame.getVisibility());
		// Neither cancel added a cut: the list still holds one.
		assertEquals(1, list.getList().size());
	}

	@Test
	public void closeRecordsAndReturns() throws Exception {
		open();
		viewer.findViewById(R.id.btnPageNext).performClick();
		waitShown(1);
		// Back finishes the viewer; Robolectric's onBackPressed skips the activity's finish(), so call it.
		viewer.finish();
		assertTrue(viewer.isFinishing());
		// Finishing clears the folder held by the shared helper.
		assertNull(FolderViewerActivityHelper.sharedInstance().getFolder());
		// currentSession is private, so it is read by reflection.
		Field field = StatsManager.class.getDeclaredField("currentSession");
		field.setAccessible(true);
		JSONArray log = ((StatsSession) field.get(StatsManager.sharedInstance())).asJSONObject().getJSONObject("l").getJSONArray("103");
		// The last log entry for folder 103 holds 'mp' 2, after the move to page 2, and has a 'd'
		// field.
		assertEquals(2, log.getJSONObject(log.length() - 1).getInt("mp"));
		assertTrue(log.getJSONObject(log.length() - 1).has("d"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.TestGridView).getVisibility());
	}

	/** A viewer the system closed without finish() leaves the shared helper set: the next folder gets its own products and thumbnails. */
	@Test
	public void nextFolderLoadsItsOwnProductsAndThumbnails() throws Exception {
		open();
		productIcon();
		viewer.findViewById(R.id.btnThumbs).performClick();
		TestHost.waitFor(() -> requests("/103/mq/thumbs_merged_1.jpg") == 1, 10000);
		// open(101) reuses main and opens a second viewer without finishing the first.
		open(101);
		// Product URLs containing '/folder/101/' show the products were fetched for the new folder
		// rather than kept from 103.
		TestHost.waitFor(() -> viewer.getProducts(1) != null && viewer.getProducts(1).get(0).getUrl().contains("/folder/101/"), 10000);
		viewer.findViewById(R.id.btnThumbs).performClick();
		TestHost.waitFor(() -> requests("/101/mq/thumbs_merged_0.jpg") == 1, 10000);
	}

	@Test
	public void aFolderThatCannotBeShownClosesTheViewer() throws Exception {
		// An intent with no folder and one with an empty Folder both finish the viewer during
		// setup.
		Intent[] intents = { new Intent(), new Intent().putExtra("folder", new Folder()) };
		for (Intent intent : intents) {
			assertTrue(Robolectric.buildActivity(FolderViewerActivity.class, intent).setup().get().isFinishing());
		}
	}

	/** Views measured before their image arrives: the page fits once it comes, the page buttons measure without one. */
	@Test
	public void viewsMeasuredBeforeTheirImage() throws Exception {
		open();
		FolderViewer page = new FolderViewer(viewer);
		int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
		int height = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		page.measure(width, height);
		page.layout(0, 0, 300, 400);
		// The image arrives after the first layout, which has already given the page its 300x400
		// size.
		page.addImage(Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888), 0, false);
		page.measure(width, height); // the window's next layout pass
		page.layout(0, 0, 300, 400);
		page.draw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
		RectF fit = page.getPageContainer(); // 600x900 scaled by 4/9 and centred
		// The scale is min(300/600, 400/900) = 4/9: 600*4/9 ≈ 266.7 wide and 400 tall, centred at
		// x=150.
		assertEquals(267, fit.width(), 1.5f);
		assertEquals(150, fit.centerX(), 1.5f);
		assertEquals(400, fit.height(), 0f);

		KeepAspectRatioImageView button = new KeepAspectRatioImageView(viewer);
		button.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		// With no image, the button takes the exact width it is given, 90.
		assertEquals(90, button.getMeasuredWidth());
		button.setImageBitmap(Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888));
		button.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		// A 30x60 image at width 90 keeps its 1:2 ratio: height 180.
		assertEquals(180, button.getMeasuredHeight());
	}

	/** In landscape page 1 stands alone and the others come in pairs: 24 pages make 13 views. */
	@Test
	@Config(qualifiers = "land")
	public void landscapePairsPages() throws Exception {
		open();
		// Page 1 alone, 11 pairs from 2-3 to 22-23, and page 24 alone: 13 views.
		assertEquals(13, sv.views.size());
		assertEquals("1 van 24", label());
		viewer.findViewById(R.id.btnPageNext).performClick();
		assertEquals("2-3 van 24", label());
		waitShown(1);
		viewer.findViewById(R.id.btnThumbs).performClick();
		ViewGroup strip = (ViewGroup) viewer.findViewById(R.id.thumbsScrollLayout);
		// Thumbnail 3 is highlighted as well, since page 3 shares the current view with page 2.
		assertEquals(viewer.getResources().getColor(R.color.color_purple), ((ColorDrawable) ((ViewGroup) strip.getChildAt(2)).getChildAt(0).getBackground()).getColor());
		((ViewGroup) strip.getChildAt(4)).getChildAt(0).performClick();
		// Page 5 lies in view 2, which holds pages 4-5.
		assertEquals(2, sv.getCurrentPageIndex());
		assertEquals("4-5 van 24", label());
		sv.gotoPageIndex(11);
		// View 11 holds pages 22-23.
		assertEquals("22-23 van 24", label());
		assertEquals(View.VISIBLE, visibility(R.id.btnPageNext));
		viewer.findViewById(R.id.btnPageNext).performClick();
		assertEquals("24 van 24", label());
		assertEquals(View.GONE, visibility(R.id.btnPageNext));
		// The last view, 12, shows page 24 alone, at page index 23.
		waitShown(12, 23);
		TestHost.screenshot(viewer, "folderviewer_land");
		viewer.findViewById(R.id.btnPageNext).performClick();
		// Next on the last view changes nothing.
		assertEquals(12, sv.getCurrentPageIndex());
	}
}
