// Stand-in for Unity's engine class, which is not rebuilt here: it only holds the game's activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
