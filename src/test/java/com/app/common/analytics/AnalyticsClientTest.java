/*
 * Runs an AnalyticsClient under Robolectric against a local AnalyticsServer and checks the
 * parameters of the requests it sends: the SIM country and session id, the wifi flag, and a
 * landings table built after two moon landings. Each test points the client's static serverUrl at
 * the local server, and tearDown stops the server and restores the address. waitFor idles the main
 * looper between polls, so work posted there can finish.
 */
package com.app.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.quabevex.game.rocketcraze.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsClientTest {
	private AnalyticsServer server;

	@After
	public void tearDown() {
		// serverUrl is static and shared with every later test, so it is reset here even when the
		// test failed.
		server.stop();
		AnalyticsClient.serverUrl = "https://gameserver.example/scripts/";
	}

	@Test
	public void sessionStartThenLandingsTableCountsThisSessionsCountry() throws Exception {
		server = AnalyticsServer.start();
		AnalyticsClient.serverUrl = server.getUrl();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		// The SIM country is set as three letters, and the first request is expected to carry it
		// as "us".
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("usa");

		AnalyticsClient client = new AnalyticsClient(activity);
		// As in onResume: the resume waits for the session start, whose end reaches the main looper.
		client.sendResume();
		waitFor(() -> server.scripts().contains("sessionresume"));
		// requests are kept in the order they were sent, and getValue() gives each one's
		// parameters; the second request carries session id 1.
		assertEquals("us", server.requests.get(0).getValue().get("simc"));
		assertEquals("1", server.requests.get(1).getValue().get("sessionid"));

		client.sendMoonlanding();
		client.sendMoonlanding();
		waitFor(() -> Collections.frequency(server.scripts(), "moonlanding") == 2);

		final List<Object> table = new ArrayList<Object>();
		final CountDownLatch loaded = new CountDownLatch(1);
		// The listener receives the country list and then the count list, and both are appended to
		// one flat table, so one country with two landings reads [us, 2].
		client.setListener((countries, counts) -> {
			table.addAll(countries);
			table.addAll(counts);
			loaded.countDown();
		});
		client.requestLandings();
		// Fails the test if the listener has not run within ten seconds.
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		assertEquals(List.of("us", 2), table);
	}

	@Test
	public void sessionStartsOnADeviceWithoutWifi() throws Exception {
		server = AnalyticsServer.start();
		AnalyticsClient.serverUrl = server.getUrl();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		// With no wifi network info the session start must still be sent, and its wifi parameter
		// is expected to be "0".
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

		new AnalyticsClient(activity);
		waitFor(() -> server.scripts().contains("sessionstart"));
		assertEquals("0", server.requests.get(0).getValue().get("wifi"));
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls up to 1000 times, 20 ms apart (about 20 seconds), running pending main-looper
		// tasks each time; the assert after the loop fails the test if the condition never held.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
