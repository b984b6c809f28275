/*
 * Records failed network requests as small JSON files in the app's files directory, then uploads
 * each one to a logging server by HTTP POST and deletes them all once every upload has gone
 * through. register fills the static device and path fields that log and the uploader read, so it
 * must run first. log writes one ".celog" file per failure. submitConnectionErrorLogs, usually
 * started through startSubmitJob, finds those files through the list cached by searchForErrorLogs,
 * sends them in turn, and on success removes both the files and that cached list.
 */
package nl.galrelor.library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ConnectionErrorLog
{
    private static ConnectionErrorLog instance;

    /**
     * Server clock in milliseconds when above zero; log divides it by 1000, as it does the device
     * time, and leaves it out of the record while it is zero.
     */
    public static long SERVER_TIMESTAMP = 0;

    public static String FILES_PATH = null;
    public static String APP_VERSION = "unknown";
    public static String PHONE_MODEL = "unknown";
    public static String ANDROID_VERSION = "unknown";

    public static ConnectionErrorLog sharedInstance()
    {
        if (ConnectionErrorLog.instance == null) {
            ConnectionErrorLog.instance = new ConnectionErrorLog();
        }

        return ConnectionErrorLog.instance;
    }

    /**
     * Should run before log or any upload, since FILES_PATH stays null until then. If
     * getPackageInfo throws, the first call in the try fails, so none of the four fields are set
     * and all keep their defaults.
     */
    public static void register(Context context)
    {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ConnectionErrorLog.APP_VERSION = pi.versionName;
            ConnectionErrorLog.FILES_PATH = context.getFilesDir().getAbsolutePath();
            ConnectionErrorLog.PHONE_MODEL = Build.MODEL;
            ConnectionErrorLog.ANDROID_VERSION = Build.VERSION.RELEASE;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the upload on a new background thread because Android forbids network I/O on the main
     * thread; each call starts another thread.
     */
    public static void startSubmitJob()
    {
        new Thread() {
            @Override
            public void run() {
                ConnectionErrorLog.submitConnectionErrorLogs();
            }
        }.start();
    }

    /**
     * Any exception, including one from a single file, stops the loop and leaves every file in
     * place, so logs already sent go out again on the next run.
     */
    public static void submitConnectionErrorLogs()
    {
        boolean succes = true;
        try
        {
            String [] list = searchForErrorLogs();
            if (list != null && list.length > 0)
            {
                App.log("Found " + list.length + " connection errorlog(s)");

                for (int i = 0; i < list.length; i++)
                {
                    // Names from the listing are relative, so they are joined to the same
                    // directory that log writes into.
                    String filePath = ConnectionErrorLog.FILES_PATH + "/" + list[i];
                    App.log("Errorlog in file '" + filePath + "'");

                    StringBuilder contents = new StringBuilder();
                    BufferedReader input =  new BufferedReader(new FileReader(filePath));
                    String line = null;
                    // readLine drops line ends, so the body is the file's lines joined together;
                    // log writes its JSON on one line, so nothing is lost for those files.
                    while ((line = input.readLine()) != null)
                        contents.append(line);
                    input.close();

                    String httpBody = contents.toString();
                    App.log("Transmitting error log: " + httpBody);

                    URL url = new URL ("https://log.shoplog.example:3001/log");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");

                    byte[] token_bytes = null;
                    try {
                        token_bytes = "LOG_USERNAME:LOG_PASSWORD".getBytes("UTF-8");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Basic authentication: a fixed username and password joined by a colon,
                    // encoded as Base64 without line breaks so the header stays on one line.
                    String authentication_key = Base64.encodeToString(token_bytes, Base64.NO_WRAP);

                    connection.setRequestProperty("Authorization", "Basic " + authentication_key);
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.setRequestProperty("Content-Type", "application/json");

                    connection.setUseCaches (false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    // Send request
                    DataOutputStream wr = new DataOutputStream (
                            connection.getOutputStream());
                    // writeBytes sends only the low byte of each char; log URL-encodes its string
                    // values, which keeps its JSON in ASCII, so this is lossless for those files.
                    wr.writeBytes(httpBody);
                    wr.flush();
                    wr.close();

                    // getInputStream below throws for a status of 400 or more, which ends the
                    // whole run through the catch and keeps all files.
                    int status = connection.getResponseCode();

                    App.log("ResponseCode " + status);

                    //Get Response
                    InputStream is = connection.getInputStream();
                    StringBuffer response = new StringBuffer();
                    byte[] buffer = new byte[1024];
                    int inLen = 0;
                    while ((inLen = is.read(buffer)) > 0) {
                        response.append(new String(buffer, 0, inLen));
                    }

                    String responseData = response.toString();
                    App.log("Response " + responseData);

                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }
        catch (Exception e)
        {
            succes = false;
            e.printStackTrace();
        }
        finally {
            if (succes)
            {
                try
                {
                    // Delete error log files
                    String[] list = searchForErrorLogs();
                    for (int i = 0; i < list.length; i++) {
                        File file = new File(ConnectionErrorLog.FILES_PATH + "/" + list[i]);
                        file.delete();
                    }
                    // The next run searches again.
                    connectionErrorsFileList = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes one failure record as JSON to a file named "connection-error-" plus the current
     * milliseconds and ".celog". Errors are only logged, so a failed write drops the record
     * without telling the caller.
     */
    public static void log(String url, int statusCode)
    {
        App.log("Connection error " + url + " - statusCode " + statusCode);

        String filename = "connection-error-" + System.currentTimeMillis();
        try
        {
            JSONObject jsonObject = new JSONObject();

            // URL-encoding turns spaces into '+', so release 13 is stored as "Android+13"; the
            // server receives the encoded strings.
            jsonObject.put("OS_version", URLEncoder.encode("Android " + ConnectionErrorLog.ANDROID_VERSION, "UTF-8"));
            jsonObject.put("device", URLEncoder.encode(ConnectionErrorLog.PHONE_MODEL, "UTF-8"));
            // Seconds since the epoch, from milliseconds divided by 1000.
            jsonObject.put("device_time", System.currentTimeMillis() / 1000);
            if (SERVER_TIMESTAMP > 0)
                jsonObject.put("server_time", SERVER_TIMESTAMP / 1000);
            jsonObject.put("app_version", URLEncoder.encode(ConnectionErrorLog.APP_VERSION, "UTF-8"));
            jsonObject.put("url", URLEncoder.encode(url, "UTF-8"));
            jsonObject.put("status_code", statusCode);

            BufferedWriter bos = new BufferedWriter(new FileWriter(
                    ConnectionErrorLog.FILES_PATH + "/" + filename + ".celog"));
            bos.write(jsonObject.toString());
            bos.flush();
            bos.close();
        }
        catch (Exception e) {
            App.log(e.toString());
        }
    }

    /**
     * Filled on the first search and reset once its files are deleted, so searches until then
     * return the same names even after files are added.
     */
    private static  String[] connectionErrorsFileList = null;

    /**
     * Lists files ending in ".celog" in FILES_PATH and creates the directory if it is missing. The
     * result stays cached until a successful upload resets it; dir.list gives null if the
     * directory can't be read.
     */
    private static String[] searchForErrorLogs()
    {
        if (connectionErrorsFileList != null) {
            return connectionErrorsFileList;
        }
        else {
            File dir = new File(ConnectionErrorLog.FILES_PATH + "/");
            dir.mkdir();

            final String fileCELog = ".celog";
            FilenameFilter fileNameFilter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(fileCELog);
                }
            };

            connectionErrorsFileList = dir.list(fileNameFilter);

            return connectionErrorsFileList;
        }
    }
}
