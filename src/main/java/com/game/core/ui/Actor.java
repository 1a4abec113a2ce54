package com.game.core.ui;

import com.quabevex.xengine.Camera;

/**
 * Something the HUD layer (Scene) updates, draws and sends touches to. Enabled actors are drawn
 * and touchable; a not visible one is drawn greyed.
 */
public interface Actor {

	float getWidth();

	void setPosition(float x, float y);

	void update(long elapsed);

	void setScene(Scene scene);

	void attach(Scene scene);

	void draw(Camera camera);

	void setEnabled(boolean enabled);

	boolean isEnabled();

	boolean isVisible();

	void onPress();

	void onRelease();

	boolean onTouchDown(float x, float y);

	boolean containsPoint(float x, float y);

	boolean onTap(float x, float y);

	boolean onTouch(float x, float y);

	void dispose();
}
