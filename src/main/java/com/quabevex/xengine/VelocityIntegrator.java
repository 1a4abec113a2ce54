package com.quabevex.xengine;

import com.a.a.spatial.Node;
import com.a.a.spatial.Sprite;

/**
 * Moves each body by its velocity every frame and applies its friction.
 */
public class VelocityIntegrator implements WorldListener {

	// No reset on this updater
	@Override
	public void onReset() {}

	@Override
	public void onBodyUpdate(Node dynamic, long delta) {
		float velX = dynamic.motion.x, 
		velY = dynamic.motion.y;
		
		if(velX != 0 || velY != 0){
			// Velocity is distance per unit of delta: 0.2 with a delta of 16 moves 3.2.
			dynamic.translate(velX * delta, velY * delta);

			float velocity = dynamic.getSpeed();
			
			if(dynamic.epsilon != 0 && velocity > 0){
				// Speed drops by epsilon times delta. Speed 0.5, epsilon 0.001 and delta 16 give
				// 0.484.
				dynamic.setFriction(velocity - dynamic.epsilon * delta);
			}
		}
	}
	@Override
	public void onCollision(Sprite spriteA, Sprite spriteB) {}
}
