/*
 * Shows a folder's pages as a horizontal pager. There is one FrameLayout per page, or, in
 * landscape with high performance, one per spread: the first page alone and the rest in pairs.
 * Page bitmaps are drawn by two shared FolderViewer instances that alternate. The one at
 * currentViewerIndex shows the current view, and the other is primed for the view being swiped to
 * (pageIndexWillBecome). Swipe hooks from the base class put a loader into the target frame and
 * queue the mapped page for download. checkCachedFilesPlace later hands each arriving bitmap to
 * the matching viewer and mounts it in that frame. init must run before paging, because the hooks
 * index views and read folder.
 */
package nl.galrelor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.galrelor.FolderViewerActivity;
import nl.galrelor.R;
import nl.galrelor.data.Folder;
import nl.galrelor.data.Product;
import nl.galrelor.helper.FolderViewerActivityHelper;
import nl.galrelor.library.App;
import nl.galrelor.library.DeviceInfoManager;

public class FolderViewerScrollView extends HorizontalPagedScrollView implements FolderViewer.FolderViewerDelegate {

    private Folder folder = null;
    /**
     * Selects which of the two helper viewers, 0 or 1, is current; the other one is what
     * pageViewerSecond returns.
     */
    private int currentViewerIndex = 0;
    /**
     * View index whose frame holds a loader or the second viewer during a swipe, or -1 when none
     * is pending; onPageIndexChanged resets it to -1 on every call.
     */
    public int pageIndexWillBecome = -1;
    /**
     * Set from App in init; together with landescapeMode it switches on two-page spreads and lets
     * swipes preload the target view.
     */
    private boolean highPerformance = false;

    /**
     * When true, updateProducts gives the viewer an empty product list instead of the page's
     * products.
     */
    private boolean hideProducts = false;

    private KeepAspectRatioImageView btnPagePrevious;
    private KeepAspectRatioImageView btnPageNext;
    private Animation fadeOutAnimationLeft;
    private Animation fadeOutAnimationRight;

    /**
     * One frame per view index, filled by init; nothing here removes frames, so a later init with
     * fewer views leaves the surplus frames in place.
     */
    public ArrayList<FrameLayout> views = new ArrayList<FrameLayout>();

    public FolderViewerScrollView(Context context) {
        super(context);
    }

    public FolderViewerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderViewerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Works out how many frames are needed and adds only the missing ones, so calling init again
     * reuses existing frames. The background comes from the retailer's colour, a hex string given
     * without the leading '#', and is black otherwise.
     */
    public void init(Folder folder) {
        this.folder = folder;

        // Get performance info and clean ui
        highPerformance = !App.sharedInstance().isLowPerformance();
        pageIndexWillBecome = -1;

        int backgroundColor = Color.BLACK;
        if(folder.getRetailer().getBackgroundColor() != null) {
            backgroundColor =  Color.parseColor("#"+folder.getRetailer().getBackgroundColor());
        }
        this.setBackgroundColor(backgroundColor);

        Display display = ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Frames are as wide as the display, which the base class's page offset of index times
        // measured width relies on.
        @SuppressWarnings("deprecation")
        int width = display.getWidth();

        // Calc view count
        int pages = folder.getPages();
        if (highPerformance && landescapeMode) {
            // Page 0 stands alone and the rest pair up: 9 pages give ceil(8/2)+1 = 5 views, and 10
            // pages give ceil(9/2)+1 = 6, the last of which holds only page 10.
            pages = (int) Math.ceil((double) (pages - 1) / (double) 2) + 1;
        }

        // Create views once
        LinearLayout layout = (LinearLayout) findViewById(R.id.viewportLayout);
        // Starts after the frames already present, so only the shortfall is added.
        for (int i = views.size() + 1; i <= pages; i++) {

            FrameLayout view = new FrameLayout(this.getContext());
            view.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
            layout.addView(view);

            views.add(view);
        }
        layout.requestLayout();

    }

    @Override
    public boolean scrollToPageIndex(int pageIndex) {
        // The base call scrolls and, if the index changed, runs onPageIndexChanged before the
        // buttons below are updated.
        boolean result = super.scrollToPageIndex(pageIndex);
        if (this.folder != null) {

            int pageIndexMax = this.folder.getPages() - 1;
            if (highPerformance && landescapeMode && pageIndexMax > 0) {
                // Turns the last page into the last view index: 10 pages give max 9, then
                // floor(8/2)+1 = 5, matching the 6 views built in init. A single page keeps max 0.
                pageIndexMax = (int) Math.floor((double) (pageIndexMax - 1) / (double) 2) + 1;
            }
            // The buttons are looked up in the hosting activity on every call, so the context must
            // be an Activity whose layout has these ids.
            this.btnPagePrevious = (KeepAspectRatioImageView) ((Activity) getContext()).findViewById(R.id.btnPagePrevious);
            this.btnPageNext = (KeepAspectRatioImageView) ((Activity) getContext()).findViewById(R.id.btnPageNext);

            RelativeLayout btn_prev_next_view = (RelativeLayout) ((Activity) getContext()).findViewById(R.id.btn_prev_next_view);
            this.setCorrectSizePrevNextButton();
            this.btnPagePrevious.setVisibility(View.VISIBLE);
            this.btnPageNext.setVisibility(View.VISIBLE);

            // Both buttons were just made visible; here the ones at an edge are hidden and the
            // others start fading out.
            showPrevNextButtonsWithAnimation(pageIndex, pageIndexMax);

            final int pageIndexFinal = pageIndex;
            final int pageIndexMaxFinal = pageIndexMax;
            // Replaces the overlay's listener on each call, so a touch replays the fade with the
            // indices of the page just scrolled to. Returning false lets the touch go on to other
            // handlers.
            btn_prev_next_view.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showPrevNextButtonsWithAnimation(pageIndexFinal, pageIndexMaxFinal);
                    return false;
                }
            });

            hidePrevNextButtons(pageIndex, pageIndexMax);


            // Reports false for an index past the last view, although the base scroll has already
            // run.
            if (pageIndex > pageIndexMax) {
                result = false;
            }

            FolderViewerActivityHelper.sharedInstance().setCurrentPageIndex(pageIndex);
        }

        return result;
    }

    /**
     * Splits the button bar into five columns using zero widths and layout weights, so each column
     * gets that share of the row; each set of weights sums to 1.0. Screens up to 720 px wide give
     * the buttons wider columns, and portrait gives them wider columns than landscape.
     */
    public void setCorrectSizePrevNextButton() {

        LinearLayout btn_left_padding_view = (LinearLayout) ((Activity) getContext()).findViewById(R.id.btn_left_padding_view);
        LinearLayout btn_right_padding_view = (LinearLayout) ((Activity) getContext()).findViewById(R.id.btn_right_padding_view);
        LinearLayout btnPagePrevious_view = (LinearLayout) ((Activity) getContext()).findViewById(R.id.btnPagePrevious_view);
        LinearLayout btn_prev_next_center_view = (LinearLayout) ((Activity) getContext()).findViewById(R.id.btn_prev_next_center_view);
        LinearLayout btnPageNext_view = (LinearLayout) ((Activity) getContext()).findViewById(R.id.btnPageNext_view);

        float btn_left_padding_view_percentageF = 0;
        float btn_right_padding_view_percentageF = 0;
        float btnPagePrevious_view_percentageF = 0;
        float btn_prev_next_center_view_percentageF = 0;
        float btnPageNext_view_percentageF = 0;

        if (DeviceInfoManager.getScreenResWidthLowHighResolution((Activity) getContext()) <= 720) {
            if (DeviceInfoManager.getScreenOrientationLandscape((Activity) getContext())) {

                btn_left_padding_view_percentageF = 0.01F;
                btn_right_padding_view_percentageF = 0.01F;
                btnPagePrevious_view_percentageF = 0.10F;
                btn_prev_next_center_view_percentageF = 0.78F;
                btnPageNext_view_percentageF = 0.10F;
            } else {
                btn_left_padding_view_percentageF = 0.01F;
                btn_right_padding_view_percentageF = 0.01F;
                btnPagePrevious_view_percentageF = 0.15F;
                btn_prev_next_center_view_percentageF = 0.68F;
                btnPageNext_view_percentageF = 0.15F;
            }
        } else {
            if (DeviceInfoManager.getScreenOrientationLandscape((Activity) getContext())) {
                btn_left_padding_view_percentageF = 0.01F;
                btn_right_padding_view_percentageF = 0.01F;
                btnPagePrevious_view_percentageF = 0.06F;
                btn_prev_next_center_view_percentageF = 0.86F;
                btnPageNext_view_percentageF = 0.06F;
            } else {
                btn_left_padding_view_percentageF = 0.01F;
                btn_right_padding_view_percentageF = 0.01F;
                btnPagePrevious_view_percentageF = 0.10F;
                btn_prev_next_center_view_percentageF = 0.78F;
                btnPageNext_view_percentageF = 0.10F;
            }
        }


        btn_left_padding_view.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, btn_left_padding_view_percentageF));
        btn_right_padding_view.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, btn_right_padding_view_percentageF));

        btnPagePrevious_view.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, btnPagePrevious_view_percentageF));
        btn_prev_next_center_view.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, btn_prev_next_center_view_percentageF));
        btnPageNext_view.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, btnPageNext_view_percentageF));

    }

    /**
     * Hides previous on the first view and next on or past the last view; it never makes a button
     * visible.
     */
    public void hidePrevNextButtons(int pageIndex, int pageIndexMax) {
        if (pageIndex == 0)
            btnPagePrevious.setVisibility(View.GONE);

        if (pageIndex >= pageIndexMax)
            btnPageNext.setVisibility(GONE);
    }

    /**
     * Uses the same edge rules as hidePrevNextButtons, but any button not at an edge runs the
     * fade-out animation instead.
     */
    public void showPrevNextButtonsWithAnimation(int pageIndex, int pageIndexMax) {
        if (pageIndex == 0)
            btnPagePrevious.setVisibility(View.GONE);
        else {
            fadeOutAnimationLeft = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade_out_transparent);
            btnPagePrevious.startAnimation(fadeOutAnimationLeft);
            // Fill-after keeps the button at the animation's end state once it finishes instead of
            // snapping back.
            fadeOutAnimationLeft.setFillAfter(true);
        }

        if (pageIndex >= pageIndexMax)
            btnPageNext.setVisibility(View.GONE);
        else {
            fadeOutAnimationRight = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade_out_transparent);
            btnPageNext.startAnimation(fadeOutAnimationRight);
            fadeOutAnimationRight.setFillAfter(true);
        }
    }

    /**
     * Jumps to a page from code. Passing force preloads the target even in low-performance mode,
     * where swipes skip that step. onPageIndexChanged is also called here, so it runs even when
     * the index equals the current one, a case the base scroll skips.
     */
    public void gotoPageIndex(int pageIndex) {
        this.onPageIndexWillChange(pageIndex, true);
        this.scrollToPageIndex(pageIndex);
        this.onPageIndexChanged(pageIndex);
    }

    /**
     * Both viewers come from the shared helper by index, so they are shared with the helper rather
     * than owned here.
     */
    public FolderViewer pageViewer() {
        return FolderViewerActivityHelper.sharedInstance().getPageViewer(currentViewerIndex);
    }

    public FolderViewer pageViewerSecond() {
        return FolderViewerActivityHelper.sharedInstance().getPageViewer(currentViewerIndex == 0 ? 1 : 0);
    }

    /**
     * A scale above 1.0 means the page is zoomed, so paging touches are blocked.
     */
    protected boolean cancelScrollTouches() {
        return pageViewer().getScale() > (float) 1.0;
    }


    @Override
    protected void onPageIndexWillChange(int pageIndex) {
        // Swipe hook from the base class; without force it acts only in high-performance mode.
        this.onPageIndexWillChange(pageIndex, false);
    }

    private void onPageIndexWillChange(int pageIndex, boolean force) {
        // Skips indices past the frame list or the page count, and skips the index already
        // pending, so a swipe that keeps reporting the same neighbour inflates the loader only
        // once.
        if ((force || this.highPerformance)
                && this.folder.getPages() > pageIndex && views.size() > pageIndex && pageIndexWillBecome != pageIndex) {
            if (this.pageIndexWillBecome >= 0) {
                // Empties the frame of a neighbour picked earlier in the same gesture before
                // switching to the new one.
                views.get(pageIndexWillBecome).removeAllViews();
            }
            this.pageIndexWillBecome = pageIndex;
            views.get(this.pageIndexWillBecome).removeAllViews();
            inflate(getContext(), R.layout.view_folderviewer_loader, views.get(this.pageIndexWillBecome));

            // Go get page
            int mutatedPageIndex = pageIndex;
            // check breakthru
            if (highPerformance && landescapeMode && pageIndex > 0) { // Account for breakthru = first page = 0
                // Maps a view to the first page of its spread: view 3 gives page index (3-1)*2+1 =
                // 5, shown as pages 6-7.
                mutatedPageIndex = ((pageIndex - 1) * 2) + 1;
            }
            FolderViewerActivityHelper.sharedInstance().setDownloadQueue(mutatedPageIndex, false);
            FolderViewerActivityHelper.sharedInstance().checkPagesDownloadQueue();
        }
    }

    @Override
    protected void onPageIndexChanged(int pageIndex) {

        if (folder != null) {

            if (this.folder.getPages() > pageIndex) {

                // If the new index is not the one prepared during the swipe, every frame is
                // emptied. If it is, only the current viewer is detached, so the second viewer,
                // which may already hold the page, stays mounted.
                for (FrameLayout view : views) {
                    if (pageIndex != pageIndexWillBecome) {
                        view.removeAllViews();
                    } else {
                        view.removeView(pageViewer());
                    }
                }

                // Re-enables the paging touches that scaleChanged may have blocked.
                this.cancelScrollTouches = false;

                TextView pageLabel = (TextView) ((ViewGroup) getParent()).findViewById(R.id.pageLabel);

                int mutatedPageIndex = pageIndex;
                // check breakthru
                if (highPerformance && landescapeMode && pageIndex > 0) { // Account for breakthru = first page = 0
                    mutatedPageIndex = ((pageIndex - 1) * 2) + 1;
                    // Check breakthru is not last page
                    if (mutatedPageIndex + 1 < this.folder.getPages()) {
                        // Builds a label such as "4-5 van 10": with 10 pages, view 2 maps to index
                        // 3. View 5 maps to index 9, and because 10 is not below 10 the label is
                        // "10 van 10".
                        pageLabel.setText((mutatedPageIndex + 1) + "-" + (mutatedPageIndex + 2) + " van " + this.folder.getPages());
                    } else {
                        pageLabel.setText((mutatedPageIndex + 1) + " van " + this.folder.getPages());
                    }
                } else {
                    pageLabel.setText((mutatedPageIndex + 1) + " van " + this.folder.getPages());
                }

                // Whichever viewer already holds the page becomes current and the other is
                // cleared. If neither holds it, the viewers swap, both are cleared and a download
                // starts.
                boolean startDownload = true;
                if (pageViewer().alreadyLoaded(mutatedPageIndex)) {
                    pageViewerSecond().clearImages();
                    startDownload = false;
                } else if (pageViewerSecond().alreadyLoaded(mutatedPageIndex)) {
                    pageViewer().clearImages();
                    // The second viewer, prepared during the swipe, becomes current.
                    this.currentViewerIndex = this.currentViewerIndex == 0 ? 1 : 0;
                    startDownload = false;
                } else {

                    // Start download
                    this.currentViewerIndex = this.currentViewerIndex == 0 ? 1 : 0;
                    pageViewer().clearImages();
                    pageViewerSecond().clearImages();
                }

                /* Update activeThumb and product of folderViewerActivity */
                ((FolderViewerActivity) getContext()).thumbsUpdateActiveThumb();
                // Runs after the viewer swap, so the products go to the viewer that is now
                // current.
                this.updateProducts();

                if (startDownload) {
                    // A loader fills the frame until checkCachedFilesPlace mounts the viewer
                    // there.
                    views.get(pageIndex).removeAllViews();
                    inflate(getContext(), R.layout.view_folderviewer_loader, views.get(pageIndex));

                    FolderViewerActivityHelper.sharedInstance().setDownloadQueue(mutatedPageIndex, false);
                    FolderViewerActivityHelper.sharedInstance().checkPagesDownloadQueue();
                }
            }

        }

        // Cleared on every call, including when folder is null or the index is out of range.
        this.pageIndexWillBecome = -1;
    }

    /**
     * Takes a real page index and its bitmap and converts the page to a view index. The bitmap
     * goes to the current viewer if that view is on screen, or to the second viewer if it is the
     * pending swipe target; otherwise it is recycled. A viewer that receives it replaces whatever
     * its frame held.
     */
    public void checkCachedFilesPlace(int pageIndex, Bitmap image) {

        boolean addImage = false;
        boolean dualPage = false;
        if (pageIndex > 0 && highPerformance && landescapeMode) { // Account for breakthru = first page = 0
            // A spread is dual when its even partner exists: page 3 pairs with 4, so with 10 pages
            // it is dual, while page 9 would need page 10 and is single.
            if ((pageIndex % 2 == 0 ? pageIndex : pageIndex + 1) < folder.getPages()) {
                dualPage = true;
            }
        }

        App.log("checkCachedFilesPlace pageIndex " + pageIndex);

        int mutatedPageIndex = pageIndex;
        // check breakthru
        if (highPerformance && landescapeMode && mutatedPageIndex > 0) { // Account for breakthru = first page = 0
            // Maps a page to its view: pages 3 and 4 both give floor((p-1)/2)+1 = 2.
            mutatedPageIndex = (((int) Math.floor((double) (mutatedPageIndex - 1) / (double) 2)) + 1);
        }

        App.log("checkCachedFilesPlace mutatedPageIndex " + mutatedPageIndex);

        if (mutatedPageIndex == this.getCurrentPageIndex()) {
            if (pageViewer() != null) {
                pageViewer().addImage(image, pageIndex, dualPage);
                views.get(mutatedPageIndex).removeAllViews();
                views.get(mutatedPageIndex).addView(this.pageViewer());
                addImage = true;
                // Only pages placed on screen advance the helper's max page, passed as a 1-based
                // count.
                FolderViewerActivityHelper.sharedInstance().setMaxPage(pageIndex + 1);
            }
        } else if (mutatedPageIndex == this.pageIndexWillBecome) {
            if (pageViewerSecond() != null) {
                pageViewerSecond().addImage(image, pageIndex, dualPage);
                views.get(mutatedPageIndex).removeAllViews();
                views.get(mutatedPageIndex).addView(this.pageViewerSecond());
                addImage = true;
            }
        }

        if (!addImage) {
            // IMPORTANT: we didin't use the image, clean it
            image.recycle();
        } else {
            // Once the download queue has drained, the placed page is queued again with the flag
            // set to true.
            if (FolderViewerActivityHelper.sharedInstance().getDownloadQueueSize() == 0) {
                FolderViewerActivityHelper.sharedInstance().setDownloadQueue(pageIndex, true);
            }
        }
    }

    /**
     * Flips the flag and reapplies it to the current viewer at once.
     */
    public void toggleProductsHide() {
        this.hideProducts = !this.hideProducts;
        this.updateProducts();
    }

    /**
     * Builds the product list for the current view from the activity, which takes 1-based page
     * numbers. For example, view 2 maps to index 3, so it asks for page 4 and, when the spread is
     * dual, page 5.
     */
    public void updateProducts() {
        FolderViewer folderViewer = this.pageViewer();
        if (folderViewer != null) {
            if (this.hideProducts) {
                folderViewer.setProducts(new ArrayList<Product>());
            } else {

                boolean dualPage = false;
                int mutatedPageIndex = currentPageIndex;
                if (highPerformance && landescapeMode) {
                    if (mutatedPageIndex > 0) {

                        mutatedPageIndex = ((currentPageIndex - 1) * 2) + 1;

                        // Uses the same even-partner test as checkCachedFilesPlace.
                        if ((mutatedPageIndex % 2 == 0 ? mutatedPageIndex : mutatedPageIndex + 1) < folder.getPages()) {
                            App.log("Dual page products?");
                            dualPage = true;
                        }

                    }
                }


                ArrayList<Product> products = new ArrayList<Product>();

                // Check if left page has products
                ArrayList<Product> productsPageLeft = ((FolderViewerActivity) getContext()).getProducts(mutatedPageIndex+1);

                if (productsPageLeft != null) {
                    // Make copy because we don't want to get done using the products by the other view
                    products.addAll((ArrayList<Product>) productsPageLeft.clone());

                    // The right page is asked for only when the left page returned a list.
                    if (dualPage) {
                        // Check if right page has products
                        ArrayList<Product> productsPageRight = ((FolderViewerActivity) getContext()).getProducts(mutatedPageIndex+2);
                        if (productsPageRight != null) {
                            // Make copy because we don't want to get done using the products by the other view
                            products.addAll((ArrayList<Product>) productsPageRight.clone());
                        }
                    }


                }

                // When no products are found, setProducts is not called and the viewer keeps its
                // earlier list.
                if (products.size() > 0) {
                    folderViewer.setProducts(products);
                }

            }
        }
    }

    @Override
    public void scaleChanged(float scale) {
        // Delegate callback from the viewer; zoom above 1.0 stops paging until onPageIndexChanged
        // runs or the scale returns to 1.0 or below.
        if (scale > 1.0F) this.cancelScrollTouches = true;
        else this.cancelScrollTouches = false;
    }

    @Override
    public void productHit(Product product) {
        ((FolderViewerActivity) getContext()).productHit(product);
    }

    /**
     * Returns zero when no folder is set or the folder reports no positive page count.
     */
    public int getFolderPagesCount() {
        if (folder != null && folder.getPages() > 0) {
            return folder.getPages();
        } else {
            return 0;
        }

    }
}
