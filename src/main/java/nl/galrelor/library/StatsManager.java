/*
 * Collects usage sessions while the app is in the foreground and posts finished sessions to a
 * configured URL. appDidBecomeActive first sends any queued sessions and then opens a new session.
 * The folder events are recorded into that session, and appDidEnterBackground closes it and queues
 * it only if it is valid. The queue is cleared only after a successful post, so failed sends keep
 * their sessions for the next activation.
 */
package nl.galrelor.library;

import android.os.Build;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import nl.galrelor.data.Folder;
import nl.galrelor.data.StatsSession;

import org.json.JSONArray;

public class StatsManager {
    /**
     * Origin codes passed to folderOpened: the special sources are negative and StatsFromNew is 0.
     */
    public static int StatsFromSearch = -5;
    public static int StatsFromRetailer = -4;
    public static int StatsFromFavorites = -3;
    public static int StatsFromPremium = -2;
    public static int StatsFromPopulair = -1;
    public static int StatsFromNew = 0;

    private static StatsManager instance = null;
    private String statsUrl = null;
    private StatsSession currentSession = null;
    private ArrayList<StatsSession> queue = new ArrayList<StatsSession>();

    public static StatsManager sharedInstance() {
        if ( instance == null ) instance = new StatsManager();
        return instance;
    }

    public void setStatsUrl(String url) {
        statsUrl = url;
    }

    public void appDidBecomeActive() {
        // A non-null session means the app only switched screens, so no new session is started and
        // nothing is sent.
        if ( currentSession != null ) App.log("Just switching");
        else {
            App.log("appDidBecomeActive");
            // Sending happens before the new session is created, so only sessions closed earlier
            // are posted.
            sendStats();
            currentSession = new StatsSession();
        }
    }

    public void appDidEnterBackground() {
        App.log("appDidEnterBackground");
        if ( currentSession == null ) App.log("No session???");
        else {
            currentSession.close();
            if ( currentSession.validSession() ) queue.add(currentSession);
            currentSession = null;
        }
    }

    public void sendStats() {
        // Does nothing when no URL has been set or nothing is queued.
        if ( statsUrl == null || queue.size() == 0 ) return;
        JSONArray sessions = new JSONArray();
        for ( StatsSession s : queue ) sessions.put( s.asJSONObject() );
        String strData = sessions.toString();
        String type = "Android" + Build.VERSION.RELEASE;
        // The form body carries the device UDID, the platform with its OS release (for example
        // "Android" + "13" gives "Android13") and the sessions as a JSON array string.
        String params = "UDID=" + App.sharedInstance().getUDID() + "&type=" + type + "&stats=" + strData;

        HttpURLConnection con = null;
        try {
            URL url = new URL(statsUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(params);
            wr.flush();
            wr.close();

            con.connect();
            con.getContent();
            // Only an HTTP 200 response clears the queue. Any exception is swallowed and the
            // sessions stay queued for the next call.
            if ( con.getResponseCode() == HttpURLConnection.HTTP_OK ) queue.clear();
        }
        catch (Exception e) { }
        finally {
            if (con != null) con.disconnect();
        }
        App.log(strData);
    }

    /**
     * Folder events arriving outside a session are only logged and are otherwise dropped.
     */
    public void folderHit(Folder f) {
        if ( currentSession == null ) App.log("No session???");
        else currentSession.folderHit(f);
    }

    public void folderOpened(Folder f, int origin) {
        if ( currentSession == null ) App.log("No session???");
        else currentSession.folderOpened(f, origin);
    }

    public void folderClosed(Folder f, int maxPageNumber) {
        if ( currentSession == null ) App.log("No session???");
        else currentSession.folderClosed(f, maxPageNumber);
    }
}
