/*
 * Horizontally paged grid of folder covers. refresh sizes the grid to the main container and picks
 * rows and columns within fixed bounds. It then builds one GroupView page per screenful of
 * folders, each holding GridCells for its slice of the list. Only the settled page and the one
 * being scrolled to may paint; other pages free their cell bitmaps. A single-finger tap opens the
 * folder under it, and updatePaginator positions the page indicator.
 */
package nl.galrelor.gridview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

import nl.galrelor.MainActivity;
import nl.galrelor.R;
import nl.galrelor.data.Folder;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.App;
import nl.galrelor.library.AppPreferences;

public class GridView extends TestHorizontalPagedScrollView
{
	private int columns = 1;
	private int rows = 1;
	private int itemsPerPage = 0;

	private int width = 0;
	private int height = 0;

	private int lastTouchX = 0;
	private int lastTouchY = 0;

	private LinearLayout container = null;

	private ArrayList<GroupView> groupViews = new ArrayList<GroupView>();
	/**
	 * Set by refresh from the folder manager; setupPages reads it, so pages can only be built
	 * after refresh has run.
	 */
	private ArrayList<Folder> foldersFiltered = null;

	/**
	 * Decoded once per grid and shared by every cell it creates.
	 */
	private Bitmap placeholderBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.cover_placeholder );
	private Bitmap coverReadBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.cover_read );
	private Bitmap coverFavoriteBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.cover_favorite );

	/**
	 * -1 until a page change is reported; refresh resets it to 0 when the folder data changed.
	 */
	private int lastScrollPageIndex = -1;
	
	public GridView(Context context)
	{
		super(context);
		init();
	}

	public GridView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		init();
	}

	public GridView(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
		init();
	}
	
	/**
	 * Pages are rebuilt only on first setup, on a page count or items per page change, or when the
	 * data changed; otherwise the existing cells are kept.
	 */
	public void setupPages( int pageCount, int itemsPerPage, boolean dataChanged )
	{
		if( container == null )
		{
			container = new LinearLayout( getContext() );
			container.setOrientation( LinearLayout.HORIZONTAL );
			addView( container );
		}else if( groupViews.size() == pageCount && this.itemsPerPage == itemsPerPage && dataChanged == false )
		{
			return;
		}
		this.itemsPerPage = itemsPerPage;
		
		container.removeAllViews();
		groupViews.clear();
		
		for( int i = 0; i < pageCount; i++ )
		{
			GroupView groupView = new GroupView( getContext(), i );
			groupView.setLayoutParams( new FrameLayout.LayoutParams( width, height ) );
			container.addView( groupView );
			
			// Page i takes the folders from i × itemsPerPage up to the next page's start, stopping
			// at the end of the list; with 6 per page, page 2 gets indices 12 to 17.
			for( int x = itemsPerPage * i; x < ( i + 1 ) * itemsPerPage && x < foldersFiltered.size(); x++ )
			{
				Folder folder = foldersFiltered.get( x );
				GridCell cell = new GridCell( folder, placeholderBitmap, coverReadBitmap, coverFavoriteBitmap );
				groupView.addGridCell( cell );
			}
			
			groupViews.add( groupView );
		}
	}
	
	/**
	 * Lets the incoming page paint before the scroll settles; an index outside the page list is
	 * ignored.
	 */
	@Override
	protected void onPageIndexWillChange( int pageIndex )
	{
		if( pageIndex < groupViews.size() && pageIndex >= 0 )
		{
			groupViews.get( pageIndex ).setPaintAllowed( true );
			groupViews.get( pageIndex ).invalidate();
		}
	}
	
	/**
	 * Only the settled page keeps painting, and the others stop and free their cell bitmaps. A
	 * negative index matches no page, so every page is cleared.
	 */
	@Override
	public void onPageIndexChanged( int pageIndex )
	{
		if( pageIndex < groupViews.size() )
		{
			for( int i = 0; i < groupViews.size(); i++ )
			{
				if( i == pageIndex )
				{
					groupViews.get( pageIndex ).setPaintAllowed( true );
					groupViews.get( pageIndex ).invalidate();
				}else{
					groupViews.get( i ).setPaintAllowed( false );
					groupViews.get( i ).clearCache();
				}
			}
			
			App.log( "lastScrollPageIndex " + lastScrollPageIndex + " pageIndex " + pageIndex );
			lastScrollPageIndex = pageIndex;
		}
	}

	/**
	 * Treats a single-pointer up or cancel within 4 dp of the down position as a tap; events with
	 * more than one pointer are ignored.
	 */
	@Override
	protected void passedOnTouch( View v, MotionEvent ev )
	{
		int pointCount = ev.getPointerCount();
		int eventType = ev.getActionMasked();

		if( pointCount == 1 )
		{
			if( eventType == MotionEvent.ACTION_DOWN )
			{
				lastTouchX = Math.round( ev.getX() );
				lastTouchY = Math.round( ev.getY() );
			}else if( eventType == MotionEvent.ACTION_UP || eventType == MotionEvent.ACTION_CANCEL )
			{
				App.log( "lastTouchX " + lastTouchX + " = " + ev.getX() );
				App.log( "lastTouchY " + lastTouchY + " = " + ev.getY() );
				
				int tolerance = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics() );
				
				if( Math.abs( lastTouchX - ev.getX() ) > tolerance || Math.abs( lastTouchY - ev.getY() ) > tolerance )
				{
					return;
				}
				
				if( groupViews.size() > currentPageIndex )
				{
					GroupView groupView = groupViews.get( currentPageIndex );
					Folder folder = groupView.getFolderBehindTouch( Math.round( ev.getX() ), Math.round( ev.getY() ) );
					if( folder != null )
					{
						folder.setRead( true );
						AppPreferences.sharedInstance().folderRead( folder, true );
						
						// The grid must sit in a MainActivity, or this cast throws
						// ClassCastException.
						MainActivity actity = (MainActivity) getContext();
						actity.showFolder( folder );
					}
				}
			}
		}
	}

	/**
	 * Returns 300 pixels scaled by the screen density App reports, or 80% of the given height when
	 * that is smaller. At density 2.0 this is 600 px, but a height of 500 gives 400.
	 */
	public int getBestCoverFitHeight( int height )
	{
		int intendedHeight = (int) ( 300.0 * App.sharedInstance().getScreenDensity() );
		if( height < intendedHeight )
			intendedHeight = (int) ( height * 0.8 );
		return intendedHeight; 
	}
	
	public int getBestCoverFitWidth( int width )
	{
		int intendedWidth = (int) ( 200.0 * App.sharedInstance().getScreenDensity() );
		if( width < intendedWidth )
			intendedWidth = (int) ( width * 0.8 );
		return intendedWidth;
	}

	/**
	 * Recomputes only when no height is known yet or the container is at least as tall as the last
	 * height plus the 60 dp bar; a container that got shorter leaves the layout unchanged.
	 */
	public void refresh()
	{
		FrameLayout actionBarContainer = (FrameLayout) ( (Activity) getContext() ).findViewById( R.id.mainContainer );
		int actionBarHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics() );

		if( this.height <= 0 || ( this.height + actionBarHeight ) <= actionBarContainer.getHeight() )
		{
			width = actionBarContainer.getWidth();
			height = actionBarContainer.getHeight() - actionBarHeight;
			App.log( "Refresh" );

			foldersFiltered = MainActivityHelper.sharedInstance().getFolderManager().getFolders();
			int folderCount = foldersFiltered.size();

			// DETERMINE COLUMNS AND ROWS
			double coverWidth = 200.0 * App.sharedInstance().getScreenMultiplier();
			double coverHeight = 250.0 * App.sharedInstance().getScreenMultiplier();
			App.log( "coverWidth " + coverWidth + " coverHeight " + coverHeight );
			// With a multiplier of 1, a 1000x700 area gives floor(700/250) = 2 rows and
			// floor(1000/200) = 5 columns.
			rows = (int) Math.floor( height / coverHeight );
			columns = (int) Math.floor( width / coverWidth );
			App.log( "rows " + rows + " columns " + columns );

			// Landscape is clamped to 1 to 3 rows and 2 to 5 columns, portrait to 2 to 3 rows and
			// 2 to 4 columns.
			if( this.width > this.height )
			{
				rows = Math.max( rows, 1 );
				columns = Math.max( columns, 2 );
				rows = Math.min( rows, 3 );
				columns = Math.min( columns, 5 );
			} else
			{
				rows = Math.max( rows, 2 );
				columns = Math.max( columns, 2 );
				rows = Math.min( rows, 3 );
				columns = Math.min( columns, 4 );
			}

			// At least one, so an empty folder list still yields one page.
			folderCount = Math.max( folderCount, 1 );

			// DETERMINE CELL DIMENSIONS
			int cellWidth = ( width / columns );
			int cellHeight = ( height / rows );

			// DETERMINE NUMBERS OF PAGES
			int pageCount = (int) Math.ceil( ( folderCount + 0.0 ) / rows );
			int columnCount = (int) Math.ceil( ( pageCount + 0.0 ) / columns );
			int allColumns = columnCount * columns;
			pageCount = (int) Math.max( Math.ceil( allColumns / columns ), 1 );
			
			boolean dataChanged = false;
			
			if( MainActivityHelper.sharedInstance().getFolderManager().isDataChanged() )
			{
				App.log( "Data changed" );
				lastScrollPageIndex = 0;
				dataChanged = true;
			}
			
			setupPages( pageCount, rows * columns, dataChanged );
			
			// Every cell bitmap is freed so each page repaints at the new size.
			for( int i = 0; i < groupViews.size(); i++ )
			{
				groupViews.get(i).setDimensions( width, height, columns, rows );
				groupViews.get(i).clearCache();
			}

			App.log( "height " + height + " width " + width + " columnWidth " + cellWidth + " rowHeight " + cellHeight );

			// Replaying the page-change hooks for the remembered page makes it the only one
			// allowed to paint.
			onPageIndexWillChange( lastScrollPageIndex );
			scrollToPageIndex( lastScrollPageIndex );
			onPageIndexChanged( lastScrollPageIndex );
		}
	}
	
	/**
	 * Frees every page except the last settled one, which keeps painting.
	 */
	public void clearAllCache()
	{
		Iterator<GroupView> iterator = groupViews.iterator();
		while( iterator.hasNext() )
		{
			GroupView groupView = iterator.next();
			if( lastScrollPageIndex != groupView.getPageIndex() )
			{
				groupView.setPaintAllowed( false );
				groupView.clearCache();
			}
		}
	}
	
	/**
	 * Hides the indicator's container when there is at most one page; otherwise slides the
	 * indicator so page 0 sits at the left and the last page at the right end.
	 */
	@Override
	protected void updatePaginator()
	{
		ImageView image = (ImageView) ( (View)getParent() ).findViewById( R.id.pagination );
		if( image != null )
		{
			View rand = (View) image.getParent();
			
			if( groupViews.size() <= 1 )
			{
				rand.setVisibility( View.INVISIBLE );
			}else{
				rand.setVisibility( View.VISIBLE );
			
				int imageWidth = image.getWidth();
				int randWidth = rand.getWidth();
			
				int index = getCurrentPageIndex();

				int marginLeft = 0;
			
				// For example, a 300 px track, a 60 px indicator and 5 pages put page 2 at (240 /
				// 4) × 2 = 120 and page 4 at 240, flush with the right edge.
				if( index != 0 )
					marginLeft = ( ( ( randWidth - imageWidth ) / (groupViews.size() - 1) ) * index );
			
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
				layoutParams.leftMargin = marginLeft;
				image.requestLayout();
			}
			
		}
	}
}
