/*
 * Draws one shop entry for an upgrade and turns a tap on it into a purchase. The owner calls
 * showLocked with the current level and prices, or showUnlocked; these set the active flag and
 * which sub-sprites are enabled, and draw paints only the enabled parts. onTouchDown checks the
 * player's coins and tap points in activity.saveData again, spends one of them, shows the puff
 * effect on the HUD and notifies the PurchaseListener. update pulses the coin icon's scale each
 * frame.
 */
package com.quabevex.game.rocketcraze;

import com.game.core.ui.Actor;
import com.game.core.ui.BaseActor;
import com.game.core.ui.BitmapLabel;
import com.game.core.ui.Scene;
import com.game.core.ui.TransformSprite;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.EventData;

/**
 * Shop panel for one upgrade: five level stars, a coin and RP cost, and a buy button. When the
 * panel is locked, a tap performs the purchase in onTouchDown.
 */
public class UpgradePanel extends BaseActor
{
	/**
	 * Always five entries. Stars below the unlock count use the full texture at scale 1.4; the
	 * rest use the empty texture at scale 1.0.
	 */
	private CenteredFadeSprite levelStars[];
	private Actor buyButton;
	private BitmapLabel coinLabel;
	private BitmapLabel rpLabel;
	private TransformSprite costBadge;
	private CenteredFadeSprite coinIcon;
	private CenteredFadeSprite arrowIcon;
	private TransformSprite backgroundSprite;
	private TransformSprite panelSprite;
	private MainActivity activity;
	/**
	 * Kept so the show methods can lay out the stars and labels again at the current place.
	 */
	private int positionX;
	private int positionY;
	/**
	 * Milliseconds into the current half-cycle of the pulse, and its direction: +1 grows the icon,
	 * -1 shrinks it.
	 */
	private int pulseElapsed;
	private float pulseSpeed;
	/**
	 * Set by showUnlocked and cleared by showLocked. setPosition copies it to the arrow, whose
	 * enabled state is what onTouchDown reads.
	 */
	boolean active;
	/**
	 * Prices from the last showLocked call; both are 0 until then.
	 */
	private int coinCost;
	private int rpCost;
	private PurchaseListener purchaseListener;
	PuffEffect unlockEffect;
	
	public interface PurchaseListener
	{
		void onPurchased();
	}
	
	@Override
	public boolean containsPoint(float worldX, float worldY)
	{
		return panelSprite.containsPoint(worldX, worldY);
	}
	
	@Override
	public float getHeight()
	{
		return panelSprite.getHeight();
	}

	@Override
	public float getWidth()
	{
		return panelSprite.getWidth();
	}
	
	@Override
	public void setPosition(float x, float y)
	{
		positionX = (int)x;
		positionY = (int)y;
		
		backgroundSprite.setPosition(x, y);
		panelSprite.setPosition(x, y);		
		// The offsets match those in the constructor, so moving the panel keeps every part in the
		// same place relative to panelSprite.
		coinIcon.setPosition(panelSprite.getWidth()+x-coinIcon.getWidth()/2-20, y+panelSprite.getHeight()-coinIcon.getHeight()/2-12);
		arrowIcon.setPosition(panelSprite.getWidth()+x-arrowIcon.getWidth()/2-30, y+arrowIcon.getHeight()/2+30);
		arrowIcon.setEnabled(active);
		buyButton.setPosition(x+58, y+panelSprite.getHeight()/2-10);
		costBadge.setPosition(panelSprite.getWidth()+x-costBadge.getWidth()-19, y+10);
		
		for (int i = 0; i < 5; i++)
		{
			levelStars[i].setPosition(x+25+i*16, y+panelSprite.getHeight()-19);
		}
		coinLabel.setPosition(positionX+(int)panelSprite.getWidth()-(int)costBadge.getWidth()-29, positionY+2);
		rpLabel.setPosition(positionX+(int)panelSprite.getWidth()-16, positionY+(int)coinLabel.getHeight());
	}
	
	/**
	 * The panel starts locked with the arrow hidden; until showLocked runs, both costs are 0.
	 */
	public UpgradePanel(MainActivity activity, int x, int y, Actor buyButton)
	{
		pulseElapsed = 0;
		pulseSpeed = 1.0f;
		active = false;
		this.activity = activity;
		this.positionX = x;
		this.positionY = y;
		
		backgroundSprite = new TransformSprite(activity, x, y, Resources.upgradePanelBackground);
		panelSprite = new TransformSprite(activity, x, y, Resources.upgradePanel);

		coinIcon = new CenteredFadeSprite(activity, Resources.coinIcon);
		coinIcon.setPosition(x + panelSprite.getWidth() - coinIcon.getWidth()/2 - 20, y + panelSprite.getHeight() - coinIcon.getHeight()/2 - 12);
		arrowIcon = new CenteredFadeSprite(activity, Resources.arrowIcon);
		arrowIcon.setPosition(x + panelSprite.getWidth() - arrowIcon.getWidth()/2 - 30, y + arrowIcon.getHeight()/2 + 30);
		arrowIcon.setRotation(-45);
		arrowIcon.setEnabled(false);
		
		this.buyButton = buyButton;
		this.buyButton.setPosition(x+58, y+panelSprite.getHeight()/2-10);
		
		coinLabel = new BitmapLabel(activity);
		rpLabel = new BitmapLabel(activity);
		coinLabel.setAlignment(BitmapLabel.Alignment.Right);
		rpLabel.setAlignment(BitmapLabel.Alignment.Right);
		
		costBadge = new TransformSprite(activity, 0, 0, Resources.costBadge);
		// The scale is set before the position below, which reads costBadge.getWidth().
		costBadge.setScale(0.5f);
		costBadge.setPosition(x+panelSprite.getWidth()-costBadge.getWidth()-19, y+10);
		
		levelStars = new CenteredFadeSprite[5];
		for (int i = 0; i < 5; i++)
		{
			levelStars[i] = new CenteredFadeSprite(this.activity, Resources.starEmpty);
			levelStars[i].setPosition(x+25+i*16, y+panelSprite.getHeight()-19);
		}
		
		// Centered on the panel at construction; setPosition does not move it.
		unlockEffect = new PuffEffect(this.activity.getScene().getHud(), (int)(positionX+panelSprite.getWidth()/2),
				(int)(positionY+panelSprite.getHeight()/2));
	}
	
	/**
	 * Hides the price parts and fills the first unlocks stars. Unlike showLocked, it does not
	 * reset the other stars first, so they keep their earlier texture.
	 */
	public void showUnlocked(int unlocks)
	{
		active = true;
		arrowIcon.setEnabled(true);
		coinLabel.setEnabled(false);
		rpLabel.setEnabled(false);
		coinIcon.setEnabled(false);
		costBadge.setEnabled(false);
		
		for (int i = 0; i < unlocks; i++)
		{
			levelStars[i].setTextureId(Resources.starFull);
			levelStars[i].setScale(1.4f);
			levelStars[i].setPosition(positionX+25+i*16, positionY+panelSprite.getHeight()-19);
		}
		
		buyButton.dispose();
	}
	
	/**
	 * Resets all five stars to empty, then fills the first unlocks (at most 5). The stored costs
	 * are the ones onTouchDown later charges.
	 */
	public void showLocked(int unlocks, int coins, int rps)
	{
		arrowIcon.setEnabled(false);
		active = false;
		
		for (int i = 0; i < 5; i++)
		{
			levelStars[i].setTextureId(Resources.starEmpty);
			levelStars[i].setScale(1.0f);
			levelStars[i].setPosition(positionX+25+i*16, positionY+panelSprite.getHeight()-19);
		}
		coinLabel.setEnabled(true);
		rpLabel.setEnabled(true);
		coinIcon.setEnabled(true);
		costBadge.setEnabled(true);
		
		for (int i = 0; i < unlocks; i++)
		{
			levelStars[i].setTextureId(Resources.starFull);
			levelStars[i].setScale(1.4f);
			levelStars[i].setPosition(positionX+25+i*16, positionY+panelSprite.getHeight()-19);
		}
		buyButton.dispose();
		
		coinCost = coins;
		rpCost = rps;
		
		coinLabel.setText(String.valueOf(coins));
		rpLabel.setText(String.valueOf(rps)+" RP");
		
		coinLabel.setScale(0.5f);
		rpLabel.setScale(0.5f);
		
		coinLabel.setPosition(positionX+(int)panelSprite.getWidth()-(int)costBadge.getWidth()-29, positionY+2);
		rpLabel.setPosition(positionX+(int)panelSprite.getWidth()-16, positionY+(int)coinLabel.getHeight());
		
		// This affordability check only controls whether the coin icon is visible. onTouchDown checks
		// again at tap time.
		boolean coinEnough = activity.saveData.getCoins() >= coinCost ? true : false;
		boolean rpEnough = activity.saveData.getTapPoints() >= rpCost ? true : false;
		
		// Example: coins 300 against a cost of 250 shows the icon even when tap points are 10
		// against an RP cost of 40.
		coinIcon.setEnabled(coinEnough || rpEnough ? true : false);
	}

	/**
	 * Example at pulseSpeed 1: pulseElapsed 480 plus delta 40 gives 520. The first 20 ms grow the
	 * scale by 0.01, the speed flips to -1, the remaining 20 ms shrink it by 0.01, and
	 * pulseElapsed becomes 20. A full 500 ms half-cycle changes the scale by 0.25.
	 */
	@Override
	public void update(long delta)
	{
		// pulse the coin icon's scale, reversing direction every 500 ms
		pulseElapsed += delta;
		float scale = coinIcon.getScale();
		
		if (pulseElapsed > 500)
		{
			scale += (500-(pulseElapsed-delta))*0.0005f*pulseSpeed;
			delta = pulseElapsed-500;
			pulseSpeed = -pulseSpeed;
			pulseElapsed = (int)delta;
		}
		
		scale += delta*0.0005f*pulseSpeed;
		coinIcon.setScale(scale);
	}
	
	public void setListener(PurchaseListener listener)
	{
		purchaseListener = listener;
	}
	
	@Override
	public void draw(Camera camera)
	{
		panelSprite.draw(camera);
		buyButton.draw(camera);
		if (costBadge.isEnabled())
			costBadge.draw(camera);
		if (coinLabel.isEnabled())
			coinLabel.draw(camera);
		if (rpLabel.isEnabled())
			rpLabel.draw(camera);
		if (coinIcon.isEnabled())
			coinIcon.draw(camera);
		if (arrowIcon.isEnabled())
			arrowIcon.draw(camera);
		
		for (int i = 0; i < 5; i++)
		{
			levelStars[i].draw(camera);
		}
		backgroundSprite.draw(camera);
	}

	@Override
	public void attach(Scene scene)
	{
		super.attach(scene);

		// Each part is pointed at the panel's scene; the labels keep it in a field named layer.
		backgroundSprite.scene = scene;
		panelSprite.scene = scene;
		coinIcon.scene = scene;
		arrowIcon.scene = scene;
		buyButton.setScene(scene);
		coinLabel.layer = scene;
		rpLabel.layer = scene;
		costBadge.scene = scene;
		
		for (int i = 0; i < 5; i++)
			levelStars[i].scene = scene;
		
		unlockEffect.setScene(scene);
	}
	
	@Override
	public boolean onTouchDown(float worldX, float worldY)
	{
		// The arrow is enabled only on an unlocked panel, so a purchase can happen only while the
		// panel is locked.
		if (!arrowIcon.isEnabled())
		{
			boolean coinEnough = activity.saveData.getCoins() >= coinCost ? true : false;
			boolean rpEnough = activity.saveData.getTapPoints() >= rpCost ? true : false;
			
			// While the effect is still playing, further taps are ignored, so rapid taps charge
			// only once.
			if (!unlockEffect.isActive() && (coinEnough || rpEnough))
			{
				activity.getScene().getHud().add(unlockEffect);
				
				// coins are preferred over tap points when both suffice
				if (coinEnough)
				{
					activity.saveData.spendCoins(coinCost);
				}
				else
				{
					activity.saveData.spendTapPoints(rpCost);
				}
				
				if (purchaseListener != null)
				{
					purchaseListener.onPurchased();
				}
				
				// Posts event code 8, the same code the Tapjoy notifiers in SaveData post.
				activity.eventBus.post(new EventData(8));
			}
		}
		
		// Returns true in every case, including an unlocked or unaffordable panel.
		return true;
	}
}
