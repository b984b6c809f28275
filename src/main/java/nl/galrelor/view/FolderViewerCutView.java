/*
 * Draws a crop overlay and lets one finger move or resize a rectangular cut area inside a
 * container rectangle. setContainer stores the bounds and places a starting square. The listener
 * installed by init picks a mode on ACTION_DOWN, reshapes rectCutArea on each ACTION_MOVE and
 * invalidates, so onDraw dims everything outside the area and paints corner handles. The mode,
 * grab offset and snapshot carry state from the down event to the moves, and getCutArea returns
 * the live rectangle that later gestures keep changing.
 */
package nl.galrelor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FolderViewerCutView extends View {

	/**
	 * Reach, in pixels from a corner and measured on the grab offset, within which a touch resizes
	 * instead of dragging; offsets go down to -15 because the hit area extends 15 past each edge.
	 */
	static final int CORNER_TOUCH_AREA = 30;
	
	private MoveEvent moveEvent = MoveEvent.Ignore;
	private Paint paintBackground = new Paint();
	private Paint paintCornerInside = new Paint();
	private Paint paintCornerOutside = new Paint();
	private RectF corner = new RectF();
	private RectF rectContainerArea = new RectF();
	private RectF rectCutArea = new RectF(50, 50, 100, 100);
	/**
	 * Snapshot taken at ACTION_DOWN; right and bottom resizes add the finger's travel to its width
	 * or height.
	 */
	private RectF rectBeforeMove = new RectF();
	/**
	 * Holds the touch point relative to the area's top-left, so each move sets left as finger
	 * minus offset: grabbing at x 60 with left 50 stores 10, and moving to x 80 gives left 70.
	 */
	private PointF touchOffset = new PointF();
	
	public enum MoveEvent {
		Ignore,
		Drag,
		ResizeTopLeft,
		ResizeTopRight,
		ResizeBottomLeft,
		ResizeBottomRight,
	}
	
	public FolderViewerCutView(Context context) {
		super(context);
		init();
	}

	public FolderViewerCutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FolderViewerCutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		touchOffset.set(0f, 0f);
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getPointerCount() == 1) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchOffset.set(event.getX(), event.getY());
							
						RectF hitArea = new RectF(
								rectCutArea.left - 15, 
								rectCutArea.top - 15,
								rectCutArea.right + 15,
								rectCutArea.bottom + 15);
						if (hitArea.contains(event.getX(), event.getY())) {
							float offsetX = touchOffset.x - rectCutArea.left;
							float offsetY = touchOffset.y - rectCutArea.top;
							rectBeforeMove.set(rectCutArea);
							touchOffset.set(offsetX, offsetY);
							
							if (offsetX < CORNER_TOUCH_AREA && offsetY < CORNER_TOUCH_AREA) {
								moveEvent = MoveEvent.ResizeTopLeft;								
							} else if (offsetX > rectCutArea.width() - CORNER_TOUCH_AREA && offsetY < CORNER_TOUCH_AREA) {
								moveEvent = MoveEvent.ResizeTopRight;								
							} else if (offsetX > rectCutArea.width() - CORNER_TOUCH_AREA && offsetY > rectCutArea.height() - CORNER_TOUCH_AREA) {
								moveEvent = MoveEvent.ResizeBottomRight;								
							} else if (offsetX < CORNER_TOUCH_AREA && offsetY > rectCutArea.height() - CORNER_TOUCH_AREA) {
								moveEvent = MoveEvent.ResizeBottomLeft;								
							} else {
								moveEvent = MoveEvent.Drag;
							}
						} else {
							moveEvent = MoveEvent.Ignore;
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (moveEvent != MoveEvent.Ignore) {
							float left = event.getX() - touchOffset.x;
							float top = event.getY() - touchOffset.y;
							float width = rectCutArea.width();
							float height = rectCutArea.height();
							if (moveEvent != MoveEvent.Drag) {
								if (moveEvent == MoveEvent.ResizeTopLeft) {
									// Left-edge resize: the width grows by however far the new
									// left edge passed the current one, so the right edge stays
									// put; top and height work the same way.
									width += rectCutArea.left - left;
									height += rectCutArea.top - top;
								} else if (moveEvent == MoveEvent.ResizeTopRight) {
									// Right-edge resize: left keeps its value and the width is the
									// snapshot width plus the finger's travel. With left 50, width
									// 50 and grab offset 45, a finger at x 105 gives a candidate
									// left of 60, so the width becomes 60.
									width = rectBeforeMove.width() + (left - rectCutArea.left);
									left = rectCutArea.left;
									height += rectCutArea.top - top;
								} else if (moveEvent == MoveEvent.ResizeBottomRight) {
									width = rectBeforeMove.width() + (left - rectCutArea.left);
									left = rectCutArea.left;
									height = rectBeforeMove.height() + (top - rectCutArea.top);
									top = rectCutArea.top;
								} else if (moveEvent == MoveEvent.ResizeBottomLeft) {
									width += rectCutArea.left - left;
									height = rectBeforeMove.height() + (top - rectCutArea.top);
									top = rectCutArea.top;
								} 
							}

							// Width floor of 50. When the left edge is the one moving, left steps
							// back by the shortfall so the right edge holds: with the right edge
							// at 150, a candidate left of 110 gives width 40, so left becomes 100
							// and width 50.
							if (width < 50) {
								if (moveEvent == MoveEvent.ResizeTopLeft || moveEvent == MoveEvent.ResizeBottomLeft) {
									left -= 50 - width;	
								}
								width = 50;
							}
							if (height < 50) {
								if (moveEvent == MoveEvent.ResizeTopLeft || moveEvent == MoveEvent.ResizeTopRight) {
									top -= 50 - height;	
								}
								height = 50;
							}

							// A drag only shifts the area back inside the container and keeps its
							// size, while a resize trims the overhanging width or height.
							if (rectContainerArea.left > left) {
								if (moveEvent != MoveEvent.Drag) {
									width -= rectContainerArea.left - left;
								}
								left = rectContainerArea.left;
							} 
							if (rectContainerArea.right < left + width) {
								if (moveEvent != MoveEvent.Drag) {
									width += rectContainerArea.right - (left + width);
								}
								left = rectContainerArea.right - width;
							}
							if (rectContainerArea.top > top) {
								if (moveEvent != MoveEvent.Drag) {
									height -= rectContainerArea.top - top;
								}
								top = rectContainerArea.top;
							}
							if (rectContainerArea.bottom < top + height) {
								if (moveEvent != MoveEvent.Drag) {
									height += rectContainerArea.bottom - (top + height);
								}
								top = rectContainerArea.bottom - height;
							}

							rectCutArea.left = left;
							rectCutArea.top = top;
							rectCutArea.right = rectCutArea.left + width;
							rectCutArea.bottom = rectCutArea.top + height;
							invalidate();
						}
					}
				}

				// Returning true claims the gesture, so move events keep arriving after the down
				// event.
				return true;
			}
		});
	}
	
	public void setContainer(RectF rect) {
		rectContainerArea.set(rect);
		
		// The starting square is a quarter of the container width and is centred both ways: a
		// container from 0,0 to 400,600 gives a square 100 wide with its top-left at 150,250.
		float square = rectContainerArea.width() / 4f;
		
		rectCutArea.left = (rectContainerArea.width() - square) / 2f + rectContainerArea.left;
		rectCutArea.top = (rectContainerArea.height() - square) / 2f + rectContainerArea.top;
		rectCutArea.right = rectCutArea.left + square;
		rectCutArea.bottom = rectCutArea.top + square;
		
		// Containers narrower than 200 would give less than 50, so right and bottom grow to the
		// same floor that moves keep, which puts the square off centre.
		if (rectCutArea.width() < 50) {
			rectCutArea.right = rectCutArea.left + 50;
		}
		if (rectCutArea.height() < 50) {
			rectCutArea.bottom = rectCutArea.top + 50;
		}
		
		invalidate();
	}

	public RectF getCutArea() {
		return rectCutArea;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Four half-transparent black bands cover the view outside the cut: full-width bands above
		// and below it, and strips to its left and right.
		paintBackground.setARGB(128,  0, 0, 0);
		canvas.drawRect(0, 0, (float) getWidth(), rectCutArea.top, paintBackground);
		canvas.drawRect(0, rectCutArea.top, rectCutArea.left, rectCutArea.bottom, paintBackground);
		canvas.drawRect(rectCutArea.right, rectCutArea.top, (float) getWidth(), rectCutArea.bottom, paintBackground);
		canvas.drawRect(0, rectCutArea.bottom, (float) getWidth(), (float) getHeight(), paintBackground);

		paintCornerOutside.setStrokeWidth(2f);
		paintCornerOutside.setARGB(255, 0, 0, 0);
		paintCornerOutside.setStyle(Paint.Style.STROKE);

		paintCornerInside.setARGB(255,255, 255, 255);
		paintCornerInside.setStyle(Paint.Style.FILL);
		
		// Each corner handle is a 15-pixel circle, filled white and then outlined in black.
		float cornerSize = 15f;
		corner.set(rectCutArea.left - cornerSize / 2f, rectCutArea.top - cornerSize / 2f, rectCutArea.left + cornerSize / 2f, rectCutArea.top + cornerSize / 2f);
		canvas.drawOval(corner, paintCornerInside);
		canvas.drawOval(corner, paintCornerOutside);
		corner.set(rectCutArea.right - cornerSize / 2f, rectCutArea.top - cornerSize / 2f, rectCutArea.right + cornerSize / 2f, rectCutArea.top + cornerSize / 2f);
		canvas.drawOval(corner, paintCornerInside);
		canvas.drawOval(corner, paintCornerOutside);
		corner.set(rectCutArea.right - cornerSize / 2f, rectCutArea.bottom - cornerSize / 2f, rectCutArea.right + cornerSize / 2f, rectCutArea.bottom + cornerSize / 2f);
		canvas.drawOval(corner, paintCornerInside);
		canvas.drawOval(corner, paintCornerOutside);
		corner.set(rectCutArea.left - cornerSize / 2f, rectCutArea.bottom - cornerSize / 2f, rectCutArea.left + cornerSize / 2f, rectCutArea.bottom + cornerSize / 2f);
		canvas.drawOval(corner, paintCornerInside);
		canvas.drawOval(corner, paintCornerOutside);


	}
	
	
	
}
