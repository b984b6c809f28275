package nl.galrelor.mapclustering;

import nl.galrelor.R;

import org.osmdroid.views.MapView;

/**
 * InfoWindow using the bonuspack_bubble layout, anchored to a marker on a MapView.
 */
public class CustomMapInfoWindow extends DefaultInfoWindow {	
	/**
	 * @param mapView MapView on which the InfoWindow is anchored
	 */
	public CustomMapInfoWindow(MapView mapView) {
		// The layout is inflated against the map's parent, so the MapView must already be attached
		// to a parent when this is built.
		super(R.layout.bonuspack_bubble, mapView);
	}

	/**
	 * Defines what is done when the InfoWindow is opened on an item.
	 * @param item the item on which the InfoWindow is to be opened.
	 */
	public void onOpen(ExtendedOverlayItem item) {
    	super.onOpen(item);
	}
}
