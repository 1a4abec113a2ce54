/*
 * Draws each fire particle as a four-vertex triangle strip. bind selects the fire texture, the
 * "fire" program and its vertex buffer. draw multiplies model, rotation and view-projection, then
 * sends the emitter size, an age-based scale and intensity. unbind clears only the array-buffer
 * binding.
 */
package com.a.a.effects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zendetor.effect.ParticleRenderer;
import com.zendetor.effect.Particle;
import com.a.a.spatial.Node;
import com.engine.core.util.GlHelper;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.graphics.ShaderProgram;

/**
 * Fire renderer whose particle scale grows with age, unlike the explosion fire one, which shrinks.
 */
public final class FireRenderer extends ParticleRenderer
{
	private MainActivity activity;
	
	public FireRenderer(MainActivity _activity)
	{
		super((Resources.fireResource), 7); 
		this.activity = _activity;
	}
	
	@Override
	public void bind(Node body)
    {		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);  
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(Resources.fireResource));   
		
        ShaderProgram prog = body.activity.shaderManager.useProgram("fire");
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, body.activity.bufferRegistry.getBuffer(Resources.fireResource));     
        // Each vertex is 20 bytes: three position floats at offset 0, then two texture coordinates
        // at offset 12.
        prog.setAttributePointer("aTranslation", 3, GLES20.GL_FLOAT, false, 20, 0);
        prog.setAttributePointer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 20, 12);
    }
	
	@Override
	public void draw(Node body, Camera camera)
	{
    	Particle p = (Particle)body;
    	
        // The results go into GlHelper's shared temporary matrices, which every draw call
        // overwrites.
        Matrix.multiplyMM(GlHelper.tmpModelView, 0, p.modelMatrix, 0, p.rotationMatrix, 0);
        Matrix.multiplyMM(GlHelper.tmpMvp, 0, camera.viewProjectionMatrix, 0, GlHelper.tmpModelView, 0);
               
        // Reads the program that bind made current, so draw relies on bind having run first.
        ShaderProgram prog = activity.shaderManager.getCurrent();
        prog.setFloat("uBaseScale", p.emitter.size);
        // Grows from 0 to particleScale over the particle's life, e.g. half-way with particleScale 4 gives
        // 2.
        prog.setFloat("uScale", (p.age / p.lifetime) * p.emitter.particleScale);
        // Fades from 1 to 0 over the lifetime, ignoring the emitter's fade.
        prog.setFloat("uIntensity", 1 - (p.age / p.lifetime));
        // Sends the product of view-projection and model times rotation.
        prog.setMatrix4("uMVPMatrix", 1, false, GlHelper.tmpMvp, 0);
        
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	@Override
	public void unbind(Node body)
    {
		// The texture and the program stay bound after this.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
}
