/*
 * Draws a single quad from a 12-float buffer holding x, y, z for four triangle-strip vertices: top
 * left, top right, bottom left, bottom right. setSize spreads the quad from its first vertex, and
 * setPosition moves all four vertices by an offset. show restarts the tween, and while it runs
 * update resets the bottom edge from the top edge and the tween value, carrying the badge at the
 * lower right. The quad is drawn with the projection matrix only, so camera movement does not
 * shift it.
 */
package com.quabevex.game.rocketcraze;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.game.core.ui.BaseActor;
import com.game.core.ui.BitmapLabel;
import com.game.core.ui.Scene;
import com.game.core.ui.TransformSprite;
import com.engine.core.math.Tween;
import com.a.a.spatial.Sprite;
import com.a.a.screens.ScoreLabel;
import com.engine.core.util.GlHelper;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.graphics.ShaderProgram;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Bar quad whose far edge drops over 3000 ms. It carries a score badge and a label texture.
 */
public class StatsBar extends BaseActor 
{
	/**
	 * Vertical extent used by setSize and update and returned by getHeight.
	 */
	private float drop;
	private float width;
	private TransformSprite label;
	private ScoreLabel badge;
	
	private FloatBuffer vertices;
	private MainActivity activity;
	
	Tween timer;
	
	@Override
	public float getWidth()
	{
		return width;
	}

	public StatsBar(MainActivity activity) 
	{
		this.activity = activity;
		this.timer = new Tween();
		this.label = new TransformSprite(activity, 0, 0, Resources.barLabel);
		this.badge = new ScoreLabel(activity);
		this.badge.setScale(0.5f).setAlignment(BitmapLabel.Alignment.Right);
		// Starts the badge at zero points until show supplies a score.
		this.badge.addScore(0);
		
		// Twelve zeros, then flip() sets the limit to 12 for the attribute pointer. Later writes
		// use absolute put(index), so the position stays at 0.
		vertices = GlHelper.createBuffer();
		for (int i = 0; i < 4; i++) 
			vertices.put(0).put(0).put(0);
		((Buffer) vertices).flip();
	}
	
	@Override
	public void setPosition(float dx, float dy)
	{
		// Adds to the current coordinates, so two calls move the quad twice; z is untouched.
		for (int i = 0; i<12; i += 3)
		{
			vertices.put(i, vertices.get(i) + dx);
			vertices.put(i + 1, vertices.get(i + 1) + dy);
		}
	}

	public void show(int textureId, float drop, int points) 
	{
		label.setTextureId(textureId);
		// Centers the label horizontally on the bar, 15 units past the top edge, at the bar's
		// width and 0.6 of that as height. Example: width 200 gives a 200x120 label.
		label.setSize(vertices.get(0) + width/2 - label.getWidth()/2, vertices.get(1) + 15, width, (int)(width*0.6f)); 
		// Starts a 3000 ms tween from 0 to drop, and the bar's vertices are recomputed from it on
		// each update.
		timer.set(0, drop, 3000);
		this.badge.reset();
		this.badge.addScore(points);
	}

	@Override
	public void update(long deltaMillis) 
	{
		// Once the tween finishes, the vertices and badge stay where they were last set.
		if (!timer.isFinished())
		{
			timer.update(deltaMillis);
	
			// Index 7 is the bottom-left y and index 10 the bottom-right y; each is measured down
			// from the top vertex above it.
			vertices.put(7, vertices.get(1) - drop*timer.getValue());
			vertices.put(10, vertices.get(4) - drop*timer.getValue());
			badge.update(deltaMillis);
			// Index 3 is the top-right x, so the badge's right-aligned text sits on the right
			// edge, one badge height above the bottom.
			badge.setPosition(vertices.get(3), vertices.get(7) - badge.getHeight());
		}
		super.update(deltaMillis);		
	}

	@Override
	public void setScene(Scene layer) 
	{
		super.setScene(layer);
		// The badge takes the scene through its layer field; the label through scene.
		this.badge.layer = layer;
		this.label.scene = layer;
	}

	@Override
	public void draw(Camera camera) 
	{
		// use the projection shader
		ShaderProgram program = activity.shaderManager.useProgram("projection");
		program.setInt("sTexture", 0);

		if (this.scene != null && activity.isLowDensity()) 
		{
			// The vertices are already in screen units, so no model matrix is applied, only
			// screenMatrix on low-density screens.
			Matrix.multiplyMM(GlHelper.tempA, 0, camera.projectionMatrix, 0, activity.screenMatrix, 0);
			program.setMatrix4("uMVPMatrix", 1, false, GlHelper.tempA, 0);
		} 
		else 
		{
			program.setMatrix4("uMVPMatrix", 1, false, camera.projectionMatrix, 0);
		}
		
		// No glActiveTexture call precedes this bind, so it binds to whichever unit is active,
		// while sTexture reads unit 0.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(Resources.barBackground));
		program.setAttributeBuffer("aPosition", 3, GLES20.GL_FLOAT, false, 0, vertices);
		program.setAttributeBuffer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 0, Sprite.texCoordsDefault);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		// The badge and label draw after the bar, so they appear on top of it.
		badge.draw(camera);
		label.draw(camera);
	}

	public void setSize(float width, float drop) 
	{
		this.width = width;
		this.drop = drop;
		
		// Example: with the first vertex at (10, 300), width 200 and drop 80, the right x values
		// become 210 and the bottom y values 220.
		vertices.put(3, vertices.get(0) + width);
		vertices.put(9, vertices.get(6) + width);
		
		vertices.put(7, vertices.get(1) - drop);
		vertices.put(10, vertices.get(4) - drop);
	}

	public boolean isFinished() 
	{
		return timer.isFinished();
	}

	@Override
	public float getHeight() 
	{
		return drop;
	}
}
