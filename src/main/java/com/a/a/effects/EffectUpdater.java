/*
 * Wraps one VelocityIntegrator shared by every instance. Before it integrates, each body's
 * motion.y rises by 0.0002 per millisecond, so dt 16 adds 0.0032. Reset and collision calls pass
 * straight through.
 */
package com.a.a.effects;

import com.a.a.spatial.Node;
import com.a.a.spatial.Sprite;
import com.quabevex.xengine.VelocityIntegrator;
import com.quabevex.xengine.WorldListener;

public class EffectUpdater implements WorldListener
{
	private static final VelocityIntegrator updater = new VelocityIntegrator();
	
	@Override
	public void onReset() { updater.onReset(); }

	@Override
	public void onBodyUpdate(Node body, long dt)
	{
		body.motion.y += 0.0002f * dt;
		updater.onBodyUpdate(body, dt);
	}

	@Override
	public void onCollision(Sprite a, Sprite b)
	{
		updater.onCollision(a, b);
	}

}
