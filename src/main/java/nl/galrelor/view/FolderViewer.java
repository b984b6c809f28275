package nl.galrelor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

import nl.galrelor.FolderViewerActivity;
import nl.galrelor.R;
import nl.galrelor.data.Product;
import nl.galrelor.library.App;

public class FolderViewer extends View
{
	// Receives product taps and scale changes from this view
	public interface FolderViewerDelegate
	{
		public void productHit(Product product);
		public void scaleChanged(float scale);
	}
	
	// This matrix holds the current pan and zoom of the image
	private Matrix matrix = new Matrix();
	
	// The 3x3 matrix containing the current pan and zoom values for this image
	private float[] matrixValues;
	
	// Detects pinch-zoom gestures
	private ScaleGestureDetector mScaleDetector;
	
	// These PointF objects are used to record the touch points
	private PointF touchStart = new PointF();
	private PointF touchMoveLast = new PointF();
	private PointF touchEnd = new PointF();
	private float saveScale = 1f;
	private float redundantXSpace, redundantYSpace;
	private float right, bottom, origWidth, origHeight, bmWidth, bmHeight, minScale = 1;

	// The touchEvents are stored so we can keep track of what we are doing
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private int mode = NONE;

	// A delegate that handles products tap event
	private FolderViewerDelegate delegate;
	
	// Reference to the image that needs to be drawn
	private int pageIndex = -1;
	private boolean dualPage = false, pageLoaded = false;
	private Bitmap iconProduct, bitmapPrimary = null, bitmapSecondary = null;
	// Reference to the view data
	private float width, height;
	
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();

	private Rect rectSrcLeft = new Rect();
	private Rect rectDstLeft = new Rect();
	private Rect rectSrcRight = new Rect();
	private Rect rectDstRight = new Rect();
	
	// Time of the last single tap, used to detect double taps
	private long doubleTapTime = 0;
	
	// Our painter
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	
	// Reference to the products this folder has
	private ArrayList<Product> products = new ArrayList<Product>();
	
	// Our parent folderview activity
	private FolderViewerActivity folderViewerActivity = null;
	
	// Constructor that requires a context
	public FolderViewer(Context context)
	{
		// Call our parent constructor
		super(context);

		// Save the reference to the current activity
		folderViewerActivity = (FolderViewerActivity)context;
		
		// Make sure to allow click / press
		super.setClickable(true);
		
		// Load the product icon
		iconProduct = BitmapFactory.decodeResource(getResources(), R.drawable.icon_link_type_1);

		// Create our scale detector
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		matrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		
		// What happens when a touch event is fired
		setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Send this event to our scale detector
				mScaleDetector.onTouchEvent(event);

				// Get the current matrix values
				matrix.getValues(matrixValues);
				float x = matrixValues[Matrix.MTRANS_X];
				float y = matrixValues[Matrix.MTRANS_Y];
				
	    		// Retrieve the point where we hit
	    		PointF curr = new PointF(event.getX(), event.getY());
	    		
	    		// Check the hit action
				switch (event.getAction())
				{
					// We pressed
					case MotionEvent.ACTION_DOWN:
						
						// Track where we started the drag and move
						touchMoveLast.set(event.getX(), event.getY());
						touchStart.set(touchMoveLast);
						// Set the drag mode
						mode = DRAG;
						break;
					
					// A touch event is fired
					case MotionEvent.ACTION_MOVE:
						// Move while in drag mode
						if (mode == DRAG)
						{
							float deltaX = curr.x - touchMoveLast.x;
							float deltaY = curr.y - touchMoveLast.y;
							
							// Content size at the current zoom, from the fitted size computed in
							// onMeasure.
							float scaleWidth = Math.round(origWidth * saveScale);
							float scaleHeight = Math.round(origHeight * saveScale);
							
							// When the content is narrower than the view it stays centred
							// horizontally, so only vertical movement is allowed, clamped to
							// [-bottom, 0].
							if (scaleWidth < width)
							{
								deltaX = 0;
								if (y + deltaY > 0)
									deltaY = -y;
								else if (y + deltaY < -bottom)
									deltaY = -(y + bottom);
							}
							else if (scaleHeight < height)
							{
								deltaY = 0;
								if (x + deltaX > 0)
									deltaX = -x;
								else if (x + deltaX < -right)
									deltaX = -(x + right);
							}
							else
							{
								if (x + deltaX > 0)
									deltaX = -x;
								else if (x + deltaX < -right)
									deltaX = -(x + right);
								
								if (y + deltaY > 0)
									deltaY = -y;
								else if (y + deltaY < -bottom)
									deltaY = -(y + bottom);
							}
							
							// Translate based on movement
							matrix.postTranslate(deltaX, deltaY);
							
							// Track the current point
							touchMoveLast.set(curr.x, curr.y);
						}
						break;
		
					// A pointer releases
					case MotionEvent.ACTION_POINTER_UP:
						mode = NONE;
						break;
						
					// We released
					case MotionEvent.ACTION_UP:
					{
						boolean checkProduct = false;
						// Only a one-finger gesture that was still a drag when lifted counts as a
						// tap on products; a pinch switches mode to ZOOM.
						if (event.getPointerCount() == 1 && mode == DRAG)
							checkProduct = true;
						// Reset the state
						mode = NONE;
						touchEnd.set(curr.x, curr.y);
						
						if (event.getPointerCount() == 1)
						{
							// Track how much we deviate from where we started
							int xDiff = (int) Math.abs(curr.x - touchStart.x);
							int yDiff = (int) Math.abs(curr.y - touchStart.y);
							
							// A lift within 3 pixels of the press is a tap; two taps within 500 ms
							// are a double tap, which toggles zoom and suppresses the product
							// check.
							if (xDiff < 3 && yDiff < 3)
							{
								if (doubleTapTime > System.currentTimeMillis() - 500)
								{
									// Reset so a third quick tap starts a new pair instead of
									// toggling again.
									doubleTapTime = 0;
									performDoubleClick(curr);
									checkProduct = false;
								}
								else
								{
									doubleTapTime = System.currentTimeMillis();
								}
							}
							
							boolean productFound = false;
							
							// Check in all our products
							if (checkProduct)
							{
								// What is our tap bandwidth
								float blockSize = iconProduct.getWidth();
								
								// Check if any products intersect
								for (Product product : products)
								{
									// Get the current icon position
									PointF productPos = product.getPosCurrent();
									float productX = productPos.x;
									float productY = productPos.y;
									
									// Hit test uses a square of twice the icon width around the
									// icon's drawn top-left corner, as stored by onDraw.
									if (curr.x >= productX - blockSize && curr.x <= productX + blockSize && curr.y >= productY - blockSize && curr.y <= productY + blockSize)
									{
										App.log("Product hit " + product.getUrl());
										
										if (delegate != null)
										{
											delegate.productHit(product);
											productFound = true;
										}
										
										// One is enough
										break;
									}
								}
								
								// If no product is found, also trigger
								if (!productFound && delegate != null)
								{
									// A null product tells the delegate that a tap landed on no
									// product.
									delegate.productHit(null);
								}
							}
							
							// Any one-finger lift, tap or drag, hides the thumbnails.
							folderViewerActivity.thumbsHideIfVisible();
						}
						
						break;
					}
				}
				
				invalidate();
				return true;
			}
		});
	}
	
	public void setDelegate(FolderViewerDelegate delegate)
	{
		this.delegate = delegate;
	}
	
	public RectF getPageContainer()
	{
		RectF rect = new RectF();
		
		if (!dualPage)
			rect.set(rectDstLeft);
		else
			rect.set(rectDstLeft.left, rectDstLeft.top, rectDstRight.right, rectDstRight.bottom);
		
		return rect;
	}
	
	public boolean alreadyLoaded(int pageIndex)
	{
		return pageLoaded && this.pageIndex == pageIndex;
	}
	
	public void clearImages()
	{
		// Remove old products
		products.clear();
		
		// Reset the pageIndex
		pageIndex = -1;
		
		// No loaded image yet
		pageLoaded = false;
		
		// If we still have bitmaps, recycle them
		if (bitmapPrimary != null || bitmapSecondary != null)
		{
			if (bitmapPrimary != null)
			{
				bitmapPrimary.recycle();
				bitmapPrimary = null;
			}
			if (bitmapSecondary != null)
			{
				bitmapSecondary.recycle();
				bitmapSecondary = null;
			}

			// And redraw
			invalidate();
		}
	}
	
	public void addImage(Bitmap bitmap, int pageIndex, boolean dualPage)
	{
		// If the page is already loaded, discard the new input
		if (pageLoaded)
			return;
		
		// Set or update the dualpage boolean
		this.dualPage = dualPage;
		
		// Correct bitmap
		if (bitmap != null)
		{
			// In dual mode only even page indexes take this branch; it widens the layout to half
			// the old doubled width plus this bitmap's width, so the primary must arrive first for
			// the sum to mean primary plus secondary.
			if (dualPage && (!dualPage || pageIndex % 2 != 1))
			{
				bmWidth = (bmWidth / 2) + bitmap.getWidth();
				bmHeight = Math.max(bitmap.getHeight(), bmHeight);
				
				if (bitmapSecondary != null)
				{
					bitmapSecondary.recycle();
					bitmapSecondary = null;
				}
					
				// Set the new bitmap and update the reference
				bitmapSecondary = bitmap;
				
				// Check if we are done
				if (bitmapPrimary != null)
					pageLoaded = true;
			}
			else
			{
				// Keep reference of retrieved page in view
				this.pageIndex = pageIndex;
				
				if (bitmapPrimary != null)
				{
					bitmapPrimary.recycle();
					bitmapPrimary = null;
				}
				
				// Set the new bitmap and update the reference
				bitmapPrimary = bitmap;
				
				// Adjust the values
				bmWidth = bitmap.getWidth();
				bmHeight = bitmap.getHeight();

				if (dualPage)
				{
					// Until the secondary arrives, the layout reserves room for two pages of the
					// primary's width; the next branch replaces the guessed half.
					bmWidth *= 2;
				}
				else
				{
					// If we're not dualpage, we are loaded
					pageLoaded = true;
				}
			}
			
			if (pageLoaded)
			{
				App.log("Page is loaded " + this.pageIndex);
			}
			
			// Measure again, so onMeasure fits the new layout size, and redraw
			requestLayout();
			invalidate();
		}
	}
	
	public void setProducts(ArrayList<Product> collection)
	{
		products.clear();
		products.addAll(collection);
		
		invalidate();
	}
	
	public void performDoubleClick(PointF curr)
	{
		float mScaleFactor = 1;
		
		float origScale = saveScale;
		
		// Double tap toggles between the maximum and minimum zoom.
		if (saveScale != getMaxScale())
		{
			saveScale = getMaxScale();
			mScaleFactor = getMaxScale() / origScale;
		}
		else
		{
			saveScale = minScale;
			mScaleFactor = minScale / origScale;
		}
		
		performZoom(curr, mScaleFactor);
			
		if (saveScale == getMaxScale())
		{
			// At maximum zoom, the tapped point is moved toward the view centre, divided by the
			// scale; postTranslate clamps the result to the pan limits.
			float deltaX = -((curr.x - width / 2.0f) / saveScale);
			float deltaY = -((curr.y - height / 2.0f) / saveScale);
			
			// Relocate
			postTranslate(deltaX, deltaY);
		}
		else
		{
			// Back at minimum the matrix is rebuilt from scratch to fit and centre the whole
			// layout, dropping any pan offset.
			float scaleX =  width / bmWidth;
			float scaleY = height / bmHeight;
			float scale = Math.min(scaleX, scaleY);
			matrix.setScale(scale, scale);
	
			// Center the image
			saveScale = 1f;
			redundantYSpace = height - (scale * bmHeight);
			redundantXSpace = width - (scale * bmWidth);
			redundantYSpace /= (float) 2;
			redundantXSpace /= (float) 2;
	
			matrix.postTranslate(redundantXSpace, redundantYSpace);
		}
	}
	
	public boolean isZoomedIn()
	{
		return saveScale == getMaxScale();
	}
	
	public void zoomAtLastPoint()
	{
		// Zoom to the current maximum, and focus it at the point we last tapped
		float mScaleFactor = 1;
		
		float origScale = saveScale;
		
		if (saveScale != getMaxScale())
		{
			saveScale = getMaxScale();
			
			mScaleFactor = getMaxScale() / origScale;
			
			performZoom(touchEnd, mScaleFactor);
			
			if (saveScale == getMaxScale())
			{
				float deltaX = -((touchEnd.x - width / 2.0f) / saveScale);
				float deltaY = -((touchEnd.y - height / 2.0f) / saveScale);
				
				// Relocate
				postTranslate(deltaX, deltaY);
			}
	
			invalidate();
		}
	}
	
	public void zoomOut()
	{
		// Zoom out to the minimum and center the image again
		float origScale = saveScale;
		
		if (saveScale == getMaxScale())
		{
			saveScale = minScale;
			
			float mScaleFactor = minScale / origScale;
			
			performZoom(touchEnd, mScaleFactor);
			
			if (saveScale != getMaxScale())
			{
				float scaleX =  width / bmWidth;
				float scaleY = height / bmHeight;
				float scale = Math.min(scaleX, scaleY);
				matrix.setScale(scale, scale);
		
				// Center the image
				saveScale = 1f;
				redundantYSpace = height - (scale * bmHeight);
				redundantXSpace = width - (scale * bmWidth);
				redundantYSpace /= (float) 2;
				redundantXSpace /= (float) 2;
		
				matrix.postTranslate(redundantXSpace, redundantYSpace);
			}
	
			invalidate();
		}
	}
	
	// Used to scale up or down on detected change
	private void performZoom(PointF curr, float mScaleFactor)
	{
		if (delegate != null)
			delegate.scaleChanged(saveScale);
		
		// Pan limits: translation X stays within [-right, 0] and Y within [-bottom, 0]. Example:
		// width 1000, redundantXSpace 0, saveScale 3 gives right = 3000 - 1000 = 2000.
		right = width * saveScale - width - (2 * redundantXSpace * saveScale);
		bottom = height * saveScale - height - (2 * redundantYSpace * saveScale);

		if (saveScale != getMaxScale())
		{
			// Below maximum zoom, scaling is anchored on the view centre, not the gesture focus;
			// only the maximum zoom step uses the focus point.
			matrix.postScale(mScaleFactor, mScaleFactor, width / 2.0f, height / 2.0f);
			
			// Only zooming out can leave the image past an edge, so clamping is only needed when
			// the factor is below 1.
			if (mScaleFactor < 1)
			{
				matrix.getValues(matrixValues);
				float x = matrixValues[Matrix.MTRANS_X];
				float y = matrixValues[Matrix.MTRANS_Y];
				if (mScaleFactor < 1)
				{
					if (Math.round(origWidth * saveScale) < width)
					{
						if (y < -bottom)
							postTranslate(0, -(y + bottom));
						else if (y > 0)
							postTranslate(0, -y);
					}
					else
					{
						if (x < -right)
							postTranslate(-(x + right), 0);
						else if (x > 0)
							postTranslate(-x, 0);
					}
				}
			}
		}
		else
		{
			// This branch runs only when saveScale is exactly the maximum, so it scales about the
			// tapped or pinched point.
			matrix.postScale(mScaleFactor, mScaleFactor, curr.x, curr.y);
			matrix.getValues(matrixValues);
			float x = matrixValues[Matrix.MTRANS_X];
			float y = matrixValues[Matrix.MTRANS_Y];
			if (mScaleFactor < 1)
			{
				if (x < -right)
					postTranslate(-(x + right), 0);
				else if (x > 0)
					postTranslate(-x, 0);
				if (y < -bottom)
					postTranslate(0, -(y + bottom));
				else if (y > 0)
					postTranslate(0, -y);
			}
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			mode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// Each pinch event changes the scale by at most 5%, so a fast pinch zooms gradually.
			float mScaleFactor = (float) Math.min(Math.max(0.95f, detector.getScaleFactor()), 1.05);
			float origScale = saveScale;
			float mkScaleFactor = mScaleFactor;
			
			saveScale *= mScaleFactor;
			
			// When the clamp hits, the applied factor is recomputed so saveScale and the matrix
			// scale stay in step. Example: from 2.9 with factor 1.05, saveScale is 3 and the
			// factor becomes 3 / 2.9.
			if (saveScale > getMaxScale())
			{
				saveScale = getMaxScale();
				mkScaleFactor = getMaxScale() / origScale;
			}
			else if (saveScale < minScale)
			{
				saveScale = minScale;
				mkScaleFactor = minScale / origScale;
			}

			performZoom(new PointF(detector.getFocusX(), detector.getFocusY()), mkScaleFactor);
			
			return true;
		}
	}
	
	public void postTranslate(float deltaX, float deltaY)
	{
		matrix.getValues(matrixValues);
		float x = matrixValues[Matrix.MTRANS_X];
		float y = matrixValues[Matrix.MTRANS_Y];

		// Same clamping rules as dragging: a narrow image only pans vertically, a short image only
		// horizontally, otherwise both axes stay within the pan limits.
		float scaleWidth = Math.round(origWidth * saveScale);
		float scaleHeight = Math.round(origHeight * saveScale);

		if (scaleWidth < width)
		{
			deltaX = 0;
			if (y + deltaY > 0)
				deltaY = -y;
			else if (y + deltaY < -bottom)
				deltaY = -(y + bottom);
		}
		else if (scaleHeight < height)
		{
			deltaY = 0;
			if (x + deltaX > 0)
				deltaX = -x;
			else if (x + deltaX < -right)
				deltaX = -(x + right);
		}
		else
		{
			if (x + deltaX > 0)
				deltaX = -x;
			else if (x + deltaX < -right)
				deltaX = -(x + right);

			if (y + deltaY > 0)
				deltaY = -y;
			else if (y + deltaY < -bottom)
				deltaY = -(y + bottom);
		}
		
		matrix.postTranslate(deltaX, deltaY);
	}
	
	public void destroy()
	{
		clearImages();
		delegate = null;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Pass down to our parent
		super.onDraw(canvas);
		
		// Reset the mPaint alpha value
		mPaint.setAlpha(255);
		
		// Draw the bitmap
		if (bitmapPrimary != null)
		{
			matrix.getValues(matrixValues);
			
			float scaleX = matrixValues[Matrix.MSCALE_X];
			float scaleY = matrixValues[Matrix.MSCALE_Y];
	    	
			// Visible source region in layout pixels: the inverse of the matrix translation
			// divided by the scale.
			mRectSrc.left = (int) (-matrixValues[Matrix.MTRANS_X] / scaleX);
			mRectSrc.top = (int) (-matrixValues[Matrix.MTRANS_Y] / scaleY);
			mRectSrc.right = (int) (mRectSrc.left + width / scaleX);
			mRectSrc.bottom = (int) (mRectSrc.top + height / scaleY);
	
			mRectDst.left = getLeft();
			mRectDst.top = getTop();
			mRectDst.right = getRight();
			mRectDst.bottom = getBottom();
			
			// Where the view shows area outside the layout, the source is cut back to the layout
			// and the destination shrinks by the same amount in view pixels, so the scale is kept.
			if (mRectSrc.left < 0)
			{
				mRectDst.left = (int) (mRectDst.left + (-mRectSrc.left * scaleX));
				mRectSrc.left = 0;
			}
			
			if (mRectSrc.right > bmWidth)
			{
				mRectDst.right = (int) (mRectDst.right - ((mRectSrc.right - bmWidth) * scaleX));
				mRectSrc.right = (int) bmWidth;
			}
			
			if (mRectSrc.top < 0)
			{
				mRectDst.top = (int) (mRectDst.top + (-mRectSrc.top * scaleY));
				mRectSrc.top = 0;
			}
	
			if (mRectSrc.bottom > bmHeight)
			{
				mRectDst.bottom = (int) (mRectDst.bottom - ((mRectSrc.bottom - bmHeight) * scaleY));
				mRectSrc.bottom = (int) bmHeight;
			}
			
			if (!dualPage)
			{
				rectSrcLeft.set(mRectSrc);
				rectDstLeft.set(mRectDst);
				
				// Draw the bitmap to the canvas
				canvas.drawBitmap(bitmapPrimary, mRectSrc, mRectDst, mPaint);
				
				// Draw the product icons at 70% opacity unless fully zoomed in
				if (getScale() != getMaxScale())
					mPaint.setAlpha(178);
				
				// Add the icons to the canvas
				for (Product product : products)
				{
					PointF productPoint = product.getPosIcon();
					
					// Scale to image size
					float x = bitmapPrimary.getWidth() * productPoint.x;
					float y = bitmapPrimary.getHeight() * productPoint.y;
					
					// Adjust to fit the view / screen
					x -= mRectSrc.left;
					y -= mRectSrc.top;
					
					// Scale to view size
					x *= scaleX;
					y *= scaleY;
					
					// Add the view position to the absolute position
					x += mRectDst.left;
					y += mRectDst.top;
					
					// Offset by the icon size
					x -= iconProduct.getWidth();
					y -= iconProduct.getHeight();

					// Set the actual position of the product
					product.getPosCurrent().x = x;
					product.getPosCurrent().y = y;

					// Draw at position
					canvas.drawBitmap(iconProduct, x, y, mPaint);
				}
			}
			else
			{
				// Needs to be recalculated because we already overwrote it above (the vars are the same)
				mRectSrc.left = (int) (-matrixValues[Matrix.MTRANS_X] / scaleX);
				mRectSrc.top = (int) (-matrixValues[Matrix.MTRANS_Y] / scaleY);
				mRectSrc.right = (int) (mRectSrc.left + width / scaleX);
				mRectSrc.bottom = (int) (mRectSrc.top + height / scaleY);
		
				mRectDst.left = getLeft();
				mRectDst.top = getTop();
				mRectDst.right = getRight();
				mRectDst.bottom = getBottom();
				
				if (mRectSrc.left < 0)
				{
					mRectDst.left = (int) (mRectDst.left + (-mRectSrc.left * scaleX));
					mRectSrc.left = 0;
				}
				
				// The left page is clipped at the primary bitmap's width, not the whole layout
				// width, so the right page gets the rest.
				if (mRectSrc.right > bitmapPrimary.getWidth())
				{
					mRectDst.right = (int) (mRectDst.right - ((mRectSrc.right - bitmapPrimary.getWidth()) * scaleX));
					mRectSrc.right = bitmapPrimary.getWidth();
				}
				
				if (mRectSrc.top < 0)
				{
					mRectDst.top = (int) (mRectDst.top + (-mRectSrc.top * scaleY));
					mRectSrc.top = 0;
				}
		
				if (mRectSrc.bottom > bmHeight)
				{
					mRectDst.bottom = (int) (mRectDst.bottom - ((mRectSrc.bottom - bmHeight) * scaleY));
					mRectSrc.bottom = (int) bmHeight;
				}
				
				rectSrcLeft.set(mRectSrc);
				rectDstLeft.set(mRectDst);
				
				// Draw the left page
				canvas.drawBitmap(bitmapPrimary, rectSrcLeft, rectDstLeft, mPaint);
	
				if (bitmapSecondary != null)
				{
					if (bitmapSecondary != null)
					{
						// Recalculate the rectangles for the right page
						mRectSrc.left = (int) (-matrixValues[Matrix.MTRANS_X] / scaleX);
						mRectSrc.top = (int) (-matrixValues[Matrix.MTRANS_Y] / scaleY);
						mRectSrc.right = (int) (mRectSrc.left + width / scaleX);
						mRectSrc.bottom = (int) (mRectSrc.top + height / scaleY);
				
						mRectDst.left = getLeft();
						mRectDst.top = getTop();
						mRectDst.right = getRight();
						mRectDst.bottom = getBottom();
						
						// The right page always starts at column 0 of the secondary bitmap, and
						// its destination is later placed directly after the left page.
						mRectDst.left = (int) (mRectDst.left + (-mRectSrc.left * scaleX));
						mRectSrc.left = 0;
						
						if (mRectSrc.right > bitmapSecondary.getWidth())
						{
							mRectDst.right = (int) (mRectDst.right - ((mRectSrc.right - bitmapSecondary.getWidth()) * scaleX));
							mRectSrc.right = bitmapSecondary.getWidth();
						}
						
						if (mRectSrc.top < 0)
						{
							mRectDst.top = (int) (mRectDst.top + (-mRectSrc.top * scaleY));
							mRectSrc.top = 0;
						}
				
						if (mRectSrc.bottom > bmHeight)
						{
							mRectDst.bottom = (int) (mRectDst.bottom - ((mRectSrc.bottom - bmHeight) * scaleY));
							mRectSrc.bottom = (int) bmHeight;
						}
						
						// Keeps the width worked out for the right page but starts it where the
						// left page ends, so the two pages meet with no gap.
						mRectDst.right = rectDstLeft.right + (mRectDst.right - mRectDst.left);
						mRectDst.left = rectDstLeft.right;
						
						rectSrcRight.set(mRectSrc);
						rectDstRight.set(mRectDst);
						
						// Draw the right page
						canvas.drawBitmap(bitmapSecondary, rectSrcRight, rectDstRight, mPaint);
					}
					
					// Draw the product icons at 70% opacity unless fully zoomed in
					if (getScale() != getMaxScale())
						mPaint.setAlpha(178);
					
					// Add the icons to the canvas
					for (Product product : products)
					{
						PointF productPoint = product.getPosIcon();
						
						// Scale to image size
						float x = bitmapPrimary.getWidth() * productPoint.x;
						float y = bitmapPrimary.getHeight() * productPoint.y;
						
						// Adjust to fit the view / screen
						if (product.getPage() == pageIndex + 2)
						{
							x -= rectSrcRight.left;
							y -= rectSrcRight.top;
						}
						else
						{
							x -= rectSrcLeft.left;
							y -= rectSrcLeft.top;
						}
						
						// Scale to view size
						x *= scaleX;
						y *= scaleY;
						
						// Add the view position to the absolute position
						if (product.getPage() == pageIndex + 2)
						{
							x += rectDstRight.left;
							y += rectDstRight.top;
						}
						else
						{
							x += rectDstLeft.left;
							y += rectDstLeft.top;
						}
						
						// Offset by the icon size
						x -= iconProduct.getWidth();
						y -= iconProduct.getHeight();
						
						// Set the actual position of the product
						product.getPosCurrent().x = x;
						product.getPosCurrent().y = y;
						
						// Draw at position
						canvas.drawBitmap(iconProduct, x, y, mPaint);
					}
				}
			}
		}
	}
	
	public Bitmap cutOutOfView(RectF cutArea)
	{
		// Calculate the image size for our target
		float x = matrixValues[Matrix.MSCALE_X];
		float y = matrixValues[Matrix.MSCALE_Y];
		int cutWidth = (int)(cutArea.width() / x);
		int cutHeight = (int)(cutArea.height() / y);
		
		Rect src = new Rect();
		Rect dst = new Rect();
		
		// Create a new bitmap at the correct scale to the end result we would like
		Bitmap cutImage = Bitmap.createBitmap(cutWidth, cutHeight, Bitmap.Config.ARGB_8888);
		Canvas cutCanvas = new Canvas(cutImage);
		
		int srcRight = 0, dstRight = 0;
		
		if (cutArea.left / x < bitmapPrimary.getWidth())
		{
			int left = (int)(cutArea.left / x);
			int top = (int)(cutArea.top / y);
			
			srcRight = Math.min(left + cutWidth, bitmapPrimary.getWidth());
			dstRight = cutWidth;
			
			src.set(left, top, srcRight, top + cutHeight);
			
			// When the cut runs past the primary bitmap, only the part over the primary is drawn,
			// and dstRight marks where the secondary part begins.
			if (left + cutWidth > bitmapPrimary.getWidth())
			{
				dstRight = cutWidth - (left + cutWidth - bitmapPrimary.getWidth());
				dst.set(0, 0, dstRight, cutHeight);
			}
			else
			{
				dst.set(0, 0, cutWidth, cutHeight);
			}
			
			// The actual cut
			cutCanvas.drawBitmap(bitmapPrimary, src, dst, null);
		}
		
		if (bitmapSecondary != null)
		{
			if (cutArea.right / x > bitmapPrimary.getWidth())
			{
				// The right page's column is the cut's left edge minus the primary width, so a cut
				// that starts on the primary begins the secondary at column 0.
				int left = (int)((cutArea.left / x) - (srcRight > 0 ? srcRight : bitmapPrimary.getWidth()));
				int top = (int)(cutArea.top / y);
			
				src.set(Math.max(left, 0), top, left + cutWidth, top + cutHeight);
				dst.set(dstRight, 0, cutWidth, cutHeight);
				
				// The actual cut
				cutCanvas.drawBitmap(bitmapSecondary, src, dst, null);
			}
		}
		
		return cutImage;
	}
	
	public float getScale()
	{
		return saveScale;
	}
	
	public float getMaxScale()
	{
		return 3f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Pass down to our parent
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Fit the layout inside the view keeping its aspect ratio, and centre it; the leftover
		// space split on both sides is redundantXSpace and redundantYSpace.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		
		//Fit to screen.
		float scaleX =  width / bmWidth;
		float scaleY = height / bmHeight;
		float scale = Math.min(scaleX, scaleY);
		matrix.setScale(scale, scale);
		
		// Center the image
		saveScale = 1f;
		redundantYSpace = height - (scale * bmHeight);
		redundantXSpace = width - (scale * bmWidth);
		redundantYSpace /= (float) 2;
		redundantXSpace /= (float) 2;
		
		matrix.postTranslate(redundantXSpace, redundantYSpace);
		
		// Size of the fitted layout in view pixels at scale 1. Example: view 1000x800 with a
		// 2000x1000 layout gives scale 0.5, redundantYSpace 150, origHeight 500.
		origWidth = width - 2 * redundantXSpace;
		origHeight = height - 2 * redundantYSpace;
		
		// At saveScale 1 both limits work out to zero or below, so the fitted image cannot be
		// panned.
		right = width * saveScale - width - (2 * redundantXSpace * saveScale);
		bottom = height * saveScale - height - (2 * redundantYSpace * saveScale);
		
		// And redraw
		invalidate();
	}
}
