/*
 * Treats a contact as an elastic bounce along the line between the two centres, then pushes each
 * sprite 3 units apart along that line. It writes static scratch vectors on GlHelper.
 */
package com.quabevex.xengine;

import com.engine.core.math.Vector2;
import com.a.a.spatial.Sprite;
import com.engine.core.util.GlHelper;

/**
 * Default contact response: exchanges an impulse along the contact normal
 * and pushes both sprites apart.
 */
public class VelocityConstraint extends PairConstraint {
	
	/**
	 * Holds only the impulse from the most recent resolve; each call overwrites it.
	 */
	private float accumulatedImpulse;
	
	public VelocityConstraint(){
		super(0, 0);
		
		accumulatedImpulse = 0;
	}

	public float getAccumulatedImpulse() {
		return accumulatedImpulse;
	}
	
	@Override
	public void resolve(Sprite a, Sprite b) {
		
		// Inverse masses. A getMass of 0 makes them infinite.
		float mA = 1 / a.getMass();
		float mB = 1 / b.getMass();

		GlHelper.normal.x = a.modelMatrix[12] - b.modelMatrix[12];
		GlHelper.normal.y = a.modelMatrix[13] - b.modelMatrix[13];
		GlHelper.normal.normalize();	
		GlHelper.relativeVelocity.x = a.motion.x - b.motion.x;
		GlHelper.relativeVelocity.y = a.motion.y - b.motion.y;
		
		// The factor -2 reverses the approach speed along the normal. Example: both masses are 1,
		// a is at (2,0) moving (-1,0), and b is at (0,0) moving (1,0). The normal is (1,0), the
		// dot product is -2 and the impulse is 2, so a ends at (1,0) and b at (-1,0).
		accumulatedImpulse = -2.0f * Vector2.dot(GlHelper.relativeVelocity, GlHelper.normal) / (mA + mB);
		GlHelper.impulse.x = accumulatedImpulse * GlHelper.normal.x;
		GlHelper.impulse.y = accumulatedImpulse * GlHelper.normal.y;
		
		GlHelper.relativeVelocity.x = mA * GlHelper.impulse.x;
		GlHelper.relativeVelocity.y = mA * GlHelper.impulse.y;
		
		a.motion.x += GlHelper.relativeVelocity.x;
		a.motion.y += GlHelper.relativeVelocity.y;
		
		GlHelper.relativeVelocity.x = mB * GlHelper.impulse.x;
		GlHelper.relativeVelocity.y = mB * GlHelper.impulse.y;
		
		b.motion.x -= GlHelper.relativeVelocity.x;
		b.motion.y -= GlHelper.relativeVelocity.y;
		
		a.updateBounds();
		b.updateBounds();
		
		// In the example, a moves to x 5 and b to x -3, whatever the depth of the overlap.
		GlHelper.normal.x *= 3;
		GlHelper.normal.y *= 3;
		a.setPosition(
				a.modelMatrix[12] + GlHelper.normal.x, 
				a.modelMatrix[13] + GlHelper.normal.y);
		b.setPosition(
				b.modelMatrix[12] - GlHelper.normal.x, 
				b.modelMatrix[13] - GlHelper.normal.y);
	}
}
