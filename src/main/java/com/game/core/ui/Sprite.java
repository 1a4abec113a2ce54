package com.game.core.ui;

/**
 * HUD button: a sprite that shows its pressed texture between onPress and onRelease. Subclasses
 * override onTap as the tap action.
 */
public class Sprite extends TransformSprite {
	private static final int NO_TEXTURE = -1;
	private int pressedTextureId;
	private int releasedTextureId;
	private boolean pressedDown = false;

	/**
	 * A button without a pressed texture keeps its texture when pressed, whatever setTextureId set.
	 */
	public Sprite(Scene scene, float x, float y, int textureId) {
		this(scene, x, y, textureId, NO_TEXTURE, false);
	}
	/**
	 * Callers pass true for flag only on the exit button; nothing here reads it.
	 */
	public Sprite(Scene scene, float x, float y, int textureId, int pressedTextureId, boolean flag) {
		super(scene.getActivity(), x, y, textureId);
		this.pressedTextureId = pressedTextureId;
	}
	@Override
	public void onPress() {
		if (pressedTextureId != NO_TEXTURE && !pressedDown) {
			pressedDown = true;
			releasedTextureId = textureId;
			setTextureId(pressedTextureId);
		}
	}
	@Override
	public void onRelease() {
		if (pressedDown) {
			pressedDown = false;
			setTextureId(releasedTextureId);
		}
	}
}
