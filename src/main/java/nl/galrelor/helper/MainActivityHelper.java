/*
 * Process-wide singleton holding the main screen's state between activities: the selected view,
 * menu and map flags, a one-shot pause flag and the retailer map icons. The selected view is
 * either one of the VIEW_ string keys or a FolderCategory restored from the saved preference.
 * updateMapMarkerImages downloads a pin and a balloon logo for each retailer through one shared
 * delegate. Once every requested image has come back, it passes the icons to whichever receiver
 * was given last, and mapHidden cancels this and clears the icons.
 */
package nl.galrelor.helper;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.List;

import nl.galrelor.RetailerMapActivity;
import nl.galrelor.data.Cut;
import nl.galrelor.data.FolderCategory;
import nl.galrelor.data.Retailer;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.App;
import nl.galrelor.library.AppPreferences;
import nl.galrelor.library.DownloadHandler;
import nl.galrelor.library.DownloadOperation;
import nl.galrelor.library.FolderManager;
import nl.galrelor.view.MainScrollView;

public class MainActivityHelper {

    public static final String VIEW_HELP = "view_help";
    public static final String VIEW_SHARE = "view_share";
    public static final String VIEW_SETTINGS = "view_settings";
    public static final String VIEW_INFO = "view_info";
    public static final String VIEW_FOLDER_NEW = "filter_new";
    public static final String VIEW_FOLDER_POPULAIR = "filter_populair";
    public static final String VIEW_FOLDER_FAVORITES = "filter_favorites";
    public static final String VIEW_RETAILERS = "view_retailers";
    public static final String VIEW_CUTLIST = "view_cutlist";

    private static MainActivityHelper instance;

    private FolderManager folderManager = new FolderManager();

    private boolean sideMenuIsClosed = true;
    private boolean locationMenuIsClosed = true;
    private boolean mapVisible = false;
    private int sideMenuWidth = 0;
    /**
     * Holds either a VIEW_ string key or a FolderCategory, so callers must check its type.
     */
    private Object currentView = MainActivityHelper.VIEW_FOLDER_NEW;
    private Cut rememberedCut = null;

    /**
     * Requested and downloaded counts; the receiver is notified when they become equal.
     */
    private int mapRetailersRequested = 0;
    private int mapRetailersDownloaded = 0;
    private SparseArray<Bitmap> mapRetailerIcon = new SparseArray<Bitmap>();
    private SparseArray<Bitmap> mapRetailerBalloonIcon = new SparseArray<Bitmap>();
    /**
     * Created once by updateMapMarkerImages and reused until mapHidden drops it.
     */
    private DownloadHandler.DownloadHandlerDelegate mapDownloadDelegate = null;
    private Object mapDownloadReceiverDelegate = null;

    private boolean temporaryPause = false;

    public static MainActivityHelper sharedInstance(){
        if ( instance == null ) {
            // Setup singleton
            instance = new MainActivityHelper();
        }

        return instance;
    }

    public void loadSavedViewState(){
        String viewState = AppPreferences.sharedInstance().getViewState();
        // A digits-only saved state is a category id; if no loaded category has that id,
        // currentView is left as it was.
        if ( viewState.matches("\\d+") ) {
            List<FolderCategory> categories = APIManager.sharedInstance().getCategories();
            for(FolderCategory folderCategory:categories) {
                if ( folderCategory.getId() == Integer.parseInt(viewState) ) {
                    currentView = folderCategory;
                    break;
                }
            }
        } else {
            currentView = viewState;
        }
    }
    public void setTemporaryPause(){
        temporaryPause = true;
    }
    /**
     * One-shot: returns true once after setTemporaryPause and clears the flag, otherwise false.
     */
    public boolean isTemporaryPause(){
        if ( temporaryPause ) {
            temporaryPause = false;
            return true;
        }
        return temporaryPause;
    }

    public FolderManager getFolderManager() {
        return folderManager;
    }

    public Object getCurrentView() {
        return currentView;
    }
    public void setCurrentView(Object view){
        // Info, settings and share are never stored as the current view, so the earlier selection
        // survives them; null is stored.
        if ( view != null && ( view.equals(VIEW_INFO) || view.equals(VIEW_SETTINGS) || view.equals(VIEW_SHARE) ) )
            return;
        currentView = view;
    }
    public boolean getSideMenuIsClosed()
    {
        return sideMenuIsClosed;
    }
    public void setSideMenuIsClosed(boolean val)
    {
        sideMenuIsClosed = val;
    }
    public boolean getLocationMenuIsClosed()
    {
        return locationMenuIsClosed;
    }
    public void setLocationMenuIsClosed(boolean val)
    {
        locationMenuIsClosed = val;
    }
    public boolean isMapVisible() {
        return mapVisible;
    }
    public void setMapVisible(boolean mapVisible) {
        this.mapVisible = mapVisible;
    }
    public int getSideMenuWidth() {
        return sideMenuWidth;
    }
    public void setSideMenuWidth(int sideMenuWidth) { this.sideMenuWidth = sideMenuWidth; }

    public Cut getRememberedCut() {
        return rememberedCut;
    }
    public void setRememberedCut(Cut rememberedCut) {
        this.rememberedCut = rememberedCut;
    }

    public SparseArray<Bitmap> getMapRetailerIcon() {
        return mapRetailerIcon;
    }

    public SparseArray<Bitmap> getMapRetailerBalloonIcon() {
        return mapRetailerBalloonIcon;
    }

    public void updateMapMarkerImages(List<Retailer> retailerList, Object delegate) {
        mapDownloadReceiverDelegate = delegate;
        if ( mapDownloadDelegate == null ) {
            mapDownloadDelegate = new DownloadHandler.DownloadHandlerDelegate() {
                @Override
                public void downloadReady(DownloadOperation operation) {
                    // Every image, pin or balloon, goes into mapRetailerIcon under the operation's
                    // key. Negative keys mark balloon logos, which are also stored in
                    // mapRetailerBalloonIcon under the positive id, so key -7 is stored there as
                    // 7.
                    mapRetailerIcon.append((Integer) operation.getObject(), operation.getResponseImage());
                    // Negative keys are balloon logos
                    if ( ((Integer)operation.getObject()) < 0 )
                        mapRetailerBalloonIcon.append(((Integer)operation.getObject()) * -1, operation.getResponseImage());

                    mapRetailersDownloaded++;
                    // Only the receiver from the latest call is notified, and only when the counts
                    // match exactly.
                    if ( mapRetailersRequested == mapRetailersDownloaded && mapDownloadReceiverDelegate != null ) {
                        App.log("Download ready...");
                        // This is an exact class comparison, so a subclass of either receiver type
                        // is not notified.
                        if ( mapDownloadReceiverDelegate.getClass().equals(RetailerMapActivity.class) == true )
                            ((RetailerMapActivity)mapDownloadReceiverDelegate).refreshMapView(mapRetailerIcon);
                        else if ( mapDownloadReceiverDelegate.getClass().equals(MainScrollView.class) )
                            ((MainScrollView)mapDownloadReceiverDelegate).refreshMapView(mapRetailerIcon);
                    }
                }
            };
        } else {
            // A reused delegate first has its own outstanding downloads cancelled, before all
            // operations are cancelled below.
            DownloadHandler.sharedInstance().cancelAllOperationsFromDelegate(mapDownloadDelegate);
        }

        DownloadHandler.sharedInstance().cancelAllOperations();

        // Counters and icon maps restart for the new retailer list. If no retailer has a pin URL,
        // nothing is requested, no callback arrives and the receiver is never notified.
        mapRetailersRequested = 0;
        mapRetailersDownloaded = 0;
        mapRetailerIcon.clear();
        mapRetailerBalloonIcon.clear();
        for(Retailer retailer : retailerList) {
            if ( retailer.getLogoMapPinUrl() != null ) {
                DownloadHandler.sharedInstance().requestRetailerMapPin(retailer, mapDownloadDelegate);
                mapRetailersRequested++;
            }
        }

        // Balloon logos are requested only for retailers that have a pin URL, so each such
        // retailer counts twice toward mapRetailersRequested.
        for(Retailer retailer : retailerList) {
            if ( retailer.getLogoMapPinUrl() != null ) {
                DownloadHandler.sharedInstance().requestRetailerMapPinBalloonLogo(retailer, mapDownloadDelegate);
                mapRetailersRequested++;
            }
        }
    }
    public void mapHidden(){
        // Acts only once a delegate exists; dropping it makes the next updateMapMarkerImages build
        // a new one.
        if ( mapDownloadDelegate != null ){
            DownloadHandler.sharedInstance().cancelAllOperations();
            mapRetailersRequested = 0;
            mapRetailersDownloaded = 0;
            mapRetailerIcon.clear();
            mapRetailerBalloonIcon.clear();
            mapDownloadDelegate = null;
            mapDownloadReceiverDelegate = null;
        }
    }
}
