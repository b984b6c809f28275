package nl.galrelor.mapclustering;

import android.content.Context;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;

/**
 * Item overlay that opens the given bubble on an item when the item is tapped.
 */
public class ItemizedOverlayWithBubble<Item extends ExtendedOverlayItem> extends ItemizedIconOverlay<Item> {

	private MapView mMapView;
	private InfoWindow mBubble;

	public ItemizedOverlayWithBubble(Context context, List<Item> items, MapView mapView, InfoWindow bubble) {
		// Taps are handled in onSingleTapUpHelper; the listener only answers long presses.
		super(context, items, new OnItemGestureListener<Item>() {
			public boolean onItemSingleTapUp(int index, Item item) {
				return false;
			}

			public boolean onItemLongPress(int index, Item item) {
				return false;
			}
		});
		mMapView = mapView;
		mBubble = bubble;
	}

	@Override
	protected boolean onSingleTapUpHelper(int index, Item item, MapView mapView) {
		// The bubble opens on the map given at construction, not on the mapView passed in.
		item.showBubble(mBubble, mMapView, true);
		// True marks the tap handled, so the listener's onItemSingleTapUp is never reached.
		return true;
	}
}
