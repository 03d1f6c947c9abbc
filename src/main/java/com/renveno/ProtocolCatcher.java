/*
 * Receives deep-link intents, keeps the latest link as a string in a static field and finishes
 * itself straight away. If no game activity exists yet, it first starts the proxy activity with
 * that link. The game later copies the link into its own intent with setDeepLinkOn and resets it
 * with clearDeepLink.
 */
package com.renveno;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

public class ProtocolCatcher extends Activity {
	
	/**
	 * Shared by all instances and outlives finish; null means no pending link.
	 */
	private static String s_lastDeepLink = null;

	@Override	
    protected void onNewIntent(Intent intent)
    {
		Log.d("Deeplink", "got deep link " + intent.getData());
		// Replaces the stored intent so later getIntent calls return this one, not the launch
		// intent.
		setIntent(intent);
        if (intent.getData() != null) {
        	s_lastDeepLink = intent.getData().toString();
        }
        super.onNewIntent(intent);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("Deeplink", "creating activity");
		
		Intent intent = getIntent();
		if (intent == null) {
			Log.d("Deeplink", "no intent at create");
			
		} else {
			Log.d("Deeplink", "intent at create: " + intent.getData());
			if (intent.getData() != null) {
				s_lastDeepLink = intent.getData().toString();
			}
		}
		
		// Start the game if it isn't running yet, passing the deep link along
		if (UnityPlayer.currentActivity == null) {
			Intent startgame = new Intent(this, UnityPlayerProxyActivity.class);
			// Forwards a link only when this launch intent carried data, which is the value just
			// stored above.
			if (getIntent() != null && getIntent().getData() != null) {
				startgame.setData(Uri.parse(s_lastDeepLink));
			}
			startActivity(startgame);
		}
		this.finish();
	}
	
	public static void setDeepLinkOn(Activity targetActivity) {
		// Null and empty both skip, leaving the target's intent data unchanged.
		if (s_lastDeepLink != null && !s_lastDeepLink.isEmpty()) {
			Log.d("Deeplink", "setting intent " + s_lastDeepLink + " on " + targetActivity.getClass());
			targetActivity.getIntent().setData(Uri.parse(s_lastDeepLink));
		}
	}
	
	public static void clearDeepLink() {
		// After this, setDeepLinkOn does nothing until a new link arrives.
		s_lastDeepLink = null;
	}

}
