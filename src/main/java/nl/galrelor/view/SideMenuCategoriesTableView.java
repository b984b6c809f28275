/*
 * Builds the side menu as a table of header rows and clickable item rows. setupCommon rebuilds the
 * whole menu from fixed filters, the categories from APIManager, the cut lists from CutsManager
 * and a fixed set of other views. Each item row carries a tag, either an action string, a
 * FolderCategory or a CutList, and rowClick passes it to MainActivity.changeView. rowsMenu holds
 * only item rows so that a click can clear their highlight, and clicks act only after
 * setVisible(true).
 */
package nl.galrelor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import nl.galrelor.MainActivity;
import nl.galrelor.R;
import nl.galrelor.data.CutList;
import nl.galrelor.data.FolderCategory;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.App;
import nl.galrelor.library.CutsManager;

public class SideMenuCategoriesTableView extends TableLayout {
	
	/**
	 * Item rows in the order they were added; header rows are never put here.
	 */
	private ArrayList<TableRow> rowsMenu = new ArrayList<TableRow>();
	private boolean visible = false;
	
	public SideMenuCategoriesTableView(Context context) {
		super(context);
	}
	
	public SideMenuCategoriesTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/* common */
	
	public void setupCommon() {
		App.log("SideMenuCategoriesTableView setupCommon");
		// Clearing both the views and rowsMenu first lets setupCommon run again without
		// duplicating rows or keeping highlight state for rows that are gone.
		this.removeAllViews();
		rowsMenu.clear();
		
		this.addTableHeaderRow("Filter");
		
		this.addTableRow("Nieuwe folders", BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_icon_new), "filter_new");
		this.addTableRow("Populaire folders", BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_icon_populair), "filter_populair");
		this.addTableRow("Mijn favorieten", BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_icon_favorites), "filter_favorites");
	
		this.addTableHeaderRow("Categorieen");
		
		ArrayList<FolderCategory> categories = APIManager.sharedInstance().getCategories();
		
		int categoriesSize = categories.size();
		for (int i = 0; i < categoriesSize; i++) {
			FolderCategory curFolderCategory = categories.get(i);
			// decodeFile yields null when the cached icon file is missing or unreadable, and
			// addTableRow then builds the row without an icon.
			Bitmap icon = BitmapFactory.decodeFile(curFolderCategory.getCacheFilename());
			addSideMenuCategoryItem(curFolderCategory.getName(), icon, curFolderCategory);
		}
	
		this.addTableHeaderRow("Prikbord");
		
		ArrayList<CutList> cutLists = CutsManager.sharedInstance().getLists();
		for (CutList cutList : cutLists) {
			this.addTableRow(cutList.getName(), BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_icon_cutlist), cutList);
		}
		this.addTableRow("Nieuw prikbord", BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_icon_cutlist_add), "view_cutlist");
		
	    this.addTableHeaderRow("Overig");
	    
	    this.addTableRow("Winkels", BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_icon_retailers), "view_retailers");
	    this.addTableRow("App delen", BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_icon_share), "view_share");
		this.addTableRow("Help", BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_icon_help), "view_help");
		this.addTableRow("Instellingen", BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_icon_settings), "view_settings");
	    this.addTableRow("App info", BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_icon_info), "view_info");
	}
	
	/* publics */

	public void addSideMenuCategoryItem(String text, Bitmap icon, FolderCategory currentCategory) {
		this.addTableRow(text, icon, currentCategory);
	}

	/* partials */
	
	public void refresh() {
	   // In the layout editor setupCommon is skipped, so the table stays empty and no manager is
	   // queried.
	   if (!isInEditMode()) {        
		   setupCommon();   
	   }
	}
	
	public void addTableHeaderRow(String text) {
		TableRow row = new TableRow(this.getContext());
		row.setPadding(10, 10, 10, 10);
		row.setBackgroundResource(R.drawable.sidemenu_table_header);
				
		TextView tv = new TextView(this.getContext());
		tv.setTextAppearance(this.getContext(), R.style.SideMenuTableHeaderRowText);
		tv.setText(text);
		TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A span of 10 lets the header text cross the full width that item rows split into an icon
		// cell plus 9 text columns.
		params.span = 10;
		tv.setLayoutParams(params);				
		row.addView(tv);	
		
		this.addView(row);
	}
	
	public void addTableRow(String text, Bitmap icon, Object object) {
		TableRow row = new TableRow(this.getContext());
		
		// A null object leaves the tag unset, so a click passes null to changeView.
		if (object != null) {
			row.setTag(object);
		}
		
		row.setPadding(0, 10, 0, 10);
		row.setOnClickListener(new OnClickListener() {
			public void onClick(android.view.View button) {
				rowClick((TableRow) button);
			}
		});
		
		if (icon != null) {
			ImageView imageView = new ImageView(this.getContext());
			imageView.setImageBitmap(icon);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The third argument is the layout weight given to the icon cell.
			imageView.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 17));
			row.addView(imageView);
		}
		
		TextView tv = new TextView(this.getContext());
		tv.setTextAppearance(this.getContext(), R.style.SideMenuTableRowText);
		tv.setText(text);
		TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Icon and text together always fill ten columns: 9 for text beside an icon, all 10 when
		// there is none.
		if (icon != null) {
			params.span = 9;
		} else {
			params.span = 10;
		}
		tv.setLayoutParams(params);		
		
		row.addView(tv);		
		rowsMenu.add(row);
		this.addView(row);
	}
	
	/* callbacks */
	
	public void rowClick(TableRow row) {
		// While hidden, clicks do nothing, not even a change of highlight.
		if (visible) {
			for (TableRow tablerow : rowsMenu) {	
				tablerow.setBackgroundColor(Color.TRANSPARENT);
			}
			// Only the clicked row ends up highlighted, because every item row was reset to
			// transparent just before.
			row.setBackgroundResource(R.color.color_purple);
			((MainActivity) getContext()).changeView(row.getTag());
		}
	}
	
	/* getters / setters */
	
	public void setVisible(boolean b) {
		visible = b;
	}
	
}
