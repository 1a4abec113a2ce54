/*
 * Drives a camera that follows the rocket from getTarget, setting eye and target each update and
 * rebuilding the view matrix with setLookAtM. Three tweens smooth depth, vertical lead and depth
 * offset. Events can freeze following, pull the camera back, or raise the offset and lead. While
 * following, eye x and y can wrap across the WrapManager bounds. The target keeps the eye's x and
 * y at the rocket stage's layer.
 */
package com.a.a.screens;

import android.opengl.Matrix;

import com.engine.core.math.Tween;
import com.a.a.spatial.WrapManager;
import com.engine.core.util.GlHelper;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.CameraController;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.EventListener;

/**
 * Follows the rocket from getTarget; depthMotion drives eye.z.
 */
public abstract class ChaseCamera implements CameraController, EventListener
{
	private boolean stopped;
	private Tween depthMotion;
	private Tween yMotion;
	private Tween offsetMotion;
	private final int baseDepth;
	private boolean keepAboveGround;
	private WrapManager bounds;
	
	protected ChaseCamera(int baseDepth, WrapManager bounds, boolean keepAboveGround)
	{
		this.baseDepth = baseDepth;
		this.bounds = bounds;
		this.keepAboveGround = keepAboveGround;
		this.depthMotion = new Tween();
		this.yMotion = new Tween();
		this.offsetMotion = new Tween();
		// Every tween starts settled, so the first update reads baseDepth and zero without easing.
		resetMotion();
	}

	public abstract Rocket getTarget();
	
	public void resetMotion()
	{
		stopped = false;
		// eye.z starts at baseDepth with no animation.
		depthMotion.set(baseDepth, baseDepth, 1);
		yMotion.set(0, 0, 1);	
		offsetMotion.set(0, 0, 1);
	}
	
	@Override
	public void onEvent(EventData data)
	{
		// Type 1 freezes following and pulls eye.z back to baseDepth + 300 over 3000 ms; type 14
		// freezes without moving.
		if(data.type == 1)
		{
			this.stopped = true;
			this.depthMotion.set(this.depthMotion.getValue(), baseDepth + 300, 3000);
		}
		else if(data.type == 15)
		{
			// Type 15 eases the depth offset to 50 and the vertical lead to 100 over 3000 ms.
			// yMotion is retargeted on every update while following, so only the offset ease
			// lasts.
			this.offsetMotion.set(this.offsetMotion.getValue(), 50, 3000);
			this.yMotion.set(this.yMotion.getValue(), 100, 3000);
		}
		else if(data.type == 14)
		{
			this.stopped = true;
		}
	}
	
	@Override
	public boolean onViewportChanged(Camera source) 
	{
		return false;
	}
	
	@Override
	public boolean onCameraUpdate(Camera source, long dt)
	{
		Rocket rocket = getTarget();
		
		// yMotion is not advanced here, only while following, so it holds still once stopped.
		depthMotion.update(dt);
		offsetMotion.update(dt);
		
		if (!this.stopped)
		{	
			// E.g. baseDepth 500, offset 0, speed 0.5, not slowed: 500 + 225 = 725, capped at 800.
			float multi = (rocket.hasFlame()) ? 150 : 450;
			
			//*** X-ACHSE/PERSPEKTIVE
			float targetDepth = (baseDepth + offsetMotion.getValue()) + (rocket.getSpeed() * multi);
			
			//maximale distanz um raketen ins bild zu nehmen
			if (targetDepth > baseDepth + 300) {
				targetDepth = (baseDepth + 300);
			}
			
			// Restarting from the current value every frame makes this 400 ms tween smooth toward
			// a moving goal.
			this.depthMotion.set(this.depthMotion.getValue(), targetDepth, 400);
			
			//*** Y-ACHSE
			float maxSpeed;
			
			//wenn rakete im sturzflug ist, maximalen
			//geschwindigkeitswert setzen
			if (rocket.fuelTank.isEmpty() || rocket.crashed)
			{
				// When out of fuel or crashed, motion.y is held at -0.45 or above, so -0.6 becomes
				// -0.45.
				maxSpeed = Math.max(rocket.engine.motion.y, -0.45f);
			}
			else
			{
				maxSpeed = rocket.engine.motion.y;
				
				//adjust camera speed if slowdown detector is active
				if(rocket.hasFlame()) maxSpeed /= 3;
			}
			
			// Like depth, the lead is retargeted each frame from its current value.
			this.yMotion.set(this.yMotion.getValue(), maxSpeed, 600);
			
			this.yMotion.update(dt);
			
			//offset 
			float offset_x, offset_y;
			
			//rocket wackling
			if(rocket.engine.isBoosting())
			{
				int direction;
				
				if(GlHelper.random.nextInt(2) == 0) direction = -1;
				else direction = 1;
				
				// Each offset is 0 or 1 plus the speed with a random sign; speed 0.5 with
				// direction -1 gives -0.5 or 0.5.
				offset_x = (GlHelper.random.nextInt(2) + (direction * rocket.getSpeed()));
				offset_y = GlHelper.random.nextInt(2) + (direction * rocket.getSpeed());
			}
			else
			{
				offset_x = 0;
				offset_y = 0;
			}
			
			//indices 12 and 13 hold the target's translation
			source.eye.x = offset_x + rocket.modelMatrix[12];
			// The vertical lead is yMotion times 600, so 0.1 raises the eye 60 above the rocket.
			source.eye.y = offset_y + (rocket.modelMatrix[13] + (this.yMotion.getValue() * 600));
			source.eye.z = this.depthMotion.getValue();
			
			//minimale hoehe der camera (eye.y) einstellen
			if (keepAboveGround ) source.eye.y = Math.max(160, source.eye.y);
			
			if (bounds.wrapX)
			{
				// Wraps by the overshoot: with left 0 and right 1000, eye.x -20 becomes 980.
				if (source.eye.x < bounds.left)
					source.eye.x = bounds.right - (bounds.left - source.eye.x);
				else if (source.eye.x >= bounds.right)
					source.eye.x = bounds.left + (source.eye.x - bounds.right);
			}
			
			if (bounds.wrapY)
			{
				// The same wrap applies on y: with bottom 0 and top 1000, eye.y 1010 becomes 10.
				if (source.eye.y < bounds.bottom)
					source.eye.y = bounds.top - (bounds.bottom - source.eye.y);
				else if (source.eye.y >= bounds.top)
					source.eye.y = bounds.bottom + (source.eye.y - bounds.top);
			}
			
			source.target.x = source.eye.x;
			source.target.y = source.eye.y;
			source.target.z = rocket.stage.getLayer();		
		}
		else
		{			
			// When stopped, only eye.z changes, and eye x, y and the target keep their last
			// values.
			source.eye.z = this.depthMotion.getValue();
		}
		
		Matrix.setLookAtM(source.viewMatrix, 0, 
				source.eye.x, source.eye.y, source.eye.z, 
				source.target.x, source.target.y, source.target.z, 
				0, 1, 0);	
		
		return true;
	}
}
