/*
 * Animates a horizontal strip of frameCount equal-width frames. update moves a frame index
 * forward, one step each time accumulated time reaches frameDuration, and wraps it to 0. The frame
 * renderers turn that index into a texture offset.
 */
package com.a.a.spatial;

import com.quabevex.xengine.CompositeBody;
import com.quabevex.xengine.XEngineActivity;

import java.nio.FloatBuffer;

public class FrameAnimation extends CompositeBody {

	int frameIndex = 0;
	int frameCount;
	long elapsed;
	int frameDuration;
	
	public FrameAnimation(XEngineActivity activity, Stage stage, float x, float y, int frameCount, int textureId) {
		super(activity, stage, x, y, textureId);
		
		this.frameCount = frameCount;
		this.frameDuration = 500;
		this.elapsed = 0L;
		
	}

	@Override
	public float getWidth() {
		return drawBounds != null ? drawBounds.getWidth() : activity.getTextureManager().getBitmap(resId).getWidth() / frameCount;
	}
	
	public void setFrameDuration(int duration) {
		this.frameDuration = duration;
	}
	
	@Override
	public void putTexCoords(FloatBuffer texCoordsBuffer) {
		float frameRatio = 1.0f / frameCount;
		
		texCoordsBuffer.put(0f).put(1f);
		texCoordsBuffer.put(frameRatio).put(1f);
		texCoordsBuffer.put(0f).put(0f);
		texCoordsBuffer.put(frameRatio).put(0f);
	}
	
	@Override
	public void update(long renderTimeDiff) {
		elapsed += renderTimeDiff;
		
		// Time past frameDuration is dropped, and at most one frame advances per call: with 500
		// and steps of 300, the index moves on the second call and elapsed restarts at 0.
		if (elapsed >= frameDuration) {
			elapsed = 0L;
			
			frameIndex++;
			
			if (frameIndex == frameCount) {
				frameIndex = 0;
			}
		}
		
		super.update(renderTimeDiff);
	}
}
