/*
 * Runs the rocket upgrade screen. Two columns of five upgrade panels slide in row by row, show
 * each part's or item's next price and reward from fixed tables, and pass purchases to the save
 * data. prepareRender registers the texture loader and the event listener, builds the HUD once,
 * may open the help screen or a review dialog, and refreshes the panels; finishRender removes the
 * event listener. onUpdate drives the five shared row tweens, first for the opening cascade and
 * then, once the back button sets closing, for the reverse cascade that ends on the main menu.
 * Every button checks those same tweens before it reacts.
 */
package com.quabevex.scene;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.engine.core.math.Tween;
import com.game.core.ui.Actor;
import com.game.core.ui.BitmapLabel;
import com.game.core.ui.Scene;
import com.game.core.ui.Sprite;
import com.game.core.ui.TransformSprite;
import com.a.a.screens.GameSprite;
import com.a.a.screens.BaseScreen;
import com.a.a.screens.ScoreLabel;
import com.quabevex.game.rocketcraze.CenteredFadeSprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.game.rocketcraze.ShipPartsView;
import com.quabevex.game.rocketcraze.UpgradePanel;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.EventListener;
import com.quabevex.xengine.graphics.TextureManager;
import com.quabevex.xengine.graphics.TextureLoadListener;
import com.tapjoy.TapjoyConnect;

/**
 * Class upgrade screen
 */
public final class UpgradeScreen extends BaseScreen implements EventListener
{
	MainActivity activity;

	Sprite helpButton;
	SlideButton backButton;

	UpgradePanel[] partPanels;
	UpgradePanel[] itemPanels;

	ScoreLabel coinsLabel, rpLabel;
	BitmapLabel rpUnitLabel;

	/**
	 * Rows 0 to 4 hold the five parts and rows 5 to 9 the five items, in panel order. Each column
	 * is a zero-based level, and refreshItems reads the entry for the next purchase from both
	 * tables.
	 */
	int[][] priceTable, rewardTable;

	TextureLoadListener textureLoader;

	// state
	private boolean initialized;
	/**
	 * One tween per row, shared by that row's part panel and item panel. Its value is how far both
	 * panels have slid in: 0 means fully off screen and 238 means fully in.
	 */
	Tween[] slideAnims;

	/**
	 * The first row the update loop still animates. It counts up while the panels open and counts
	 * down from 4 while they close.
	 */
	int currentIndex = 0;
	/**
	 * Set by the back button and cleared once row 0 has slid out. It picks the slide direction in
	 * onUpdate and which tween the buttons wait for.
	 */
	boolean closing;

	/**
	 * Constructor
	 * @param mainActivity MainActivity
	 */
	public UpgradeScreen(MainActivity mainActivity)
	{
		super(mainActivity);
		this.activity = mainActivity;

		initialized = false;

		priceTable = new int[][] { 
				{ 30, 80, 310, 880, 3000, },
				{ 30, 80, 310, 880, 3000, },
				{ 30, 80, 310, 880, 3000, }, 
				{ 30, 80, 310, 880, 3000, }, 
				{ 30, 80, 310, 880, 3000, }, 
				{ 20, 60, 190, 410, 620, },
				{ 20, 60, 190, 410, 620, },
				{ 20, 60, 190, 410, 620, }, 
				{ 20, 60, 190, 410, 620, }, 
				{ 20, 60, 190, 410, 620, }, };

		rewardTable = new int[][] {
				{ 50, 100, 200, 300, 400, }, 
				{ 50, 100, 200, 300, 400, }, 
				{ 50, 100, 200, 300, 400, }, 
				{ 50, 100, 200, 300, 400, }, 
				{ 50, 100, 200, 300, 400, }, 
				{ 25, 50, 100, 200, 250,},
				{ 25, 50, 100, 200, 250,},
				{ 25, 50, 100, 200, 250,},
				{ 25, 50, 100, 200, 250,},
				{ 25, 50, 100, 200, 250,},
		};

		partPanels = new UpgradePanel[5];
		itemPanels = new UpgradePanel[5];

		slideAnims = new Tween[5];

		createTextureLoader();
		createHud(480, 800);
	}

	/**
	 * Only creates the listener. It takes effect once prepareRender adds it to the texture
	 * manager, which then calls onTexturesReset.
	 */
	private void createTextureLoader()
	{
		// loads the textures used by this screen
		textureLoader = new TextureLoadListener()
		{
			@Override
			public void onTexturesReset(TextureManager texman)
			{
				BitmapLabel.loadGlyphTextures(texman);

				// Six textures are registered for each part type, then the item icons and HUD art.
				// Each resource id must match the id that a sprite in buildScreen asks for.
				texman.loadBitmap(Resources.HULL_1, "graphics/rocket_parts/hull1.png");
				texman.loadBitmap(Resources.HULL_2, "graphics/rocket_parts/hull2.png");
				texman.loadBitmap(Resources.HULL_3, "graphics/rocket_parts/hull3.png");
				texman.loadBitmap(Resources.HULL_4, "graphics/rocket_parts/hull4.png");
				texman.loadBitmap(Resources.HULL_5, "graphics/rocket_parts/hull5.png");
				texman.loadBitmap(Resources.HULL_6, "graphics/rocket_parts/hull6.png");

				texman.loadBitmap(Resources.ENGINE_1, "graphics/rocket_parts/engine1.png");
				texman.loadBitmap(Resources.ENGINE_2, "graphics/rocket_parts/engine2.png");
				texman.loadBitmap(Resources.ENGINE_3, "graphics/rocket_parts/engine3.png");
				texman.loadBitmap(Resources.ENGINE_4, "graphics/rocket_parts/engine4.png");
				texman.loadBitmap(Resources.ENGINE_5, "graphics/rocket_parts/engine5.png");
				texman.loadBitmap(Resources.ENGINE_6, "graphics/rocket_parts/engine6.png");

				texman.loadBitmap(Resources.WING_1, "graphics/rocket_parts/wing1.png");
				texman.loadBitmap(Resources.WING_2, "graphics/rocket_parts/wing2.png");
				texman.loadBitmap(Resources.WING_3, "graphics/rocket_parts/wing3.png");
				texman.loadBitmap(Resources.WING_4, "graphics/rocket_parts/wing4.png");
				texman.loadBitmap(Resources.WING_5, "graphics/rocket_parts/wing5.png");
				texman.loadBitmap(Resources.WING_6, "graphics/rocket_parts/wing6.png");

				texman.loadBitmap(Resources.TANK_1, "graphics/rocket_parts/tank1.png");
				texman.loadBitmap(Resources.TANK_2, "graphics/rocket_parts/tank2.png");
				texman.loadBitmap(Resources.TANK_3, "graphics/rocket_parts/tank3.png");
				texman.loadBitmap(Resources.TANK_4, "graphics/rocket_parts/tank4.png");
				texman.loadBitmap(Resources.TANK_5, "graphics/rocket_parts/tank5.png");
				texman.loadBitmap(Resources.TANK_6, "graphics/rocket_parts/tank6.png");

				texman.loadBitmap(Resources.REPAIR, "graphics/rocket_upgrade/repair.png");
				texman.loadBitmap(Resources.WATER_DROP, "graphics/rocket_upgrade/water_drop.png");
				texman.loadBitmap(Resources.FUEL_CANISTER, "graphics/rocket_upgrade/fuel_canister.png");
				texman.loadBitmap(Resources.BOLT, "graphics/rocket_upgrade/bolt.png");

				texman.loadBitmap(Resources.HELP_BACKGROUND, "graphics/help/background.png");
				texman.loadBitmap(Resources.TITLE, "graphics/rocket_upgrade/title.png");
				texman.loadBitmap(Resources.BACK_BUTTON, "graphics/rocket_upgrade/backbutton.png");
				texman.loadBitmap(Resources.LAUNCH_NOT_PRESSED, "graphics/rocket_upgrade/launch_notpressed.png");
				texman.loadBitmap(Resources.LAUNCH_PRESSED, "graphics/rocket_upgrade/launch_pressed.png");
				texman.loadBitmap(Resources.BUY, "graphics/rocket_upgrade/buy.png");
				texman.loadBitmap(Resources.STATS, "graphics/rocket_upgrade/stats.png");
				texman.loadBitmap(Resources.COIN, "graphics/rocket_upgrade/coin.png");
				texman.loadBitmap(Resources.HELP, "graphics/rocket_upgrade/help.png");

				texman.loadBitmap(Resources.UPGR_BUTTON, "graphics/rocket_upgrade/upgr_button.png");
				texman.loadBitmap(Resources.UPGR_REFLECTION, "graphics/rocket_upgrade/upgr_reflection.png");
				texman.loadBitmap(Resources.UPGR_STAR_ON, "graphics/rocket_upgrade/upgr_star_on.png");
				texman.loadBitmap(Resources.UPGR_STAR_OFF, "graphics/rocket_upgrade/upgr_star_off.png");
				texman.loadBitmap(Resources.BIG_STAR, "graphics/rocket_upgrade/big_star.png");
				texman.loadBitmap(Resources.UPGRADE_BUTTON, "graphics/rocket_upgrade/upgrade_button.png");
				texman.loadBitmap(Resources.MAX, "graphics/rocket_upgrade/max.png");
			}
		};
	}

	/**
	 * Refresh coin and RP labels and the upgrade panels
	 */
	private void refreshItems()
	{
		// Skips the update unless this screen is the active scene, so an event that arrives while
		// another scene is shown leaves the labels untouched.
		if (activity.getScene().equals(this))
		{
			String coins = Integer.valueOf(activity.saveData.getCoins()).toString();
			coinsLabel.setTextWithMax(coins, 1000);
			String rp = Integer.valueOf(activity.saveData.getTapPoints()).toString();
			rpLabel.setTextWithMax(rp, 1000);

			for (int i = 0; i < 5; i++)
			{
				// Subtracting 1 turns the saved level into a column index, so saved level 1 reads
				// price 30 and reward 50 for a part. At saved level 6 the index is 5, past the
				// last column, and the panel shows its unlocked state instead.
				int level = activity.saveData.getPartLevel(i) - 1;
				if (level < 5)
				{
					int price = priceTable[i][level];
					int reward = rewardTable[i][level];

					partPanels[i].showLocked(level, price, reward);
				} else
					partPanels[i].showUnlocked(level);
			}

			for (int i = 0; i < 5; i++)
			{
				int level = activity.saveData.getItemLevel(i) - 1;
				if (level < 5)
				{
					// Items use the lower half of the tables, so item 2 at saved level 3 reads
					// priceTable[7][2] = 190 and rewardTable[7][2] = 100.
					int price = priceTable[i + 5][level];
					int reward = rewardTable[i + 5][level];

					itemPanels[i].showLocked(level, price, reward);
				} else
					itemPanels[i].showUnlocked(level);
			}
		}
	}

	/**
	 * Fill screen with buttons and menus. Post create.
	 */
	private void buildScreen()
	{
		// prepareRender calls this on every visit, and the flag keeps the HUD from being filled
		// twice.
		if (!initialized)
		{
			initialized = true;

			TransformSprite back = new TransformSprite(activity, 0, 0, Resources.HELP_BACKGROUND);

			TransformSprite title = new TransformSprite(activity, 15, 17, Resources.TITLE);
			TransformSprite coinIcon = new TransformSprite(activity, 423, 10, Resources.COIN);

			coinsLabel = new ScoreLabel(activity);
			// Both counters are right-aligned at x = 402, so their digits end left of the coin
			// icon at x = 423 and the RP unit label at x = 410.
			coinsLabel.setPosition(480 - 78, -5);
			coinsLabel.setAlignment(BitmapLabel.Alignment.Right);
			rpLabel = new ScoreLabel(activity);
			rpLabel.setPosition(480 - 78, 40 + 5);
			rpLabel.setAlignment(BitmapLabel.Alignment.Right);
			rpUnitLabel = new BitmapLabel(activity, 480 - 70, 40 + 5);
			rpUnitLabel.setText("RP");

			helpButton = new SlideButton(getHud(), Resources.HELP)
			{
				@Override
				public void onTap()
				{
					activity.setScene(UpgradeScreen.this.activity.rocketUpgradeHelpScreen);
				}
			};

			backButton = new SlideButton(getHud(), Resources.BACK_BUTTON)
			{
				@Override
				public void onTap()
				{
					// Reverses every row to run from 238 back to 0 and holds all rows except row
					// 4, so the closing cascade in onUpdate starts from the bottom row.
					for (int i = 0; i < 5; i++)
					{
						slideAnims[i].set(238, 0, 250);
						if (i != 4)
							slideAnims[i].pause();
					}
					closing = true;
					currentIndex = 4;
				}
			};

			Actor launchButton = new SlideButton(getHud(), Resources.LAUNCH_NOT_PRESSED,
					Resources.LAUNCH_PRESSED)
			{
				@Override
				public void onTap()
				{
					// The launch count is incremented after the scene switch is requested.
					activity.setScene(UpgradeScreen.this.activity.gameScene);
					UpgradeScreen.this.activity.saveData.incrementLaunchCount();
				}
			};

			Sprite statsButton = new SlideButton(getHud(), Resources.STATS)
			{
				@Override
				public void onTap()
				{
					activity.setScene(UpgradeScreen.this.activity.statsScreen);
				}
			};

			Sprite buyButton = new SlideButton(getHud(), Resources.BUY)
			{
				@Override
				public void onTap()
				{
					activity.setScene(UpgradeScreen.this.activity.shopScene);
				}
			};

			// The bottom buttons sit at y = 713, which is 87 pixels above the 800-pixel bottom
			// edge.
			backButton.setPosition(5, 800 - 87);
			helpButton.setPosition(5 + 90, 800 - 87);

			// Centred on x = 240 using half of getWidth().
			launchButton.setPosition(240 - launchButton.getWidth() / 2, 703);
			statsButton.setPosition(480 - 170, 800 - 87);
			buyButton.setPosition(480 - 80, 800 - 87);

			getHud().add(back);
			getHud().add(title);
			getHud().add(helpButton);
			getHud().add(coinIcon);
			getHud().add(coinsLabel);
			getHud().add(rpLabel);
			getHud().add(rpUnitLabel);
			getHud().add(backButton);
			getHud().add(launchButton);
			getHud().add(statsButton);
			getHud().add(buyButton);

			// Rows are 119 pixels apart from y = 110, which puts row 4 at y = 586. Part panels use
			// the left column at x = 5 and item panels the right column at x = 242.
			partPanels[0] = new UpgradePanel(activity, 5, 110, new ShipPartsView(activity,
					ShipPartsView.PartSlot.HULL));
			partPanels[1] = new UpgradePanel(activity, 5, 110 + 119, new ShipPartsView(activity,
					ShipPartsView.PartSlot.WINGS));
			partPanels[2] = new UpgradePanel(activity, 5, 110 + 119 * 2, new ShipPartsView(activity,
					ShipPartsView.PartSlot.ENGINE));
			partPanels[3] = new UpgradePanel(activity, 5, 110 + 119 * 3, new ShipPartsView(activity,
					ShipPartsView.PartSlot.FUEL));
			partPanels[4] = new UpgradePanel(activity, 5, 110 + 119 * 4, new ShipPartsView(activity,
					ShipPartsView.PartSlot.COOLER));

			CenteredFadeSprite coinReward = new CenteredFadeSprite(activity, Resources.COIN);
			itemPanels[0] = new UpgradePanel(activity, 480 - 238, 110, coinReward);
			itemPanels[1] = new UpgradePanel(activity, 480 - 238, 110 + 119, new CenteredFadeSprite(
					activity, Resources.REPAIR));
			itemPanels[2] = new UpgradePanel(activity, 480 - 238, 110 + 119 * 2, new CenteredFadeSprite(
					activity, Resources.FUEL_CANISTER));
			itemPanels[3] = new UpgradePanel(activity, 480 - 238, 110 + 119 * 3, new CenteredFadeSprite(
					activity, Resources.WATER_DROP));
			itemPanels[4] = new UpgradePanel(activity, 480 - 238, 110 + 119 * 4, new CenteredFadeSprite(
					activity, Resources.BOLT));

			// Only row 0 starts running; onUpdate resumes the other rows later. The panels start
			// just outside the screen edges, with parts at x = -width and items at x = 480.
			for (int i = 0; i < 5; i++)
			{
				slideAnims[i] = new Tween(0, 238, 250);
				if (i != 0)
					slideAnims[i].pause();

				partPanels[i].setPosition(-partPanels[i].getWidth(), 110 + i * 119);
				itemPanels[i].setPosition(480, 110 + i * 119);
			}

			partPanels[0].setListener(new UpgradePanel.PurchaseListener()
			{
				@Override
				public void onPurchased()
				{
					activity.saveData.upgradeHull();
				}
			});

			partPanels[1].setListener(new UpgradePanel.PurchaseListener()
			{
				@Override
				public void onPurchased()
				{
					activity.saveData.upgradeWing();
					// The level is checked after the upgrade, so the Tapjoy action is reported
					// when a purchase brings the wing level to 2.
					if (activity.saveData.getWingLevel() == 2)
						TapjoyConnect.getTapjoyConnectInstance().actionComplete(
								"YOUR_TAPJOY_ACTION_ID");
				}
			});

			partPanels[2].setListener(new UpgradePanel.PurchaseListener()
			{
				@Override
				public void onPurchased()
				{
					activity.saveData.upgradeEngine();
				}
			});

			partPanels[3].setListener(new UpgradePanel.PurchaseListener()
			{
				@Override
				public void onPurchased()
				{
					activity.saveData.upgradeFuelTank();
				}
			});

			partPanels[4].setListener(new UpgradePanel.PurchaseListener()
			{
				@Override
				public void onPurchased()
				{
					activity.saveData.upgradeCooler();
				}
			});

			itemPanels[0].setListener(new UpgradePanel.PurchaseListener()
			{
				@Override
				public void onPurchased()
				{
					activity.saveData.upgradeCoinItem();
				}
			});

			itemPanels[1].setListener(new UpgradePanel.PurchaseListener()
			{
				@Override
				public void onPurchased()
				{
					activity.saveData.upgradeRepairItem();
				}
			});

			itemPanels[2].setListener(new UpgradePanel.PurchaseListener()
			{
				@Override
				public void onPurchased()
				{
					activity.saveData.upgradeFuelItem();
				}
			});

			itemPanels[3].setListener(new UpgradePanel.PurchaseListener()
			{
				@Override
				public void onPurchased()
				{
					activity.saveData.upgradeCoolantItem();
				}
			});

			itemPanels[4].setListener(new UpgradePanel.PurchaseListener()
			{
				@Override
				public void onPurchased()
				{
					activity.saveData.upgradeLightningProtection();
				}
			});

			// The panels are added after the buttons, so they come later in the HUD's list.
			for (int i = 0; i < 5; i++)
			{
				getHud().add(partPanels[i]);
				getHud().add(itemPanels[i]);
			}
		}
	}

	/**
	 * Shows bonus dialog for review in Play Store
	 */
	private void showReviewDialog()
	{
		// The builder is made here, but the dialog itself is created and shown on the UI thread
		// below.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Google Play Market");
		builder.setMessage("Review the game on Google Play Market and earn 150 free coins!");
		// The dialog cannot be cancelled, so the player must pick Ok or Never.
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				try
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.quabevex.game.rocketcraze"));
					activity.startActivity(i);
					// The 150 coins and the flag are granted only after startActivity returns. If
					// no app can handle the market link, the exception skips both and a toast is
					// shown instead.
					activity.saveData.addCoins(150);
					activity.saveData.markIntroSeen();
				} catch (ActivityNotFoundException e)
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(activity, "Couldn't find appropriate application", Toast.LENGTH_LONG)
							.show();
						}
					});
				}
				// Closes the dialog on both the success path and the failure path.
				dialog.cancel();
			}
		});
		builder.setNegativeButton("Never", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	@Override
	public void onUpdate(long millis, boolean drawn)
	{
		// In the opening cascade, each paused row resumes once the row above it has slid more than
		// 100 of its 238. The loop stops at the first row still waiting, so the rows below it stay
		// put. Row 0 is never paused at this point, so i - 1 is only read for rows 1 to 4.
		if (!closing)
		{
			for (int i = currentIndex; i < 5; i++)
			{
				if (slideAnims[i].isPaused())
				{
					if (slideAnims[i - 1].getValue() > 100)
						slideAnims[i].resume();
					else
						break;
				}

				slideAnims[i].update(millis);
				// The part panel moves right from x = -width and the item panel moves left from x
				// = 480. The item panel stops at x = 242 when the value reaches 238.
				partPanels[i].setPosition(-partPanels[i].getWidth() + slideAnims[i].getValue(), 110 + i
						* 119);
				itemPanels[i].setPosition(480 - slideAnims[i].getValue(), 110 + i * 119);

				if (slideAnims[i].isFinished())
				{
					// Event type 12 is posted once per row as the row finishes, because
					// currentIndex then moves past that row.
					activity.eventBus.post(new EventData(12));
					currentIndex += 1;
				}
			}
		} else
		{
			// The closing cascade runs downward from currentIndex. A paused row resumes once the
			// row below it has dropped under 138, that is, has moved 100 back from 238. Row 4 is
			// never paused here, so i + 1 stays in range.
			for (int i = currentIndex; i >= 0; i--)
			{
				if (slideAnims[i].isPaused())
				{
					if (slideAnims[i + 1].getValue() < 138)
						slideAnims[i].resume();
					else
						break;
				}

				slideAnims[i].update(millis);
				partPanels[i].setPosition(-partPanels[i].getWidth() + slideAnims[i].getValue(), 110 + i
						* 119);
				itemPanels[i].setPosition(480 - slideAnims[i].getValue(), 110 + i * 119);

				if (slideAnims[i].isFinished())
				{
					activity.eventBus.post(new EventData(12));
					// When row 0 finishes, this leaves currentIndex at -1, and the check below
					// resets it.
					currentIndex -= 1;
				}
			}

			if (slideAnims[0].isFinished())
			{
				currentIndex = 0;
				closing = false;

				// The tweens are restored to the opening setup from buildScreen, so the next visit
				// slides in again.
				for (int i = 0; i < 5; i++)
				{
					slideAnims[i].set(0, 238, 250);
					if (i != 0)
						slideAnims[i].pause();
				}

				activity.setScene(activity.mainMenuScene);
			}
		}

		super.onUpdate(millis, drawn);
	}

	@Override
	public void onEvent(EventData event)
	{
		// Every other event type is ignored.
		if (event.type == 8)
			refreshItems();
	}

	@Override
	public void onBackPressed()
	{
		// onTap ignores the coordinates, so this runs the back button's tap handler. It acts
		// only if row 4's slide has finished.
		backButton.onTap(2989, 2989);
	}

	@Override
	public void prepareRender()
	{
		// Both listeners are added on each visit; finishRender removes only the event listener.
		activity.getTextureManager().addListener(textureLoader);
		activity.eventBus.addListener(this);

		super.prepareRender();
		// buildScreen must run before refreshItems, which writes to the labels and panels that
		// buildScreen creates.
		buildScreen();

		// The help pages are the tutorial: shown once, on the first visit.
		if (!activity.saveData.isTutorialDone())
		{
			activity.saveData.markTutorialDone();
			activity.setScene(activity.rocketUpgradeHelpScreen);
		}
		refreshItems();

		// review prompt after ten minutes of play time
		if (!activity.saveData.isHintSeen()
				&& activity.saveData.getTotalPlayTime() > 10 * 60 * 1000
				&& activity.isNetworkAvailable())
		{
			activity.saveData.markHintSeen();
			showReviewDialog();
		}
	}

	@Override
	public void finishRender()
	{
		super.finishRender();
		// Once this listener is removed, events of type 8 no longer reach refreshItems while other
		// scenes run.
		activity.eventBus.removeListener(this);
	}

	/**
	 * Button that reacts only once the slide animation has finished
	 */
	abstract class SlideButton extends GameSprite
	{
		SlideButton(Scene scene, int texture)
		{
			super(scene, texture);
		}

		SlideButton(Scene scene, int notPressed, int pressed)
		{
			super(scene, notPressed, pressed);
		}

		@Override
		public void onPress()
		{
			// While opening, presses wait for row 4, the last row to slide in. While closing they
			// wait for row 0, whose finish also switches to the main menu.
			int index = closing ? 0 : 4;
			if (slideAnims[index].isFinished())
				super.onPress();
		}

		abstract void onTap();

		@Override
		public boolean onTap(float x, float y)
		{
			int index = closing ? 0 : 4;
			if (slideAnims[index].isFinished())
				onTap();
			// Returns true whether or not the handler ran.
			return true;
		}
	}
}
