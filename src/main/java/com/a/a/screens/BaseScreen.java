/*
 * Gives each screen a way to run the activity's ad calls on the UI thread and to show a busy label
 * on its HUD. The constructor builds the three ad runnables once, and the three OnUiThread methods
 * post them through runOnUiThread instead of calling the activity directly. setLoading keeps the
 * HUD's loading flag and the indicator label in step. getLayer, getStage and getScene all expose
 * the same HUD.
 */
package com.a.a.screens;

import com.game.core.ui.BitmapLabel;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.xengine.Scene;

public class BaseScreen extends Scene
{	
	/**
	 * Built once per screen, for its own mainActivity.
	 */
	private Runnable showBottomAdRunnable;
	private Runnable showTopAdRunnable;
	private Runnable hideAdsRunnable;
	BitmapLabel loadingIndicator;
	public MainActivity mainActivity;

	protected BaseScreen(MainActivity activity)
	{
		super(activity);		
		this.mainActivity = activity;
		// The runnables read mainActivity when they run, so the field must be assigned before this
		// call.
		initRunnables();
		// The one label is reused by every setLoading call and is never rebuilt.
		this.loadingIndicator = new BitmapLabel(mainActivity);
	}
	
	private void initRunnables()
	{
		if (showBottomAdRunnable == null) 
		{
			showBottomAdRunnable = new Runnable() 
			{
				@Override
				public void run() 
				{
					mainActivity.showBottomAd();
				}
			};
		}
		
		if (showTopAdRunnable == null)
		{
			showTopAdRunnable = new Runnable() 
			{
				@Override
				public void run() 
				{						
					mainActivity.showTopAd();
				}
			};
		}	

		if (hideAdsRunnable == null)
		{
			hideAdsRunnable = new Runnable() 
			{
				@Override
				public void run() 
				{						
					mainActivity.hideAds();
				}
			};
		}	
	}
	
	protected void showBottomAdOnUiThread()
	{
		mainActivity.runOnUiThread(showBottomAdRunnable);
	}
	
	protected void setLoading(boolean isLoading)
	{
		// Acts only when billing is ready, a HUD exists and visibility actually changes, so
		// repeating the same value adds or removes the indicator only once.
		if(mainActivity.billingReady && getHud() != null && getHud().isLoading() != isLoading)
		{
			getHud().setLoading(isLoading);
			if(isLoading) 
			{ 
				loadingIndicator.setText("Processing...");
				// Centres the label on the HUD.
				loadingIndicator.setPosition(getHud().getWidth() / 2.0f, getHud().getHeight() / 2.0f);
				loadingIndicator.setAlignment(BitmapLabel.Alignment.Middle);
				getHud().add(loadingIndicator); 
			}
			else getHud().remove(loadingIndicator);
		}
	}
	
	protected void showTopAdOnUiThread()
	{
		mainActivity.runOnUiThread(showTopAdRunnable);
	}
	
	protected void hideAdsOnUiThread()
	{
		mainActivity.runOnUiThread(hideAdsRunnable);
	}
	
	/**
	 * All three getters return getHud(), so anything added through any of them lands on the same
	 * HUD.
	 */
	public com.game.core.ui.Scene getLayer()
	{
		return getHud();
	}
	
	public com.game.core.ui.Scene getStage()
	{
		return getHud();
	}
	
	public com.game.core.ui.Scene getScene()
	{
		return getHud();
	}
}
