package nl.galrelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nl.galrelor.data.Folder;
import nl.galrelor.data.Product;
import nl.galrelor.helper.FolderViewerActivityHelper;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.view.FolderViewer;
import nl.galrelor.view.FolderViewerScrollView;

@RunWith(RobolectricTestRunner.class)
public class FolderViewerTest {

	private MainActivity main;
	private FolderViewerActivity viewer;
	private FolderViewerScrollView sv;

	@Before
	public void setUp() throws Exception {
		TestHost.newProcess();
		TestHost.server().requests.clear();
	}

	/** Starts the overview, opens folder 103 (24 pages) as the overview does and waits for page 1. */
	private void open() throws Exception {
		main = TestHost.startMain().get();
		Folder folder = null;
		for (Folder f : MainActivityHelper.sharedInstance().getFolderManager().getFolders()) {
			if (f.getFolderEditionId() == 103) folder = f;
		}
		main.showFolder(folder);
		Intent intent = shadowOf(main).getNextStartedActivity();
		viewer = Robolectric.buildActivity(FolderViewerActivity.class, intent).setup().get();
		sv = (FolderViewerScrollView) viewer.findViewById(R.id.folderScrollView);
		waitShown(0);
	}

	private void waitShown(final int view) throws Exception {
		TestHost.waitFor(() -> sv.views.get(view).getChildAt(0) == sv.pageViewer() && sv.pageViewer().alreadyLoaded(view), 10000);
		TestHost.draw(viewer);
	}

	private String label() {
		return ((TextView) viewer.findViewById(R.id.pageLabel)).getText().toString();
	}

	private int visibility(int id) {
		return viewer.findViewById(id).getVisibility();
	}

	private long requests(String part) {
		return TestHost.server().requests.stream().filter(r -> r.contains(part)).count();
	}

	/** Sends a touch gesture through the window, points given in the view's own coordinates. */
	private void touch(View view, float[]... points) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent ev = MotionEvent.obtain(down, down + i * 10, action, at[0] + points[i][0], at[1] + points[i][1], 0);
			viewer.getWindow().getDecorView().dispatchTouchEvent(ev);
			ev.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(View view, float x, float y) {
		touch(view, new float[] { x, y }, new float[] { x, y });
	}

	private void swipe(float dx) {
		View page = sv.pageViewer();
		float[][] points = new float[12][];
		for (int i = 0; i < points.length; i++) {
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
		assertTrue(((TextView) viewer.findViewById(R.id.FolderViewerNavigationbarSubTitle)).getText().toString().matches("t/m \\d\\d/\\d\\d/\\d{4}"));
		assertEquals("1 van 24", label());
		assertEquals(View.GONE, visibility(R.id.btnPagePrevious));
		assertEquals(View.VISIBLE, visibility(R.id.btnPageNext));
		assertEquals(1, requests("/103/mq/page_1.jpg"));
		TestHost.screenshot(viewer, "folderviewer");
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
		viewer.findViewById(R.id.btnPagePrevious).performClick();
		waitShown(0);
		assertEquals("1 van 24", label());
		assertEquals(1, requests("/103/mq/page_1.jpg"));
		assertEquals(1, requests("/103/mq/page_2.jpg"));
		swipe(-250);
		assertEquals("2 van 24", label());
		waitShown(1);
		swipe(250);
		assertEquals("1 van 24", label());
		sv.gotoPageIndex(23);
		waitShown(23);
		assertEquals("24 van 24", label());
		assertEquals(View.GONE, visibility(R.id.btnPageNext));
		viewer.findViewById(R.id.btnPageNext).performClick();
		assertEquals("24 van 24", label());
	}

	@Test
	public void thumbnails() throws Exception {
		open();
		viewer.findViewById(R.id.btnThumbs).performClick();
		assertEquals(View.GONE, visibility(R.id.toolbar));
		assertEquals(View.VISIBLE, visibility(R.id.thumbsScrollview));
		final ViewGroup strip = (ViewGroup) viewer.findViewById(R.id.thumbsScrollLayout);
		assertEquals(24, strip.getChildCount());
		TestHost.waitFor(() -> "1".equals(((ViewGroup) strip.getChildAt(23)).getChildAt(0).getTag()), 10000);
		assertEquals(1, requests("/103/mq/thumbs_merged_1.jpg"));
		View first = ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
		Bitmap thumb = ((BitmapDrawable) ((android.widget.ImageButton) first).getDrawable()).getBitmap();
		assertEquals(60, thumb.getWidth());
		assertEquals(90, thumb.getHeight());
		assertTrue(first.getBackground() instanceof ColorDrawable);
		assertEquals(viewer.getResources().getColor(R.color.color_purple), ((ColorDrawable) first.getBackground()).getColor());
		TestHost.screenshot(viewer, "folderviewer_thumbs");
		((ViewGroup) strip.getChildAt(4)).getChildAt(0).performClick();
		assertEquals("5 van 24", label());
		assertEquals(View.GONE, visibility(R.id.thumbsScrollview));
		assertEquals(View.VISIBLE, visibility(R.id.toolbar));
		waitShown(4);
	}
}
