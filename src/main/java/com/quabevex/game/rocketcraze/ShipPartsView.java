/*
 * Draws a ship built from six part sprites: hull, left and right wings, engine, fuel tank and
 * cooler. Each part's texture comes from the saved upgrade level of its slot. Only the parts of
 * the selected slot are shown; PartImage.draw paints parts whose isVisible() is false at 0.2
 * opacity instead of skipping them. setPosition stores the origin and calls dispose, which reloads
 * every texture from save data and lays the parts out around the hull. Texture choice and layout
 * therefore refresh on each reposition.
 */
package com.quabevex.game.rocketcraze;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.game.core.ui.BaseActor;
import com.game.core.ui.Scene;
import com.a.a.spatial.Sprite;
import com.engine.core.util.GlHelper;
import com.engine.core.util.MatrixUtil;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.XEngineActivity;
import com.quabevex.xengine.graphics.ShaderProgram;

public class ShipPartsView extends BaseActor 
{
	public enum PartSlot { HULL, WINGS, ENGINE, FUEL, COOLER };
	
	/**
	 * Fixed at construction; only the constructor's show/hide switch reads it.
	 */
	PartSlot selected;

	/**
	 * Truncated copies of the last setPosition arguments; dispose lays out every part relative to
	 * them.
	 */
	private int originX;
	private int originY;
	private MainActivity activity;
	
	PartImage hullPart;
	PartImage wingLeft;
	PartImage wingRight;
	PartImage enginePart;
	PartImage fuelPart;
	PartImage coolerPart;
	
	public ShipPartsView(MainActivity activity, PartSlot selected) 
	{
		this.activity = activity;
		this.selected = selected;
	
		// These level-1 textures apply only until the first setPosition, when dispose replaces
		// them from save data.
		this.hullPart = new PartImage(activity, Resources.hull1);
		this.wingLeft = new PartImage(activity, Resources.wings1);
		this.wingRight = new PartImage(activity, Resources.wings1);
		this.enginePart = new PartImage(activity, Resources.engine1);
		this.fuelPart = new PartImage(activity, Resources.fuel1);
		this.coolerPart = new PartImage(activity, Resources.fuel1);
		
		// PartImage.setScale also caches its draw transform, so each part needs a setScale call
		// before it is drawn.
		hullPart.setScale(0.7f);
		wingLeft.setScale(0.7f);
		wingRight.setScale(0.7f);
		enginePart.setScale(0.7f);
		fuelPart.setScale(0.7f);
		coolerPart.setScale(0.7f);
		
		hullPart.hide();
		wingLeft.hide();
		wingRight.hide();
		enginePart.hide();
		fuelPart.hide();
		coolerPart.hide();
		
		// Mirrored parts use the flipped texture coordinates in draw, so the right wing and the
		// fuel tank face the opposite way from their counterparts.
		wingRight.setMirrored(true);
		fuelPart.setMirrored(true);
		
		// Every PartSlot value has a case. WINGS shows both wing sprites.
		switch (selected)
		{
		case HULL: hullPart.show(); break;
		case WINGS: 
			wingLeft.show(); 
			wingRight.show(); 
			break;
		case ENGINE: enginePart.show(); break;
		case FUEL: fuelPart.show(); break;
		case COOLER: coolerPart.show(); break;
		}
	}
	
	/**
	 * Maps a slot's saved level from 1 to 6 onto its texture. Any other level, such as 0 or 7,
	 * falls through to emptyPart. Example: a hull level of 3 returns hull3.
	 */
	private int resourceFor(PartSlot slot)
	{
		if (slot == PartSlot.HULL)
		{
			switch (activity.saveData.getHullLevel())
			{
			case 1: return Resources.hull1;
			case 2: return Resources.hull2;
			case 3: return Resources.hull3;
			case 4: return Resources.hull4;
			case 5: return Resources.hull5;
			case 6: return Resources.hull6;
			}
		}
		else if (slot == PartSlot.WINGS)
		{
			switch (activity.saveData.getWingLevel())
			{
			case 1: return Resources.wings1;
			case 2: return Resources.wings2;
			case 3: return Resources.wings3;
			case 4: return Resources.wings4;
			case 5: return Resources.wings5;
			case 6: return Resources.wings6;
			}
		}
		else if (slot == PartSlot.ENGINE)
		{
			switch (activity.saveData.getEngineLevel())
			{
			case 1: return Resources.engine1;
			case 2: return Resources.engine2;
			case 3: return Resources.engine3;
			case 4: return Resources.engine4;
			case 5: return Resources.engine5;
			case 6: return Resources.engine6;
			}
		}
		else if (slot == PartSlot.FUEL)
		{
			switch (activity.saveData.getFuelTankLevel())
			{
			case 1: return Resources.fuel1;
			case 2: return Resources.fuel2;
			case 3: return Resources.fuel3;
			case 4: return Resources.fuel4;
			case 5: return Resources.fuel5;
			case 6: return Resources.fuel6;
			}
		}
		else if (slot == PartSlot.COOLER)
		{
			// the cooler shares the fuel tank textures
			switch (activity.saveData.getCoolerLevel())
			{
			case 1: return Resources.fuel1;
			case 2: return Resources.fuel2;
			case 3: return Resources.fuel3;
			case 4: return Resources.fuel4;
			case 5: return Resources.fuel5;
			case 6: return Resources.fuel6;
			}
		}
		
		return Resources.emptyPart;
	}
	
	@Override
	public float getWidth()
	{
		// Reports zero size on both axes.
		return 0;
	}

	@Override
	public void setPosition(float x, float y)
	{
		// The cast drops the fraction, e.g. 120.7 becomes 120.
		originX = (int)x;
		originY = (int)y;
		// Reloads textures and repositions every part; nothing is released.
		dispose();
	}

	@Override
	public void setScene(Scene scene)
	{
		super.setScene(scene);
		
		// Each part's draw applies screenMatrix only when its own scene is set, so every part
		// needs the scene.
		wingLeft.scene = scene;
		wingRight.scene = scene;
		hullPart.scene = scene;
		fuelPart.scene = scene;
		coolerPart.scene = scene;
		enginePart.scene = scene;
	}

	@Override
	public void draw(Camera camera)
	{
		// Drawn in order: the wings first, then the hull over them, with the engine last on top.
		wingLeft.draw(camera);
		wingRight.draw(camera);
		hullPart.draw(camera);
		fuelPart.draw(camera);
		coolerPart.draw(camera);
		enginePart.draw(camera);
	}

	@Override
	public float getHeight()
	{
		return 0;
	}
	
	private class PartImage extends CenteredFadeSprite
	{
		public PartImage(XEngineActivity activity, int resourceId) 
		{
			super((MainActivity)activity, resourceId);
		}

		/**
		 * Caches the scale matrix times the half-size shift that CenteredFadeSprite builds each
		 * frame. rotationMatrix is not used, so parts never rotate.
		 */
		float[] transform = new float[16];
		
		@Override
		public void setScale(float scale)
		{
			// super.setScale rebuilds scaleMatrix, which the cached transform below reads, so it
			// has to run first.
			super.setScale(scale);
			MatrixUtil.setTranslation(GlHelper.tempA, -width/2, -height/2, 0);
			Matrix.multiplyMM(transform, 0, scaleMatrix, 0, GlHelper.tempA, 0);
		}

		@Override
		public void draw(Camera camera)
		{
			// Overwrites alpha on every draw, so any opacity set elsewhere has no effect on parts.
			alpha = isVisible() ? 1 : 0.2f; 

			// bind the texture
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(textureId));

			// concatenate model matrices
			Matrix.multiplyMM(GlHelper.tempA, 0, positionMatrix, 0, transform, 0);
			
			// apply the pixel density matrix if necessary
			if (scene != null && activity.isLowDensity())
			{
				// This is the same density adjustment as in CenteredFadeSprite, applied to
				// position times the cached transform.
				Matrix.multiplyMM(GlHelper.tempB, 0, activity.screenMatrix, 0, GlHelper.tempA, 0);
				Matrix.multiplyMM(GlHelper.tempC, 0, camera.viewProjectionMatrix, 0, GlHelper.tempB, 0);
			}
			else
			{
				Matrix.multiplyMM(GlHelper.tempC, 0, camera.viewProjectionMatrix, 0, GlHelper.tempA, 0);
			}

			//bind the shader program
			ShaderProgram program = activity.shaderManager.useProgram("translucent");
			program.setAttributeBuffer("aPosition", 3, GLES20.GL_FLOAT, false, 0, vertices);
			program.setAttributeBuffer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 0, mirrored ? Sprite.texCoordsFlipped : Sprite.texCoordsDefault);
			program.setFloat("uOpacity", alpha);
			program.setInt("sTexture", 0);
			program.setMatrix4("uMVPMatrix", 1, false, GlHelper.tempC, 0);

			// draw; notice that the arrays are not vbo-bound
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	@Override
	public void dispose()
	{
		// Both wing sprites share one resource; mirroring makes them differ.
		hullPart.setTextureId(resourceFor(PartSlot.HULL));
		wingLeft.setTextureId(resourceFor(PartSlot.WINGS));
		wingRight.setTextureId(resourceFor(PartSlot.WINGS));
		enginePart.setTextureId(resourceFor(PartSlot.ENGINE));
		fuelPart.setTextureId(resourceFor(PartSlot.FUEL));
		coolerPart.setTextureId(resourceFor(PartSlot.COOLER));
		
		// Offsets scale with the hull's height. Example: with h = 100, the wings, cooler and fuel
		// tank sit 30 units along +y and the engine sits 50.
		float h = hullPart.getHeight(); 
 		hullPart.setPosition(originX, originY);
 		// Wings sit 15.4 units to either side; the cooler and fuel tank sit closer, at 13.3.
 		wingLeft.setPosition(originX-15.4f, originY+h*0.3f);
 		wingRight.setPosition(originX+15.4f, originY+h*0.3f);
 		coolerPart.setPosition(originX-13.3f, originY+h*0.3f);
 		fuelPart.setPosition(originX+13.3f, originY+h*0.3f);
 		enginePart.setPosition(originX, originY + h/2);
	}
}
