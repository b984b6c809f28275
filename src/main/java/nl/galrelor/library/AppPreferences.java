/*
 * Keeps user choices in one private SharedPreferences file through a lazily created singleton that
 * shares a single editor. setContext must run first. The methods that check for null fall back to
 * their defaults until it has run, and the others use the preferences directly. The stored state
 * covers category switches, retailer favourites, the view filter, per-folder read markers with
 * their timestamps, the last update time, and the notification opt-in. resetFavorites also resets
 * the read flags of the folders that APIManager holds in memory.
 */
package nl.galrelor.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

import nl.galrelor.data.Folder;
import nl.galrelor.data.FolderCategory;
import nl.galrelor.data.Retailer;

public class AppPreferences {

	private static AppPreferences instance;
	
    // Application preferences Name
    private static final String APP_SHARED_PREFS = "nl.onlineretailerservice.reclamefolder_preferences";
    private SharedPreferences appSharedPrefs = null;
    private SharedPreferences.Editor prefsEditor = null;
	
	public static AppPreferences sharedInstance() {
		if (instance==null) instance = new AppPreferences();
		return instance;
	}
	
	/**
	 * Only the first context is used; later calls keep the same preferences and editor.
	 */
	public void setContext(Context context) {
		if (appSharedPrefs==null) {
			appSharedPrefs = context.getSharedPreferences(
	                APP_SHARED_PREFS, Context.MODE_PRIVATE);
	        prefsEditor = appSharedPrefs.edit();
		}
	}
	
	public SharedPreferences getAppSharedPrefs() {
		return appSharedPrefs;
	}
	
	public SharedPreferences.Editor getPrefsEditor() {
		return prefsEditor;
	}
	
	/**
	 * Returns false on the first call and puts the sent flag into the shared editor, so later
	 * calls that read it after a commit return true.
	 */
	public boolean hasSendFingerprint() {
        boolean send = appSharedPrefs.getBoolean("fingerprint_send", false);
        if (!send) {
        	prefsEditor.putBoolean("fingerprint_send", true);
        }
        return send;
	}
	
	/**
	 * Categories count as active when nothing is stored or setContext has not run.
	 */
	public boolean getCategoryState(FolderCategory folderCategory) {
		boolean result = true;
		if (appSharedPrefs!=null) {
			result = this.appSharedPrefs.getBoolean("category_"+folderCategory.getId(), true);
		}
		return result;
	}
	
	public void saveCategoryState(FolderCategory folderCategory) {
		if (prefsEditor!=null) {
			this.prefsEditor.putBoolean("category_"+folderCategory.getId(), folderCategory.isActive());
			this.prefsEditor.commit();
		}
	}
	
	public void saveRetailerFavorite(Retailer retailer){
		String retailerState = "retailer_"+retailer.getId();
		
		// Favourites are kept as a present key; removing a favourite deletes the key, and a
		// missing key reads as false.
		if(retailer.isFavorite()) {
			this.prefsEditor.putBoolean(retailerState, true);
		} else {
			this.prefsEditor.remove(retailerState);
		}
		
		this.prefsEditor.commit();
	}
	
	public boolean getRetailerFavorite(Retailer retailer){
		String retailerState = "retailer_"+retailer.getId();
		
		boolean state = appSharedPrefs.getBoolean(retailerState, false);
		
		return state;
		
	}
	
	public void saveViewState(String state) {
		if (prefsEditor!=null) {
			String key = "viewstate";
			this.prefsEditor.putString(key, state);
			this.prefsEditor.commit();
		}
	}
	
	/**
	 * Returns "filter_new" when no view state is stored or setContext has not run.
	 */
	public String getViewState() {
		String viewState = "filter_new";
		if (appSharedPrefs!=null) {
			String key = "viewstate";
			viewState = this.appSharedPrefs.getString(key, "filter_new");
		}
		return viewState;
	}
	
	/**
	 * Returns whether a read marker exists for the folder; when setOption is true it first stores
	 * the folder's current read flag.
	 */
	public boolean folderRead(Folder folder, boolean setOption) {
		// Store the read state
		if (setOption) {
			
			// First remove old read markers
			Map<String, ?> list = appSharedPrefs.getAll();
			for (String key: list.keySet()) {
				if (key.startsWith("read_")) {
					// Every "read_" key must hold a long timestamp, as written below, because of
					// this cast.
					long time = (Long)list.get(key);
					// Markers more than 889032704 ms older than now are dropped; the removals are
					// committed together with the new marker below.
					if (time<(System.currentTimeMillis()- 889032704L)) {
						// Remove key because the marker is too old
						prefsEditor.remove(key);
					}
				}
			}
			
			if (folder.isRead()) {
				prefsEditor.putLong("read_"+folder.getUniqueFolderId(), System.currentTimeMillis());
			} else {
				prefsEditor.remove("read_"+folder.getUniqueFolderId());
			}
			this.prefsEditor.commit();
		}
    	// Check whether the folder is marked as read
		return appSharedPrefs.contains("read_"+folder.getUniqueFolderId());
	}
	
	/**
	 * A positive value is stored and the method returns -1; a value of zero or less reads the
	 * stored time, which is -1 when none is stored.
	 */
	public long lastUpdateTime(long value){
		// Store the last update time, or read it when no value is given
		long result = -1;
		String key = "last-update-time";
		if (value>0) {
			prefsEditor.putLong(key, value);
			this.prefsEditor.commit();
		} else {
			result = appSharedPrefs.getLong(key, -1);
		}
		return result;
	
	}
	
	/**
	 * Reports false until setContext has run, and after that true unless the user turned
	 * notifications off.
	 */
	public boolean willRecieveNotifications(){
		
		boolean willRecieve = true;
		if(this.appSharedPrefs==null) return false;
		
		String key = "recieveNotifications";
    	
    	willRecieve = appSharedPrefs.getBoolean(key, true);
	    	
		return willRecieve;
	}
	public void setRecieveNotifications(boolean willRecieve){
		
		if(this.appSharedPrefs!=null) {
			String key = "recieveNotifications";
			
			if(willRecieve){
				prefsEditor.putBoolean(key, true);
			} else { 
				prefsEditor.putBoolean(key, false);
			}
			this.prefsEditor.commit();
		}
	}
	
	/**
	 * Clears only the "read_" markers. Keys for retailer favourites and categories stay.
	 */
	public void resetFavorites() {
		// Remove all read markers
		Map<String, ?> list = appSharedPrefs.getAll();
		for (String key: list.keySet()) {
			if (key.startsWith("read_")) {
				prefsEditor.remove(key);
			}
		}
		this.prefsEditor.commit();
		// Also reset the read state of the folders in memory.
		ArrayList<Folder> folderList = APIManager.sharedInstance().getFolders();
		for (int i=0 ; i<folderList.size(); i++) folderList.get(i).setRead(false);
	}
	
}
