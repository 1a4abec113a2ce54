/*
 * Plays a smoke puff lasting 1100 ms. A centered core sprite grows and fades out, while five
 * half-size sprites drift away from the origin at fixed velocities and fade later. update drives
 * all timing from the elapsed counter. At 1100 ms the effect removes itself from its layer and
 * calls reset, which restores the starting state so the same instance can be added again. setScene
 * passes the scene to each sprite because their draw paths check the scene.
 */
package com.quabevex.game.rocketcraze;

import com.game.core.ui.BaseActor;
import com.game.core.ui.FadeSprite;
import com.game.core.ui.Scene;
import com.engine.core.math.Vector2;
import com.quabevex.xengine.Camera;

public class PuffEffect extends BaseActor 
{
	private CenteredFadeSprite core;
	private FadeSprite[] puffs;
	private int elapsed;
	
	private Scene layer;
	private int originX, originY;

	/**
	 * Pixels per millisecond, matched by index to puffs. Example: puff 0 moves 3.2 units on both x
	 * and y over a 16 ms frame.
	 */
	private static final Vector2[] puffVelocities = {
		new Vector2(0.2f,0.2f),
		new Vector2(-0.2f,0.1f),
		new Vector2(0.2f,-0.1f),
		new Vector2(-0.1f,-0.2f),
		new Vector2(0.1f,-0.2f),
		};
	
	public PuffEffect(Scene layer, int x, int y)
	{
		this.layer = layer;
		originX = x;
		originY = y;
		
		core = new CenteredFadeSprite((MainActivity)layer.getActivity(), Resources.smokePuff);
		core.setPosition(x, y);
		
		puffs = new FadeSprite[5];
		for (int i = 0; i < 5; i++)
		{
			puffs[i] = new FadeSprite(layer.getActivity(), x, y, Resources.smokePuff);
			puffs[i].setScale(0.5f);
		}
	}
	
	@Override
	public void update(long deltaMillis)
	{
		elapsed += deltaMillis;
		if (elapsed < 1100)
		{
			float scale = core.getScale();
			// Grows by a fraction of the current size, so the growth compounds. Example: at 16 ms
			// per frame the scale is multiplied by 1.048 each frame.
			core.setScale(scale + 0.003f*scale*deltaMillis);
			
			// The core fades linearly from 400 to 800 ms. The clamp keeps alpha at 0 for the
			// remaining 300 ms, because the formula would otherwise go negative.
			if (elapsed > 400)
				core.alpha = Math.max(0f, 1f-((float)(elapsed-400))/400);
			
			for (int i = 0; i < 5; i++)
			{
				float x = puffs[i].getX() + puffVelocities[i].x * deltaMillis;
				float y = puffs[i].getY() + puffVelocities[i].y * deltaMillis;
				puffs[i].setPosition(x, y);
				
				// Puffs fade from 600 ms toward 0 at 1100 ms. Because this branch runs only while
				// elapsed is below 1100, alpha stays above 0 and needs no clamp.
				if (elapsed > 600)
					puffs[i].alpha = 1f-((float)(elapsed-600))/500;
			}
		}
		else
		{
			layer.remove(this);
			// After this, elapsed is 0, so isActive reports false until the next update.
			reset();
		}
	}
	
	@Override
	public void setScene(Scene layer)
	{
		super.setScene(layer);
		core.scene = layer;
		for (int i = 0; i < 5; i++)
			puffs[i].scene = layer;
	}
	
	@Override
	public void draw(Camera camera)
	{
		for (int i = 0; i < 5; i++)
			puffs[i].draw(camera);
		core.draw(camera);
	}
	
	public void reset()
	{
		elapsed = 0;
		core.setScale(1);
		core.alpha = 1;
		for (int i = 0; i < 5; i++)
		{
			puffs[i].setPosition(originX, originY);
			puffs[i].setScale(0.5f);
			puffs[i].alpha = 1;
		}
	}

	public boolean isActive() 
	{
		// False before the first update and after reset. Both bounds are exclusive.
		return elapsed > 0 && elapsed < 1100;
	}
}
