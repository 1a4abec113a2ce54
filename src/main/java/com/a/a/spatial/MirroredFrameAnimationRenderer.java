/*
 * Renders a FrameAnimation with the frame_animation program, taking vertices from the resource's
 * mirrored buffer. bind makes the program current and binds texture unit 0 and the interleaved
 * buffer. draw reads the program back through getCurrent, so it relies on bind running first. draw
 * writes its product into the shared GlHelper.mvpMatrix before the four-vertex strip is drawn.
 */
package com.a.a.spatial;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.engine.core.util.GlHelper;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.XEngineActivity;
import com.quabevex.xengine.graphics.ShaderProgram;

public final class MirroredFrameAnimationRenderer extends Renderer {

	public MirroredFrameAnimationRenderer() {
		// Type code 3. This differs from FrameAnimationRenderer only in binding the mirrored buffer
		// for the resource.
		super(3);
	}

	@Override
	public void bind(Node body) {
		XEngineActivity activity = body.activity;
		FrameAnimation animatedSprite = (FrameAnimation) body;
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(animatedSprite.resId));
		
		ShaderProgram sp = activity.shaderManager.useProgram("frame_animation");
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, activity.bufferRegistry.getMirroredBuffer(animatedSprite.resId));
		
		sp.setAttributePointer("aPosition", 3, GLES20.GL_FLOAT, false, 20, 0);
		sp.setAttributePointer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 20, 12);
		sp.setInt("sTexture", 0);
	}

	@Override
	public void draw(Node body, Camera camera) {
		
		XEngineActivity activity = body.activity;
		FrameAnimation animatedSprite = (FrameAnimation) body;
		// The model matrix starts from identity because applyTransform multiplies onto whatever it
		// is given; the camera's view-projection then goes on the left.
		Matrix.setIdentityM(GlHelper.tempMatrix, 0);
		animatedSprite.applyTransform(GlHelper.tempMatrix);
		Matrix.multiplyMM(GlHelper.mvpMatrix, 0, camera.viewProjectionMatrix, 0, GlHelper.tempMatrix, 0);
		
		ShaderProgram animSprite = activity.shaderManager.getCurrent();
		// frameIndex / frameCount picks the frame; for example, frame 3 of 4 gives 0.75.
		animSprite.setFloat("uOffsetX", (animatedSprite.frameIndex * 1f) / animatedSprite.frameCount);
		animSprite.setMatrix4("uMVPMatrix", 1, false, GlHelper.mvpMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	@Override
	public void unbind(Node body) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
}
