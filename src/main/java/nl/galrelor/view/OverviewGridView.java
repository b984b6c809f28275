/*
 * Lays out folder covers as a horizontally paged grid. After setSize supplies the visible area,
 * calculateColumns picks rows and columns per page from the width and the orientation, then sizes
 * the grid to hold every folder in whole pages. It also publishes the chosen thumbnail width and
 * height on App's shared instance. getPages, getRows, getColumns and getColumnsAll read back what
 * calculateColumns stored, and the accessibility overrides are left empty.
 */
package nl.galrelor.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;

import nl.galrelor.library.App;
import nl.galrelor.library.DeviceInfoManager;

public class OverviewGridView extends GridView {

	private int width = 0;
	private int height = 0;
	
	private int rows = 0;
	private int columns = 0;
	private int columnsAll = 0;
	
	public OverviewGridView(Context context) {
		super(context);
	}
	
	public OverviewGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OverviewGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void calculateColumns(int folderCount) {
		
		// Until setSize has given a positive width and height, calls change nothing, and every
		// count keeps its earlier value, which is zero at first.
		if (width > 0 && height > 0) {
			
			// The view's context must be an Activity for this cast.
			boolean landscape = DeviceInfoManager.getScreenOrientationLandscape((Activity) getContext());
			if (width <= 720) {
				if(landscape) {
					rows = 1;
					columns = 4;
				} else {
					rows = 2;
					columns = 2;
				}
			} else {				
				if(landscape) {
					rows = 2;
					columns = 5;
				} else {
					rows = 3;
					columns = 3;
				}				
			}
			
			// total columns, rounded up to whole pages of 'columns' width
			columnsAll = (int) Math.ceil(Math.ceil( (folderCount > 0 ? folderCount : 1) / (double) rows) / (double) columns) * columns;
			
			// Integer division drops remainders: a width of 720 over 4 columns gives 180 px, and a
			// height of 600 over 3 rows gives 200.
			int columnWidth = width / columns;
			int rowHeight = height / rows;
			
			int w = columnWidth;
			int h = OverviewCoverView.getBestHeight(rowHeight,width);
			
			App.sharedInstance().setFolderThumbWidth(w);
			App.sharedInstance().setFolderThumbHeight(h);
			
			// The spare height in each row, rowHeight minus the cover height, becomes the gap
			// between rows, and half of it is used as top padding to centre the covers.
			this.setVerticalSpacing(rowHeight-h);
			this.setStretchMode(GridView.NO_STRETCH);
			
			this.setNumColumns(columnsAll);
			this.setColumnWidth(columnWidth);
			
			// The width covers every column, not just the screen, so with more than one page the
			// grid runs past the visible width.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(columnsAll * columnWidth, FrameLayout.LayoutParams.FILL_PARENT);
			this.setLayoutParams(params);	
			this.setPadding(0, (rowHeight-h)/2, 0, 0);
			
			App.log("height "+height+" width "+width+" columnWidth "+columnWidth+" columnsOverall "+columnsAll+" "+(columnsAll * columnWidth));
			
		}
	}
	
	public int getPages() {
		
		int pages = 0;
		
		if (columnsAll != 0 && columns != 0) {			
			// columnsAll is a whole multiple of columns, so this divides exactly. For example, 10
			// folders on a 3x3 page need ceil(10/3)=4 columns, rounded up to 6, which makes 2
			// pages. Before any layout this returns 0.
			pages = (int) Math.ceil( columnsAll / columns );
			if (pages <= 1) {
				pages = 1;
			}
		}
		
		return pages;
	}

	public void setSize(int width, int height) {		
		this.width = width;
		this.height = height;		
	}
	
	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}
	
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		return;
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		return;
	}

	@Override
	public void onInitializeAccessibilityNodeInfoForItem(View view, int position, AccessibilityNodeInfo info) {
		return;
	}

	@Override
	public void addChildrenForAccessibility(ArrayList<View> childrenForAccessibility) {
		return;
	}

	public int getColumnsAll() {
		return columnsAll;
	}

}
