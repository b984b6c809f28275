/*
 * Category with an id and a name from the server, plus an active flag that both constructors set
 * to true and setActive changes.
 */
package nl.galrelor.data;

import java.io.Serializable;

import nl.galrelor.library.DownloadHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderCategory implements Serializable {
    private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private Boolean active;

    public static final String PREFS_NAME = "pref_reclamefolder";

    public FolderCategory (FolderCategory category) {
        this.id = category.getId();
        this.name = category.getName();
        // A copy always starts active, whatever the source's flag.
        this.active = true;
    }

    public FolderCategory(JSONObject categoryData) {
	    try {
			this.id = categoryData.getInt("i");
            this.name = categoryData.getString("n");
		    this.active = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getId() {
    	return this.id;
    }

    public String getName() {
    	return this.name;
    }

    public Boolean isActive() {
    	return this.active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
    
    public String getCacheFilename() {
    	// The cache directory is joined without a separator, so it has to end with one.
    	return (DownloadHandler.sharedInstance().getCacheDir() + "category_" + this.id + ".png");
    }

}
