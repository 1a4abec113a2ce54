package com.app.common.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.engine.core.error.ErrorLog;
import com.quabevex.game.rocketcraze.CountryFlags;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.xengine.EventData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends game analytics to the game server.
 * 
 */
public final class AnalyticsClient {

	/**
	 * Address of the server's scripts folder, read when a client is created and on every post.
	 */
	public static String serverUrl = "https://gameserver.example/scripts/";

	// Timestamp for year/month/day.
	private SimpleDateFormat dateFormat;
	// Timestamp for hour/min.
	private SimpleDateFormat timeFormat;
	
	// Pointer to game activity.
	private MainActivity activity;
	// Session Id cache.
	private String sessionId;
	// Session start cache.
	private Date startTime;

	// Http message params.
	private HttpParams params;
	// Http timeout message params
	private HttpParams timeoutParams; 
	// Http authentication.
	private AuthScope authScope;
	/**
	 * Sent only to requests matching authScope, i.e. the host and port of serverUrl (443 if none).
	 */
	private UsernamePasswordCredentials credentials;
	// Schemeregistry for connectionmanager,
	private SchemeRegistry schemeRegistry;

	// Thread for pausing session.
	private Runnable pauseTask;
	// Thread for resuming session.
	private Runnable resumeTask;
	// Thread for moonlanding stats.
	private Runnable moonlandingTask;
	// Thread for click analytics.
	private Runnable clickTask;
	// Thread for ad analytics.
	private ParamRunnable adReceivedTask;
	/**
	 * Like adReceivedTask, these post the ad network name held in their value field.
	 */
	private ParamRunnable adFailedTask;
	private ParamRunnable adClickedTask;
	// Thread for tjearn analytics.
	private ParamRunnable tjearnTask;
	
	// Thread for requesting country landings.
	private Runnable landingsTask;
	// Landings listener.
	private LandingsListener listener;
	// Cache for landings per country.
	private ArrayList<String> countries;
	/**
	 * Index-aligned with countries; both are rebuilt while holding the lock on countries.
	 */
	private ArrayList<Integer> landingCounts;

	// Access to device parameters for analytics.
	private TelephonyManager telephony;
	
	/**
	 * Other tasks poll this task's status in waitForSession before they read sessionId.
	 */
	private AsyncTask<Void, Void, Void> sessionStartTask;
	
	/**
	 * Null until the first reward check, and reset to null once a reward is granted, so the next
	 * check builds a new thread.
	 */
	private Thread htdCheckThread;
	
	ConnectivityManager connectivity;
	PackageManager packageManager;

	/**
	 * Creates a new AnalyticsClient and starts the session.
	 */
	public AnalyticsClient(MainActivity activity) {

		// Keeping pointer to activity.
		this.activity = activity;
		// No listener at start.
		listener = null;
		// Not available unless game start is confirmed.
		startTime = null;
		// Set only when the session start response is parsed; sendPause skips posting while it is
		// null.
		sessionId = null;
		htdCheckThread = null;
		// Scheme registry.
		schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// https traffic goes through TlsSocketFactory, which checks the hostname after every
		// connect.
		schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));
		
		// Http params.
		params = new BasicHttpParams();
		// params sets no read timeout of its own; only timeoutParams below adds one.
		configureParams(params);
		
		timeoutParams = new BasicHttpParams();
		configureParams(timeoutParams);
		// Posts made with longTimeout false fail once the server is silent for 1000 ms.
		HttpConnectionParams.setSoTimeout(timeoutParams, 1000);

		// Authentication.
		URI server = URI.create(serverUrl);
		authScope = new AuthScope(server.getHost(), server.getPort() < 0 ? 443 : server.getPort());
		// Credentials.
		credentials = new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD");

		// Getting device parameters.
		telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

		// Storage for countries with active games countries.
		countries = new ArrayList<String>();
		landingCounts = new ArrayList<Integer>();

		// Creating threads.
		createLandingsTask();
		createResumeTask();
		createPauseTask();
		createMoonlandingTask();
		createClickTask();
		createAdReceivedTask();
		createAdFailedTask();
		createAdClickedTask();
		createTjearnTask();
		
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		
		connectivity   = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		packageManager = activity.getPackageManager();
		
		// Runs last because the session task reads telephony, connectivity and packageManager,
		// which are all set above.
		startSession();
		
	}

	/**
	 * Decodes as ISO-8859-1 and ends every line with "\n", the last one included, so a body "ok"
	 * comes back as "ok\n".
	 */
	private String readStream(InputStream instream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(instream,
				"iso-8859-1"), 8);
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		return sb.toString();
	}
	
	private String postScript(String script, ArrayList<BasicNameValuePair> nameValuePairs,
			boolean longTimeout) {

		// Http client to post to server.
		DefaultHttpClient httpClient = null;

		// Url to post.
		String postUrl = "";
		
		ErrorLog.logError("DatabaseCommunication", "securelyPost: " + script);
		
		// Before posting, the loop below waits in 10 s steps while offline, with no time limit,
		// blocking the calling thread.
		try {

			// Wait for connection to be ready.
			while (!activity.isNetworkAvailable()) Thread.sleep(10000);
			
			SingleClientConnManager connectionManager = new SingleClientConnManager(params,
					schemeRegistry);
			// Using that connection.
			httpClient = new DefaultHttpClient(connectionManager, (longTimeout ? params : timeoutParams));
			// Setting authentication.
			httpClient.getCredentialsProvider().setCredentials(authScope, credentials);
			// Creating post url.
			postUrl = serverUrl + script + ".php";
			// post request.
			HttpPost httpPost = new HttpPost(postUrl);
			
			
			// With null pairs the POST is sent without a body.
			if (nameValuePairs != null) {
				// Set the post parameters.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}

			// Posting..
			HttpResponse response = httpClient.execute(httpPost);

			// A response without an entity throws here and ends in the catch, returning "".
			InputStream in = response.getEntity().getContent();
			String resp = readStream(in);
			ErrorLog.logError("DatabaseCommunication", "Database response: " + resp);

			in.close();

			return resp;

		} catch (Exception e) {
			ErrorLog.logError("DatabaseCommunication", "Error while executing " + script
					+ ".php script: " + e.toString());
		} finally {
			// Also on failure: shutting the manager down closes its connection.
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}

		// Callers parse this as JSON, so an empty reply shows up as a JSONException there.
		return "";
		
	}
	
	/**
	 * Same as postScript, but the caller builds the HttpPost, so the session task keeps a
	 * reference it can abort.
	 */
	private String executePost(ArrayList<BasicNameValuePair> nameValuePairs,boolean longTimeout,HttpPost httpPost) {

		// Http client to post to server.
		DefaultHttpClient httpClient = null;

		try {

			// Wait for connection to be ready.
			while (!activity.isNetworkAvailable()) Thread.sleep(10000);
			
			SingleClientConnManager connectionManager = new SingleClientConnManager(params,
					schemeRegistry);
			// Using that connection.
			httpClient = new DefaultHttpClient(connectionManager, (longTimeout ? params : timeoutParams));
			// Setting authentication.
			httpClient.getCredentialsProvider().setCredentials(authScope, credentials);

			if (nameValuePairs != null) {
				// Set the post parameters.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}

			// Posting..
			HttpResponse response = httpClient.execute(httpPost);

			InputStream in = response.getEntity().getContent();
			String resp = readStream(in);
			ErrorLog.logError("DatabaseCommunication", "Database response: " + resp);

			in.close();

			return resp;

		} catch (Exception e) {
			ErrorLog.logError("DatabaseCommunication", "Error while executing php script: " + e.toString());
		} finally {
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}

		return "";
		
	}
	
	/**
	 * Allows 30 connections in total and per route. Expect-continue is off, so the form body goes
	 * out with the headers.
	 */
	private void configureParams(HttpParams params){
		params.setParameter("http.conn-manager.max-total", new Integer(30));
		params.setParameter("http.conn-manager.max-per-route",
				new ConnPerRouteBean(30));
		params.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	}

	// Start task is started when app launches. Tells the server it came online, sends device stats
	// and receives sessionid.
	private void startSession() {
		// The one session start request. Its result reaches other threads only through sessionId.
		sessionStartTask = new AsyncTask<Void, Void, Void>() {

			// Pointer to httppost so task can be cancelled.
			private HttpPost httpPost = null;

			@Override
			protected Void doInBackground(Void... unusedParams) {

				// Actual parameters.
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				
				// String.valueOf turns a null device id into the text "null".
				nameValuePairs.add(new BasicNameValuePair("udid", String
						.valueOf(telephony.getDeviceId())));
				
				nameValuePairs.add(new BasicNameValuePair("pudid", getPseudoId()));
				// adding device params.
				nameValuePairs.add(new BasicNameValuePair("product", Build.MODEL));
				nameValuePairs.add(new BasicNameValuePair("build", Build.VERSION.RELEASE));
				nameValuePairs.add(new BasicNameValuePair("buildid", Build.DISPLAY));
				nameValuePairs.add(new BasicNameValuePair("brand", Build.BRAND));
				nameValuePairs.add(new BasicNameValuePair("board", Build.BOARD));
				
				nameValuePairs.add(new BasicNameValuePair("nettype", getNetworkTypeName()));
				nameValuePairs.add(new BasicNameValuePair("netop", telephony.getNetworkOperator()));
				nameValuePairs.add(new BasicNameValuePair("netopn", telephony
						.getNetworkOperatorName()));
				String netCountry = telephony.getNetworkCountryIso();
				nameValuePairs.add(new BasicNameValuePair("netc", CountryFlags
						.normalizeCountryCode(netCountry)));
				nameValuePairs.add(new BasicNameValuePair("simop", telephony.getSimOperator()));
				nameValuePairs.add(new BasicNameValuePair("simopn", telephony.getSimOperatorName()));
				String simCountry = telephony.getSimCountryIso();
				nameValuePairs.add(new BasicNameValuePair("simc", CountryFlags.normalizeCountryCode(simCountry)));
				
				nameValuePairs.add(new BasicNameValuePair("gamever", getGameVersion()));
				
				// Check for active wifi connection
				NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				String hasWifi = wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED ? "1" : "0";
				// The server receives "1" only while a wifi network is connected, otherwise "0",
				// also on a device without wifi.
				nameValuePairs.add(new BasicNameValuePair("wifi", hasWifi));
				
				// Connect to server, run script and get jsonobject response.
				try {
					httpPost = new HttpPost(serverUrl + "sessionstart.php");
					String response = executePost(nameValuePairs, true, httpPost);
					JSONObject json = new JSONObject(response);
					// Any failure, including an empty reply, lands in the catch and leaves
					// sessionId null.
					sessionId = json.getString("LAST_INSERT_ID()");
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			// Aborting makes execute throw inside executePost, which then returns "".
			@Override
			protected void onCancelled() {
				// If task cancelled while post is running, cancel the post.
				if (httpPost != null) {
					httpPost.abort();
				}
			}

		};

		sessionStartTask.execute();
		
	}

	/**
	 * One digit per Build field: its length modulo 10, giving 13 digits. A 6-letter BRAND gives 6,
	 * a 12-character field gives 2. Devices with the same build strings get the same value.
	 */
	private String getPseudoId(){

		return "" +
			(Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + 
			(Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + 
			(Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + 
			(Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + 
			(Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + 
			(Build.TAGS.length()%10) + (Build.TYPE.length()%10) + 
			(Build.USER.length()%10) ; 
		//13 digits

	}
	
	// Blocks until the session start task has finished.
	private void waitForSession(){
		try {
			// Status becomes FINISHED after a normal finish and after cancellation alike, so
			// sessionId may still be null after this wait.
			while (sessionStartTask.getStatus() != AsyncTask.Status.FINISHED)   {
				Thread.sleep(5000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	//--------------------------------|API used by activity for tracking stats|--------------------------------
	// Before actual command is issued, I need to make sure that session sute is ready. 
	
	public void cancelSession(){
		// Interrupts the worker, and onCancelled aborts a post that is still running.
		sessionStartTask.cancel(true);
	}

	// Tjearn tracking.
	public void trackTjearn(int tjearn) {

		// Every call gets its own task, so a quick second call does not overwrite the first amount.
		createTjearnTask();
		tjearnTask.value = String.valueOf(tjearn);
		Thread tjearnThread = new Thread(tjearnTask);
		tjearnThread.setDaemon(true);
		tjearnThread.start();

	}

	// Listener.
	public void setListener(LandingsListener listener) {
		this.listener = listener;
	}

	// Landings setup.
	private void createLandingsTask() {
	
		landingsTask = new Runnable(){
			@Override
			public void run() {

				// Landings threads run one at a time, and the listener is called while this lock
				// is held.
				synchronized (countries) {

					// Cleared first, so a failed request hands the listener empty lists.
					countries.clear();
					landingCounts.clear();
					
					String response = postScript("tableinfo", null, true);
					
					try {
						JSONArray jsonArray = new JSONArray(response);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							landingCounts.add(jsonObject.getInt("landings_number"));
							countries.add(jsonObject.getString("country"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Called on this worker thread, not on the UI thread.
					if (listener != null) {
						listener.onLandingsLoaded(countries, landingCounts);
					}

				}

			}
			
		};
	}
	
	// Send request for landings per country.
	public void requestLandings() {

		// If app is active.
		if (activity.isNetworkAvailable()) {
			Thread landingsThread = new Thread(landingsTask);
			landingsThread.setDaemon(true);
			landingsThread.start();
		}

	}

	// Resume task setup.
	private void createResumeTask() {
		resumeTask = new Runnable() {
			@Override
			public void run() {

				// Getting current time and sending it to server as resume time.
				startTime = new Date();
				
				// startTime was taken before this wait, so the server gets the call time rather
				// than the time the session became ready.
				waitForSession();
				
				// Param set.
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("sessionid", sessionId));
				// Push resume time. The formats are shared with the pause and click threads, so
				// they are used under the lock on dateFormat.
				synchronized (dateFormat) {
					nameValuePairs.add(new BasicNameValuePair("date", dateFormat.format(startTime)));
					nameValuePairs.add(new BasicNameValuePair("time", timeFormat.format(startTime)));
				}

				// Posting..
				postScript("sessionresume", nameValuePairs, false);

			}
		};
	}

	// Starts sessionresume.php script.
	public void sendResume() {
		
		if (activity.isNetworkAvailable()) {
			Thread resumeThread = new Thread(resumeTask);
			resumeThread.setDaemon(true);
			resumeThread.start();
		}
		
	}

	// Pause task setup.
	private void createPauseTask() {
		pauseTask = new Runnable() {
			@Override
			public void run() {

				// Taken before waiting, for the same reason as the resume time.
				Date endTime = new Date();
				
				waitForSession();
				
				// Params set.
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				// Start fields come from the latest resume. sendPause starts this only when
				// startTime and sessionId are set.
				nameValuePairs.add(new BasicNameValuePair("sessionid", sessionId));

				synchronized (dateFormat) {
					// start time.
					nameValuePairs.add(new BasicNameValuePair("sdate", dateFormat.format(startTime)));
					nameValuePairs.add(new BasicNameValuePair("stime", timeFormat.format(startTime)));
					
					// end time.
					nameValuePairs.add(new BasicNameValuePair("edate", dateFormat.format(endTime)));
					nameValuePairs.add(new BasicNameValuePair("etime", timeFormat.format(endTime)));
				}

				// Posting..
				postScript("sessionpause", nameValuePairs, false);
				
			}
		};
	}

	// Starts sessionpause.php script.
	public void sendPause() {
		// If app is active.
		if (activity.isNetworkAvailable() && sessionId != null && startTime != null) {
			Thread pauseThread = new Thread(pauseTask);
			pauseThread.setDaemon(true);
			pauseThread.start();
		}
	}

	// Tjearn setup.
	private void createTjearnTask() {
		tjearnTask = new ParamRunnable() {
			@Override
			public void run() {
				
				waitForSession();
				
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("sessionid", sessionId));
				// value is already a String, as set by trackTjearn.
				nameValuePairs.add(new BasicNameValuePair("amount", String.valueOf(value)));

				postScript("tjearn", nameValuePairs, false);
				
			}

		};

	}

	// Moonlanding setup.
	private void createMoonlandingTask() {
		moonlandingTask = new Runnable() {
			@Override
			public void run() {

				// Waits for the session start like the other session posts, so the landing
				// carries the session id.
				waitForSession();

				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("sessionid", sessionId));

				postScript("moonlanding", nameValuePairs, false);

			}
		};
	}

	// Starts moonlanding.php script.
	public void sendMoonlanding() {

		// If app is active.
		if (activity.isNetworkAvailable()) {
			Thread moonlandingThread = new Thread(moonlandingTask);
			moonlandingThread.setDaemon(true);
			moonlandingThread.start();
			
		}

	}

	// Click setup.
	private void createClickTask() {
		clickTask = new Runnable() {
			@Override
			public void run() {

				// Getting current time and sending it to server as click time.
				Date now = new Date();

				// Param set.
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				// Click posts identify the device, not the session, yet still wait for the session
				// start below.
				nameValuePairs.add(new BasicNameValuePair("udid", String
						.valueOf(telephony.getDeviceId())));
				nameValuePairs.add(new BasicNameValuePair("pudid", getPseudoId()));
				synchronized (dateFormat) {
					nameValuePairs.add(new BasicNameValuePair("date", dateFormat.format(now)));
					nameValuePairs.add(new BasicNameValuePair("time", timeFormat.format(now)));
				}

				// Posting..
				waitForSession();
				postScript("htd_click", nameValuePairs, false);

			}
		};
	}
	
	// Starts htd_click.php script.
	public void sendClick() {
		// If app is active.
		if (activity.isNetworkAvailable()) {
			Thread clickThread = new Thread(clickTask);
			clickThread.setDaemon(true);
			clickThread.start();
		}
	}

	// Gets the name of the mobile network type.
	private String getNetworkTypeName() {

		// Network types not listed below are reported as "".
		String networkType = "";
		
		switch (telephony.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				networkType = "1xrrt";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				networkType = "cdma";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				networkType = "edge";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				networkType = "ehrpd";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				networkType = "evdo_0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				networkType = "evdo_a";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				networkType = "evdo_b";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				networkType = "gprs";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				networkType = "hsdpa";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				networkType = "hspa";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				networkType = "hspap";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				networkType = "hsupa";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				networkType = "iden";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				networkType = "lte";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				networkType = "umts";
				break;
		}

		return networkType;
		
	}

	// Ad analytics setup.
	private void createAdReceivedTask() {
		adReceivedTask = new ParamRunnable() {
			@Override
			public void run() {
				
				waitForSession();
				
				// Param set.
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("sessionid", sessionId));
				nameValuePairs.add(new BasicNameValuePair("adnetwork", value));

				// Posting..
				postScript("adreceived", nameValuePairs, false);
				
			}

		};

	}

	private void createAdFailedTask() {
		adFailedTask = new ParamRunnable() {
			@Override
			public void run() {
				
				waitForSession();
				
				// Param set.
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("sessionid", sessionId));
				nameValuePairs.add(new BasicNameValuePair("adnetwork", value));

				// Posting..
				postScript("adfailed", nameValuePairs, false);
				
			}

		};

	}

	private void createAdClickedTask() {
		adClickedTask = new ParamRunnable() {
			@Override
			public void run() {
				
				waitForSession();
				
				// Param set.
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("sessionid", sessionId));
				nameValuePairs.add(new BasicNameValuePair("adnetwork", value));

				// Posting..
				postScript("adclicked", nameValuePairs, false);
				
			}

		};

	}

	// Gets app version number for analytics.
	private String getGameVersion() {				
		// Reported as "0" if the package lookup fails.
		int versionCode = 0;
		try {
			versionCode = packageManager.getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return String.valueOf(versionCode);
	}
	
	/**
	 * While online, polls htd_checkmarkup every 10 s until the server returns "return" = 1, then
	 * grants 500 coins once. Repeated calls reuse a running thread and do not start a second one.
	 */
	public synchronized void checkInstallReward(){
		
		if (activity.isNetworkAvailable()){
			
			if (htdCheckThread==null){
				htdCheckThread = new Thread(){
					
					@Override
					public void run() {
						ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("udid", String.valueOf(telephony.getDeviceId())));
						nameValuePairs.add(new BasicNameValuePair("pudid", getPseudoId()));
						
						String response;
						int rewardGiven = 0;
						
						
						
						while (true){
							try {
								
								HttpPost httpPost = new HttpPost(serverUrl + "htd_checkmarkup.php");
								
								response = executePost(nameValuePairs, true, httpPost);
								
								JSONObject json = new JSONObject(response);
								
								// A reply without an int "return" throws, and the loop tries
								// again.
								rewardGiven = json.getInt("return");
								
								if (rewardGiven==1){
									// Coins are saved before the refresh and the event, so the new
									// total is stored before anything shows it.
									activity.saveData.addCoins(500);
									activity.saveData.save();
									activity.eventBus.post(new EventData(8));
									activity.runOnUiThread(new Runnable(){

										@Override
										public void run() {
											Toast.makeText(activity, "500 coins awarded for installation of Hit The Drums!", Toast.LENGTH_LONG).show();
										}										
										
									});
									// Cleared before leaving the loop so a later check builds a
									// new Thread instead of restarting this one. Cleared under the
									// lock that checkInstallReward holds, so a check never sees it
									// change halfway.
									synchronized (AnalyticsClient.this) {
										htdCheckThread = null;
									}
									break;
								}
								
								sleep(10000);
								
							} catch (Exception e) {
								// Errors skip the sleep and repeat the request at once.
								// executePost still waits while offline.
								e.printStackTrace();
							} 
							
							
						}
						
					}
					
				};
				
			}
			
			// A Thread can be started only once. The isAlive check keeps a running checker from
			// being started again.
			if (!htdCheckThread.isAlive()){
				htdCheckThread.setDaemon(true);
				htdCheckThread.start();
			}
			
		} 
		
	}
	
}
