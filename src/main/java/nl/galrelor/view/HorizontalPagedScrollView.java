/*
 * Turns a HorizontalScrollView into a pager whose pages are as wide as the view. A touch listener
 * measures the horizontal drag from its first move. Beyond 100 px it announces the neighbouring
 * page through onPageIndexWillChange. On release it uses scrollToPageIndex to snap to that
 * neighbour or back to the current page. Subclasses react through the onPageIndexWillChange,
 * onPageIndexChanged and updatePaginator hooks, and block paging by setting cancelScrollTouches.
 */
package nl.galrelor.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import nl.galrelor.library.DeviceInfoManager;

public class HorizontalPagedScrollView extends HorizontalScrollView {

    /**
     * Drag in pixels of scroll offset needed before a swipe counts as a page change.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;

    /**
     * Scroll offset at the first move of a drag, or -1 while no drag is tracked.
     */
    private int scrollXStart = -1;

    /**
     * Read once at construction from the activity's orientation; nothing here updates it later.
     */
    protected boolean landescapeMode = false;

    /**
     * When true, the touch listener consumes every event without paging, and onInterceptTouchEvent
     * intercepts nothing.
     */
    protected boolean cancelScrollTouches = false;
    protected int currentPageIndex = 0;

    public HorizontalPagedScrollView(Context context) {
        super(context);
        this.init();
    }

    public HorizontalPagedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public HorizontalPagedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    public void init() {
        // Skipped in the layout editor, so the Activity cast and the device query are not made
        // there.
        if(!isInEditMode()) {
            if(DeviceInfoManager.getScreenOrientationLandscape((Activity) this.getContext())) {
                this.landescapeMode = true;
            }
            this.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = false;

                    if(HorizontalPagedScrollView.this.cancelScrollTouches) {
                        // Dropping the start point makes a drag resumed after zooming be measured
                        // afresh.
                        HorizontalPagedScrollView.this.scrollXStart = -1;
                        result = true;
                    } else {
                        int actionType = event.getActionMasked();

                        // Move events return false, so the scroll view still drags freely; only
                        // the release decides the page.
                        if(actionType == MotionEvent.ACTION_MOVE) {
                            final int scrollX = HorizontalPagedScrollView.this.getScrollX();
                            // The offset at the first move is the reference for the whole drag.
                            if(HorizontalPagedScrollView.this.scrollXStart == -1) HorizontalPagedScrollView.this.scrollXStart = scrollX;

                            if(Math.abs(HorizontalPagedScrollView.this.scrollXStart-scrollX) > SWIPE_MIN_DISTANCE) {
                                int pageIndex;
                                // A negative difference means the offset grew, so the next page is
                                // chosen: start 1000 and now 1150 give -150, past the 100 px
                                // threshold, so current+1.
                                if(HorizontalPagedScrollView.this.scrollXStart-scrollX < 0) {
                                    pageIndex = HorizontalPagedScrollView.this.currentPageIndex+1;
                                } else {
                                    pageIndex = HorizontalPagedScrollView.this.currentPageIndex-1;
                                }
                                // Fires on every move past the threshold; the subclass ignores
                                // repeats for an index already pending.
                                if(pageIndex >= 0 && HorizontalPagedScrollView.this.currentPageIndex != pageIndex) {
                                    HorizontalPagedScrollView.this.onPageIndexWillChange(pageIndex);
                                }

                            }
                        } else if(HorizontalPagedScrollView.this.scrollXStart > -1 && (actionType == MotionEvent.ACTION_UP || actionType == MotionEvent.ACTION_CANCEL)) {
                            final int scrollX = HorizontalPagedScrollView.this.getScrollX();
                            int pageIndex = HorizontalPagedScrollView.this.currentPageIndex;
                            // Drags of 100 px or less snap back to the current page.
                            if(Math.abs(HorizontalPagedScrollView.this.scrollXStart-scrollX) > SWIPE_MIN_DISTANCE) {
                                if(HorizontalPagedScrollView.this.scrollXStart-scrollX < 0) {
                                    pageIndex = HorizontalPagedScrollView.this.currentPageIndex+1;
                                } else {
                                    pageIndex = HorizontalPagedScrollView.this.currentPageIndex-1;
                                }
                            }
                            // Tracking is reset before scrolling so the next gesture starts fresh.
                            HorizontalPagedScrollView.this.scrollXStart = -1;
                            result = HorizontalPagedScrollView.this.scrollToPageIndex(pageIndex);
                        } else if(actionType != MotionEvent.ACTION_MOVE) {
                            // probably still scrolling back so don't trigger again with new page
                            result = HorizontalPagedScrollView.this.scrollToPageIndex(HorizontalPagedScrollView.this.currentPageIndex);
                        }

                    }

                    return result;
                }
            });
        }
    }

    public boolean getLandscapeMode() {
        return this.landescapeMode;
    }

    public int getCurrentPageIndex() {
        return this.currentPageIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;

        try {
            // Exceptions from the base handler are printed and the event is reported as not
            // handled.
            result = super.onTouchEvent(ev);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;

        // only allow one pointer on screen then also only allow first pointer to do stuff
        if(!this.cancelScrollTouches && event.getPointerCount() == 1 && event.getPointerId(0) == 0) {
            // With several pointers, or with paging blocked, nothing is intercepted and child
            // views keep the gesture.
            try {
                result = super.onInterceptTouchEvent(event);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    protected void onPageIndexWillChange(int pageIndex) {}

    protected void onPageIndexChanged(int pageIndex) {}

    protected void updatePaginator(){
    }

    /**
     * Negative indices are ignored. Otherwise the target offset is the index times the measured
     * width, so index 3 at 1080 px scrolls to 3240. No upper bound is checked here, and in this
     * class the method always returns true.
     */
    public boolean scrollToPageIndex(int pageIndex) {
        if(pageIndex >= 0) {
            int featureWidth = this.getMeasuredWidth();
            this.smoothScrollTo(pageIndex*featureWidth, 0);

            // The change hook fires only when the index really changes.
            if(this.currentPageIndex != pageIndex) {
                this.currentPageIndex = pageIndex;
                this.onPageIndexChanged(pageIndex);
            }
        }

        this.updatePaginator();
        return true;
    }

}
