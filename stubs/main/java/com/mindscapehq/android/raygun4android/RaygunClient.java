// Small replacement for the Raygun crash-reporting client, which is not served and whose server
// can't be had: each crash report goes to the Android log under the tag "Raygun".
package main.java.com.mindscapehq.android.raygun4android;

import android.content.Context;
import android.util.Log;

import java.util.List;

import main.java.com.mindscapehq.android.raygun4android.messages.RaygunUserInfo;

public class RaygunClient {
	private static String app;
	private static List<String> tags;
	private static RaygunUserInfo user;

	/**
	 * This Init only records the package name and clears the tags and user, while Raygun's own
	 * Init also reads the API key from the app manifest.
	 */
	public static void Init(Context context) {
		app = context.getPackageName();
		tags = null;
		user = null;
	}

	public static void SetTags(List<String> newTags) {
		tags = newTags;
	}

	public static void SetUser(RaygunUserInfo newUser) {
		user = newUser;
	}

	public static void AttachExceptionHandler() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			Send(e);
			if (previous != null) {
				previous.uncaughtException(thread, e);
			}
		});
	}

	public static void Send(Throwable e) {
		String who = user == null ? "none"
				: user.Identifier + " device " + user.Uuid + (user.IsAnonymous ? " anonymous" : "");
		Log.e("Raygun", "crash report from " + app + ": " + e + "; tags " + tags + "; user " + who);
	}
}
