/*
 * Grid adapter for cuts. setList copies the given cuts into the adapter's own list and notifies
 * the grid, which then asks for the count, items and views. getView reuses a recycled CutsItemView
 * when it is given one, otherwise inflates view_cutsitem, and then binds the cut at that position.
 */
package nl.galrelor.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nl.galrelor.R;
import nl.galrelor.data.Cut;
import nl.galrelor.view.CutsItemView;

/**
 * Shows the cuts of one list, each on a CutsItemView; setList is called again after every edit.
 */
public class CutsGridAdapter extends BaseAdapter {

	private ArrayList<Cut> cuts = new ArrayList<Cut>();
	private Context context;

	public CutsGridAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<Cut> list) {
		// Clearing and copying keeps the adapter's list apart from the caller's, so later changes
		// to the caller's list appear only after the next setList.
		cuts.clear();
		cuts.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cuts.size();
	}

	@Override
	public Object getItem(int position) {
		return cuts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CutsItemView view = (CutsItemView) convertView;
		if (view == null) {
			view = (CutsItemView) LayoutInflater.from(context).inflate(R.layout.view_cutsitem, parent, false);
		}
		view.setCut(cuts.get(position));
		return view;
	}
}
