/*
 * Shows a retailer's store on an osmdroid map drawn from a custom XYTileSource. The store and
 * retailer come as intent extras from RetailerActivity. refreshMapView builds a new OSMCluster
 * holding a single marker for them and draws it. It runs once at creation and again after zoom and
 * scroll events, which DelayedMapListener delivers with a 100 ms delay. showOptions offers a route
 * from the user's position to the store through a maps web URL. Each lifecycle step is reported to
 * App.
 */
package nl.galrelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import nl.galrelor.data.Retailer;
import nl.galrelor.data.Store;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.App;
import nl.galrelor.library.UserLocationManager;
import nl.galrelor.mapclustering.OSMCluster;
import nl.galrelor.view.MainScrollView;

import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class RetailerMapActivity extends FragmentActivity {

    private MapView openMapView;

    /**
     * Set on every refreshMapView call and read by showOptions as the route destination. It is
     * null until the first refresh.
     */
    private Store store = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        App.sharedInstance().activityOnCreate(RetailerMapActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_map_osm);

        openMapView = (MapView) findViewById(R.id.openmapview);
        openMapView.setBuiltInZoomControls(true);
        openMapView.setMultiTouchControls(true);
        // The cap of 18 matches the highest zoom level the tile source below provides.
        openMapView.setMaxZoomLevel(18);

        // custom tile server
        String maps[] = { "http://maps.tiles-host.example/osm/" };
        // The arguments are the source name, no resource id, zoom levels 0 to 18, 256-pixel square
        // tiles, the ".png" file extension and the base URL list.
        XYTileSource custommap = new XYTileSource("Local Tiles", null, 0, 18, 256, ".png", maps);
        openMapView.setTileSource(custommap);
        openMapView.getController().setZoom(10);
        // Starts at zoom 10, centred on the user's location rather than on the store; centring
        // needs the map's size, so it waits until the map is laid out.
        openMapView.post(new Runnable() {
            public void run() {
                openMapView.getController().setCenter(
                        new GeoPoint(UserLocationManager.sharedInstance().getLat(), UserLocationManager.sharedInstance().getLng()));
            }
        });

        // destroy old bubble
        openMapView.setMapListener(new DelayedMapListener(new MapListener() {
            // Before redrawing, any pin balloon held in the static MainScrollView field is closed
            // without its dialog and the field is cleared.
            public boolean onZoom(final ZoomEvent e) {

                if (MainScrollView.currentlyOpenPinBalloon != null) {
                    MainScrollView.currentlyOpenPinBalloon.closeWithoutOpeningDialog();
                    MainScrollView.currentlyOpenPinBalloon = null;
                }

                refreshMapView(null);
                return true;
            }

            // A scroll only redraws; an open balloon is left as it is.
            public boolean onScroll(final ScrollEvent e) {

                refreshMapView(null);
                return true;
            }

        }, 100));

        refreshMapView(null);
    }

    /**
     * Each call reads the store and retailer extras again and creates a fresh cluster at the
     * current zoom level. It adds the one marker, then draws. Marker images are requested from
     * MainActivityHelper only while its retailer icon map is empty.
     */
    public void refreshMapView(SparseArray<Bitmap> mapIcons) {
        App.log("Refresh this map!!!");

        store = (Store) getIntent().getSerializableExtra("store");

        Retailer retailer = (Retailer) getIntent().getSerializableExtra("retailer");

        nl.galrelor.mapclustering.OSMCluster cluster = new OSMCluster(getBaseContext(), openMapView.getZoomLevel());

        ArrayList<Retailer> retailersOnMap = new ArrayList<Retailer>();

        cluster.addMarker(openMapView, retailer.getName(), store, retailer);
        retailersOnMap.add(retailer);

        if (MainActivityHelper.sharedInstance().getMapRetailerIcon().size() == 0) {
            // clone passes a shallow copy of the list to the helper rather than the local list
            // itself.
            MainActivityHelper.sharedInstance().updateMapMarkerImages((List<Retailer>) retailersOnMap.clone(), this);
        }

        // draw the cluster
        cluster.drawOnMap(openMapView, getBaseContext());
    }

    /**
     * Builds a one-item dialog where index 0 plans a route. The saddr parameter carries the user's
     * latitude and longitude, and daddr carries the store's. The dialog is cancelable and has a
     * negative button.
     */
    public void showOptions() {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Opties van vestiging");
        CharSequence[] items = { "Route plannen" };

        alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
                            + UserLocationManager.sharedInstance().getLat() + "," + UserLocationManager.sharedInstance().getLng() + "&daddr="
                            + store.getLat() + "," + store.getLng()));
                    startActivity(intent);
                }
            }
        });
        alertBuilder.setCancelable(true);
        alertBuilder.setNegativeButton("Annuleren", null);

        alertBuilder.show();
    }

    @Override
    protected void onResume() {
        App.sharedInstance().activityOnResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        App.sharedInstance().activityOnPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        App.sharedInstance().activityOnDestroy(this);
        super.onDestroy();
    }

}
