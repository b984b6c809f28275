/*
 * Groups stores into map clusters by snapping each store's position to a grid, whose cell size in
 * degrees is set from the zoom level given to the constructor, and then draws one osmdroid overlay
 * item per occupied cell. addMarker is called for the stores before drawOnMap. drawOnMap rebuilds
 * the map's overlays only when the map's zoom level differs from the one it last drew, so stores
 * added after a draw at the same zoom stay hidden until the zoom changes. From zoom 17 up, stores
 * and retailers are also collected into two static lists shared by all instances.
 */
package nl.galrelor.mapclustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;

import nl.galrelor.data.Retailer;
import nl.galrelor.data.Store;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.App;
import nl.galrelor.library.MapIconProvider;
import nl.galrelor.view.MainScrollView;

import org.osmdroid.views.MapView;

public class OSMCluster {

    /**
     * Static, so these lists are shared by every OSMCluster; this class only adds to them and uses
     * contains to skip entries already present.
     */
    public static ArrayList<Store> allStoresInHighCluster = new ArrayList<Store>();
    public static ArrayList<Retailer> allRetailersInHighCluster = new ArrayList<Retailer>();

    /**
     * Keyed by the packed cell id from calculateClusterId, so stores that fall into the same grid
     * cell share one marker.
     */
    private LongSparseArray<OSMClusterMarker> clusters;

    private double clusterSize;

    /**
     * Starts at -1 so the first drawOnMap call builds the overlays.
     */
    private int lastZoomLevel = -1;

    public OSMCluster(Context context, int zoomLevel) {

        clusters = new LongSparseArray<OSMClusterMarker>();

        // The grid size is fixed here, and later zoom changes on the map do not alter it for this
        // instance.
        clusterSize = calculateClusterSize(zoomLevel);

        App.log("Zoom " + zoomLevel + " clusterSize " + clusterSize);
    }

    public void addMarker(MapView focusedMapObject, String title, Store store, Retailer retailer) {

        // Stores whose scaled coordinates divide to the same whole cell numbers get the same id.
        long clusterId = calculateClusterId(store.getLat(), store.getLng());

        // check if we have a cluster here
        OSMClusterMarker marker = clusters.get(clusterId);

        // Only the first store in a cell sets the marker's title, store, retailer and logo name;
        // later stores in that cell only raise its count and widen its bounds.
        if (marker == null) {
            // create new marker
            marker = new OSMClusterMarker();
            marker.setTitle(title);
            marker.setStore(store);
            marker.setRetailer(retailer);
            marker.setLogoName(retailer.getId() + "");

            clusters.append(clusterId, marker);
        }

        // add marker to the cluster
        marker.addMarkerPoint(store.getLat(), store.getLng());

        // From zoom 17 up, the marker also records each retailer and store id added to it,
        // duplicates included.
        if (focusedMapObject.getZoomLevel() >= 17) {
            marker.addSubMarkerOnHighZoomLevel(retailer.getId(), store.getId());
        }

        if (focusedMapObject.getZoomLevel() >= 17) {
            // add this retailer* to all retailers on this high zoom level
            if (!(allRetailersInHighCluster.contains(retailer))) {
                allRetailersInHighCluster.add(retailer);
            }

            // add this store* to all stores on this high zoom level
            if (!(allStoresInHighCluster.contains(store))) {
                allStoresInHighCluster.add(store);
            }

        }

    }

    public void drawOnMap(MapView focusedMapObject, Context context) {

        // if the zoomLevel hasn't changed, we don't redraw the markers.
        if (lastZoomLevel == focusedMapObject.getZoomLevel()) {
            return;
        }

        // This is recorded before drawing, so a second call at the same zoom returns early even if
        // markers were added since.
        lastZoomLevel = focusedMapObject.getZoomLevel();

        // cleanup old markers
        focusedMapObject.getOverlays().removeAll(focusedMapObject.getOverlays());

        // add listener gets an onclick from the events below on the map
        MapEventsOverlay mapEventOverlay = new MapEventsOverlay(context, 100, 100, new CustomTapUpMapEventsReceiver());
        // The tap receiver goes into the overlay list before the marker overlay, which is added
        // last at the end of this method.
        focusedMapObject.getOverlays().add(mapEventOverlay);

        focusedMapObject.invalidate();

        // fill the map with points from clusters
        ArrayList<ExtendedOverlayItem> overlayItemAL = new ArrayList<ExtendedOverlayItem>();

        MapIconProvider mapIconProvider = new MapIconProvider(context.getResources());

        // Every stored marker has a count of at least 1, because addMarker adds a point right
        // after creating it, so each marker becomes an item in one of the two branches.
        for (int i = 0; i < clusters.size(); i++) {

            OSMClusterMarker marker = clusters.valueAt(i);

            if (marker.getCount() == 1) {

                ExtendedOverlayItem extendedItem = new ExtendedOverlayItem(context, marker, false);

                // A single store shows its retailer's icon from the shared icon map, looked up by
                // retailer id; if no icon is found, the item keeps its default marker.
                Bitmap markerImgBitmap = MainActivityHelper.sharedInstance().getMapRetailerIcon()
                        .get(marker.getStore().getRetailerId());

                if (markerImgBitmap != null) {
                    Drawable markerImgDrawable = new BitmapDrawable(context.getResources(), markerImgBitmap);
                    extendedItem.setMarker(markerImgDrawable);
                }

                overlayItemAL.add(extendedItem);

            } else if (marker.getCount() > 1) {
                // add an overlay item for our cluster!

                boolean isLastCluster = false;

                // A multi-store cell is flagged as the last cluster level only at zoom 18.
                if (focusedMapObject.getZoomLevel() == 18) {
                    isLastCluster = true;
                }

                ExtendedOverlayItem extendedItem = new ExtendedOverlayItem(context, marker, isLastCluster);
                // The cluster icon is chosen from the number of stores in the cell.
                extendedItem.setMarker(mapIconProvider.getIconData(marker.getCount()));
                extendedItem.setImage(mapIconProvider.getIconData(marker.getCount()));
                overlayItemAL.add(extendedItem);
            }

        }

        // add the overlays to the map
        ItemizedOverlayWithBubble<ExtendedOverlayItem> markerOverlay = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(
                context, overlayItemAL, focusedMapObject, new CustomMapInfoWindow(focusedMapObject));

        focusedMapObject.getOverlays().add(markerOverlay);
        focusedMapObject.invalidate();

    }

    /**
     * Returns 1 when the decoded bounds fit the requested size, otherwise the rounded ratio of the
     * shorter side to its requested length; for example, 800 wide by 400 high against 100 by 100
     * gives round(400 / 100) = 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

        }
        return inSampleSize;
    }

    private long calculateClusterId(double lat, double lng) {

        long latid = convLat(lat);
        long lngid = convLng(lng);

        // The latitude cell fills the upper 32 bits and the longitude cell is added below it, so
        // cells 2 and 3 give 2 * 2^32 + 3.
        long clusterId = (latid << 32) + lngid;
        return clusterId;
    }

    private int convLat(double lat) {
        // The int cast truncates toward zero.
        return (int) (OSMClusterSphericalMercator.scaleLatitude(lat) / clusterSize);
    }

    private int convLng(double lng) {
        return (int) (OSMClusterSphericalMercator.scaleLongitude(lng) / clusterSize);
    }

    /**
     * The cell size halves with each zoom step above 1: zoom 3 gives 180 / 4 = 45, zoom 2 gives
     * 90, zoom 1 also gives 180 / 2 = 90, and zoom 0 gives 180.
     */
    private double calculateClusterSize(int zoomLevel) {
        // convert the zoom to a clustersize
        // we fill the entire world with tiles.

        double degrees;

        if (zoomLevel > 1) {
            degrees = 180f / (1 << (zoomLevel - 1));
        } else
            degrees = 180f / (1 << zoomLevel);

        return degrees;
    }

    /* Touch-Screen touch */
    public class CustomTapUpMapEventsReceiver implements MapEventsReceiver {

        /**
         * Long presses are not handled.
         */
        @Override
        public boolean longPressHelper() {
            return false;
        }

        /**
         * A single tap on the map closes the open pin balloon, if there is one, and clears the
         * shared reference; returning true marks the tap as handled.
         */
        @Override
        public boolean singleTapUpHelper() {
            if (MainScrollView.currentlyOpenPinBalloon != null) {
                MainScrollView.currentlyOpenPinBalloon.closeWithoutOpeningDialog();
                MainScrollView.currentlyOpenPinBalloon = null;
            }
            return true;
        }
    }
}
