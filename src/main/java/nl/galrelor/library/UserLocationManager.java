/*
 * Finds the user's position, turns it into a formatted address and city, and persists the result
 * in shared preferences. A position comes from a GPS or network fix that is at most six hours old,
 * or from a live update bounded by a 15-second timeout. Each position is then reverse geocoded,
 * and a typed address can be geocoded forward instead. Both paths end in parseGeocode, which sets
 * the status to found or unknown, notifies the current delegate and saves the settings. setContext
 * must run before any location request, because the request paths use the LocationManager it
 * obtains.
 */
package nl.galrelor.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLocationManager implements LocationListener {
    public interface UserLocationDelegate {
        void userLocationUpdated();
    }

    /**
     * Status values. SEARCHING is also the status between receiving a fix and the geocode answer,
     * and NO is both the initial status and the one set by setNoLocation.
     */
    public static final int LOCATION_UNKNOWN = -1;
    public static final int LOCATION_SEARCHING = 1;
    public static final int LOCATION_FOUND = 2;
    public static final int LOCATION_NO = 3;

    private static UserLocationManager instance;
    private LocationManager locationManager;
    private int status = LOCATION_NO;
    private boolean locationManagerSearching = false;
    /**
     * Default coordinates, used until a found location is loaded or received.
     */
    private double lat = 52.24112319946289;
    private double lng = 4.817293167114258;
    private int radius = 15;
    private String locationFormattedAddress = null;
    private String locationFormattedCity = null;
    private UserLocationDelegate delegate = null;

    public static UserLocationManager sharedInstance() {
        if ( instance == null ) instance = new UserLocationManager();
        return instance;
    }

    public UserLocationManager() {
        // The Handler binds to the Looper of the thread that constructs it, so sharedInstance must
        // first be called on a thread that has one.
        timeOutHandler = new TimeOutHandler();
    }

    public void setContext(Context context) {
        // Only the first call takes effect: it gets the service and restores the saved state, and
        // later contexts are ignored.
        if ( locationManager == null ) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            loadSettings();
        }
    }

    public void setNoLocation() {
        // The coordinates and radius are kept; only the status and the address texts are reset
        // before saving.
        status = LOCATION_NO;
        locationFormattedAddress = null;
        locationFormattedCity = null;
        sharedInstance().saveSettings();
    }

    public void saveSettings() {
        SharedPreferences.Editor editor = AppPreferences.sharedInstance().getPrefsEditor();
        if ( editor == null ) return;
        editor.putInt("status", status);
        // Coordinates are stored as floats, so they are reloaded with about seven significant
        // digits instead of double precision.
        editor.putFloat("lat", (float) lat);
        editor.putFloat("lng", (float) lng);
        editor.putInt("radius", radius);
        editor.putString("locationFormattedAddress", locationFormattedAddress);
        editor.putString("locationFormattedCity", locationFormattedCity);
        editor.commit();
    }

    public void loadSettings() {
        SharedPreferences prefs = AppPreferences.sharedInstance().getAppSharedPrefs();
        if ( prefs != null ) {
            // Saved values are restored only when the saved status was FOUND. Otherwise the
            // defaults stay and the status stays NO.
            if ( prefs.getInt("status", LOCATION_NO) == LOCATION_FOUND ) {
                status = LOCATION_FOUND;
                lat = prefs.getFloat("lat", 0f);
                lng = prefs.getFloat("lng", 0f);
                radius = prefs.getInt("radius", radius);
                locationFormattedAddress = prefs.getString("locationFormattedAddress", "");
                locationFormattedCity = prefs.getString("locationFormattedCity", "");
            }
        }
    }

    public int getRadius() { return radius; }
    public void setRadius(int radius) {
        this.radius = radius;
        saveSettings();
    }

    public void requestLocation(UserLocationDelegate delegate) {
        this.delegate = delegate;
        status = LOCATION_SEARCHING;

        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With both providers off, cancelLocationUpdates finds no last fix and reports UNKNOWN to
        // the delegate.
        if ( !isGPSEnabled && !isNetworkEnabled ) cancelLocationUpdates();
        else if ( !checkLastLocation() ) {
            Criteria criteria = new Criteria();
            // An empty Criteria with enabledOnly true picks the best enabled provider, or null if
            // none qualifies.
            String provider = locationManager.getBestProvider(criteria, true);
            if ( provider == null ) cancelLocationUpdates();
            else {
                locationManagerSearching = true;
                // A minimum time and distance of 0 asks for the first fix as soon as possible.
                // onLocationChanged removes the listener after that fix.
                locationManager.requestLocationUpdates(provider, 0, 0, this);
                // If no fix arrives within 15000 ms, the handler calls cancelLocationUpdates.
                timeOutHandler.sleep(15000l);
            }
        }
    }

    public boolean checkLastLocation() {
        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Location location = null;
        if ( isGPSEnabled ) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            App.log("GPS " + location);
        }
        // A fix is stale at 1000*60*60*6 = 21,600,000 ms (six hours). A fresh GPS fix wins.
        // Otherwise the network fix is tried, and if that is missing or stale too, the result is
        // null.
        if ( location == null || System.currentTimeMillis() - location.getTime() >= 1000*60*60*6) {
            if ( isNetworkEnabled ) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                App.log("Network " + location);
            }
            if ( location == null || System.currentTimeMillis() - location.getTime() >= 1000*60*60*6) location = null;
        }

        // A usable fix goes through the same path as a live update, which includes reverse
        // geocoding.
        if ( location != null ) onLocationChanged(location);
        return location != null;
    }

    public void cancelLocationUpdates() {
        if ( locationManagerSearching) {
            locationManager.removeUpdates(this);
            locationManagerSearching = false;
        }

        // This runs for a timeout, a missing provider and no enabled providers. It falls back to a
        // recent last-known fix before reporting UNKNOWN.
        if ( !checkLastLocation() ) {
            status = LOCATION_UNKNOWN;
            delegate.userLocationUpdated();
        }
    }

    public double getLat() { return lat; }
    public double getLng() { return lng; }
    public int getStatus() { return status; }
    public String getLocationFormattedAddress() { return locationFormattedAddress; }
    public String getLocationFormattedCity() { return locationFormattedCity; }

    public void searchLocationWithAddress(UserLocationDelegate delegate, String address) {
        this.delegate = delegate;
        String query = "";
        // The Google Geocoding query asks for Dutch-language results biased to the Netherlands.
        try { query = "https://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8") + "&language=nl&sensor=false&region=nl"; }
        catch (UnsupportedEncodingException e) {  }

        parseGeocode(query);
    }

    public void reverseGeocodeLocation() {
        String query = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&language=nl&sensor=true&region=nl";

        parseGeocode(query);
    }

    public void parseGeocode(String url) {
        // The city is cleared first so that the parse below can fill it from the first locality
        // component it meets.
        locationFormattedCity = null;

        DownloadHandler.sharedInstance().requestDownload(url, new DownloadHandler.DownloadHandlerDelegate() {
            @Override
            public void downloadReady(DownloadOperation download) {
                String strData = download.getResponseData();
                if ( strData != null ) {
                    int precise_result = -1;

                    try {
                        JSONObject data  = new JSONObject(strData);
                        if ( data != null ) {
                            JSONArray results = data.getJSONArray("results");
                            if ( results != null ) {
                                // Scans the results in order. A ROOFTOP result is chosen and stops
                                // the scan at once. A result whose types include "locality" is
                                // chosen, and the check at the top ends the scan on the next pass.
                                // For example, with [route, locality, street] the chosen index is
                                // 1.
                                for ( int x=0; x<results.length(); x++ ) {
                                    if ( precise_result != -1 ) break;

                                    JSONObject result = results.getJSONObject(x);
                                    if ( result.has("address_components") ) {
                                        JSONArray addressComps = result.getJSONArray("address_components");
                                        for ( int compIndex=0; compIndex<addressComps.length(); compIndex++ ) {
                                            JSONArray comp = addressComps.getJSONObject(compIndex).getJSONArray("types");
                                            for ( int typeIndex=0; typeIndex<comp.length(); typeIndex++ ) {
                                                // The city is set only once: it takes the first
                                                // locality component across all scanned results,
                                                // which may differ from the chosen result.
                                                if ( locationFormattedCity == null && comp.getString(typeIndex).equalsIgnoreCase("locality") ) {
                                                    locationFormattedCity = addressComps.getJSONObject(compIndex).getString("long_name");
                                                }
                                            }
                                        }
                                    }

                                    if ( result != null && result.getJSONObject("geometry").getString("location_type").equalsIgnoreCase("ROOFTOP")) {
                                        precise_result = x;
                                        break;
                                    }
                                    JSONArray comp = result.getJSONArray("types");
                                    for ( int typeIndex=0; typeIndex<comp.length(); typeIndex++ ) {
                                        if ( comp.getString(typeIndex).equalsIgnoreCase("locality") ) precise_result = x;
                                    }
                                }
                            }
                            // With no chosen result, index 0 is used. An empty results array then
                            // makes getJSONObject throw, which falls through to the UNKNOWN path.
                            if ( precise_result <= 0 ) precise_result = 0;
                            JSONObject result = results.getJSONObject(precise_result);

                            lat = result.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                            lng = result.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                            locationFormattedAddress = result.getString("formatted_address");

                            // The status becomes FOUND before the delegate runs, so the callback
                            // sees the new address and coordinates. The save happens afterwards.
                            status = LOCATION_FOUND;
                            if ( delegate != null ) delegate.userLocationUpdated();
                            saveSettings();
                            return;
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.e("Reclamefolder", "Error while geocode reverse");
                }
                // Reached on a null response or any JSON error, including missing geometry fields:
                // the status becomes UNKNOWN, the delegate is notified and the state is saved.
                status = LOCATION_UNKNOWN;
                if ( delegate != null ) delegate.userLocationUpdated();
                saveSettings();
            }
        });
    }

    /*
     Haversine distance.
     This gives the distance between two points of
     coordinates along the great circle of the earth, in km
    */
    public int distanceFromUserLocation(double lat, double lng) {
        // Returns -1 unless the status is FOUND; otherwise the distance in whole kilometres.
        int result = -1;
        if ( status == LOCATION_FOUND ) {
            double R = 6376.5; // km
            double dLat = (lat-this.lat) * 0.0174532925199432958; // deg2rad i.e. *pi/180
            double dLon = (lng-this.lng) * 0.0174532925199432958; // deg2rad i.e. *pi/180

            double a = Math.pow( Math.sin(dLat/2), 2) + Math.cos(lat*0.0174532925199432958) * Math.cos(this.lat*0.0174532925199432958) * Math.pow( Math.sin(dLon/2), 2);
            // a becomes the central angle in radians. For points 1 degree of latitude apart, a ≈
            // 0.017453, and 6376.5 × 0.017453 ≈ 111.29 rounds to 111.
            a = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
            result = (int) Math.round(R * a);
        }
        return result;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Remove the listener you previously added, and the timeout of the request
        locationManager.removeUpdates(this);
        locationManagerSearching = false;
        // Cancels the pending timeout so that it cannot later run cancelLocationUpdates for a
        // request that has already been answered.
        timeOutHandler.removeMessages(0);
        // The status stays SEARCHING because only the coordinates are known. The address arrives
        // through reverse geocoding, which sets FOUND or UNKNOWN.
        status = LOCATION_SEARCHING;

        App.log("Location changed (" + location.getLatitude() + ", " + location.getLongitude() + ")" + location.getAccuracy());
        lat = location.getLatitude();
        lng = location.getLongitude();
        // The delegate is told about the raw coordinates first and is called again when the
        // geocode finishes.
        if ( delegate != null ) delegate.userLocationUpdated();
        reverseGeocodeLocation();
    }

    @Override
    public void onProviderDisabled(String provider) {
        App.log("onProviderDisabled " + provider);
        // Losing a provider reports UNKNOWN at once, without removing the registered updates or
        // the pending timeout.
        status = LOCATION_UNKNOWN;
        if ( delegate != null ) delegate.userLocationUpdated();
    }

    @Override
    public void onProviderEnabled(String provider) {
        App.log("onProviderEnabled " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        App.log("onStatusChanged " + provider + " - " + status);
    }

    TimeOutHandler timeOutHandler;
    class TimeOutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            cancelLocationUpdates();
        }

        public void sleep(long delayMillis) {
            // Replaces any pending timeout, so at most one message 0 is queued at a time.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
}
