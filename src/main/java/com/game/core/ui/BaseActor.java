package com.game.core.ui;

import com.quabevex.xengine.Camera;

/**
 * Actor with do-nothing defaults, so subclasses override only what they use. Like every actor,
 * getWidth() is the horizontal size and getHeight() the vertical size.
 */
public abstract class BaseActor implements Actor {
	/**
	 * The layer this actor was added to; null until then.
	 */
	public Scene scene = null;
	boolean enabled = true;

	public BaseActor() {
	}
	@Override
	public float getWidth() {
		return 0;
	}
	public float getHeight() {
		return 0;
	}
	@Override
	public void setPosition(float x, float y) {
	}
	@Override
	public void update(long elapsed) {
	}
	@Override
	public void setScene(Scene s) {
		this.scene = s;
	}
	/**
	 * Called by the layer when the actor is added; subclasses pass the layer on to their parts in
	 * either attach or setScene, so attach goes through setScene.
	 */
	@Override
	public void attach(Scene s) {
		setScene(s);
	}
	@Override
	public void draw(Camera camera) {
	}
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	@Override
	public boolean isVisible() {
		return true;
	}
	@Override
	public void onPress() {
	}
	@Override
	public void onRelease() {
	}
	@Override
	public boolean onTouchDown(float x, float y) {
		return false;
	}
	@Override
	public boolean containsPoint(float x, float y) {
		return false;
	}
	@Override
	public boolean onTap(float x, float y) {
		return false;
	}
	@Override
	public boolean onTouch(float x, float y) {
		return false;
	}
	@Override
	public void dispose() {
	}
}
