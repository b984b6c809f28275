/*
 * Represents one splash banner parsed from a compact JSON object, keeps its image in a file cache
 * named after the banner id, and resolves its optional folder link. A caller builds it with the
 * factory, then calls newBannerNeeded, which reports through the delegate once the image file is
 * available locally. The folder link and the deeplink exclude each other: a folder id in the data
 * clears the deeplink.
 */
package nl.galrelor.library;

import java.io.File;
import java.util.Iterator;

import nl.galrelor.data.Folder;

import org.json.JSONObject;

public class SplashBanner {
    public interface SplashBannerDelegate {
        void bannerUpdated();
    }

    private int id;
    private String dir;
    private int duration;
    private String deeplink;

    private int folderEditionId;
    private int folderPage;

    /**
     * Ids default to -1 before parsing, so if a getInt call throws, the catch leaves id and folder
     * fields at -1 and any later fields unset.
     */
    public SplashBanner(JSONObject data) {
        id = -1;
        folderEditionId = -1;
        folderPage = -1;
        try {
            this.id = data.getInt("i");
            this.dir = data.getString("l");
            // Missing "d" gives a duration of 1, and missing "p" gives page 1.
            this.duration = (data.has("d")) ? data.getInt("d") : 1;
            this.deeplink = (data.has("u")) ? data.getString("u") : null;
            if (data.has("f")) {
                folderEditionId = data.getInt("f");
                folderPage = (data.has("p")) ? data.getInt("p") : 1;
                deeplink = null;
            }
        }
        catch (Exception e) {
            App.log(e.toString());
        }
    }

    public static SplashBanner splashBannerWithJSONObject (JSONObject data) {
        // Returns null unless both required keys are present, so the constructor's catch is
        // reached only for wrongly typed values.
        if ( !data.has("i") || !data.has("l") ) return null;
        App.log("Sjaak met z'n splashdata :-P");
        return new SplashBanner(data);
    }

    /**
     * If the cache file is missing, the image is downloaded to that file and the delegate fires
     * when the download finishes. Otherwise the delegate fires at once.
     */
    public boolean newBannerNeeded(final SplashBannerDelegate delegate) {
        File f = new File(getSplashCacheFilename());
        if ( !f.exists() ) {
            String url = dir + App.sharedInstance().getApiImagePrefix() + ".jpg";
            DownloadOperation download = new DownloadOperation(url, new DownloadHandler.DownloadHandlerDelegate() {
                @Override
                public void downloadReady(DownloadOperation download) {
                    delegate.bannerUpdated();
                }
            }, DownloadOperation.DownloadType.Image);
            download.setCacheFile(getSplashCacheFilename());

            DownloadHandler.sharedInstance().requestDownloadOperation(download);
        }
        else delegate.bannerUpdated();
        return false;
    }

    public String getSplashCacheFilename() {
        // The file name depends only on the id, so a banner with a new id triggers a new download
        // and an unchanged id reuses the file.
        return DownloadHandler.sharedInstance().getCacheDir() + "/splashbanner-" + id + ".jpg";
    }

    public int getId() {
        return id;
    }

    public String getDir() {
        return dir;
    }

    public int getDuration() {
        return duration;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public Folder getFolder() {
        Folder r = null;
        // Returns the first folder that has a matching edition id and is in the region, or null if
        // none matches.
        for ( Folder f : APIManager.sharedInstance().getFolders() ) {
            if ( f.getFolderEditionId() == folderEditionId && f.isInRegion() ) {
                r = f;
                break;
            }
        }
        return r;
    }

    public int getFolderPage() {
        return folderPage;
    }

}
