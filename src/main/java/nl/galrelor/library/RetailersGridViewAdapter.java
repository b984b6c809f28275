/*
 * Grid adapter for retailers. setRetailers replaces the adapter's own copy of the list and
 * notifies the grid. getView reuses a recycled RetailersItemView when there is one, otherwise
 * inflates view_retailers_item, and then hands it the retailer at that position.
 */
package nl.galrelor.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nl.galrelor.R;
import nl.galrelor.data.Retailer;
import nl.galrelor.view.RetailersItemView;

/**
 * The grid of one header's retailers, each on a RetailersItemView.
 */
public class RetailersGridViewAdapter extends BaseAdapter {

	private ArrayList<Retailer> retailers = new ArrayList<Retailer>();
	private Context context;

	public RetailersGridViewAdapter(Context context) {
		this.context = context;
	}

	public void setRetailers(ArrayList<Retailer> list) {
		retailers.clear();
		// A null list leaves the grid empty instead of failing.
		if (list != null) {
			retailers.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return retailers.size();
	}

	@Override
	public Object getItem(int position) {
		return retailers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are only stable until the next setRetailers.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on every recycled view in this grid coming from view_retailers_item.
		RetailersItemView view = (RetailersItemView) convertView;
		if (view == null) {
			view = (RetailersItemView) LayoutInflater.from(context).inflate(R.layout.view_retailers_item, parent, false);
		}
		view.setRetailer(retailers.get(position));
		return view;
	}
}
