/*
 * A game screen that keeps two pools of 32 reusable labels, plain bitmap labels and score labels,
 * and shows them on the HUD through addLabel and addText. Each label taken is recorded in a list,
 * and releaseItems hands every one back to its pool and clears the timer scheduler when the screen
 * detaches. A purchase listener reacts to billing results: a failure shows a toast and ends
 * loading, while a "remove_ads" purchase saves the choice, hides ads and disables its button. Back
 * presses pause the game, which needs the buttons, paused label and both input handlers assigned
 * before it runs.
 */
package com.quabevex.scene;

import android.widget.Toast;

import com.zenvitra.core.billing.BillingResult;
import com.zenvitra.core.billing.BillingHelper;
import com.zenvitra.core.billing.Purchase;
import com.engine.core.input.Updatable;
import com.engine.core.util.ObjectPool;
import com.a.a.screens.BaseScreen;
import com.a.a.screens.ScoreLabel;
import com.game.core.ui.BitmapLabel;
import com.game.core.ui.Sprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.TimerScheduler;

import java.util.ArrayList;

//----------------------------------------------------------
public class FlightScene extends BaseScreen {
//----------------------------------------------------------
	public Updatable touchHandler;
	public Updatable tiltHandler;
	protected BitmapLabel pausedLabel;
	protected Sprite resumeButton;
	protected Sprite soundButton;
	protected Sprite musicButton;
	protected Sprite exitButton; 
	protected Sprite removeAdsButton;
	protected Sprite developerButton;
	protected static final EventData musicOnEvent = new EventData(23);
	protected static final EventData musicOffEvent = new EventData(24);
	protected static final EventData soundOnEvent = new EventData(27);
	protected static final EventData soundOffEvent = new EventData(28);
	protected static final EventData pauseEvent = new EventData(2097154);
	protected static final EventData resumeEvent = new EventData(2097155);
	protected boolean paused;
	/**
	 * When true, pause does nothing, so a back press during closing cannot reopen the pause menu.
	 */
	public boolean isClosing;

	private ObjectPool labelPool;

	private ObjectPool textPool;

	public TimerScheduler scheduler;
	private ArrayList activeLabels;
	private ArrayList activeTexts;
	protected BillingHelper.PurchaseListener billingListener;

	public FlightScene( final MainActivity activity) {
		super(activity);
		this.mainActivity = activity;
		scheduler = new TimerScheduler( activity);
		activeLabels = new ArrayList(32);
		activeTexts = new ArrayList(32);
		
		createLabelPool();
		createTextPool();
		
		billingListener = new BillingHelper.PurchaseListener() {
			@Override
			public void onPurchaseFinished(BillingResult errorType, final Purchase purchase) {
				if (mainActivity.billing != null) { // ignore results once the billing helper is gone
					if (errorType.isFailure()) {
						Toast toast = Toast.makeText(mainActivity, "Error purchasing: " + errorType, Toast.LENGTH_LONG);
						toast.show();
						setLoading(false);
					} else if (purchase.getSku().equals( "remove_ads")) {
						// Saving, hiding ads and disabling the button are posted to the UI thread,
						// while setLoading below runs at once, so loading can end before those
						// changes happen.
						mainActivity.runOnUiThread( new Runnable () {

							@Override
							public void run () {
								mainActivity.saveData.removeAds();
								mainActivity.hideAds();
								removeAdsButton.setEnabled( false);
							}
						});
						setLoading(false);
					}
				}
			}
		};
	}

	//------------------------------------------------------
	private void createLabelPool() {
	//------------------------------------------------------
	    ObjectPool.PoolFactory labelFactory = new ObjectPool.PoolFactory() {
	        
	        public BitmapLabel createLabel () {
	            return new BitmapLabel( mainActivity);
	        }

	        @Override
	        public Object create () {
	            return createLabel();
	        }
	        
	    };
	    int poolSize = 32;
	    labelPool = new ObjectPool( labelFactory, poolSize, true);
	}
	
	//------------------------------------------------------
	private void createTextPool() {
	//------------------------------------------------------
	    ObjectPool.PoolFactory textFactory = new ObjectPool.PoolFactory() {
	        
	        public ScoreLabel createLabel () {
	            return new ScoreLabel( mainActivity);
	        }

	        @Override
	        public Object create () {
	            return createLabel();
	        }
	        
	    };
	    int poolSize = 32;
	    textPool = new ObjectPool( textFactory, poolSize, true);
	}

    //------------------------------------------------------
	void releaseItems() {
    //------------------------------------------------------
	    for( int i = 0; i < activeLabels.size(); i++) {
	        // Every label handed out by addLabel goes back to the pool, and the list is cleared
	        // afterwards, so a second call finds nothing left to release.
	        labelPool.release( activeLabels.get( i));
	    }
	    activeLabels.clear();
        for( int i = 0; i < activeTexts.size(); i++) {
            textPool.release( activeTexts.get( i));
        }
        activeTexts.clear();
        scheduler.clear();
	}
	
	//------------------------------------------------------
	protected void addLabel(  int x, 
	                           int y,
                               final String text,
                               final BitmapLabel.Alignment alignment) {
	//------------------------------------------------------
	    final BitmapLabel label = ( BitmapLabel)labelPool.obtain();
	    // A pooled label still carries its previous position, alignment, scale and text, so each
	    // of them is set again on every reuse.
	    label.setPosition( x, y);
	    label.setAlignment( alignment);
	    label.setScale( 0.8f);
	    label.setText( text);
	    getHud().add( label);
	    // Recording the label here is what lets releaseItems return it to the pool later.
	    activeLabels.add( label);
    }
    
    //------------------------------------------------------
	protected void addText( int x, 
	                        int y,
                            final String text,
                            final BitmapLabel.Alignment alignment) {
    //------------------------------------------------------
        final ScoreLabel label = ( ScoreLabel)textPool.obtain();
        // A score label from the pool is reset before reuse, since it keeps the state of its
        // earlier use.
        label.reset();
        label.setPosition( x, y);
        label.setAlignment( alignment);
        label.setScale( 0.8f);
        label.setTextWithMax( text, 4500);
        getHud().add( label);
        activeTexts.add( label);
    }

	@Override
	public void onDetach() {
		releaseItems();
	}
	
	@Override
	public void onBackPressed() {
        // Back never leaves the screen from here; it only opens the pause state.
        pause();
	}
	
    protected void pause() {
        // The guard makes pausing happen once: a repeated back press while paused, or any press
        // while closing, changes nothing.
        if( !isClosing && !paused) {
            paused = true;
            soundButton.setEnabled( true);
            musicButton.setEnabled( true);
            exitButton.setEnabled( true);
            pausedLabel.setEnabled( true);
            resumeButton.setEnabled( true);
            // Touch and tilt play input stop and the HUD root is activated, so the pause menu
            // buttons receive input in place of the game.
            touchHandler.deactivate();
            tiltHandler.deactivate();
            getHud().getRoot().activate();
            mainActivity.soundManager.pauseMusic();
            mainActivity.eventBus.post( pauseEvent);
            showBottomAdOnUiThread();
        }
    }
}
