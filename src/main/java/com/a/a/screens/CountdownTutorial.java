/*
 * Driven by frame deltas: update sums them, turns the total into the digit to show, and posts a
 * beep only when that digit changes. createLabels must run before the first update, because update
 * touches the label and both hints. reset rewinds the counters for another countdown but keeps the
 * labels already on the HUD.
 */
package com.a.a.screens;

import com.game.core.ui.BitmapLabel;
import com.game.core.ui.Sprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.scene.GameScene;
import com.quabevex.xengine.EventData;

/**
 * The countdown before lift-off: 3, 2, 1 a second apart, each with a beep (event 20), then
 * lift-off (event 19), which hands the input handlers to the player. On the first flight the tilt
 * and press hints are shown meanwhile.
 */
public class CountdownTutorial {

	private static final int COUNT = 3;

	private MainActivity activity;
	private GameScene scene;
	private EventData beepEvent = new EventData(20);
	private EventData liftOffEvent = new EventData(19);
	private long elapsed;
	private int shown;
	private boolean finished;
	private BitmapLabel countLabel;
	private Sprite tiltHint;
	private Sprite pressHint;

	public CountdownTutorial(MainActivity activity, GameScene scene) {
		this.activity = activity;
		this.scene = scene;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Once per built world, after the HUD was cleared.
	 */
	public void createLabels() {
		countLabel = new BitmapLabel(activity, 240, 380, 2f);
		countLabel.setAlignment(BitmapLabel.Alignment.Middle);
		countLabel.setText(String.valueOf(COUNT));
		countLabel.setEnabled(false);
		tiltHint = new Sprite(scene.getHud(), 0, 0, Resources.TILT);
		// Subtracting half the width centres each hint on x 240, the same x the count label is
		// centred on.
		tiltHint.setPosition(240 - tiltHint.getWidth() / 2, 150);
		pressHint = new Sprite(scene.getHud(), 0, 0, Resources.PRESS);
		pressHint.setPosition(240 - pressHint.getWidth() / 2, 520);
		// update marks the intro seen at lift-off, so a later createLabels leaves both hints
		// hidden.
		boolean hints = !activity.saveData.isIntroSeen();
		tiltHint.setEnabled(hints);
		pressHint.setEnabled(hints);
		scene.getHud().add(countLabel);
		scene.getHud().add(tiltHint);
		scene.getHud().add(pressHint);
	}

	public void update(long delta) {
		if (finished)
			return;
		elapsed += delta;
		// Integer division steps the count: elapsed 0 to 999 gives 3, 1000 to 1999 gives 2, and
		// 2000 to 2999 gives 1. From 3000 on the count is 0 or less and the countdown ends. One
		// large delta can skip a digit and its beep.
		int count = COUNT - (int) (elapsed / 1000);
		if (count <= 0) {
			finished = true;
			countLabel.setEnabled(false);
			tiltHint.setEnabled(false);
			pressHint.setEnabled(false);
			activity.saveData.markIntroSeen();
			// The handlers are switched on only here, so input is ignored until lift-off.
			scene.touchHandler.activate();
			scene.tiltHandler.activate();
			activity.eventBus.post(liftOffEvent);
		} else if (count != shown) {
			shown = count;
			countLabel.setText(String.valueOf(count));
			countLabel.setEnabled(true);
			activity.eventBus.post(beepEvent);
		}
	}

	/**
	 * Resetting shown to 0 makes the next update re-enable the label, which lift-off hid.
	 */
	public void reset() {
		elapsed = 0;
		shown = 0;
		finished = false;
	}
}
