/*
 * Holds app-wide settings as static fields that setAppConstants fills from string and boolean
 * resources, so other code can read them without a Context. The fields are shared mutable state:
 * the strings stay null and the feature flags stay false until setAppConstants runs. It therefore
 * has to be called before any reader, for example before Folder's JSON constructor compares the
 * app name.
 */
package nl.galrelor.constants;

import android.content.Context;

import nl.galrelor.R;

public class AppConstants {

	public static String AppConstants_appName;
	public static String AppConstants_apiUrl;
	public static String AppConstants_apiVersion;
	public static String AppConstants_appUrl;
	public static String AppConstants_appInfoUrlAndroid;
	public static String AppConstants_appInfoUrlBlackberry;
	public static String AppConstants_appHelpUrlAndroid;
	public static String AppConstants_appHelpUrlBlackberry;
	public static String AppConstants_facebookSDKPublishKey;
	
	/**
	 * Feature flags default to off, so code that reads them before setup behaves as if each
	 * feature were disabled.
	 */
	public static boolean AppConstants_feature_updateapp_check = false;
	public static boolean AppConstants_feature_adbanner = false;
	public static boolean AppConstants_feature_map = false;
	public static boolean AppConstants_feature_folderviewer_shoppingcart = false;
	
	/**
	 * Overwrites every field on each call, reading resources through the given context, so the
	 * configuration of that context decides which values are loaded.
	 */
	public static void setAppConstants(Context context){
		
		AppConstants.AppConstants_appName = context.getResources().getString(R.string.app_name);
		AppConstants.AppConstants_apiUrl = context.getResources().getString(R.string.AppConstants_apiUrl);
		AppConstants.AppConstants_apiVersion = context.getResources().getString(R.string.AppConstants_apiVersion);
		AppConstants.AppConstants_appUrl = context.getResources().getString(R.string.AppConstants_appUrl);
		AppConstants.AppConstants_appInfoUrlAndroid = context.getResources().getString(R.string.AppConstants_appInfoUrlAndroid);
		AppConstants.AppConstants_appInfoUrlBlackberry = context.getResources().getString(R.string.AppConstants_appInfoUrlBlackberry);
		AppConstants.AppConstants_appHelpUrlAndroid = context.getResources().getString(R.string.AppConstants_appHelpUrlAndroid);
		AppConstants.AppConstants_appHelpUrlBlackberry = context.getResources().getString(R.string.AppConstants_appHelpUrlBlackberry);
		AppConstants.AppConstants_facebookSDKPublishKey = context.getResources().getString(R.string.AppConstants_facebookSDKPublishKey);
		
		AppConstants.AppConstants_feature_updateapp_check = context.getResources().getBoolean(R.bool.AppConstants_feature_updateapp_check);
		AppConstants.AppConstants_feature_adbanner = context.getResources().getBoolean(R.bool.AppConstants_feature_adbanner);
		AppConstants.AppConstants_feature_map = context.getResources().getBoolean(R.bool.AppConstants_feature_map);
		AppConstants.AppConstants_feature_folderviewer_shoppingcart = context.getResources().getBoolean(R.bool.AppConstants_feature_folderviewer_shoppingcart);
	}

}
