/*
 * Main game activity: it builds every scene, wires the sound manager to the event bus, sets up
 * in-app billing and drives banner and interstitial ads. saveData is created in setupLayout,
 * analytics and billing in onCreate, and the ad views are looked up in onLayoutReady. Many methods
 * read these members. The remove-ads flag in saveData gates every ad display. The
 * interstitialCooldown counter is shared between scheduleInterstitial and the interstitial
 * listener and spaces full-screen ads apart.
 */
package com.quabevex.game.rocketcraze;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.common.analytics.AnalyticsClient;
import com.zenvitra.core.billing.BillingHelper;
import com.zenvitra.core.billing.BillingResult;
import com.zenvitra.core.billing.Inventory;
import com.engine.core.util.Logger;
import com.quabevex.scene.GameScene;
import com.quabevex.scene.ItemUpgradeHelpScreen;
import com.quabevex.scene.LoadingScreen;
import com.quabevex.scene.MainMenuScene;
import com.quabevex.scene.MoonScene;
import com.quabevex.scene.PlayScene;
import com.quabevex.scene.RocketUpgradeHelpScreen;
import com.quabevex.scene.ShopScene;
import com.quabevex.scene.SplashScreen;
import com.quabevex.scene.StatsScreen;
import com.quabevex.scene.UpgradeScreen;
import com.a.a.screens.RocketStats;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quabevex.xengine.Scene;
import com.quabevex.xengine.XEngineActivity;
import com.tapjoy.TapjoyConnect;

public class MainActivity extends XEngineActivity {
	InterstitialAd interstitialAd;
	
	/**
	 * Selects the interstitial path. onCreate sets AdMob, and a failed load while on the other
	 * type switches back to AdMob.
	 */
	public enum AdType {
		INTERSTITIAL_ADMOB,
		INTERSTITIAL_MMEDIA
	}
	public AdType adType;
	
	public SplashScreen splashScreen;
	public MainMenuScene mainMenuScene;
	public ShopScene shopScene;
	public UpgradeScreen upgradeScreen;
	public LoadingScreen loadingScreen;
	public RocketUpgradeHelpScreen rocketUpgradeHelpScreen;
	public ItemUpgradeHelpScreen itemUpgradeHelpScreen;
	
	public GameScene gameScene;
		public PlayScene playScene;
		public MoonScene moonScene;
	
	public StatsScreen statsScreen;
	
	public SaveData saveData;
	public RocketStats rocketStats;
	public AnalyticsClient analytics;
	private AdView bottomAdView;
	private AdView topAdView;
	RelativeLayout gameLayout;
	
	/**
	 * The banner listener ignores both load results; visibility is handled by the show and hide
	 * methods.
	 */
	private AdListener createBannerAdListener() {
		return new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
			
			@Override
			public void onAdLoaded() {
				
			}
		};
	}
	private AdListener createInterstitialAdListener() {
		return new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// An AdMob failure retries through scheduleInterstitial when a network is up and
				// ads are not removed. That call also counts the cooldown down by one.
				switch (adType) {
					case INTERSTITIAL_ADMOB:
						if(isNetworkAvailable()&&!saveData.isAdsRemoved()) {
							scheduleInterstitial();
						}
						break;
					case INTERSTITIAL_MMEDIA:
						adType = AdType.INTERSTITIAL_ADMOB;
						break;
				}
			}
			
			@Override
			public void onAdLoaded() {
				// A loaded AdMob interstitial is shown at once only when it is due (see
				// scheduleInterstitial) and ads are not removed; else it waits for a later call.
				switch (adType) {
					case INTERSTITIAL_ADMOB:
						if(interstitialCooldown==0&&!saveData.isAdsRemoved()) {
							interstitialAd.show();
							// Showing sets the cooldown to 2, so later scheduleInterstitial calls
							// must bring it back to 0 before another show.
							interstitialCooldown = 2;
						}
						break;
				}
			}
		};
	}
	
	@Override
	public void initGame() {
		splashScreen=new SplashScreen(this);
		mainMenuScene=new MainMenuScene(this);
		shopScene=new ShopScene(this);
		upgradeScreen=new UpgradeScreen(this);
		loadingScreen=new LoadingScreen(this);
		
		rocketUpgradeHelpScreen=new RocketUpgradeHelpScreen(this);
		itemUpgradeHelpScreen=new ItemUpgradeHelpScreen(this);
		
		gameScene=new GameScene(this);
		// Clear color is given as red, green and blue floats in 0 to 1.
		gameScene.setClearColor(0.5f, 0.6f, 1f);
			playScene=new PlayScene(this);
			moonScene=new MoonScene(this);
		
		statsScreen=new StatsScreen(this);
		// Analytics results are delivered to the stats screen.
		analytics.setListener(statsScreen);
	}

    @Override
	public void setupLayout(RelativeLayout gameLayout) {
        this.gameLayout=gameLayout;
        TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		// Ad and billing code reads saveData, so it must exist before they run.
		saveData=new SaveData(this);
	}

	public void purchaseItem(String sku,int requestId,BillingHelper.PurchaseListener listener) {
		// billingReady turns true only after a successful setup. Until then the user gets a toast
		// on the UI thread instead of a purchase flow.
		if(billingReady) {
			billing.launchPurchase(this, sku, requestId, listener);
		}
		else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this,"Inapp billing not supported", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public Scene createFirstScene() {
		return splashScreen; //<-- FIRST SCREEN
	}
	
	@Override
	public void onLayoutReady(RelativeLayout gameLayout) {
		// Banners load now, but hideAds leaves them gone until showBottomAd or showTopAd is
		// called.
		bottomAdView =(AdView)findViewById(R.id.admobViewBottom);
		bottomAdView.setAdListener(createBannerAdListener());
		bottomAdView.loadAd(new AdRequest.Builder().build());
		topAdView =(AdView)findViewById(R.id.admobViewTop);
		topAdView.setAdListener(createBannerAdListener());
		topAdView.loadAd(new AdRequest.Builder().build());
		interstitialAd =new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		interstitialAd.setAdListener(createInterstitialAdListener());
		interstitialAd.loadAd(new AdRequest.Builder().build());
		hideAds();
	}
	public void showBottomAd() {
		if(isNetworkAvailable()&&!saveData.isAdsRemoved()) {
			bottomAdView.setVisibility(View.VISIBLE);
		}
	}
	public void showTopAd() {
		if(isNetworkAvailable()&&!saveData.isAdsRemoved()) {
			topAdView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Counts scheduleInterstitial calls left before an interstitial may show. From 1, call one
	 * shows nothing and leaves 0. Call two shows if an ad is loaded, sets 3, then drops to 2.
	 */
	int interstitialCooldown=1;
	public void scheduleInterstitial() {
		if(!saveData.isAdsRemoved()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Requests a fresh ad whenever none is loaded. When it loads, onAdLoaded may
					// show it if the cooldown is already 0.
					if(!interstitialAd.isLoaded()) {
						AdRequest adRequest2=new AdRequest.Builder().build();
						interstitialAd.loadAd(adRequest2);
					}
					if(interstitialCooldown==0) {
						switch (adType) {
							case INTERSTITIAL_ADMOB:
								if(interstitialAd.isLoaded()) {
									interstitialAd.show();
									interstitialCooldown = 3;
								}
								adType = AdType.INTERSTITIAL_ADMOB;
								break;
							case INTERSTITIAL_MMEDIA:
								break;
						}
					}
					// Runs on every call, whether or not an ad was shown, and never goes below 0.
					interstitialCooldown=Math.max(0, interstitialCooldown-1);
				}
			});
		}
	}
	public void hideAds() {
		bottomAdView.setVisibility(View.GONE);
		topAdView.setVisibility(View.GONE);
	}

	@Override
	public void exitApp() {
		analytics.cancelSession();
		analytics.sendPause();
		super.exitApp();
	}
	
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        Logger.debugLog("MainActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Billing gets the result first. Results it does not handle go to the superclass, as do
        // all results once billing is null.
        if(billing==null||!billing.handleActivityResult(requestCode, resultCode,data)) super.onActivityResult(requestCode, resultCode, data);
    }
    
    public BillingHelper billing;
    public boolean billingReady;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		adType=AdType.INTERSTITIAL_ADMOB;
		// Registering the sound manager lets game events reach its onEvent.
		soundManager=new GameSoundManager(this);
		eventBus.addListener(soundManager);
		rocketStats=new RocketStats(this);
		analytics=new AnalyticsClient(this);
		// Create the purchase observer to listen to billing
		String publicKey="YOUR_BASE64_ENCODED_PUBLIC_KEY";
		billing=new BillingHelper(this,publicKey);
		billingReady=false;
		billing.startSetup(new BillingHelper.SetupListener() {
				@Override
				public void onSetupFinished(BillingResult result) {
					if(!result.isSuccess()) {
						Toast.makeText(MainActivity.this,"Problem with inapp billing setup: "+result,Toast.LENGTH_LONG).show();
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if(billing==null) return;
					// Inventory is queried only while ads are not yet removed; owning remove_ads
					// sets and saves the flag.
					if(!saveData.isAdsRemoved()) {
						billing.queryInventory(new BillingHelper.InventoryListener() {
							@Override
							public void onInventoryQueried(BillingResult result, Inventory inventory) {
								if(billing==null) return;
								if(result.isFailure()) {
									Toast.makeText(MainActivity.this, "Failed to query inventory: "+result, Toast.LENGTH_LONG).show();
								}
								else {
									if(inventory.getPurchase("remove_ads")!=null) {
										saveData.removeAds();
										saveData.save();
									}
								}
							}
						});
					}
					// Set even when the query is skipped or still pending, so purchases may start
					// before the inventory answer arrives.
					billingReady = true;
				}
		});
	}
	@Override
	protected void onDestroy() {
		if(bottomAdView!=null) bottomAdView.destroy();
		if(topAdView!=null) topAdView.destroy();
		if(billing!=null) {
			billing.dispose();
			// Nulling billing makes setup and inventory callbacks that arrive later return early.
			billing=null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Banner views are paused and resumed together with the activity.
		bottomAdView.pause();
		topAdView.pause();
		super.onPause();
		analytics.sendPause();
		TapjoyConnect.getTapjoyConnectInstance().appPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		topAdView.resume();
		bottomAdView.resume();
		// Tap points are refreshed each time the activity resumes.
		saveData.fetchTapPoints();
		analytics.sendResume();
		TapjoyConnect.getTapjoyConnectInstance().appResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
