/*
 * Loads and holds the app's catalogue of retailers, themed categories and folders from a JSON API,
 * shared through one lazily created instance. requestLastModifications fetches a small update file
 * first; it records the server time offset, a splash banner and a cache-update time, and reports
 * true to the delegate only when that file carries "u". requestAll then downloads the full data,
 * cached as all.json, and rebuilds the three collections. It also queues category icon downloads
 * and, when the user location is known, a nearby-stores request. The busyTasks counter, shared by
 * all these callbacks, decides when the single apiDelegate gets its final result and when
 * lastUpdate is stamped. requestStoresNearby and requestFolderProducts report to their own
 * delegates instead.
 */
package nl.galrelor.library;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import nl.galrelor.constants.AppConstants;
import nl.galrelor.data.Folder;
import nl.galrelor.data.FolderCategory;
import nl.galrelor.data.Notifcation;
import nl.galrelor.data.Product;
import nl.galrelor.data.Retailer;
import nl.galrelor.data.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIManager{

    /**
     * Epoch millis parsed from the update file's "u" field and handed to the all-data download
     * through setCacheUpdateAfter; it stays 0 until an update file with "u" has been parsed.
     */
    private long cacheUpdateAfter;

    /**
     * The Object passed back is a Boolean for the update, all-data and nearby-stores requests, and
     * a HashMap of products by page for requestFolderProducts.
     */
    public interface APIManagerDelegate {

        public void parseAllReady(Object response);
    }

    private static APIManager instance;

    /**
     * Keys are retailer ids turned into decimal strings; every lookup in this class builds its key
     * the same way with "" + id.
     */
    private HashMap< String, Retailer > retailers = new HashMap<String, Retailer >();

    private ArrayList< FolderCategory > categories = new ArrayList<FolderCategory>(); // Contains all FolderCategory(Theme). Not unique since a FolderCategory can hold multiple retailers.

    private ArrayList< Folder > folders = new ArrayList<Folder>(); // Contains all Folders. (TV Guides, Offersheets)


    /**
     * Millis of the last completed full load; -1 means none yet, and requestAll sets it back to -1
     * while a load is running.
     */
    private long lastUpdate = -1;

    public static APIManager sharedInstance() {
        if (instance==null)
            instance = new APIManager();
        return instance;
    }

    public APIManager(){}

    public String getUrlPrefix(){
        return AppConstants.AppConstants_apiUrl;
    }

    // returns the timestamp offset.
    private long timestampOffset = -1;

    public long getTimestampOffset() {
        return timestampOffset;
    }

    /**
     * Outstanding work in the current full load: the main parse, plus one per queued icon download
     * and one for the optional stores request; the load finishes only when this is back at zero.
     */
    private int busyTasks = 0;

    /**
     * Only one delegate is held, so each new request replaces the previous one; delegateClear
     * drops it so late callbacks reach nobody.
     */
    private APIManagerDelegate apiDelegate = null;

    private SplashBanner splashBanner = null;

    private HashMap<String , String > adBanner = new HashMap<String, String >();

    public SplashBanner getSplashBanner() {
        return  splashBanner;
    }

    public boolean foldersLoaded() {
        // True only after a full load has finished with no pending tasks and all three collections
        // non-empty.
        return lastUpdate > 0 && busyTasks <= 0 && folders.size() > 0 && categories.size() > 0 && retailers.size() > 0;
    }

    /**
     * Example: with lastUpdate at 1,000,000 ms an update is due from 1,900,000 ms on, since
     * 15*60*1000 is 900,000.
     */
    public boolean isUpdateNeeded() {
        //Download update data every 15 mins. Check that lastupdate > 0. (until the update file is downloaded, by returning true we make sure we call the update file donwload.)
        return lastUpdate <= 0 || (lastUpdate + 15*60*1000 <= System.currentTimeMillis()) ;
    }

    // This method will download  the last changes file in order to decide if it s required to download the bia file or not.
    public boolean requestLastModifications(APIManagerDelegate theDelegate,final SplashBanner.SplashBannerDelegate splashBannerDelegate ){

        // Returns false without ever calling the delegate, so a caller must not wait for a
        // callback in that case.
        if( !isUpdateNeeded() )return false;

        apiDelegate = theDelegate;

        final String url = getUrlPrefix() + "?type=update&" + getURLSuffix();

        // The update callback reports through delegateReady directly and never changes this
        // counter; requestAll sets it again when it starts.
        busyTasks = 1; // Start with one so it does not finish before all tasks are added.

         DownloadHandler.sharedInstance().requestDownload(url, new DownloadHandler.DownloadHandlerDelegate() {
            @Override
           public void downloadReady(DownloadOperation operation) {
                String jsonUpdate = operation.getResponseData();

                if(jsonUpdate != null) {

                    try{
                        JSONObject objectUpdate = new JSONObject(jsonUpdate);
                        // kk reads hours as 1 to 24, and parsing uses the device's default locale
                        // and time zone, so the server time strings are read as local time.
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());

                        if(objectUpdate.has("t")){
                            ConnectionErrorLog.SERVER_TIMESTAMP = dateFormatter.parse(objectUpdate.getString("t")).getTime();
                            timestampOffset = System.currentTimeMillis() - dateFormatter.parse(objectUpdate.getString("t")).getTime();
                        }
                        // splashBanner keeps the value from an earlier update file when this one
                        // has no "b" field.
                        if(objectUpdate.has("b")) {
                            splashBanner = SplashBanner.splashBannerWithJSONObject(objectUpdate.getJSONObject("b"));
                        }

                        // It means that the bia file has been changed and we have to download it.
                        if(objectUpdate.has("u")){
                            // Get the cache update time.
                            cacheUpdateAfter = dateFormatter.parse(objectUpdate.getString("u")).getTime();
                            // The cache time is also persisted, so it is kept outside this object.
                            AppPreferences.sharedInstance().lastUpdateTime(cacheUpdateAfter);

                            if (splashBanner != null)
                                splashBanner.newBannerNeeded(splashBannerDelegate);
                            // Returning here skips the false report below; true only means "u" was
                            // present, so the caller should now run requestAll.
                            delegateReady(true);
                            return;

                        }

                    } catch (Exception e) {
                        // Any parse failure, including a bad date, falls through to report false.
                        App.log( e.toString() );
                    }
                }

                // If we are here it means the update was not succesful.
                delegateReady(false);
            }
        });


        // True means a request was queued and the delegate will be called once it completes.
        return true;

    }

    /**
     * Rebuilds all catalogue data from one JSON response and reports to theDelegate through
     * checkFinishNotification or delegateReady once every sub-download has finished.
     */
    public void requestAll(APIManagerDelegate theDelegate) {
        final String url = getUrlPrefix() + "?type=all&" + getURLSuffix();
        apiDelegate = theDelegate;

        // Download.
        busyTasks = 1; // Start with one so it does not finish before all tasks are added.
        // Resetting lastUpdate makes foldersLoaded false and isUpdateNeeded true for the whole
        // load.
        lastUpdate = -1;
        DownloadHandler.DownloadHandlerDelegate operationDelegate = new DownloadHandler.DownloadHandlerDelegate() {

            @Override
            public void downloadReady(DownloadOperation operation) {
                boolean succes = false;
                String jsonString = operation.getResponseData();
                JSONObject jsonAll = null;
                if (jsonString != null) {
                    try {
                        jsonAll = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        App.log(e.toString());
                    }
                }
                // A missing response or bad JSON leaves jsonAll null, which skips parsing and ends
                // in the failure branch below.
                if (jsonAll != null) {
                    try {
                        // The collections are emptied before refilling; if a required key ("r",
                        // "c" or "f") is missing, the JSONException leaves them partly filled and
                        // the load counts as failed.
                        retailers.clear();
                        categories.clear();
                        folders.clear();

                        // Stats target.
                        if (jsonAll.has("s"))
                            StatsManager.sharedInstance().setStatsUrl(jsonAll.getString("s"));

                        // Retailers.
                        JSONArray jsonRetailers = jsonAll.getJSONArray("r");
                        int count = jsonRetailers.length();
                        for (int i = 0; i < count; i++) {
                            // Note, a retailer could be holding multiple trades.
                            Retailer retailer = new Retailer(jsonRetailers.getJSONObject(i));
                            retailers.put("" + retailer.getId(), retailer);
                        }
                        // Themes(Categories).
                        // Note: a category could innedate a retailer so a retailer can exist multiple times.
                        JSONArray jsonCategories = jsonAll.getJSONObject("c").getJSONArray("i");
                        count = jsonCategories.length();
                        for (int i = 0; i < count; i++) {
                            FolderCategory category = new FolderCategory(jsonCategories.getJSONObject(i));
                            categories.add(category);
                            // Add category to the retailer. (Note, a retailer could be holding multiple trades)
                            JSONArray jsonCategoryRetailers = jsonCategories.getJSONObject(i).getJSONArray("r");
                            for (int x = 0; x < jsonCategoryRetailers.length(); x++) {
                                int retailerId = jsonCategoryRetailers.getInt(x);
                                Retailer retailer = APIManager.this.retailers.get("" + retailerId);
                                if (retailer != null)
                                    retailer.addCategory(category);
                            }
                            // Load hq category icon. (If it does not exist already)
                            if (!new File(category.getCacheFilename()).exists()) {
                                // The count is raised before the download is queued, so a fast
                                // callback cannot bring it to zero early.
                                busyTasks++;
                                // The icon URL is the "c"."l" prefix plus id and "-hq.png"; a
                                // prefix P and id 7 give P7-hq.png.
                                String iconUrl = jsonAll.getJSONObject("c").getString("l") + category.getId() + "-hq.png";
                                DownloadHandler.DownloadHandlerDelegate theDelegate = new DownloadHandler.DownloadHandlerDelegate() {
                                    @Override
                                    public void downloadReady(DownloadOperation operation) {
                                        // This runs whatever the icon download's outcome, so a
                                        // failed icon does not fail the load.
                                        busyTasks--;
                                        checkFinishNotification();
                                    }
                                };
                                DownloadOperation cateogryOperation = new DownloadOperation(iconUrl, theDelegate, DownloadOperation.DownloadType.Image);
                                cateogryOperation.setCacheFile(category.getCacheFilename());
                                DownloadHandler.sharedInstance().requestDownloadOperation(cateogryOperation);
                            }
                        }
                        // Folders.
                        JSONArray jsonFolders = jsonAll.getJSONArray("f");
                        count = jsonFolders.length();
                        for (int i = 0; i < count; i++) {
                            Folder folder = new Folder(jsonFolders.getJSONObject(i));
                            folders.add(folder);
                        }

                        // Notifications
                        ArrayList<Notifcation > notifications = null;
                        if(jsonAll.has("n")){
                            notifications = new ArrayList<Notifcation>();
                            JSONArray jsonNotifications = jsonAll.getJSONArray("n");
                            count = jsonNotifications.length();

                            for(int i = 0; i < count; i++){
                                Notifcation notifcation = new Notifcation(jsonNotifications.getJSONObject(i));
                                notifications.add(notifcation);
                            }

                        }

                        App.sharedInstance().setNotifcations(notifications);

                        // Success needs at least one folder, so a well-formed response with an
                        // empty "f" array still counts as a failure.
                        if (folders.size() > 0) {
                            succes = true;
                            // If we alreayd have the user location, then also download the shops, together with the folder versions. This way we hopefully will have only one request for it.
                            if (UserLocationManager.sharedInstance().getStatus() == UserLocationManager.LOCATION_FOUND) {
                                busyTasks++;
                                APIManagerDelegate theDelegate = new APIManagerDelegate() {

                                    @Override
                                    public void parseAllReady(Object response) {
                                        busyTasks--;
                                        Boolean succes = (Boolean) response;
                                        // Eventhoudh we could not get the stores we will continue. There will be no folder versions in that case, so when opening the app we will see default retailers for the first run.
                                        if (!succes) {
                                            // Clear shops nearby.
                                            APIManager.sharedInstance().clearStoresNearby();
                                            UserLocationManager.sharedInstance().setNoLocation();
                                            UserLocationManager.sharedInstance().saveSettings();
                                        }
                                        checkFinishNotification();
                                    }
                                };
                                APIManager.sharedInstance().requestStoresNearby(UserLocationManager.sharedInstance().getLat(), UserLocationManager.sharedInstance().getLng(), UserLocationManager.sharedInstance().getRadius(), theDelegate);
                            }
                        }
                    } catch (JSONException e) {
                        App.log(e.toString());
                    }
                }
                // Releases the initial 1 that was held while subtasks were being added.
                busyTasks--;
                if (!succes) {
                    delegateReady(false);
                    // Also delete the data so no incorrect data is shown.
                    File file = new File(DownloadHandler.sharedInstance().getCacheDir() + "all.json");
                    file.delete();
                } else
                    checkFinishNotification();
            }
        };


        // The response is cached in all.json, with cacheUpdateAfter from the last update file
        // passed along with it.
        DownloadOperation operation = new DownloadOperation(url, operationDelegate, DownloadOperation.DownloadType.String);
        operation.setCacheFile(DownloadHandler.sharedInstance().getCacheDir() + "all.json");
        operation.setCacheUpdateAfter(cacheUpdateAfter);
        DownloadHandler.sharedInstance().requestDownloadOperation(operation);
    }

    /**
     * Called as each subtask ends; the one that brings the count to zero delivers true. The
     * delegate runs before lastUpdate is stamped, so foldersLoaded still returns false inside that
     * callback.
     */
    public void checkFinishNotification() {
        if (busyTasks == 0) {
            delegateReady(true);
            lastUpdate = System.currentTimeMillis();
        }
    }

    public void delegateClear() {
        this.apiDelegate = null;

    }

    /**
     * The boolean reaches parseAllReady autoboxed as a Boolean.
     */
    public void delegateReady(boolean succes) {
        if (apiDelegate != null)
            apiDelegate.parseAllReady(succes);
    }

    /**
     * Groups the folder's products by page number, keyed as a string. Example: products on pages
     * 1, 1 and 3 give {"1":[a,b], "3":[c]}. The delegate is always called, receiving an empty or
     * partly filled map when the response is missing or invalid.
     */
    public void requestFolderProducts(Folder folder,final APIManagerDelegate delegate ) {
        // The folder link is joined to the suffix with "&", and the folder version id is added as
        // a further parameter.
        String url = folder.getLink() + "&" + getURLSuffix() + "&folder_version_id=" + folder.getFolderVersionId();

        DownloadHandler.sharedInstance().requestDownload(url, new DownloadHandler.DownloadHandlerDelegate() {

            @Override
            public void downloadReady(DownloadOperation operation) {

                HashMap<String, ArrayList<Product>> products = new HashMap<String, ArrayList<Product>>();

                try {

                    JSONObject jsonObject = new JSONObject(operation.getResponseData());

                    ArrayList<Product> pageProducts;
                    if(jsonObject.has("l")){
                        JSONArray arrayLinks = jsonObject.getJSONArray("l");
                        for(int i = 0; i< arrayLinks.length(); i++){
                            Product product = new Product(arrayLinks.getJSONObject(i));
                            pageProducts = products.get(product.getPage() + "");
                            // Page is not in the hashmap. Create the collection and add the page to the hashmap.
                            if(pageProducts == null){
                                pageProducts = new ArrayList<Product>();
                                pageProducts.add(product);
                                products.put(product.getPage() + "", pageProducts);
                            }else
                                pageProducts.add(product);
                        }
                    }
                } catch (Exception e) {
                    App.log( e.toString() );
                }

                delegate.parseAllReady(products);

            }

        });
    }

    /**
     * Identifies the API version, this install's UDID and the platform on every request.
     */
    public String getURLSuffix(){
        String  suffix = "version=" +  AppConstants.AppConstants_apiVersion +
                "&UDID=" + App.sharedInstance().getUDID() +
                "&device=Android";
        return suffix;
    }

    /**
     * Empties each retailer's nearby stores and passes null region data to every folder, the same
     * state requestStoresNearby gives folders that have no "fv" entry.
     */
    public void clearStoresNearby() {
        // Clear shops nearby.
        Iterator< Retailer > i = retailers.values().iterator();
        while (i.hasNext()) {
            Retailer retailer = i.next();
            retailer.getNearbyStores().clear();
        }
        // Clear the folder regions.
        for (Folder folder : folders)
            folder.updateRegionData(null);
    }

    /**
     * Expects "s" as an array of stores and, optionally, "fv" mapping folder edition ids to region
     * data. The delegate always gets a Boolean, false on any failure.
     */
    public void requestStoresNearby(double lat,double lng,int radius,APIManagerDelegate theDelegate) {
        String url = getUrlPrefix() + "?type=shopgps&lat=" + lat + "&lng=" + lng + "&rad=" + radius + "&" + getURLSuffix();
        final APIManagerDelegate delegate = theDelegate;
        DownloadHandler.sharedInstance().requestDownload(url, new DownloadHandler.DownloadHandlerDelegate() {

            @Override
            public void downloadReady(DownloadOperation operation) {
                // Downloading all shops nearby, for all retailers! This data is imortant to be able to show the offers nearby.
                String jsonString = operation.getResponseData();
                boolean succes = false;
                JSONObject jsonObject = null;
                JSONArray jsonStores = null;
                JSONObject jsonFolderVersions = null;
                if (jsonString != null) {
                    try {
                        jsonObject = new JSONObject(jsonString);
                        // Shops.
                        jsonStores = jsonObject.getJSONArray("s");
                        if(jsonObject.has("fv"))
                            jsonFolderVersions = jsonObject.getJSONObject("fv");
                    } catch (Exception e) {
                        App.log(e.toString());
                    }
                }
                // Existing nearby stores are only cleared once the response has parsed as JSON.
                if (jsonObject != null) {

                    // Clear shops nearby.
                    Iterator< Retailer > i = retailers.values().iterator();
                    while (i.hasNext()) {
                        Retailer retailer = i.next();
                        retailer.getNearbyStores().clear();
                    }

                    try {
                        for (int storeIndex = 0; storeIndex < jsonStores.length(); storeIndex++) {
                            Store store = new Store(jsonStores.getJSONObject(storeIndex));
                            // Calculate distance to it.
                            store.setDistance(UserLocationManager.sharedInstance().distanceFromUserLocation(store.getLat(), store.getLng()));
                            // Add shop to the correct retailer.
                            Retailer retailer = retailers.get("" + store.getRetailerId());
                            // Stores whose retailer id is not in the map are dropped.
                            if (retailer != null)
                                retailer.getNearbyStores().add(store);
                        }
                        // Sort retailer shops.
                        i = retailers.values().iterator();
                        while (i.hasNext()) {
                            Retailer retailer = i.next();
                            // Sorts each retailer's stores nearest first.
                            Collections.sort(retailer.getNearbyStores(), new SortComparatorDistance());
                        }
                        // Folder region data.
                        for (Folder folder : folders) {
                            Object regionData = null;
                            // Folders with no entry under their edition id get null region data.
                            if (jsonFolderVersions != null && jsonFolderVersions.has(""+folder.getFolderEditionId()))
                                regionData = jsonFolderVersions.get("" + folder.getFolderEditionId());
                            folder.updateRegionData(regionData);
                        }
                        succes = true;
                    } catch (Exception e) {
                        App.log(e.toString());
                    }
                }

                delegate.parseAllReady(succes);
            }
        });
    }


    /**
     * Orders stores by ascending distance using explicit comparisons, returning 0 for equal
     * distances so Collections.sort keeps their original order.
     */
    class SortComparatorDistance implements Comparator< Store > {

        @Override
        public int compare(Store a, Store b) {
            return a.getDistance() < b.getDistance() ? -1 : a.getDistance() > b.getDistance() ? 1 : 0;
        }
    }

    /**
     * The getters return the live collections, so a caller that changes them changes this
     * manager's state.
     */
    public HashMap<String, Retailer> getRetailers() {
        return retailers;
    }

    public ArrayList<FolderCategory> getCategories() {
        return categories;
    }

    public ArrayList<Folder> getFolders() {
        return folders;
    }

    public HashMap<String, String> getAdBanner() {
        return adBanner;
    }
}
