/*
 * onOpen receives the tapped item from InfoWindow, casts it to ExtendedOverlayItem and fills the
 * title, description, sub-description and image views found in mView, the layout the superclass
 * inflated; onClose does nothing.
 */
package nl.galrelor.mapclustering;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.galrelor.R;

import org.osmdroid.views.MapView;

/**
 * InfoWindow showing an ExtendedOverlayItem's title, description, sub-description and image;
 * parts the item does not have are hidden. A tap on the window closes it.
 */
public class DefaultInfoWindow extends InfoWindow {

	public DefaultInfoWindow(int layoutResId, MapView mapView) {
		super(layoutResId, mapView);
		// The listener is set once in the constructor, so every opening of this window closes on a
		// tap.
		mView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
	}

	@Override
	public void onOpen(Object item) {
		// The cast throws ClassCastException if the window is opened for any other item type.
		ExtendedOverlayItem extendedItem = (ExtendedOverlayItem) item;
		setText(R.id.bubble_title, extendedItem.getTitle());
		setText(R.id.bubble_description, extendedItem.getDescription());
		setText(R.id.bubble_subdescription, extendedItem.getSubDescription());

		ImageView imageView = (ImageView) mView.findViewById(R.id.bubble_image);
		Drawable image = extendedItem.getImage();
		if (image != null) {
			imageView.setImageDrawable(image);
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClose() {
	}

	private void setText(int viewId, String text) {
		TextView textView = (TextView) mView.findViewById(viewId);
		// An empty string counts as missing, so a blank title leaves no empty line in the bubble.
		if (text != null && text.length() > 0) {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
}
