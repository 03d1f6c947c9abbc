/*
 * Walks through the plugin the way a Unity game would, printing each result to standard output. A
 * link taken from the "link" system property is caught and handed to a newly started game
 * activity. Then each no-argument getter is called by reflection on a worker thread. Raygun is
 * started for the "user" property with a fresh UUID and fires a test report, and both share calls
 * run with the "message" property.
 */
package com.renveno;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: plays Unity's part under Robolectric. Not a test; run it as the README shows. */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
	@Test
	public void play() throws Exception {
		// Sends Android log lines to standard output, so the Raygun stub's reports show up there.
		ShadowLog.stream = System.out;
		String message = System.getProperty("message", "hello");
		ProtocolCatcher catcher = Robolectric.buildActivity(ProtocolCatcher.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link", "renveno://level/1")))).create().get();
		// Starts the game from the very intent the catcher launched; this needs no game to be
		// running yet, because otherwise the catcher starts nothing.
		Robolectric.buildActivity(UnityPlayerProxyActivity.class, shadowOf(catcher).getNextStartedActivity()).create();
		ProtocolCatcher.setDeepLinkOn(UnityPlayer.currentActivity);
		System.out.println("game's intent data: " + UnityPlayer.currentActivity.getIntent().getData());
		ProtocolCatcher.clearDeepLink();

		ExecutorService scripts = Executors.newSingleThreadExecutor();
		for (String call : new String[] {"getBuildVersion", "isNetworkConnected", "getAndroidId", "getAndroidIMEI",
				"getMACAddress", "getAndroidSerialNumber", "getUUID", "getSecureRandomInt", "getAndroidAdvertisingId"}) {
			// getMethod finds each public no-argument method by name, and invoke(null) works
			// because the methods are static; waiting on get keeps the printed lines in call
			// order.
			System.out.println(call + ": \"" + scripts.submit(() -> AndroidUtilPlugin.class.getMethod(call).invoke(null)).get() + "\"");
		}
		AndroidUtilPlugin.InitRaygun(System.getProperty("user", "player"), AndroidUtilPlugin.getUUID(), false, "1", true);
		AndroidUtilPlugin.TestRaygun();

		AndroidUtilPlugin.ShareText(message, "Share");
		printChooser("ShareText");
		AndroidUtilPlugin.ShareImageAndText("content://shots/1.jpg", message, "Share");
		printChooser("ShareImageAndText");
	}

	/**
	 * Each share starts one chooser on the game activity, so calling this right after each share
	 * pairs every chooser with its call.
	 */
	private static void printChooser(String call) {
		Intent chooser = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		System.out.println(call + ": chooser \"" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\" over " + send + " " + send.getExtras());
	}
}
