/*
 * Robolectric tests for the static helpers of AndroidUtilPlugin and for the deep-link flow of
 * ProtocolCatcher. Before each test the stored deep link is cleared and a UnityPlayerProxyActivity
 * is created, which becomes UnityPlayer.currentActivity, so the helpers see a running game; tests
 * that need no game set that field back to null. Device state is staged through Robolectric
 * shadows (connectivity, telephony, Wi-Fi, secure settings) before a helper is called. Results are
 * read back from the activities the shadows record as started and from ShadowLog.
 */
package com.renveno;

import static com.renveno.AndroidUtilPlugin.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.util.UUID;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	/**
	 * A custom-scheme link shared by the deep-link tests; each test compares the link that comes
	 * out against this one value.
	 */
	private static final Uri LINK = Uri.parse("renveno://level/3");
	private Activity game;

	@Before
	public void startGame() {
		// The caught link outlives the catcher activity, as the last test shows, so it is cleared
		// here to keep one test's link from leaking into the next.
		ProtocolCatcher.clearDeepLink();
		// Creating the activity runs the stub's onCreate, which sets UnityPlayer.currentActivity
		// before any test body runs.
		game = Robolectric.buildActivity(UnityPlayerProxyActivity.class).create().get();
	}

	@Test
	public void buildVersionIsTheDeviceSdk() {
		// The expected value is the SDK level Robolectric runs under, so changing that level
		// changes what this test must expect.
		assertEquals(Build.VERSION_CODES.VANILLA_ICE_CREAM, getBuildVersion());
	}

	@Test
	public void networkConnectedOrConnecting() {
		// Robolectric's default active network already counts as connected.
		assertTrue(isNetworkConnected());
		ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
		// A network that is still CONNECTING must also count as connected, not only a fully
		// CONNECTED one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertTrue(isNetworkConnected());
		// With no active network info the helper must return false rather than throw.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(isNetworkConnected());
	}

	@Test
	public void deviceIdentifiers() {
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
		TelephonyManager phone = game.getSystemService(TelephonyManager.class);
		shadowOf(phone).setDeviceId("4901542");
		// The MAC address is set on the shadow of the WifiInfo that the Wi-Fi manager returns,
		// which is what getMACAddress is expected to read.
		shadowOf(game.getSystemService(WifiManager.class).getConnectionInfo()).setMacAddress("02:00:00:12:34:56");
		assertEquals("a1d", getAndroidId());
		assertEquals("4901542", getAndroidIMEI());
		assertEquals("02:00:00:12:34:56", getMACAddress());
		assertEquals(Build.SERIAL, getAndroidSerialNumber());

		// Once READ_PHONE_STATE is denied, the IMEI must come back as an empty string, not an
		// exception.
		shadowOf(phone).setReadPhoneStatePermission(false);
		assertEquals("", getAndroidIMEI());
	}

	@Test
	public void noGameActivity() {
		UnityPlayer.currentActivity = null;
		assertFalse(isNetworkConnected());
		// The four results are joined, so this passes only if each one is "" and not null; a null
		// would add the text "null".
		assertEquals("", getAndroidId() + getAndroidIMEI() + getMACAddress() + getAndroidSerialNumber());
		assertEquals("", getAndroidAdvertisingId());
	}

	@Test
	public void randomValues() {
		// UUID.fromString throws on malformed text, so this also checks that both values are
		// well-formed UUIDs.
		assertNotEquals(UUID.fromString(getUUID()), UUID.fromString(getUUID()));
		// Two random ints can match by chance: about 1 in 2^32 if they are uniform, so this can
		// very rarely fail.
		assertNotEquals(getSecureRandomInt(), getSecureRandomInt());
	}

	@Test
	public void advertisingIdWithoutPlayServicesIsEmpty() throws Exception {
		// The call runs on a worker thread and the test waits for it, so it does not run on the
		// test's main thread; without Play Services the result must still be empty.
		assertEquals("", Executors.newSingleThreadExecutor().submit(AndroidUtilPlugin::getAndroidAdvertisingId).get());
	}

	@Test
	public void raygunReports() {
		ShadowLog.clear();
		// With no earlier default handler, the handler installed by InitRaygun has nothing to
		// chain to.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// This traces to the first report: the two booleans and "123" become tags [release, 123,
		// first-install], and the user is ana on device dev-1, anonymous.
		InitRaygun("ana", "dev-1", true, "123", true);
		TestRaygun();
		// Calling the default handler directly stands in for an uncaught Error and shows that
		// InitRaygun installed a handler that reports it.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new Error("boom"));
		// An empty user name gives "user none", and the false flags give tags [debug, 7, ]: the
		// third tag stays as an empty entry and is not dropped.
		InitRaygun("", "dev-1", false, "7", false);
		TestRaygun();
		// Log order follows call order: test report, crash report, second test report.
		String[] reports = ShadowLog.getLogsForTag("Raygun").stream().map(log -> log.msg).toArray(String[]::new);
		assertTrue(reports[0].endsWith("Exception: test; tags [release, 123, first-install]; user ana device dev-1 anonymous"));
		assertTrue(reports[1].contains("Error: boom"));
		assertTrue(reports[2].endsWith("tags [debug, 7, ]; user none"));
	}

	@Test
	public void shareTextAndImage() {
		// ShareText must wrap an ACTION_SEND text intent in a chooser whose title is the second
		// argument.
		ShareText("hello", "Share");
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain hello", send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));

		// The path string becomes the EXTRA_STREAM Uri, and the type must be image/jpeg.
		ShareImageAndText("content://shots/1.jpg", "look", "Send");
		send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg look", send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("content://shots/1.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * The catcher must finish itself during onCreate; the returned intent is whatever it started,
	 * or null if it started nothing.
	 */
	private static Intent catchLink(Uri link) {
		ProtocolCatcher catcher = Robolectric.buildActivity(ProtocolCatcher.class, new Intent(Intent.ACTION_VIEW, link)).create().get();
		assertTrue(catcher.isFinishing());
		return shadowOf(catcher).getNextStartedActivity();
	}

	/**
	 * Copies the stored link onto the game's intent and reads it back, which is how the game side
	 * receives it.
	 */
	private Uri linkOnGame() {
		ProtocolCatcher.setDeepLinkOn(game);
		return game.getIntent().getData();
	}

	@Test
	public void deepLinkStartsTheGameWithIt() {
		// With no game running, the catcher must launch the game activity and carry the link on
		// it.
		UnityPlayer.currentActivity = null;
		Intent started = catchLink(LINK);
		assertEquals(UnityPlayerProxyActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(LINK, started.getData());
		assertEquals(LINK, linkOnGame());
	}

	@Test
	public void deepLinkWhileGameRunsStartsNothing() {
		// With the game already running nothing is started, yet the link is still stored for the
		// game.
		assertNull(catchLink(LINK));
		assertEquals(LINK, linkOnGame());
	}

	@Test
	public void noLinkStartsTheGameWithout() {
		UnityPlayer.currentActivity = null;
		// A launch without a link still starts the game, with no data, and nothing is stored.
		assertNull(catchLink(null).getData());
		assertNull(linkOnGame());
	}

	@Test
	public void deepLinkThroughNewIntentThenCleared() {
		// The link comes in through onNewIntent; the later empty intent must not erase it.
		Robolectric.buildActivity(ProtocolCatcher.class).create().newIntent(new Intent(Intent.ACTION_VIEW, LINK)).newIntent(new Intent());
		assertEquals(LINK, linkOnGame());
		// The earlier call wrote LINK into the game's intent, so that is reset too; the check then
		// shows that a cleared link puts nothing back.
		ProtocolCatcher.clearDeepLink();
		game.getIntent().setData(null);
		assertNull(linkOnGame());
	}
}
