/*
 * Holds process-wide app state as a lazily created singleton that the activities share. The first
 * useContext call sets up the other library singletons, sends a one-time device fingerprint, and
 * measures memory, display density and screen size; the other methods read what it measured.
 * setNotifications schedules up to ten alarms from the notification list stored by setNotifcations
 * and cancels the unused slots. The activity lifecycle hooks share lastAppSignal with one-second
 * daemon timers, so that StatsManager hears that the app became active or entered the background,
 * rather than every switch between activities.
 */
package nl.galrelor.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.AppEventsLogger;
import com.sbstrm.appirater.Appirater;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import nl.galrelor.FolderViewerActivity;
import nl.galrelor.InfoDialog;
import nl.galrelor.LocationEditorDialogActivity;
import nl.galrelor.MainActivity;
import nl.galrelor.NotificationService;
import nl.galrelor.RetailerActivity;
import nl.galrelor.RetailerMapActivity;
import nl.galrelor.SettingsDialog;
import nl.galrelor.constants.AppConstants;
import nl.galrelor.data.Notifcation;

public class App {
	
	public static final boolean DEBUG_MODE 					= false;

	public static final String LOG_TAG = "Reclamefolder"; 

	/**
	 * Created on first use by sharedInstance and kept for the life of the process.
	 */
	private static App instance;
	
	/**
	 * Set at the start of useContext, so setup runs at most once even when a step throws.
	 */
	private boolean initDone 		= false;

	/**
	 * Id from getActivityId of the activity that last resumed; activityOnDestroy compares against
	 * it.
	 */
	private int currentActivityId 		= -1;
	/**
	 * Time in ms of the last lifecycle signal, or -1 while the app counts as in the background; it
	 * is read and written both by the lifecycle hooks and by the timer threads.
	 */
	private long lastAppSignal 				= -1;
	
	private int folderThumbWidth = 200;
	private int folderThumbHeight = 300;
	
	private boolean lowPerformance=false;
	
	private String version = "";
	private String UDID = "<unknown>";
	
	private boolean isBlackBerry = false;
	private boolean isTablet = false;
	
	private int displayDensity = DisplayMetrics.DENSITY_MEDIUM;
	private String displayDensityName = "default";
	
	/**
	 * Defaults to "lq" and keeps that value when useContext matches no branch, for example a
	 * density of 280.
	 */
	private String apiImagePrefix = "lq";
	
	private ArrayList<Notifcation> notifications = null;
	
	public static void log(String value) {
	}
	
	public static int randomColor() {
		return randomColor(255);
	}
	
	/**
	 * Builds a fresh Random on each call and picks each of red, green and blue from 0 to 255, with
	 * the given alpha.
	 */
	public static int randomColor(int opacity) {
	    Random rnd = new Random();
	    return Color.argb(opacity, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
	}
	
	public static App sharedInstance() {
		if (instance == null) {
			instance = new App();
		}
		return instance;
	}
	
	/**
	 * Only the first call does any work. The context must be an Activity, because it is cast to
	 * one to read the display metrics.
	 */
	public void useContext(Context context) {
		if (!initDone) {
			try {
				initDone = true;
				
				AppConstants.setAppConstants(context);
				
				ConnectionErrorLog.register(context);
	
				Appirater.appLaunched(context);
	
				// Must come before hasSendFingerprint below, which reads the preferences that this
				// sets up.
				AppPreferences.sharedInstance().setContext(context);
				
				UserLocationManager.sharedInstance().setContext(context);
				
				CutsManager.sharedInstance().setFilesDir(context.getFilesDir().getAbsolutePath());
	
				DownloadHandler.sharedInstance().setCacheDir(context.getCacheDir().getAbsolutePath());
				// The cache directory has to be set before the old cache can be cleaned.
				DownloadHandler.sharedInstance().cleanOldCache();
	
				if (AppPreferences.sharedInstance().hasSendFingerprint() == false) {
					// Send the device fingerprint once.
					String lang = Locale.getDefault().toString().replace("_", "-").toLowerCase(Locale.getDefault());
					String fingerPrint = "Android " + Build.VERSION.RELEASE + " " + lang + " Build/"+Build.ID;
					App.log("FINGERPRINT "+fingerPrint);
					try {
						String url = "http://downloads.retailfolders.example/?type=android&fingerprint=" + 
								URLEncoder.encode(fingerPrint, "utf-8");
						DownloadHandler.sharedInstance().requestDownload(url,
							new DownloadHandler.DownloadHandlerDelegate() {
								@Override
								public void downloadReady(DownloadOperation operation) {
									App.log(operation.getResponseData());
								}
						});
					} catch (UnsupportedEncodingException e) {
						App.log(e.toString());
					}
				}
				
				// Is 50 mb free memory enoug for the device to run the app in normal performance mode?
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(mi);
				long availableMegs = mi.availMem / 1048576L; //megabyte
				// Low-performance mode turns on when the system reports low memory or when less
				// than 50 MB is free; for example, 48 MB free gives true.
				if (mi.lowMemory || availableMegs<50) lowPerformance=true;
					else lowPerformance=false;
				
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				UDID = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				DisplayMetrics metrics = new DisplayMetrics();
		        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        displayDensity = metrics.densityDpi;
		        // A density with no case here gets a name such as "Unknown #480", which the checks
		        // below then replace for XXXHIGH, XXHIGH and TV on API levels that define those
		        // constants.
		        switch (displayDensity) {
				case DisplayMetrics.DENSITY_LOW: displayDensityName = "LDPI"; break;
				case DisplayMetrics.DENSITY_MEDIUM: displayDensityName = "MDPI"; break;
				case DisplayMetrics.DENSITY_HIGH: displayDensityName = "HDPI"; break;
				case DisplayMetrics.DENSITY_XHIGH: displayDensityName = "XHDPI"; break;
				default: displayDensityName = "Unknown #"+displayDensity; break;
		        }
		        if ((Build.VERSION.SDK_INT >= 18) && (displayDensity == DisplayMetrics.DENSITY_XXXHIGH)) displayDensityName = "XXXHIGH";
		        else if ((Build.VERSION.SDK_INT >= 16) && (displayDensity == DisplayMetrics.DENSITY_XXHIGH)) displayDensityName = "XXHIGH";
		        else if ((Build.VERSION.SDK_INT >= 13) && (displayDensity == DisplayMetrics.DENSITY_TV)) displayDensityName = "TV";
		        if (System.getProperty("os.name").equals("qnx")) isBlackBerry = true;
		        isTablet = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		        App.log("UDID "+UDID+" displayDensityName "+displayDensityName+" isTablet "+isTablet);
		        
		        // The "Folder.be" app name always uses "retina". Low, medium and high density use
		        // "mq". Anything at or above XHIGH, including XXHIGH and XXXHIGH, uses "hq". TV
		        // density sits below XHIGH and so falls through to "mq".
		        if (AppConstants.AppConstants_appName.equals("Folder.be")) {
		        	apiImagePrefix = "retina";
		        } else 
		        if ((displayDensity == DisplayMetrics.DENSITY_LOW) || (displayDensity == DisplayMetrics.DENSITY_MEDIUM) ||
		        		(displayDensity == DisplayMetrics.DENSITY_HIGH)) {
		        	apiImagePrefix = "mq";
		        } else if (displayDensity>=DisplayMetrics.DENSITY_XHIGH) {
		        	apiImagePrefix = "hq";
		        } else if ((Build.VERSION.SDK_INT >= 13) && (displayDensity == DisplayMetrics.DENSITY_TV)) {
		        	apiImagePrefix = "mq";
		        }
		        App.log("apiImagePrefix "+apiImagePrefix);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} 
			
			if (!App.sharedInstance().isBlackBerry()) {
				AppEventsLogger.activateApp(context, AppConstants.AppConstants_facebookSDKPublishKey);
			}
		}
	}
	
	public boolean isTablet() {
		return isTablet;
	}
	
	/**
	 * Does nothing when no view has focus. Otherwise it hides the soft keyboard and clears the
	 * focus.
	 */
	public static void hideKeyBoard(Activity context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(
			    Context.INPUT_METHOD_SERVICE);
		View view = context.getCurrentFocus();
		if (view!=null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			view.clearFocus();
		}
	}
	
	public String getApiImagePrefix() {
		return apiImagePrefix;
	}
	
	/**
	 * Maps "hq" to "retina" and returns every other prefix unchanged.
	 */
	public String getApiImagePrefix(boolean special) {
		if (apiImagePrefix.equals("hq")) return "retina";
		return apiImagePrefix;
	}
	
	public String getUDID() {
		return UDID;
	}
	
	/**
	 * Gives 2 for XXXHIGH, XXHIGH and TV, 1.5 for XHIGH, and 1 for anything else, including low,
	 * medium and high.
	 */
	public double getScreenDensity() {
		if ((Build.VERSION.SDK_INT >= 18) && (displayDensity == DisplayMetrics.DENSITY_XXXHIGH)) return 2;
	    else if ((Build.VERSION.SDK_INT >= 16) && (displayDensity == DisplayMetrics.DENSITY_XXHIGH)) return 2;
	    else if ((Build.VERSION.SDK_INT >= 13) && (displayDensity == DisplayMetrics.DENSITY_TV)) return 2;
		switch (displayDensity) {
		case DisplayMetrics.DENSITY_XHIGH: return 1.5;
		}
		return 1;
	}
	
	/**
	 * Unlike getScreenDensity, this gives 2 for XHIGH, 1.5 for XXHIGH and 1.33 for TV. XXXHIGH
	 * gives 2 and other densities give 1.
	 */
	public double getScreenMultiplier() {
		if ((Build.VERSION.SDK_INT >= 18) && (displayDensity == DisplayMetrics.DENSITY_XXXHIGH)) return 2;
	    else if ((Build.VERSION.SDK_INT >= 16) && (displayDensity == DisplayMetrics.DENSITY_XXHIGH)) return 1.5;
	    else if ((Build.VERSION.SDK_INT >= 13) && (displayDensity == DisplayMetrics.DENSITY_TV)) return 1.33;
		switch (displayDensity) {
		case DisplayMetrics.DENSITY_XHIGH: return 2;
		}
		return 1;
	}
	
	public String getDisplayDensityName() {
		return displayDensityName;
	}
	
	/**
	 * Gives 1 to 7 for the known activity and dialog classes in the order checked, and -1 for any
	 * other object.
	 */
	private int getActivityId(Object obClass) {
		int activityId = -1;
		if (obClass instanceof MainActivity) {
			activityId=1;
		} else 
		if (obClass instanceof FolderViewerActivity) {
			activityId=2;
		} else
		if (obClass instanceof RetailerActivity) {
			activityId=3;
		} else	
		if (obClass instanceof RetailerMapActivity) {
			activityId=4;
		} else
		if (obClass instanceof InfoDialog) {
			activityId=5;
		} else
		if (obClass instanceof SettingsDialog) {
			activityId=6;
		}else
		if (obClass instanceof LocationEditorDialogActivity) {
			activityId=7;
		}
		return activityId;
	}
	
	public String getVersion() {
		return version;
	}
	
	public int getFolderThumbWidth() {
		return folderThumbWidth;
	}

	public void setFolderThumbWidth(int folderThumbWidth) {
		this.folderThumbWidth = folderThumbWidth;
	}

	public int getFolderThumbHeight() {
		return folderThumbHeight;
	}

	public void setFolderThumbHeight(int folderThumbHeight) {
		this.folderThumbHeight = folderThumbHeight;
	}
	
	public boolean isLowPerformance() {
		return lowPerformance;
	}
	
	public boolean isBlackBerry() {
		return isBlackBerry;
	}
	
	public int getDisplayDensity() {
		return displayDensity;
	}
	
	/**
	 * Stores the list that setNotifications schedules from; it is kept as given.
	 */
	public void setNotifcations(ArrayList<Notifcation> notifications) {
		this.notifications = notifications;
	}
	public void setNotifications(Context context){
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
		
		// Ten fixed alarm slots; the request code of each PendingIntent is its slot index.
		int amount = 10; 
		int notificationAm = 0;
		Calendar calendar = Calendar.getInstance();
	    if(AppPreferences.sharedInstance().willRecieveNotifications()){
	    	notificationAm = notifications == null ? 0 : notifications.size();  
	    	App.log("Start notifications");
	    } else {
	    	// Set to -1 when notifications are turned off, so that the scheduling loop does not
	    	// run and the clamp below cancels all ten slots.
	    	notificationAm = -1;
	    }
	    
	    
		for (int i = 0; i < amount && i < notificationAm; i++) {  
	 
			Notifcation not = notifications.get(i);
			Intent notificationIntroIntent = new Intent(context, NotificationService.class);  
		    notificationIntroIntent.putExtra("title", AppConstants.AppConstants_appName);
		    notificationIntroIntent.putExtra("message", not.getMessage());
		    // FLAG_UPDATE_CURRENT puts this message in the slot's pending intent, which an earlier list
		    // may have made with another one.
		    PendingIntent pendingIntroIntent = PendingIntent.getService(context, i, notificationIntroIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
		    
		    
		    calendar.setTimeInMillis(not.getTimestamp() * 1000L);
		    // The timestamp is in seconds. A random 0 to 29 minutes is added, and Calendar rolls
		    // any minute past 59 over into the next hour.
		    calendar.set(Calendar.MINUTE, (int)(calendar.get(Calendar.MINUTE) + (Math.random() * 30)));
		    int type = AlarmManager.RTC_WAKEUP; 
		    
		    am.set(type, calendar.getTimeInMillis(), pendingIntroIntent); 
		}
		 
		// For example, 3 notifications schedule slots 0 to 2, and this loop then cancels slots 3
		// to 9. Cancelling finds the old alarms because the request code and the intent target are
		// the same.
		notificationAm = notificationAm <= 0 ? 0 : notificationAm;
		for (int i = notificationAm; i < amount; i++) {
			 
			Intent notificationIntroIntent = new Intent(context, NotificationService.class);  
		    PendingIntent pendingIntroIntent = PendingIntent.getService(context, i, notificationIntroIntent, 0);  
		    am.cancel(pendingIntroIntent);
		}
	}
	
	/**
	 * Records which activity is current. The first signal after the app went into the background
	 * tells StatsManager the app is active again.
	 */
	public void activityOnResume(Object object){
		App.log("activityOnResume");
		currentActivityId = getActivityId(object);
		if (lastAppSignal==-1) {
			App.log("Woooo the app is runned");
			StatsManager.sharedInstance().appDidBecomeActive();
		}
		lastAppSignal=System.currentTimeMillis();
	}
	
	/**
	 * Same activation check as activityOnResume, but it does not change the current activity id.
	 */
	public void activityOnCreate(Object object){
		App.log("activityOnCreate");
		if (lastAppSignal==-1) {
			App.log("Woooo the app is runned");
			StatsManager.sharedInstance().appDidBecomeActive();
		}
		lastAppSignal=System.currentTimeMillis();
	}
	
	/**
	 * After one second, a daemon timer checks whether any lifecycle signal came in meanwhile. If
	 * none did, it resets lastAppSignal to -1 and reports the background; otherwise it refreshes
	 * the signal time.
	 */
	public void activityOnPause(Object object){
		App.log("activityOnPause");
		Timer timer = new Timer(true);
	    timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if ((System.currentTimeMillis()-lastAppSignal)>=1000) {
					lastAppSignal=-1;
					App.log("activityOnPause App really killed!!!");
		            StatsManager.sharedInstance().appDidEnterBackground();
				} else {
					lastAppSignal=System.currentTimeMillis();
				}
			}
		}, 1000);
	}
	
	public void activityOnDestroy(Object object){
		App.log("activityOnDestroy");
		// Only the currently resumed activity starts the background check
		int activityId = getActivityId(object);
		if (activityId!=currentActivityId) {
			App.log("Skip timer");
			return;
		}
		// Wait 1000 milliseconds before treating the application as closed.
		// This to prevent activities that only pause to mess up the user stats
		Timer timer = new Timer(true);
	    timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if ((System.currentTimeMillis()-lastAppSignal)>=1000) {
					lastAppSignal=-1;
					App.log("activityOnDestroy App really killed!!!");
		            StatsManager.sharedInstance().appDidEnterBackground();
				} else {
					lastAppSignal=System.currentTimeMillis();
					App.log("activityOnDestroy Just switching views");
				}
			}
		}, 1000);
	}
}
