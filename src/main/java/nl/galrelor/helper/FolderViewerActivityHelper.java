/*
 * Process-wide singleton that keeps the folder viewer's state across activity instances: the
 * folder and its products, two reusable page viewers, the current page and a queue of page images
 * to download. setFolder resets this state and queues the first page. checkPagesDownloadQueue then
 * downloads queued pages one at a time, handing each bitmap to the folder scroll view, and after
 * page 0 it fetches the products before continuing. setDownloadQueue fills the queue for a page
 * and, on fast devices, for the pages that follow. checkThumbsDownloadQueue walks strips of
 * THUMBS_BREAKPOINT thumbnails and caches one image per page; setContext must have supplied the
 * activity, because the callbacks look up its views.
 */
package nl.galrelor.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.PriorityQueue;

import nl.galrelor.FolderViewerActivity;
import nl.galrelor.R;
import nl.galrelor.data.CutList;
import nl.galrelor.data.Folder;
import nl.galrelor.data.Product;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.App;
import nl.galrelor.library.DownloadHandler;
import nl.galrelor.library.DownloadOperation;
import nl.galrelor.view.FolderViewer;
import nl.galrelor.view.FolderViewerScrollView;

public class FolderViewerActivityHelper {

    /**
     * Number of page thumbnails packed side by side in one downloaded strip image.
     */
    public static final int THUMBS_BREAKPOINT = 20;

    private static FolderViewerActivityHelper instance = null;

    private Folder folder;
    private CutList cutList = null;
    private HashMap<String, ArrayList<Product>> products = null;

    private FolderViewerActivity folderViewerActivity = null;

    /**
     * Two viewers, recreated on every setContext; getPageViewer returns null for indexes past the
     * end.
     */
    private FolderViewer[] pageViewers = new FolderViewer[2];
    private int maxPage = 0;
    private int currentPageIndex = 0;

    /**
     * Page indexes waiting to download; the PriorityQueue hands out the lowest index first.
     */
    private PriorityQueue<Integer> downloadQueue = new PriorityQueue<Integer>();
    /**
     * Page now being downloaded, or -1 when none; setDownloadQueue uses it to avoid re-requesting
     * that page.
     */
    private Integer downloadPageIndexCurrent = -1;
    /**
     * Allows only one page download at a time, with the product request after page 0 also counted
     * as busy.
     */
    private boolean downloadBusy = false;

    /**
     * Width of one thumbnail in a strip, measured from the first strip received and then reused;
     * it stays -1 until then.
     */
    private int thumbsWidth = -1;
    private int thumbsIndex = 0;

    /**
     * Set from App on each setContext; only when it is true are following pages prefetched and
     * landscape page pairs used.
     */
    private boolean highPerformance = false;
    private boolean landescapeMode = false;

    public static FolderViewerActivityHelper sharedInstance(){
        if ( instance == null ) {
            App.log("Create FolderViewerActivityHelper singleton");
            instance = new FolderViewerActivityHelper();
        }

        return instance;
    }
    public static void clearInstance(){
        instance = null;
    }

    public void setContext(FolderViewerActivity context){
        folderViewerActivity = context;
        FolderViewerScrollView folderViewerScrollView = (FolderViewerScrollView)folderViewerActivity.findViewById(R.id.folderScrollView);
        highPerformance = !App.sharedInstance().isLowPerformance();
        // When the orientation has changed since the last context on a fast device, the index is
        // converted between single pages and landscape spreads, where index 0 is the cover alone
        // and each later spread holds two pages. Portrait page 4 becomes spread floor(3/2)+1 = 2,
        // and spread 2 turns back into page 3. landescapeMode still holds the previous orientation
        // at this point, which is why it is updated only afterwards.
        if ( highPerformance && landescapeMode != folderViewerScrollView.getLandscapeMode() && currentPageIndex > 0 ){
            if ( !landescapeMode )
                currentPageIndex = (int)Math.floor((double)(currentPageIndex-1)/2) + 1;
            else
                currentPageIndex = (currentPageIndex-1)*2 + 1;
        }
        landescapeMode = folderViewerScrollView.getLandscapeMode();
        // Old viewers are destroyed and fresh ones are made for the new activity, with the scroll
        // view as their delegate.
        for (int i=0; i < pageViewers.length; i++) {
            if ( pageViewers[i] != null ){
                pageViewers[i].destroy();
                pageViewers[i] = null;
            }
            FolderViewer touchImageView = new FolderViewer(context);
            touchImageView.setDelegate(folderViewerScrollView);
            touchImageView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            pageViewers[i] = touchImageView;
        }
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }
    public void setCurrentPageIndex(int idx) {
        currentPageIndex = idx;
    }
    /**
     * Empties the pending queue and the viewers' images; it does not call cancel on downloads
     * already started.
     */
    public void stop(){
        downloadQueue.clear();
        for (int i=0; i < pageViewers.length; i++) {
            if ( pageViewers[i] != null )
                pageViewers[i].clearImages();
        }
    }

	public Folder getFolder(){
		return folder;
	}
	public void setFolder(Folder folder) {
        // A new folder version cancels every download, drops the earlier version's products and
        // thumbnail strips and queues page 0 again; setting the same version again does nothing.
        if ( this.folder == null || this.folder.getFolderVersionId() != folder.getFolderVersionId() ) {

            this.folder = folder;
            products = null;
            thumbsIndex = 0;
            thumbsWidth = -1;

            DownloadHandler.sharedInstance().cancelAllOperations();
            setDownloadQueue(0, false);
            checkPagesDownloadQueue();
        }
	}

    public CutList getCutList() {
        return cutList;
    }
	public void setCutList(CutList cutList) {
		this.cutList = cutList;
	}

	public int getMaxPage() {
		return maxPage;
	}
	/**
	 * Only ever raises the stored maximum.
	 */
	public void setMaxPage(int page) {
		if ( page > maxPage )
            maxPage = page;
	}

	public HashMap<String, ArrayList<Product>> getProducts() {
		return products;
	}

    /**
     * Runs at most once per folder version, since setFolder resets products to null. A null result
     * is stored as an empty map so it is not requested again, and the scroll view is told to
     * update only when products arrived. The callback clears downloadBusy and resumes the page
     * queue, which checkPagesDownloadQueue held after page 0.
     */
    public void loadProducts() {
        if ( folder != null && products == null )
        {
            APIManager.sharedInstance().requestFolderProducts(folder, new APIManager.APIManagerDelegate(){
                public void parseAllReady(Object result) {
                    if ( result != null ) {
                        products = (HashMap<String, ArrayList<Product>>)result;
                        FolderViewerScrollView folderViewerScrollView = (FolderViewerScrollView)folderViewerActivity.findViewById(R.id.folderScrollView);
                        folderViewerScrollView.updateProducts();
                    } else
                        products = new HashMap<String, ArrayList<Product>>();

                    downloadBusy = false;
                    checkPagesDownloadQueue();
                }
            });
        }
    }
    public FolderViewer getPageViewer(int index){
        return index >= pageViewers.length ? null : pageViewers[index];
    }
    public int getDownloadQueueSize(){
        return downloadQueue.size();
    }
    public void setDownloadQueue(int pageIndex, boolean nextIndexes){
        // A page that is already downloading is not requested again unless nextIndexes is set, and
        // prefetching with nextIndexes happens only on fast devices.
        if ( (nextIndexes || downloadPageIndexCurrent != pageIndex) && ( nextIndexes==false || highPerformance == true ) ){
            // In landscape pages after the cover are shown in pairs starting at an odd index
            if ( pageIndex > 0 && highPerformance && landescapeMode && pageIndex % 2 == 0)
                pageIndex--;
            int pageIndexCurrent = pageIndex;
            int pageIndexMax = pageIndex;
            if ( pageIndex > 0 && highPerformance && landescapeMode)
                pageIndexMax++;
            // A direct request replaces everything: pending pages, running downloads and the busy
            // flag.
            if ( nextIndexes == false ) {
                downloadQueue.clear();
                DownloadHandler.sharedInstance().cancelAllOperations();
                downloadBusy = false;
            } else {
                // Prefetching starts after the requested page or pair. Portrait page 4 queues 5
                // and 6. Landscape page 4, moved to 3 for the pair 3-4, queues 5, 6 and 7. The
                // landscape cover 0 queues 1, 2 and 3.
                pageIndexCurrent = pageIndexMax + 1;
                pageIndexMax += 2;
                if ( pageIndexCurrent > 0 && highPerformance && landescapeMode )
                    pageIndexMax = pageIndexCurrent + 2;
            }

            // Pages at or past folder.getPages() are skipped. Prefetched pages that are already
            // validly cached are left out, directly requested ones are always queued, and no index
            // is queued twice.
            for(int i=pageIndexCurrent; i<=pageIndexMax && i < folder.getPages(); i++){
                if ( (!nextIndexes || !DownloadHandler.sharedInstance().validFolderPageCache(folder, i)) && downloadQueue.contains(i) == false )
                    downloadQueue.add(i);
            }
        }
    }
    public void checkPagesDownloadQueue() {
        // Does nothing while a download is running; each finished download calls this again, so
        // the queue drains one page at a time.
        if ( !downloadBusy && folder != null && downloadQueue.size() > 0 ){
            downloadBusy = true;
            downloadPageIndexCurrent = downloadQueue.poll();

            DownloadHandler.sharedInstance().requestFolderPage(
            folder,
            downloadPageIndexCurrent,
            new DownloadHandler.DownloadHandlerDelegate() {
                @Override
                public void downloadReady(DownloadOperation downloadOperation) {
                    // Copied before the reset because the field is shared with setDownloadQueue.
                    Integer lastDownloadedPageIndex = downloadPageIndexCurrent;
                    downloadPageIndexCurrent = -1;
                    Bitmap bitmap = downloadOperation.getResponseImage();
                    if ( bitmap != null ) {
                        FolderViewerScrollView folderViewerScrollView = (FolderViewerScrollView)folderViewerActivity.findViewById(R.id.folderScrollView);
                        // A bitmap with no valid index or no scroll view to take it is recycled
                        // right away.
                        if ( lastDownloadedPageIndex >= 0 && folderViewerScrollView != null )
                            folderViewerScrollView.checkCachedFilesPlace(lastDownloadedPageIndex, bitmap);
                        else
                            bitmap.recycle();
                    } else {
                        App.log("Error in download "+downloadOperation);
                    }
                    // After the first page, products are loaded before the next page; downloadBusy
                    // stays true until the product callback resumes the queue.
                    if ( lastDownloadedPageIndex == 0 && products == null ) {
                        loadProducts();
                    } else {
                        downloadBusy = false;
                        checkPagesDownloadQueue();
                    }
                }
            });
        }
    }
    public void checkThumbsDownloadQueue(){
        // Stops once every page is covered: with 45 pages, strips 0, 1 and 2 are requested, and
        // thumbsIndex 3 ends the chain.
        if ( (thumbsIndex*THUMBS_BREAKPOINT) < folder.getPages() ) {
            DownloadHandler.sharedInstance().requestFolderThumbs(
            folder,
            thumbsIndex,
            new DownloadHandler.DownloadHandlerDelegate() {
                @Override
                public void downloadReady(DownloadOperation downloadOperation) {
                    Bitmap bitmap = downloadOperation.getResponseImage();
                    if ( bitmap != null ) {
                        // Number of pages in this strip: for strip 2 of 45 pages, min(45-40, 20) =
                        // 5, which covers pages 41 to 45.
                        int limit = Math.min(folder.getPages()-(thumbsIndex*THUMBS_BREAKPOINT), THUMBS_BREAKPOINT);

                        if ( thumbsWidth <= 0 )
                            thumbsWidth = bitmap.getWidth()/limit;
                        Integer pageIdx = 0;
                        // Cut the strip image into one cached thumbnail per page
                        for(int i=thumbsIndex*THUMBS_BREAKPOINT+1; i<=thumbsIndex*THUMBS_BREAKPOINT+limit; i++){
                            // Drawing the strip shifted left by pageIdx widths puts that slice at
                            // the origin of the thumbnail bitmap.
                            Float x = (float) -(thumbsWidth*pageIdx);
                            Bitmap oneThumb = Bitmap.createBitmap(thumbsWidth, bitmap.getHeight(), Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(oneThumb);
                            canvas.drawBitmap(bitmap, x, 0, null);

                            DownloadHandler.sharedInstance().saveCachedImage(oneThumb, folder.getCacheFilenamePageThumb(i));

                            oneThumb.recycle();
                            pageIdx++;
                        }
                    } else {
                        App.log("Error in download "+downloadOperation.getUrl());
                    }
                    // A failed strip is skipped rather than retried; the next strip is requested
                    // and the activity is updated either way.
                    thumbsIndex++;
                    checkThumbsDownloadQueue();
                    folderViewerActivity.thumbsUpdate();
                }
            });
        }
    }
}
