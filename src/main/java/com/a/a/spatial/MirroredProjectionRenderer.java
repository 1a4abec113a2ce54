/*
 * Draws a body with the projection program, taking vertices from the resource's mirrored buffer.
 * bind sets texture unit 0, binds the buffer and declares a 20-byte interleaved layout of three
 * position floats and two texture floats. draw combines the camera view-projection with the body's
 * transform and issues a four-vertex strip on whichever program is current. unbind clears the
 * array-buffer binding.
 */
package com.a.a.spatial;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.engine.core.util.GlHelper;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.XEngineActivity;
import com.quabevex.xengine.graphics.ShaderProgram;

public final class MirroredProjectionRenderer extends Renderer {
	
	public MirroredProjectionRenderer() {
		// Type code 1. This matches ProjectionRenderer except that it binds the mirrored buffer.
		super(1);
	}
	
	@Override
	public void bind(Node bodyBase) {
		XEngineActivity activity = bodyBase.activity;
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(bodyBase.resId));
		
		
		
		ShaderProgram projection = activity.shaderManager.useProgram("projection");
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, activity.bufferRegistry.getMirroredBuffer(bodyBase.resId));
		
		projection.setAttributePointer("aPosition", 3, GLES20.GL_FLOAT, false, 20, 0);
		projection.setAttributePointer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 20, 12);
		projection.setInt("sTexture", 0);
	}
	
	@Override
	public void draw(Node bodyBase, Camera camera) {
		XEngineActivity activity = bodyBase.activity;
		Matrix.setIdentityM(GlHelper.tempMatrix, 0);
		// applyTransform left-multiplies onto the identity set just above, so skipping that reset
		// would carry over the previous body's matrix.
		bodyBase.applyTransform(GlHelper.tempMatrix);
		Matrix.multiplyMM(GlHelper.mvpMatrix, 0, camera.viewProjectionMatrix, 0, GlHelper.tempMatrix, 0);
		
		activity.shaderManager.getCurrent().setMatrix4("uMVPMatrix", 1, false, GlHelper.mvpMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	@Override
	public void unbind(Node bodyBase) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
}
