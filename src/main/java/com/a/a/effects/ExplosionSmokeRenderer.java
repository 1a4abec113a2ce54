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
 * Draws smoke particles of explosion emitters, using the size, particleScale and fade values
 * ExplosionEffect sets.
 */
public class ExplosionSmokeRenderer extends ParticleRenderer
{
	private MainActivity activity;

	public ExplosionSmokeRenderer(MainActivity _activity)
	{	
		super(Resources.smokeResource, 6); 
		this.activity = _activity;
	}
	
	@Override
	public void bind(Node body)
    {
        //set the texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);  
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(Resources.smokeResource));   
		
		//bind the buffer and attach pointers
        ShaderProgram prog = body.activity.shaderManager.useProgram("explosion_smoke");
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, body.activity.bufferRegistry.getBuffer(Resources.smokeResource));    
        // Interleaved vertices: 3 position floats plus 2 texture floats make a 20-byte stride,
        // with texture coordinates at byte 12.
        prog.setAttributePointer("aTranslation", 3, GLES20.GL_FLOAT, false, 20, 0);
        prog.setAttributePointer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 20, 12);
    }
	
	@Override
	public void draw(Node body, Camera camera)
	{
		//get the particle
    	Particle p = (Particle)body;
    	float factor = p.age / p.lifetime;
    	
    	//translate to the particle position and rotate it        
        Matrix.multiplyMM(GlHelper.tmpModelView, 0, p.modelMatrix, 0, p.rotationMatrix, 0);
        // Order matters: MVP is viewProjection times (model times rotation).
        Matrix.multiplyMM(GlHelper.tmpMvp, 0, camera.viewProjectionMatrix, 0, GlHelper.tmpModelView, 0);
                
        //send the uniforms
        ShaderProgram prog = body.activity.shaderManager.getCurrent();
        prog.setFloat("uBaseScale", p.emitter.size);
        // Shrinks with age: particleScale of -9 at factor 0.5 gives -4.5.
        prog.setFloat("uScale", p.emitter.particleScale * (1f - factor));
        // Emitter fade minus particle age, e.g. fade 0.5 and factor 0.25 give 0.25.
        prog.setFloat("uOpacity", p.emitter.fade - factor);
        prog.setMatrix4("uMVPMatrix", 1, false, GlHelper.tmpMvp, 0);
        
        //draw the particle
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	@Override
	public void unbind(Node body)
    {
		// Unbinds the quad buffer so later draws do not read from it.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
}
