/*
 * Keeps a list of map markers for osmdroid: addItem appends an OverlayItem and calls populate(),
 * after which the ItemizedOverlay base class reads the markers back through size() and
 * createItem(i).
 */
package nl.galrelor;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Overlay of plain markers, all drawn with the marker given at construction.
 */
public class MapItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public MapItemizedOverlay(Drawable marker, ResourceProxy resourceProxy) {
		super(marker, resourceProxy);
	}

	public void addItem(GeoPoint point, String title, String snippet) {
		items.add(new OverlayItem(title, snippet, point));
		// populate() has the base class re-read size() and createItem for each index, so it must
		// follow every change to items.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView mapView) {
		// Returning false means a tap never snaps to a marker.
		return false;
	}
}
