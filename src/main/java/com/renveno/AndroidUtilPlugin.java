/*
 * Reads device and network details for the running game, launches share pickers and sets up Raygun
 * crash reporting, all through static methods. Most getters reach the game's current activity,
 * either by reflection through getActivity or directly through UnityPlayer.currentActivity. When
 * there is no activity, they return an empty string or false instead of throwing. The Raygun and
 * share methods read UnityPlayer.currentActivity with no null check, so they need a running game
 * activity.
 */
package com.renveno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;
import main.java.com.mindscapehq.android.raygun4android.messages.RaygunUserInfo;

public class AndroidUtilPlugin {

	
	/**
	 * Returns the device API level; getAndroidSerialNumber compares this same value against
	 * Gingerbread.
	 */
	public static int getBuildVersion(){
		return Build.VERSION.SDK_INT;
	}

	// Looks up UnityPlayer.currentActivity by reflection; null if unavailable
	private static Activity getActivity() {
		Field _unityPlayerActivityField = null;
		Class<?> _unityPlayerClass = null;

		// Every lookup failure is swallowed, which leaves the field null so the method falls
		// through to return null.
		try
		{
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
		}
		catch (ClassNotFoundException e)
		{ }
		catch (NoSuchFieldException e)
		{ }
		catch (Exception e)
		{ }

		if (_unityPlayerActivityField != null)
		{
			try
			{
				// currentActivity is a static field, so the object passed to get is ignored and
				// the class reference works.
				return (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch(Exception e)
			{ } 
		}
		
		return null;
	}

	
	/**
	 * Returns false with no activity, no ConnectivityManager or no active network; otherwise true
	 * while connected and also while still connecting.
	 */
	public static boolean isNetworkConnected() {
		Activity context = getActivity();
		if (context == null) {
			return false;
		}
		
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null)
        {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            if (netInfo != null)
            {

                return netInfo.isConnectedOrConnecting();
            }
        }

        return false;

	}
	

	/**
	 * Returns an empty string with no activity; otherwise it returns whatever Settings.Secure
	 * holds under ANDROID_ID.
	 */
	public static String getAndroidId(){
		Activity context = getActivity();
		if (context == null) {
			return "";
		}
		
		return Settings.Secure.getString(
	    		context.getContentResolver(),
	            Settings.Secure.ANDROID_ID
		); 
	}
	
	
	/**
	 * Returns a new random version 4 UUID on each call, so two calls never return the same value.
	 */
	public static String getUUID(){
		return UUID.randomUUID().toString();
	}
	
	public static String getAndroidIMEI() {
		Activity context = getActivity();
		if (context == null) {
			return "";
		}
		
		// A SecurityException, such as one thrown when phone state access is denied, yields the
		// same empty string as having no activity.
		try {
		    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    if (telephonyManager != null) {
		        return telephonyManager.getDeviceId();
		    }
		} catch (SecurityException e) {
			
		}
		
		return "";
	}

	public static String getMACAddress() { 
		
		Activity context = getActivity();
		if (context == null) {
			return "";
		}

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null)
		{
			// The address is taken from the current Wi-Fi connection info.
			WifiInfo wInfo = wifiManager.getConnectionInfo();
		    return wInfo.getMacAddress();
		}
		return "";
	}

	    public static String getAndroidSerialNumber(){
	        Activity context = getActivity();
	        if (context == null) {
	            return "";
	        }

	        // Build.SERIAL exists from API 9 (Gingerbread), so older devices get an empty string.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	        	return Build.SERIAL;
	        }
	        return "";
	    }

	/**
	 * Creates a new SecureRandom on each call; the result covers the full int range, negatives
	 * included.
	 */
	public static int getSecureRandomInt() {
		SecureRandom sr = new SecureRandom();
		return sr.nextInt();

	}

	public static String getAndroidAdvertisingId()
	{
		// No game activity, or each caught Play services or I/O failure, returns this empty string.
		final String ErrorMessage = "";
		// Unlike the other getters, this one reads UnityPlayer.currentActivity directly instead of
		// going through getActivity.
		if (UnityPlayer.currentActivity == null) {
			return ErrorMessage;
		}

		AdvertisingIdClient.Info adInfo = null;

		try {

			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
		}

		catch (IOException e) {
			return ErrorMessage;
		}

		catch (GooglePlayServicesRepairableException e) {
			return ErrorMessage;
		}

		catch (GooglePlayServicesNotAvailableException e) {
			return ErrorMessage;
		}

		return adInfo.getId();
	}
	
	
	/**
	 * userID must be non-null because its length is read. For example, false, "123" and false give
	 * the tags debug, 123 and an empty string. The exception handler is attached only after the
	 * tags and any user are set.
	 */
	public static void InitRaygun(String userID, String deviceID, boolean isReleaseBuild, String buildNumber,  boolean isFirstInstall) {
		Context gameContext = UnityPlayer.currentActivity.getApplicationContext();
		RaygunClient.Init(gameContext);
		List<String> tags = Arrays.asList( (isReleaseBuild ? "release" : "debug"), buildNumber, (isFirstInstall ? "first-install" : ""));
		RaygunClient.SetTags(tags);
		// A user is registered only for a non-empty userID, always marked anonymous, with deviceID
		// stored as its Uuid.
		if (userID.length() > 0) {
			RaygunUserInfo user = new RaygunUserInfo();
			user.Identifier = userID;
			user.Uuid = deviceID;
			user.IsAnonymous = true;
			RaygunClient.SetUser(user);
		}
		RaygunClient.AttachExceptionHandler();
	}

	public static void TestRaygun() {
		// Sends a synthetic exception with the message test through the Raygun client.
		RaygunClient.Send(new Exception("test"));
	}
	
    public static void ShareImageAndText(String jpgURI, String msg, String title) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // jpgURI is parsed as-is into the stream extra; the chooser is titled with title.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(jpgURI));
        share.putExtra(Intent.EXTRA_TEXT, msg);
        share.setType("image/jpeg");
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(share, title));
    }

    public static void ShareText(String msg, String title) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, msg);
        share.setType("text/plain");
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(share, title));
    }
}
