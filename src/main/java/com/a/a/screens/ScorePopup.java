package com.a.a.screens;

import com.a.a.spatial.Sprite;
import com.game.core.ui.BitmapLabel;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.IdGenerator;

/**
 * The "+N" popup a collected coin leaves in the world. It rises and fades for one second, then
 * leaves its stage and goes back to the label pool of its listeners.
 */
public class ScorePopup extends Sprite {

	private CollisionListeners listeners;
	private BitmapLabel label;
	private long age;

	public ScorePopup(MainActivity activity, CollisionListeners listeners) {
		super(activity, IdGenerator.fontPlus);
		this.listeners = listeners;
		label = new BitmapLabel(activity);
		label.setAlignment(BitmapLabel.Alignment.Middle);
		// The world's y axis points up, so the glyphs are drawn with the flipped quads.
		label.setMirrored(true);
	}

	/**
	 * Keeps the "+" glyph as its id, so the popups batch together and take its height.
	 */
	@Override
	public void recycle() {
		super.recycle();
		resId = IdGenerator.fontPlus;
		age = 0;
		label.opacity = 1;
	}

	public void setText(String text) {
		label.setText(text);
	}

	@Override
	public void update(long delta) {
		age += delta;
		translate(0, delta * 0.05f);
		label.opacity = Math.max(0, 1 - age / 1000f);
		if (age >= 1000) {
			queueRemoval();
			listeners.labelPool.release(this);
		}
	}

	@Override
	public void draw(Camera camera) {
		label.setPosition(modelMatrix[12], modelMatrix[13]);
		label.drawText(camera.viewProjectionMatrix);
	}
}
