/*
 * One page of the grid: draws its cells row by row from their cached bitmaps and maps taps back to
 * folders. It paints only while GridView allows it. When the download queue is empty, each draw
 * first clears every cell's busy flag so cells may request their cover again.
 */
package nl.galrelor.gridview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import nl.galrelor.data.Folder;
import nl.galrelor.library.App;
import nl.galrelor.library.DownloadHandler;

public class GroupView extends View
{
	private Paint paint = new Paint();
	private Rect rectSrc = new Rect();
	private Rect rectDst = new Rect();
	
	private int cellWidth = 0;
	private int cellHeight = 0;
	
	private ArrayList<GridCell> cells = new ArrayList<GridCell>();
	private int columns = 1;
	private int rows = 1;

	private int pageIndex = -1;
	
	/**
	 * False by default, so a new page draws nothing until GridView allows it.
	 */
	private boolean paintAllowed = false;
	
	public GroupView(Context context, int pageIndex)
	{
		super(context);
		this.pageIndex = pageIndex;
	}
	
	public void addGridCell( GridCell cell )
	{
		cells.add( cell );
	}
	
	public void setPaintAllowed( boolean paintAllowed )
	{
		this.paintAllowed = paintAllowed;
	}
	
	/**
	 * Integer division: 1000 px over 3 columns gives 333 px cells, leaving 1 px unused at the
	 * right.
	 */
	public void setDimensions( int width, int height, int columns, int rows )
	{
		this.columns = columns;
		this.rows = rows;
		
		cellWidth = width / columns;
		cellHeight = height / rows;
	}

	public boolean clearCache()
	{
		boolean clearedSomething = false;

		Iterator<GridCell> iterator = cells.iterator();
		while( iterator.hasNext() )
		{
			GridCell cell = iterator.next();

			if( cell.clearCache() )
			{
				clearedSomething = true;
			}
		}
		
		if( clearedSomething )
		{
			App.log( "Clear cache groupview " + pageIndex );
			invalidate();
		}
		
		return clearedSomething;
	}
	
	public int getPageIndex()
	{
		return pageIndex;
	}
	
	/**
	 * Returns false without adding a cell when the index is past the grid size or past the
	 * existing cells.
	 */
	public boolean setFolderAtCellIndex( Folder folder, int index )
	{
		boolean set = false;
		
		if( index < (columns * rows) && index < cells.size() )
		{
			GridCell cell = cells.get( index );
			cell.setFolder( folder );
			set = true;
		}
		
		return set;
	}
	
	/**
	 * Positions are set only in onDraw, so this needs the page drawn at least once; the first cell
	 * containing the point wins.
	 */
	public Folder getFolderBehindTouch(int x, int y)
	{
		Folder result = null;
		
		Iterator<GridCell> iterator = cells.iterator();
		while( iterator.hasNext() )
		{
			GridCell cell = iterator.next();
			
			if( cell.getPosition().contains( x, y ) )
			{
				result = cell.getFolder();
				break;
			}
		}
		
		return result;
	}
	
	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		
		if( paintAllowed == true )
		{
		
			if( DownloadHandler.sharedInstance().isQueueEmpty() )
			{
				Iterator<GridCell> iterator = cells.iterator();
				while( iterator.hasNext() )
				{
					GridCell cell = iterator.next();
					cell.resetDownloadBusy();
				}
			}

			int index = 0;
			
			// Cells fill the grid row by row: 5 cells in a 3x2 grid fill row 0 and two places of
			// row 1. Cells past rows × columns are never drawn.
			for( int y = 0; y < rows; y++ )
			{
				for( int x = 0; x < columns; x++ )
				{
					int left = cellWidth * x;
					int top = cellHeight * y;

					GridCell cell = null;
					
					if( index < cells.size() )
					{
						cell = cells.get( index );
						index++;
					}
					
					if( cell != null )
					{
						rectSrc.set( 0, 0, cellWidth, cellHeight );
						rectDst.set( left, top, rectSrc.width() + left, rectSrc.height() + top );

						// drawCache must come before getCellBitmap so the bitmap exists, and the
						// stored position feeds getFolderBehindTouch.
						cell.drawCache( cellWidth, cellHeight, this );
						cell.setPosition( left, top, left + cellWidth, top + cellHeight );
						canvas.drawBitmap( cell.getCellBitmap(), rectSrc, rectDst, paint );
						
					}else{
						break;
					}
				}
			}
		}
		
	}
}
