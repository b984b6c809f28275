/*
 * Serves grid cells for a list of folders, keeping one OverviewCoverView per position in
 * folderViews. getView makes a view the first time a position is asked for, reuses it after that,
 * and ignores convertView. setFolders replaces the data and builds views for every position up
 * front. reorganizeFolderForView pads the list to whole pages and reorders it so pages read left
 * to right across a grid of totalColumns columns; setSettings must be called first.
 */
package nl.galrelor.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nl.galrelor.R;
import nl.galrelor.RetailerActivity;
import nl.galrelor.data.Folder;
import nl.galrelor.view.OverviewCoverView;

public class FoldersGridAdapter extends BaseAdapter {

	private ArrayList<Folder> foldersQuery = new ArrayList<Folder>();
	private ArrayList<OverviewCoverView> folderViews = new ArrayList<OverviewCoverView>();
	private Context context;
	private int columnsPerPage, rowsPerPage;
	private int totalColumns;

	public FoldersGridAdapter(Context context) {
		this.context = context;
	}

	public void setFolders(ArrayList<Folder> folders) {
		foldersQuery.clear();
		foldersQuery.addAll(folders);
		int count = folders.size();
		for(int i = 0; i < count; i += 1) {
			// Builds or rebinds a view for each position in ascending order, which getView's
			// insert needs.
			getView(i, null, null);
		}
	}

	public void setSettings(int columnsPerPage, int rowsPerPage,
			int totalColumns) {
		this.columnsPerPage = columnsPerPage;
		this.rowsPerPage = rowsPerPage;
		this.totalColumns = totalColumns;
	}

	@Override
	public int getCount() {
		return foldersQuery.size();
	}

	@Override
	public Object getItem(int position) {
		if (foldersQuery.size() > position) {
			return foldersQuery.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OverviewCoverView view;
		// Inserting at position needs position to be at most the list's size, which holds when
		// positions are reached in ascending order.
		if (position >= folderViews.size()) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// An exact class match: a subclass of that activity gets the overview layout.
			if (context.getClass() == RetailerActivity.class) {
				view = (OverviewCoverView) inflater.inflate(
						R.layout.view_retailer_cover, null);
			} else {
				view = (OverviewCoverView) inflater.inflate(
						R.layout.view_overview_cover, null);
			}
			folderViews.add(position, view);
		} else {
			view = folderViews.get(position);
		}
		Folder folder = (Folder) getItem(position);
		view.setFolder(folder);
		return view;
	}

	public void reorganizeFolderForView() {
		if (columnsPerPage > 0 && rowsPerPage > 0) {
			ArrayList<Folder> foldersTmp = new ArrayList<Folder>();
			foldersTmp.addAll(foldersQuery);
			int extra;
			int count = foldersQuery.size();
			// Example: 3 columns, 2 rows and 8 folders give 8 % 6 = 2, so 4 empty folders and
			// views pad the list to 12.
			if (count % (columnsPerPage * rowsPerPage) != 0) {
				extra = count % (columnsPerPage * rowsPerPage);
				extra = (columnsPerPage * rowsPerPage) - extra;
				for (int i = 0; i < extra; i += 1) {
					foldersTmp.add(new Folder());
					
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					OverviewCoverView view = (OverviewCoverView) inflater.inflate(
							R.layout.view_overview_cover, null);
					folderViews.add(view);
				}
				count += extra;
			}
			for(int i = 0; i < count; i += 1) {
				// With 3 columns, 2 rows and totalColumns 6, i = 7 gives page 1, column 1 and row
				// 2 % 2 = 0, so newIndex is 3 + 1 + 0 = 4; i = 4 gives page 0, column 1, row 1, so
				// newIndex is 1 + 6 = 7. Indices stay in range when totalColumns equals
				// columnsPerPage times the page count.
				int page = (int) Math.floor((i / (columnsPerPage * rowsPerPage)));
				int colIndex = i - (int) Math.floor(i / columnsPerPage) * columnsPerPage;
				int rowIndex = (int) Math.floor(i / columnsPerPage);
				if (page > 0) {
					rowIndex = rowIndex % rowsPerPage;
				}
				int newIndex = page * columnsPerPage + colIndex + (totalColumns * rowIndex);
				if(foldersQuery.size() > i) {
					foldersTmp.set(newIndex, foldersQuery.get(i));
				}
				else {
					foldersTmp.set(newIndex, new Folder());
				}
			}
			foldersQuery.clear();
			foldersQuery.addAll(foldersTmp);
		}
	}
	
	public void viewVisible(int position) {
		if(position < folderViews.size()) {
			// getView rebinds the current folder before the view is shown.
			OverviewCoverView view = (OverviewCoverView) getView(position, null, null);
			view.visibleFolderView();
		}
	}
	
	public void setAllVisible() {
		for(int i = 0; i < folderViews.size(); i += 1) {
			viewVisible(i);
		}
	}
	
	public void viewInVisible(int position) {
		if(position < folderViews.size()) {
			// Unlike viewVisible, the cached view is used without rebinding.
			OverviewCoverView view = folderViews.get(position);
			view.unloadFolderView();
		}
	}
	
	public void unloadFolderViews() {
		for(int i = 0; i < folderViews.size(); i += 1) {
			OverviewCoverView view = folderViews.get(i);
			view.unloadFolderView();
		}
	}

}
