/*
 * Hosts the main screen in a horizontal scroll view and swaps its title bar and content for the
 * chosen screen. changeView turns a key string, a CutList or a FolderCategory into a layout, sets
 * titles, and sets the category and sort state on the shared folder manager. It then calls
 * changeMainView, which rebuilds the screen only when the layout id changes and sets up the
 * osmdroid map when the map layout is shown. refreshMapView rebuilds map markers from the folder
 * manager's folders. Touch scrolling is gated by mScrollable, and the first layout scrolls past
 * the side menu once it reports closed.
 */
package nl.galrelor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.galrelor.LocationEditorDialogActivity;
import nl.galrelor.R;
import nl.galrelor.constants.AppConstants;
import nl.galrelor.data.CutList;
import nl.galrelor.data.Folder;
import nl.galrelor.data.FolderCategory;
import nl.galrelor.data.Retailer;
import nl.galrelor.data.Store;
import nl.galrelor.gridview.GridView;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.App;
import nl.galrelor.library.AppPreferences;
import nl.galrelor.library.FolderManager;
import nl.galrelor.library.UserLocationManager;
import nl.galrelor.mapclustering.InfoWindow;
import nl.galrelor.mapclustering.OSMCluster;

import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MainScrollView extends HorizontalScrollView {

	/**
	 * Shared by all instances; the map's zoom handler closes the balloon and clears this
	 * reference.
	 */
	public static InfoWindow currentlyOpenPinBalloon;
	/**
	 * Cleared only on a layout pass that finds the side menu closed, so onLayout keeps retrying
	 * the initial scroll until then.
	 */
	private boolean firstRun = true;
	/**
	 * -1 matches no layout, so the first changeMainView call always inflates.
	 */
	private int layoutId = -1;
	/**
	 * While false, a touch-down is not consumed and child touches are never intercepted, so the
	 * view does not scroll by touch.
	 */
	private boolean mScrollable = false;
	/**
	 * Null until the map layout has been inflated once; refreshMapView does nothing while it is
	 * null.
	 */
	private MapView openMapView;

	public MainScrollView(Context context) {
		super(context);
	}

	public MainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns true only when it rebuilt the views. If the map is visible, an overview request
	 * becomes a map request. So with the map already shown, asking for view_overview leaves
	 * layoutId unchanged, skips the rebuild and returns false.
	 */
	private boolean changeMainView(int viewId) {

		// Make sure the map is still rendered
		if (MainActivityHelper.sharedInstance().isMapVisible()
				&& viewId == R.layout.view_overview) {
			viewId = R.layout.view_map_osm;
		}

		boolean changed = false;

		if (layoutId != viewId) {
			changed = true;
			layoutId = viewId;

			// Cut list, retailers and web each get their own title bar; the overview and the map
			// share the overview title bar.
			LinearLayout mainTitleBar = (LinearLayout) findViewById(R.id.mainTitlebar);
			mainTitleBar.removeAllViews();
			if (layoutId == R.layout.view_cutlist) {
				inflate(getContext(), R.layout.titlebar_cutlist, mainTitleBar);
			} else if (layoutId == R.layout.view_retailers) {
				inflate(getContext(), R.layout.titlebar_retailers, mainTitleBar);
			} else if (layoutId == R.layout.view_web) {
				inflate(getContext(), R.layout.titlebar_web, mainTitleBar);
			} else {
				inflate(getContext(), R.layout.titlebar_overview, mainTitleBar);
			}

			FrameLayout mainContainer = (FrameLayout) findViewById(R.id.mainContainer);
			mainContainer.removeAllViews();
			inflate(getContext(), layoutId, mainContainer);

			ImageButton btnChangeView = (ImageButton) findViewById(R.id.btnChangeView);
			// The grid lives in the newly inflated content, so it is looked up and refreshed only
			// after inflation.
			if (layoutId == R.layout.view_overview) {
				GridView testGridView = (GridView) findViewById(R.id.TestGridView);
				if (testGridView != null) {
					testGridView.refresh();
				}
			}

			// The view-switch button is shown only when the map feature flag is on, whatever
			// layout is shown.
			if (btnChangeView != null
					&& !AppConstants.AppConstants_feature_map) {
				btnChangeView.setVisibility(View.GONE);
			} else if (btnChangeView != null
					&& AppConstants.AppConstants_feature_map) {
				btnChangeView.setVisibility(View.VISIBLE);
			}

			if (layoutId == R.layout.view_map_osm) {
				if (btnChangeView != null
						&& AppConstants.AppConstants_feature_map) {
					btnChangeView.setImageResource(R.drawable.icon_overview);
				}

				/* No location known */
				if (UserLocationManager.sharedInstance().getStatus() == UserLocationManager.LOCATION_NO) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							getContext());

					// set dialog message
					alertDialogBuilder
							.setMessage(
									"Er is geen locatie bekend. Geef eerst een locatie op.")
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
											Intent intent = new Intent(
													getContext(),
													LocationEditorDialogActivity.class);
											getContext().startActivity(intent);
										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();

				}

				// Display map

				// get the handle of MapView by its id
				this.openMapView = (MapView) findViewById(R.id.openmapview);
				this.openMapView.setBuiltInZoomControls(true);
				this.openMapView.setMultiTouchControls(true);
				// Kept equal to the tile source's maximum zoom of 18 declared below.
				this.openMapView.setMaxZoomLevel(18);

				String[] baseUrl = {"http://maps.tileserver.example/osm/"};
				// Arguments are the source name, no resource id, zoom levels 0 to 18, 256-pixel
				// tiles, the ".png" suffix and the base URL list.
				final XYTileSource custommap = new XYTileSource("Local Tiles",
						null, 0, 18, 256, ".png", baseUrl);

				this.openMapView.setTileSource(custommap);
				this.openMapView.getController()
						.setZoom(10);
				// Centred once laid out: osmdroid centres by the view's size, still 0 here.
				final MapView centredMapView = this.openMapView;
				centredMapView.post(new Runnable() {
					public void run() {
						centredMapView
						.getController()
						.setCenter(
								new GeoPoint(UserLocationManager.sharedInstance().getLat(),UserLocationManager.sharedInstance().getLng()));
					}
				});
				// The delayed listener passes on a zoom or scroll only after 100 ms without a new
				// event, so a drag or pinch triggers one marker rebuild instead of one per frame.
				this.openMapView.setMapListener(new DelayedMapListener(
						new MapListener() {
							public boolean onZoom(final ZoomEvent e) {
								// Only zooming closes the open balloon before markers are rebuilt;
								// a scroll leaves it open.
								if (currentlyOpenPinBalloon != null) {
									currentlyOpenPinBalloon
											.closeWithoutOpeningDialog();
									currentlyOpenPinBalloon = null;
								}
								refreshMapView(null);
								return true;
							}

							public boolean onScroll(final ScrollEvent e) {
								refreshMapView(null);
								return true;
							}
						}, 100));
			}

			mainContainer.requestLayout();
		}

		return changed;
	}

	/**
	 * Null is ignored. Strings are matched with equals, and a CutList is matched by its exact
	 * class. Any other value, including a FolderCategory, the filter keys and unknown strings,
	 * goes to the overview branch, which may show the map instead.
	 */
	public void changeView(Object object) {
		if (object != null) {
			if (object.equals("view_help")) {
				changeMainView(R.layout.view_web);

				WebView webView = (WebView) findViewById(R.id.webView);

				// The help page address depends on whether the app runs on BlackBerry.
				if (App.sharedInstance().isBlackBerry()) {
					webView.loadUrl(AppConstants.AppConstants_appHelpUrlBlackberry);
				} else {
					webView.loadUrl(AppConstants.AppConstants_appHelpUrlAndroid);
				}
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						// The link is loaded above, so returning true keeps the WebView from
						// loading it a second time.
						return true;
					}
				});

				TextView titleView = (TextView) findViewById(R.id.NavigationbarTitle);
				titleView.setText("Help");
			} else if (object.equals("view_cutlist")) {
				changeMainView(R.layout.view_cutlist);
				CutsGridView gridView = (CutsGridView) findViewById(R.id.cutsGridView);
				// A null cut list is passed for the generic board view; the named CutList branch
				// below passes a real list.
				gridView.setCutList(null);

				TextView titleView = (TextView) findViewById(R.id.NavigationbarTitle);
				titleView.setText("Prikbord");
			} else if (object.getClass() == CutList.class) {
				changeMainView(R.layout.view_cutlist);
				CutList cutList = (CutList) object;

				CutsGridView gridView = (CutsGridView) findViewById(R.id.cutsGridView);
				gridView.setCutList(cutList);

				TextView titleView = (TextView) findViewById(R.id.NavigationbarTitle);
				titleView.setText(cutList.getName());
			} else if (object.equals("view_retailers")) {
				changeMainView(R.layout.view_retailers);
			} else {
				changeMainView(R.layout.view_overview);

				TextView titleView = (TextView) findViewById(R.id.NavigationbarTitle);

				// Set and reset all categories
				ArrayList<FolderCategory> categories = APIManager
						.sharedInstance().getCategories();
				// Every category is first set active so that a filter or default view leaves none
				// disabled from an earlier category choice.
				for (FolderCategory category : categories) {
					category.setActive(true);
				}

				// Exact class check: only a FolderCategory itself, not a subclass, selects
				// category mode.
				if (object.getClass() == FolderCategory.class) {
					titleView.setText(((FolderCategory) object).getName());
					// Disable other categories
					for (FolderCategory category : categories) {
						// Categories are compared by id, so only those with the chosen id stay
						// active.
						if (category.getId() != ((FolderCategory) object)
								.getId()) {
							category.setActive(false);
						}
					}
					MainActivityHelper.sharedInstance().getFolderManager()
							.setSort(FolderManager.Sort.Category);
					// The saved view state is the category id as a string. Filter views save their
					// own key, and the default branch saves nothing.
					AppPreferences.sharedInstance().saveViewState(
							"" + ((FolderCategory) object).getId());
				} else if (object.equals("filter_new")) {
					titleView.setText("Nieuw");
					MainActivityHelper.sharedInstance().getFolderManager()
							.setSort(FolderManager.Sort.Newest);
					AppPreferences.sharedInstance()
							.saveViewState("filter_new");
				} else if (object.equals("filter_populair")) {
					titleView.setText("Populair");
					MainActivityHelper.sharedInstance().getFolderManager()
							.setSort(FolderManager.Sort.Populair);
					AppPreferences.sharedInstance().saveViewState(
							"filter_populair");
				} else if (object.equals("filter_favorites")) {
					titleView.setText("Favorieten");
					MainActivityHelper.sharedInstance().getFolderManager()
							.setSort(FolderManager.Sort.Favorites);
					AppPreferences.sharedInstance().saveViewState(
							"filter_favorites");
				} else {
					titleView.setText("Folders");
					MainActivityHelper.sharedInstance().getFolderManager()
							.setSort(FolderManager.Sort.Newest);
				}

				// In case refresh is required
				GridView overViewGridView = (GridView) findViewById(R.id.TestGridView);
				// A grid means the overview is showing, so the map is marked hidden and the grid
				// refreshed; otherwise the map layout is in place and its markers are rebuilt.
				if (overViewGridView != null) {
					MainActivityHelper.sharedInstance().mapHidden();
					overViewGridView.refresh();
				} else {
					refreshMapView(null);
				}
			}
		}
	}

	/**
	 * Reloads the favorites view, or redraws the current grid page when
	 * another view is shown.
	 */
	public void onResume() {

		GridView overViewGridView = (GridView) findViewById(R.id.TestGridView);
		if (overViewGridView != null) {
			Object currentView = MainActivityHelper.sharedInstance().getCurrentView();
			// Favorites go through changeView again so categories, sort and title are reset and
			// the grid refreshed. Other views only redraw the current page.
			if(currentView != null && currentView instanceof String && currentView
					.equals("filter_favorites")) {
				changeView(currentView);
			} else {
				overViewGridView.onPageIndexChanged(overViewGridView
						.getCurrentPageIndex());
			}
		}
	}
	
	public void onPause()
	{
		GridView overViewGridView = (GridView) findViewById(R.id.TestGridView);
		if (overViewGridView != null)
		{
			// Only the overview grid's cache is cleared; other layouts have no grid and are
			// skipped.
			overViewGridView.clearAllCache();
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// If a touch-down is not consumed, Android stops sending the rest of that gesture to
			// this view. With mScrollable false, touches therefore never scroll it.
			handled = mScrollable ? super.onTouchEvent(ev) : false;
			break;
		default:
			handled = super.onTouchEvent(ev);
			break;
		}

		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mScrollable ? false : super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The initial scroll needs a laid-out view. Scrolling by the side menu's width hides the
		// menu when it is meant to be closed.
		if (this.firstRun) {
			if (MainActivityHelper.sharedInstance().getSideMenuIsClosed()) {
				scrollTo(
						MainActivityHelper.sharedInstance().getSideMenuWidth(),
						0);
				this.firstRun = false;
			}
		}
	}

	public void refreshMapView(SparseArray<Bitmap> mapIcons) {
		
		if (openMapView != null) {

			App.log("Refresh this map!!!");


			// The cluster is built for the current zoom level, so every zoom or scroll event
			// builds a fresh set of markers.
			OSMCluster osmCluster = new OSMCluster(this.getContext(),
					this.openMapView.getZoomLevel());

			ArrayList<Retailer> retailers = new ArrayList<Retailer>();
			ArrayList<Folder> folders = MainActivityHelper.sharedInstance().getFolderManager().getFolders();

			for (int i = 0; i < folders.size(); i++) {

				// Each retailer gets markers only once, through the retailers list (matched with
				// equals). For example, three folders from one retailer with two nearby stores add
				// two markers, not six. Retailers without nearby stores are never added to the
				// list and are checked again for each folder.
				if (!retailers.contains(folders.get(i).getRetailer())
						&& folders.get(i).getRetailer()
								.getNearbyStores().size() > 0) {
					for (Store store : folders.get(i).getRetailer()
							.getNearbyStores()) {
						osmCluster.addMarker(openMapView, folders.get(i)
								.getRetailer().getName(), store, folders
								.get(i).getRetailer());
					}
					retailers.add(folders.get(i).getRetailer());
				}
			}
			
			// Marker images are requested only while no retailer icon is stored yet, with a copy
			// of the collected retailer list.
			if (MainActivityHelper.sharedInstance()
					.getMapRetailerIcon().size() == 0) {
				MainActivityHelper.sharedInstance()
						.updateMapMarkerImages(
								(List<Retailer>) retailers.clone(), this);
			}

			osmCluster.drawOnMap(openMapView, this.getContext());
		}
	}

}
