/*
 * Horizontal scroll view that snaps to whole pages, each one view-width wide. A touch listener
 * records the scroll offset at the first move of a gesture. Once the offset has changed by more
 * than SWIPE_MIN_DISTANCE, it picks the next or previous page, and on release it snaps there
 * through scrollToPageIndex. Subclasses react through the empty hooks onPageIndexWillChange,
 * onPageIndexChanged, passedOnTouch and updatePaginator. They can set cancelScrollTouches to make
 * the listener swallow touches and to stop interception.
 */
package nl.galrelor.gridview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import nl.galrelor.library.App;

public class TestHorizontalPagedScrollView extends HorizontalScrollView {

    private static final int SWIPE_MIN_DISTANCE = 100;

    /**
     * Scroll offset at the start of the current drag, or -1 when no drag is tracked; it is reset
     * on release, on cancel and while cancelScrollTouches is set.
     */
    private int scrollXStart = -1;

	protected int currentPageIndex = 0;
    /**
     * Read once in init from the configuration at construction time, and not updated if the
     * orientation changes later.
     */
    protected boolean landescapeMode = false;
    protected boolean cancelScrollTouches = false;
	
	public TestHorizontalPagedScrollView(Context context) {
		super(context);
        init();
	}
	public TestHorizontalPagedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}
	public TestHorizontalPagedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init();
	}

    public void init(){
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
            landescapeMode = true;

        setOnTouchListener(new OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event ) {
                App.log("onTouchEvent pointers "+event.getPointerCount());

                // Returning true here consumes the event, so the scroll view itself does not
                // scroll while touches are cancelled.
                if ( cancelScrollTouches ) {
                    scrollXStart = -1;
                } else
                {
                int actionType = event.getActionMasked();
                App.log("actionType "+actionType);
                if ( actionType == MotionEvent.ACTION_MOVE )
                {
                    int scrollX = getScrollX();
                    // The first move of a gesture fixes the reference offset.
                    if ( scrollXStart == -1 )
                    {
                        scrollXStart = scrollX;
                    }

                    if ( Math.abs(scrollXStart-scrollX) > SWIPE_MIN_DISTANCE )
                    {
                        // A negative difference means the content was scrolled toward the next
                        // page: start 0 and now 150 gives -150, which is past the 100 threshold,
                        // so the target is currentPageIndex+1.
                        int indexChangePage = (scrollXStart-scrollX) < 0 ? currentPageIndex+1 : currentPageIndex-1;
                        // This only announces the coming change; the index itself changes on
                        // release, and page -1 is never announced.
                        if ( indexChangePage >= 0 && currentPageIndex != indexChangePage )
                            onPageIndexWillChange(indexChangePage);
                    }
                }
                else if ( (scrollXStart > -1) && ((actionType == MotionEvent.ACTION_UP) || (actionType == MotionEvent.ACTION_CANCEL)) )
                {
                    // Release or cancel after a tracked drag: a drag of 100 or less snaps back to
                    // the current page, and the event is consumed either way.
                    int scrollX = getScrollX();
                    int indexChangePage = currentPageIndex;

                    if ( Math.abs(scrollXStart-scrollX) > SWIPE_MIN_DISTANCE )
                    {
                        indexChangePage = (scrollXStart-scrollX) < 0 ? currentPageIndex+1 : currentPageIndex-1;
                    }
                    scrollXStart = -1;
                    // scrollToPageIndex returns false when the page stays the same, so a short
                    // drag is also handed to passedOnTouch.
                    if ( !scrollToPageIndex(indexChangePage) ) {
                        passedOnTouch(v, event);
                    }
                    return true;
                }
                else if ( actionType != MotionEvent.ACTION_MOVE )
                {
                    // Other actions, such as a press, snap back to the current page; since the
                    // index does not change this returns false, and the event reaches
                    // passedOnTouch and is not consumed.
                    if ( scrollToPageIndex(currentPageIndex) ) {
                        return true;
                    }
                }

                passedOnTouch(v, event);
                return false;
                } //if
                return true;
            }
        });
    }
    public boolean getLandscapeMode(){
        return landescapeMode;
    }
	public int getCurrentPageIndex()
	{
		return currentPageIndex;
	}

    /**
     * True when the view is not scrolled past the left edge and no drag is tracked.
     */
    protected boolean noSwiping(){
        return ( ( getScrollX() >=0 ) && ( scrollXStart == -1 ) );
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Exceptions from the platform touch handling are logged and turned into "not handled".
        try {
                result = super.onTouchEvent(ev);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        // Only a single pointer with id 0 may let the scroll view take over the gesture; with
        // several fingers, or while scrolling is cancelled, the events stay with the children.
        if (!cancelScrollTouches && event.getPointerCount() == 1 && event.getPointerId(0) == 0) {
            try {
                result = super.onInterceptTouchEvent(event);
            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }
        } //No call to super while more than one finger is touching the screen
        return result;
    }

    protected void passedOnTouch(View v, MotionEvent event)
    {
    }

    protected void onPageIndexChanged(int pageIdx){

    }
    protected void onPageIndexWillChange(int pageIdx){

    }

	protected void updatePaginator()
	{
	}

    @Override
    protected void onScrollChanged(int horizontal, int vertical, int old_horizontal, int old_vertical)
    {
    	super.onScrollChanged(horizontal, vertical, old_horizontal, old_vertical);
    }
	
	public boolean scrollToPageIndex(int newPageIndex)
	{
		boolean result = false;
		// Negative indexes are ignored apart from the updatePaginator call, and indexes are not
		// checked against a page count here.
		if ( newPageIndex >= 0 )
		{
	    	// Each page is one measured view width: with a width of 1080, page 2 scrolls to x
	    	// 2160.
	    	int featureWidth = getMeasuredWidth();
	        smoothScrollTo(newPageIndex * featureWidth,0);

            // The return value only reports a page change; scrolling to the current page still
            // animates but gives false.
            if ( currentPageIndex != newPageIndex )
            {
                currentPageIndex = newPageIndex;
                onPageIndexChanged(newPageIndex);
                result = true;
            }
		}
    	updatePaginator();

		return result;
	}
}
