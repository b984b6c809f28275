/*
 * Paints one folder's cover into an off-screen bitmap sized to its grid cell, which GroupView
 * copies to the screen on each draw. drawCache first paints a placeholder with the folder name and
 * requests the cover thumbnail once. When the thumbnail arrives, the callback repaints the cache
 * and invalidates the page: a plain scaled cover, or for a zero-page folder a stacked, tilted
 * cover with a title badge. clearCache frees the bitmap so the next drawCache rebuilds it.
 */
package nl.galrelor.gridview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import nl.galrelor.data.Folder;
import nl.galrelor.library.App;
import nl.galrelor.library.DownloadHandler;
import nl.galrelor.library.DownloadOperation;
import nl.galrelor.library.StatsManager;

public class GridCell
{
	private String placeholder = "none";
	private Folder folder = null;
	private Rect position = null;
	
	/**
	 * Off-screen picture of the whole cell at cellWidth by cellHeight; null before the first
	 * drawCache and after clearCache.
	 */
	private Bitmap cellCache = null;
	private boolean downloadBussy = false;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int padding = 0;
	private int textSize = 0;
	private GroupView parentView = null;
	private Bitmap placeholderBitmap = null;
	private Bitmap readCoverBitmap = null;
	private Bitmap coverFavoriteBitmap = null;
	
	/**
	 * Set by getCellBitmap and cleared by clearCache, while hit stays set until setFolder, so each
	 * folder assignment is reported to the stats at most once.
	 */
	private boolean visible = false;
	private boolean hit = false;
	
	/**
	 * The three bitmaps are only drawn from, never recycled here, so one set can be shared by many
	 * cells.
	 */
	public GridCell( Folder folder, Bitmap placeholder, Bitmap readBitmap, Bitmap favoriteBitmap )
	{
		placeholderBitmap = placeholder;
		readCoverBitmap = readBitmap;
		coverFavoriteBitmap = favoriteBitmap;
		
		this.folder = folder;
	}
	
	public String getPlaceFolder()
	{
		return placeholder;
	}
	
	public Folder getFolder()
	{
		return folder;
	}
	
	/**
	 * Clearing the busy flag lets the next drawCache request the new folder's cover right away,
	 * even while the old request is still pending.
	 */
	public void setFolder( Folder folder )
	{
		hit = false;
		downloadBussy = false;
		this.folder = folder;
		clearCache();
	}
	
	public void setPosition( int left, int top, int right, int bottom )
	{
		position = new Rect( left, top, right, bottom );
	}
	
	public Rect getPosition()
	{
		return position;
	}
	
	public Bitmap getCellBitmap()
	{
		visible = true;
		return cellCache;
	}
	
	public void resetDownloadBusy()
	{
		downloadBussy = false;
	}
	
	/**
	 * Rebuilds only when no cache exists or the size changed, so a cover painted by the callback
	 * is kept across draws until clearCache or a resize.
	 */
	public void drawCache( int width, int height, GroupView parentView )
	{
		if( cellCache == null || this.cellWidth != width || this.cellHeight != height )
		{

			cellWidth = width;
			cellHeight = height;
			
			// 20 dp and 16 dp in pixels: at a density of 2.0 that is 40 px padding and 32 px text.
			padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 20, parentView.getResources().getDisplayMetrics() );
			textSize = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, parentView.getResources().getDisplayMetrics() );
			
			paintWithPlaceholder();
			
			// The busy flag stops a second thumb request for this cell while one is still pending;
			// setFolder clears it for the new folder, GroupView once the download queue is empty.
			if( downloadBussy == false )
			{
				downloadBussy = true;
				this.parentView = parentView;
				final Folder requested = folder;
				
				DownloadHandler.sharedInstance().requestFolderThumb( folder, new DownloadHandler.DownloadHandlerDelegate() {

					@Override
					public void downloadReady( DownloadOperation operation )
					{
						// The cell was given another folder meanwhile: that folder's cover is asked for.
						if( requested != folder )
							return;
						downloadBussy = false;
						Bitmap image = operation.getResponseImage();
						if( image != null )
						{
							// A hit is counted only if the cell was drawn since its last
							// clearCache and this folder has not been counted yet.
							if( visible == true && hit == false )
							{
								hit = true;
								StatsManager.sharedInstance().folderHit( folder );
							}
							// A zero-page folder gets the stacked cover with a title badge instead
							// of a plain cover.
							if( folder.getPages() == 0 )
							{
								paintWithLocationCover( image );
							}else{
								paintWithCover( image );
							}
							
							// Both paint paths copy the image into cellCache, so it can be
							// recycled here.
							image.recycle();
							updateParent();
						}
					}
				}  );
			}
		}
	}
	
	private void updateParent()
	{
		if( parentView != null )
			parentView.invalidate();
	}
	
	/**
	 * Scales the placeholder to fit the cell less padding and centres it. For example, a 500x500
	 * placeholder in a 300x400 cell with 40 px padding gets factor min(0.52, 0.72) = 0.52 and is
	 * drawn 260x260 from (20, 70).
	 */
	private void paintWithPlaceholder()
	{
		clearCache();
		
		cellCache = Bitmap.createBitmap( cellWidth, cellHeight, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( cellCache );
		Paint paint = new Paint();
		
		Matrix mat = new Matrix();
		float factor = getScaleFactor( placeholderBitmap, cellWidth - padding, cellHeight - padding );
		mat.setScale( factor, factor ); 
		mat.postTranslate(
				(cellWidth - placeholderBitmap.getWidth() * factor ) / 2.0f,
				(cellHeight - placeholderBitmap.getHeight() * factor ) / 2.0f
				);  

		canvas.drawBitmap( placeholderBitmap, mat, paint );
		
		paint.setColor( 0xff888888  );
		paint.setTextSize( textSize );
		Rect r = new Rect();
		paint.getTextBounds( folder.getName(), 0, folder.getName().length(), r );
		
		canvas.drawText( folder.getName(), ( cellWidth - r.right ) / 2, ( cellHeight - r.bottom ) / 2, paint );
	}
	
	/**
	 * Only ever shrinks: returns 1 when the image already fits, otherwise the smaller ratio so
	 * both sides fit. For example, 400x200 into 300x300 gives min(0.75, 1.5) = 0.75.
	 */
	private float getScaleFactor( Bitmap image, float maxWidth, float maxHeight )
	{
		float factor = 1.0f;
		
		if( image.getWidth() > maxWidth || image.getHeight() > maxHeight )
		{
			factor = Math.min(
					maxWidth / ( image.getWidth() + 0.0f ),
					maxHeight / ( image.getHeight() + 0.0f )
			);
		}
		
		return factor;
	}
	
	private void paintWithCover( Bitmap cover )
	{
		clearCache();
		
		cellCache = Bitmap.createBitmap( cellWidth, cellHeight, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( cellCache );
		Paint paint = new Paint();
		
		paint.setFilterBitmap( true );
		Rect rectSrc = new Rect( 0, 0, cover.getWidth(), cover.getHeight() );;
		RectF rectDst = new RectF();

		float factor = getScaleFactor( cover, cellWidth - padding, cellHeight - padding );
		rectDst.set( 0, 0, factor * cover.getWidth(), factor * cover.getHeight() );
		// Centring offsets: a 260x200 scaled cover in a 300x400 cell sits at (20, 100).
		float paddingLeft = ( cellWidth - rectDst.right ) / 2;
		float paddingTop = ( cellHeight - rectDst.bottom ) / 2;
		rectDst.set( paddingLeft, paddingTop, paddingLeft + rectDst.right, paddingTop + rectDst.bottom );
		canvas.drawBitmap( cover, rectSrc, rectDst, paint );
		
		if( folder.getPages() != 0 )
		{
			if( folder.getRetailer() != null )
			{
				if( folder.getRetailer().isFavorite( true ) )
				{
					// Right-aligned with the cover's right edge and placed half the text size
					// below the cover, since cellHeight - paddingTop is where the cover ends.
					canvas.drawBitmap( coverFavoriteBitmap, ( cellWidth - ( coverFavoriteBitmap.getWidth() + paddingLeft ) ), ( cellHeight - paddingTop ) + textSize / 2, paint );
				}
			}
			
			if( folder.isRead() )
			{
				rectSrc.set( 0, 0, readCoverBitmap.getWidth(), readCoverBitmap.getHeight() );
				canvas.drawBitmap( readCoverBitmap, rectSrc, rectDst, paint );
			}
		}
	}
	
	/**
	 * Builds a bitmap enlarged by the reach of a 6° tilt and draws two darkened copies tilted each
	 * way, with the cover upright on top. It then hands the result to paintWithCover and adds a
	 * centred title badge. A 200x300 cover gives about 231 (200 + 300·sin 6°) by 320 (300 +
	 * 200·sin 6°).
	 */
	private void paintWithLocationCover( Bitmap cover )
	{
		int originalWidth = cover.getWidth();
		int originalHeight = cover.getHeight();

		double rotateAngleA = 6;
		double rotateAngleB = 6;
		
		double width = originalWidth + originalHeight * Math.sin( rotateAngleA / 180 * Math.PI );
		double height = originalHeight + originalWidth * Math.sin( rotateAngleB / 180 * Math.PI );
		
		Bitmap resultBitmap = Bitmap.createBitmap( (int)width, (int)height, Bitmap.Config.ARGB_8888 );
		Canvas resultCanvas = new Canvas( resultBitmap );
		
		Matrix matrix = new Matrix();
		
		Bitmap coverCopy = Bitmap.createBitmap( (int)width, (int)height, Bitmap.Config.ARGB_8888 );
		Canvas copyCanvas = new Canvas( coverCopy );
		Paint paint = new Paint();
		
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		
		paint.setShadowLayer( 5, 0, 0, Color.BLACK );
		copyCanvas.drawBitmap( cover, 0, 0, paint );
		
		paint.clearShadowLayer();
		paint.setColor( Color.rgb( 1, 1, 1 ) );
		paint.setAlpha( 52 );
		
		copyCanvas.drawRect( new Rect( 0, 0, originalWidth, originalHeight ), paint );
		
		// topLeft and bottomLeft equal the extra width and height of the enlarged bitmap.
		float topLeft = (float) ( originalHeight * Math.sin( rotateAngleA / 180 * Math.PI ) );
		matrix.postTranslate( topLeft, 0 );
		matrix.postRotate( (float) rotateAngleA );
		
		resultCanvas.drawBitmap( coverCopy, matrix, null );
		// Rotating back cancels the last rotation, so the next copy builds on the translation
		// alone; the net shift before the second tilt is (0, bottomLeft).
		matrix.postRotate( -(float) rotateAngleA );
		
		float bottomLeft = (float) ( originalWidth * Math.sin( rotateAngleA / 180 * Math.PI ) );
		matrix.postTranslate( -topLeft, bottomLeft );
		matrix.postRotate( -(float) rotateAngleA );
		
		resultCanvas.drawBitmap( coverCopy, matrix, null );
		matrix.postRotate( (float) rotateAngleA );
		
		// The net transform is now a plain shift by half the extra width and height, which centres
		// the upright cover.
		matrix.postTranslate( 0, -bottomLeft );
		matrix.postTranslate( topLeft/2, bottomLeft/2 );
		
		paint.reset();
		paint.setFilterBitmap( true );
		paint.setShadowLayer( 5, 0, 0, Color.BLACK );
		// The top copy is the cover itself: only the two underneath are darkened.
		resultCanvas.drawBitmap( cover, matrix, paint );
		
		// The temporaries are freed only after paintWithCover has drawn the result into a new
		// cellCache, which the badge below is drawn on.
		coverCopy.recycle();
		paintWithCover( resultBitmap );
		resultBitmap.recycle();
		
		Canvas canvas = new Canvas( cellCache );
		
		Rect r = new Rect();
		String title = "Kies locatie";
		paint.reset();
		paint.setAntiAlias( true );
		paint.setTextSize( textSize );
		paint.getTextBounds( title, 0, title.length(), r );
		int titleWidth = r.right - r.left;
		int titleHeight = r.bottom - r.top;

		paint.reset();
		paint.setColor( Color.BLACK );
		paint.setAlpha( 150 );

		// The box spans the title width plus padding on each side, from padding above the centred
		// title down to its lower edge, with corners rounded by padding.
		RectF textBackgroundRect = new RectF( ( cellWidth - titleWidth ) / 2 - padding, ( cellHeight - titleHeight ) / 2 - padding, 0, 0 );
		textBackgroundRect.right = textBackgroundRect.left + titleWidth + padding * 2;
		textBackgroundRect.bottom = textBackgroundRect.top + titleHeight + padding;
		
		canvas.drawRoundRect( textBackgroundRect, padding, padding, paint );

		paint.reset();
		paint.setAntiAlias( true );
		paint.setColor( Color.WHITE );
		paint.setTextSize( textSize );
		canvas.drawText( title, ( cellWidth - r.right ) / 2, ( cellHeight - r.bottom ) / 2, paint );
	}
	
	/**
	 * Returns whether a bitmap was freed, so GroupView can invalidate only when something changed;
	 * visible is reset either way.
	 */
	public boolean clearCache()
	{
		boolean clearedSomething = false;
		visible = false;
		
		if( cellCache != null )
		{
			cellCache.recycle();
			cellCache = null;
			
			App.log( "Clear cell cache " + folder.getName() );
			clearedSomething = true;
		}
		
		return clearedSomething;
	}

}
