/*
 * ArrayAdapter for the cluster dialog. getView inflates the layout resource given at construction,
 * or reuses a recycled row, and fills the image, title and subtitle from the row item at that
 * position. The icon is looked up by the row's image id in MainActivityHelper's shared map of
 * retailer icons.
 */
package nl.galrelor.mapclustering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.galrelor.R;
import nl.galrelor.helper.MainActivityHelper;

/**
 * Rows of the cluster dialog: the retailer's map icon, its name and the store's address.
 */
public class ExtendedOverlayItemDialogAdapter extends ArrayAdapter<ExtendedOverlayItemDialogRowItem> {

	private int resource;

	public ExtendedOverlayItemDialogAdapter(Context context, int resource, List<ExtendedOverlayItemDialogRowItem> items) {
		super(context, resource, items);
		// Kept for getView, which inflates this layout itself instead of using ArrayAdapter's
		// default row handling.
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		ExtendedOverlayItemDialogRowItem row = getItem(position);

		// A retailer without a loaded map icon shows no image.
		((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(MainActivityHelper.sharedInstance().getMapRetailerIcon().get(row.getImageId()));
		((TextView) view.findViewById(R.id.textView)).setText(row.getTitle());
		((TextView) view.findViewById(R.id.subtitleTextView)).setText(row.getAddress());
		// The same view is returned whether it was recycled or newly inflated.
		return view;
	}
}
