package nl.galrelor.mapclustering;

import java.util.ArrayList;

import nl.galrelor.data.Retailer;
import nl.galrelor.data.Store;

public class OSMClusterMarker {
    private String title;
    private Retailer retailer;
    private Store store;
    private String logoName;

    private double latCenter = 0d;
    private double lngCenter = 0d;

    private double latN = 0d;
    private double latZ = 0d;
    private double lngE = 0d;
    private double lngW = 0d;

    private int count = 0;

    public ArrayList<Integer> storesInHighCluster = new ArrayList<Integer>();
    public ArrayList<Integer> retailersInHighCluster = new ArrayList<Integer>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public Retailer getRetailer() {
        return retailer;
    }

    public void setRetailer(Retailer retailer) {
        this.retailer = retailer;
    }

    public String getLogoName() {
        return logoName;
    }

    public void setLogoName(String logoName) {
        this.logoName = logoName;
    }

    public int getCount() {
        return count;
    }

    /**
     * Grows the bounding box by one point. A latN of 0 marks an empty box, so a first point at
     * latitude 0 is not kept as the start of the box. Here lngE holds the max and lngW the min
     * longitude.
     */
    public void addMarkerPoint(double lat, double lng) {

        count++;

        if (latN == 0d) {
            latN = lat;
            latZ = lat;
            lngE = lng;
            lngW = lng;
        } else {
            latN = Math.max(lat, latN);
            latZ = Math.min(lat, latZ);
            lngE = Math.max(lng, lngE);
            lngW = Math.min(lng, lngW);
        }
    }

    // Remembers the retailer and store ids of this cluster on the higher zoomlevels
    public void addSubMarkerOnHighZoomLevel(int retailerId, int storeId) {
        retailersInHighCluster.add(retailerId);
        storesInHighCluster.add(storeId);
    }

    /**
     * Computed on first call and cached. The result is wrong if points are added after this call,
     * and a center of exactly 0 is recomputed each time.
     */
    public double getLatCenter() {
        // lazy loading
        if (latCenter == 0d) {
            latCenter = latZ + (latN - latZ) / 2;
        }

        return latCenter;
    }

    public double getLngCenter() {
        // lazy loading
        if (lngCenter == 0d) {
            lngCenter = lngW + (lngE - lngW) / 2;
        }

        return lngCenter;
    }

    public double getLatN() {
        return latN;
    }

    public double getLatZ() {
        return latZ;
    }

    public double getLngE() {
        return lngE;
    }

    public double getLngW() {
        return lngW;
    }
}
