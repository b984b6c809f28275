/*
 * Model of one folder: its ids, name, retailer, page directory, page count and validity dates. It
 * is built from a compact server JSON object, copied from another folder, or created empty. The
 * JSON constructor resolves the retailer from the API manager's retailer map and reads the read
 * flag from preferences. updateRegionData later swaps in a region-specific version, directory and
 * page count for folders that depend on region. getUniqueFolderId and the cache filename helpers
 * all derive from folderVersionId, so a region change that alters the version also changes those
 * keys.
 */
package nl.galrelor.data;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galrelor.constants.AppConstants;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.App;
import nl.galrelor.library.AppPreferences;
import nl.galrelor.library.UserLocationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Folder implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private int folderEditionId;
	private int folderVersionId;
	private String name;
	private String keywords;
	private int retailerId;
	private String link;
	private String dir;
	private int pages;
	private long updatedAt;
	private long startAt;
	private long expireAt;

	/**
	 * True when the JSON had no positive page count, meaning the pages come per region through
	 * updateRegionData.
	 */
	private boolean multipleVersions;
	private Retailer retailer;
	/**
	 * True when the JSON had no directory, so the folder only has content once a region supplies
	 * one.
	 */
	private boolean regionalOnly;
	private boolean read;
	private boolean inRegion;
	private int orderCategory;
	private int orderPopulair;
	private int orderNew;
	
	/**
	 * Copies the fields but looks up a fresh Retailer copy by id; that id must be in the retailer
	 * map. regionalOnly and multipleVersions are not copied and stay false, so updateRegionData
	 * treats the copy as a folder that needs no region data.
	 */
	public Folder(Folder folder) {
		this.folderEditionId = folder.getFolderEditionId();
		this.folderVersionId = folder.getFolderVersionId();
		this.name = folder.getName();
		this.keywords = folder.getKeywords();
		this.retailerId = folder.getRetailerId();
		this.retailer = new Retailer(APIManager.sharedInstance().getRetailers().get(this.retailerId + ""));
		this.link = folder.getLink();
		this.dir = folder.getDir();
		this.pages = folder.getPages();
		this.updatedAt = folder.getUpdatedAt();
		this.startAt = folder.getStartAt();
		this.expireAt = folder.getExpireAt();
		// Looked up after the identity and date fields are set, because this object is passed to
		// the preferences lookup.
		this.read = AppPreferences.sharedInstance().folderRead(this, false);
		this.inRegion = folder.isInRegion();
		this.orderCategory = folder.getOrderCategory();
		this.orderPopulair = folder.getOrderPopulair();
		this.orderNew = folder.getOrderNew();
	}

	public Folder(JSONObject rawData) {
		// A missing required key (i, vi, n, r or o) throws JSONException, which is logged and
		// leaves the remaining fields at their defaults.
		try {
			this.folderEditionId = rawData.getInt("i");
			this.folderVersionId = rawData.getInt("vi");
			this.name = rawData.getString("n");
			this.keywords = (rawData.has("k") ? rawData.getString("k") : "");
			this.retailerId = rawData.getInt("r");
			this.retailer = APIManager.sharedInstance().getRetailers().get(this.retailerId + "");
			this.link = (rawData.has("h") ? rawData.getString("h") : null);
			this.dir = null;
			this.regionalOnly = true;
			// A folder without "l", or with "l": null, has no directory of its own and is only
			// available by region.
			if(rawData.has("l") && !rawData.isNull("l")) {
				this.dir = rawData.getString("l");
				this.regionalOnly = false;
			}
			this.pages = (rawData.has("p") ? rawData.getInt("p") : 0);
			this.multipleVersions = true;
			// Example: "p": 12 gives a single-version folder with 12 pages; an absent or 0 value
			// marks it as multi-version.
			if(this.pages > 0)
				this.multipleVersions = false;

			// A bad date string is only logged; timestamps parsed before it are kept and the rest
			// stay 0.
			try {
				// kk is the hour of day in the 1 to 24 range.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
				this.updatedAt = sdf.parse(rawData.getString("u")).getTime();
				sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				this.startAt = sdf.parse(rawData.getString("s")).getTime();
				this.expireAt = sdf.parse(rawData.getString("e")).getTime();
			} catch (ParseException e) {
				App.log(e.toString());
			}

			this.read = AppPreferences.sharedInstance().folderRead(this, false);
			this.inRegion = true;
			if(this.regionalOnly) {
				this.inRegion = false;
			}
			// The layout of the "o" array depends on the app name: the matching app reads
			// popularity and newness from indices 0 and 1, the others read category, popularity
			// and newness from 1 to 3.
			if(AppConstants.AppConstants_appName.equals("Folder.be")){
				this.orderPopulair = rawData.getJSONArray("o").getInt(0);
				this.orderNew = rawData.getJSONArray("o").getInt(1);
			}else{
				this.orderCategory = rawData.getJSONArray("o").getInt(1);
				this.orderPopulair = rawData.getJSONArray("o").getInt(2);
				this.orderNew = rawData.getJSONArray("o").getInt(3);
			}
		} catch (JSONException e) {
			App.log(e.toString());
		}
	}

	/**
	 * Placeholder with ids of -1, counted as in region.
	 */
	public Folder() {
		this.folderEditionId = -1;
		this.folderVersionId = -1;
		this.inRegion = true;
	}

	/**
	 * regionObject is whatever the caller holds for this folder in the current region; only a
	 * JSONObject counts as region data.
	 */
	public void updateRegionData(Object regionObject) {
		this.inRegion = true;
		if(regionalOnly || multipleVersions) {
			App.log("Folder " + name);
			// A JSONObject supplies the region's version id, directory and page count, and the
			// read flag is re-read after the version changes.
			if(regionObject != null && regionObject.getClass().equals(JSONObject.class)) {
				try {
					this.folderVersionId = ((JSONObject)regionObject).getInt("vi");
					this.dir = ((JSONObject)regionObject).getString("l");
					this.pages = ((JSONObject)regionObject).getInt("p");
					this.read = AppPreferences.sharedInstance().folderRead(this, false);
				} catch (JSONException e) {
					App.log(e.toString());
				}
			}
			else {
				// Without region data, a regional-only folder loses its directory and is out of
				// region. A multi-version folder shows no pages and is marked out of region only
				// once a location has been found.
				if(regionalOnly) {
					this.dir = null;
					this.inRegion = false;
				}
				if(multipleVersions) {
					this.pages = 0;
					if(UserLocationManager.sharedInstance().getStatus() == UserLocationManager.LOCATION_FOUND)
						this.inRegion = false;
				}
			}
			App.log("Folder " + name + " inRegion " + this.inRegion);
		}
		else {
			// Folders that need no region data stay in region unless a non-JSON value was supplied
			// for them.
			if(regionObject != null && !regionObject.getClass().equals(JSONObject.class)) {
				this.inRegion = false;
			}
		}
	}
	
	public int getFolderEditionId() {
		return this.folderEditionId;
	}
	
	public int getFolderVersionId() {
		return this.folderVersionId;
	}
	
	public Retailer getRetailer() {
		return this.retailer;
	}
	public void setRetailer(Retailer retailer) {
		// Only the id changes; the retailer field keeps its previous object.
		this.retailerId = retailer.getId();
	}
	
	public int getRetailerId() {
		return this.retailerId;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getKeywords() {
		return this.keywords;
	}
	
	public String getLink() {
		return this.link;
	}
	
	public String getDir() {
		return this.dir;
	}
	
	public int getPages() {
		return this.pages;
	}

	public long getStartAt() {
		return this.startAt;
	}

	public long getExpireAt() {
		return this.expireAt;
	}
	
	public long getUpdatedAt() {
		return this.updatedAt;
	}

	public boolean isInRegion() {
		return inRegion;
	}

	public boolean isRegionalOnly() {
		return regionalOnly;
	}

	public boolean isRead() {
		return this.read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}

	public int getOrderCategory() {
		return orderCategory;
	}

	public int getOrderPopulair() {
		return orderPopulair;
	}

	public int getOrderNew() {
		return orderNew;
	}
	
	public String getCacheFilenameCover() {
		return ("folder_" + this.folderVersionId + "_cover.jpg");
	}
	
	public String getCacheFilenameThumbs() {
		return ("folder_" + this.folderVersionId + "_thumbs.png");
	}
	
	public String getCacheFilenamePage(int page) {
		return ("folder_" + this.folderVersionId + "_page_" + page + ".jpg");
	}
	
	public String getCacheFilenamePageThumb(int page) {
		return ("folder_" + this.folderVersionId + "_thumb_" + page + ".jpg");
	}

	/**
	 * Joins version id, start date, end date and page count; for example version 42 with 12 pages
	 * gives 42|start|end|12. A region change to another version or page count therefore yields a
	 * different id, which Cut uses to find its folder again.
	 */
	public String getUniqueFolderId() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return this.folderVersionId + "|" + sdf.format(this.startAt) + "|" + sdf.format(this.expireAt) + "|" + this.pages;
	}
}
