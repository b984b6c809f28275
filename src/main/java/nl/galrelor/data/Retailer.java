/*
 * A retailer record built from server JSON or copied from another retailer. The favorite flag
 * lives in app preferences: both constructors read it, isFavorite(true) re-reads it and
 * setFavorite writes it back. Categories are added after construction through addCategory.
 * nearbyStores starts empty, and callers fill it through the returned list.
 */
package nl.galrelor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import nl.galrelor.library.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class Retailer implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String url;
    private String logoName;
    private String logoMapPinUrl;
    private String description;
    private String backgroundColor;
    private boolean favorite;
    private boolean penalty;
    private ArrayList<FolderCategory> categories;
    private ArrayList<Store> nearbyStores;

    /**
     * Copies the scalar fields, re-reads the favorite from preferences and copies each category,
     * which makes every copied category active. Nearby stores are not copied.
     */
    public Retailer (Retailer retailer) {
        this.favorite = false;
        this.penalty = false;
        this.categories = new ArrayList<FolderCategory>();
        this.nearbyStores = new ArrayList<Store>();
        this.id = retailer.getId();
        this.name = retailer.getName();
        this.url = retailer.getUrl();
        this.logoName = retailer.getLogoName();
        this.logoMapPinUrl = retailer.getLogoMapPinUrl();
        this.description = retailer.getDescription();
        this.backgroundColor = retailer.getBackgroundColor();
        this.penalty = retailer.hasPenalty();
        // Runs after the fields are copied, since this object is passed to the preferences lookup.
        this.favorite = AppPreferences.sharedInstance().getRetailerFavorite(this);
        Iterator<FolderCategory> it = retailer.getCategories().iterator();
        while(it.hasNext()) {
            this.categories.add(new FolderCategory(it.next()));
        }
    }

    /**
     * Required keys are i, n, u and l; a missing one is printed and leaves the rest at defaults,
     * with the favorite flag false. Optional lm and c default to null and d to an empty string.
     */
    public Retailer(JSONObject rawData) {
        this.favorite = false;
        this.penalty = false;
        this.categories = new ArrayList<FolderCategory>();
        this.nearbyStores = new ArrayList<Store>();

        try {
            this.id = rawData.getInt("i");
            this.name = rawData.getString("n");
            this.url = rawData.getString("u");
            this.logoName = rawData.getString("l");
            this.logoMapPinUrl = (rawData.has("lm") ? rawData.getString("lm") : null);
            this.description = (rawData.has("d") ? rawData.getString("d") : "");
            this.backgroundColor = (rawData.has("c") ? rawData.getString("c") : null);
            if(rawData.has("p"))
                this.penalty = rawData.getBoolean("p");

            this.favorite = AppPreferences.sharedInstance().getRetailerFavorite(this);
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

    public String getUrl() {
        return this.url;
    }

    public String getLogoName() {
        return this.logoName;
    }

    public String getLogoMapPinUrl() {
        return this.logoMapPinUrl;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the live list, so changes made by callers affect this retailer.
     */
    public ArrayList<FolderCategory> getCategories() {
        return this.categories;
    }

    public void addCategory(FolderCategory category) {
        this.categories.add(category);
    }

    public ArrayList<Store> getNearbyStores() {
        return this.nearbyStores;
    }

    public String getBackgroundColor() {
        return this.backgroundColor;
    }
    public void setBackgroundColor(String color) {
        this.backgroundColor = color;
    }

    public boolean isFavorite() {
        // Returns the cached flag without reading preferences.
        return this.isFavorite(false);
    }

    /**
     * With force true the flag is first reloaded from preferences, picking up a change saved
     * through another Retailer instance.
     */
    public boolean isFavorite(boolean force) {
        if(force)
            this.favorite = AppPreferences.sharedInstance().getRetailerFavorite(this);

        return this.favorite;
    }

    public void setFavorite(boolean fav) {
        // The field is set before saving, since this object is passed to the save.
        this.favorite = fav;
        AppPreferences.sharedInstance().saveRetailerFavorite(this);
    }

    public boolean hasPenalty() {
        return this.penalty;
    }
}
