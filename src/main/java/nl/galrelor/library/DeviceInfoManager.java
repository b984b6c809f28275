/*
 * Static helpers that read pixel size, density and orientation from an activity's current display
 * metrics and configuration, and derive the shorter side and the diagonal size from them.
 */
package nl.galrelor.library;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DeviceInfoManager
{
	
	public static int getScreenResWidth(Activity activity)
	{
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels;

		return width;
	}
	
	public static int getScreenResHeight(Activity activity)
	{
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		
		return height;
	}
	
	/**
	 * Returns the shorter side in pixels whatever the orientation, for example 1080 for both
	 * 1920x1080 and 1080x1920.
	 */
	public static int getScreenResWidthLowHighResolution(Activity activity)
	{
		int screenResWidth = getScreenResWidth(activity);
		int screenResHeight = getScreenResHeight(activity);
		
		if (screenResWidth > screenResHeight)
		{
			screenResWidth = screenResHeight;
		}
		
		return screenResWidth;
	}
	
	public static double getPhysicalDisplaySizeInInches(Activity activity)
	{
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		double densityXDPI = dm.xdpi;
		double densityYDPI = dm.ydpi;
		
		double density;
		// The larger of the two dpi values is used for both axes, which gives the smaller of the
		// two possible size estimates.
		if (densityXDPI > densityYDPI)
			density = densityXDPI;
		else
			density = densityYDPI;
		
        // Diagonal in inches: a 1080x1920 screen at 480 dpi gives 2.25 and 4.0 inches, and
        // sqrt(5.0625 + 16) is about 4.59.
        double wi = (double) width / density;
        double hi = (double) height / density;
        double x = Math.pow(wi,2);
        double y = Math.pow(hi,2);
        double screenInches = Math.sqrt(x + y);
		
		return screenInches;
	}
	
	public static boolean getScreenOrientationLandscape(Activity activity)
	{
		boolean screenOrientationLandscape;
		
		// Only ORIENTATION_LANDSCAPE counts; portrait and undefined both give false.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			screenOrientationLandscape = true;
		else
			screenOrientationLandscape = false;
		
		return screenOrientationLandscape;
	}
}
