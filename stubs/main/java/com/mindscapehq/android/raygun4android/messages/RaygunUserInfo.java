// Part of the small replacement for the Raygun crash-reporting client (see RaygunClient).
package main.java.com.mindscapehq.android.raygun4android.messages;

public class RaygunUserInfo {
	public String Identifier;
	public String Uuid;
	public boolean IsAnonymous;
}
