/*
 * Used in a fixed order each frame: gatherGlowing pulls batches out of a layer, renderGlow flushes
 * them into the offscreen texture, and returnBatches hands them back and empties the list.
 * createBuffers must come before resizeTexture, which allocates the texture and attaches it to the
 * framebuffer. release deletes both. The batches list is the only state carried between these
 * calls.
 */
package com.a.a.screens;

import android.opengl.GLES20;

import com.a.a.spatial.SpatialPartition;
import com.quabevex.game.rocketcraze.MainActivity;
import com.zendetor.pool.RenderBatch;
import com.zendetor.pool.RenderQueue;

import java.util.ArrayList;

/**
 * The glow pass: the fire batches of a layer (explosion fire 5, fire 7, engine flame 10) are drawn
 * again into a texture of their own, which "two_textures" adds onto the world as sIllumination.
 */
public class GlowRenderer {

	private static final int[] GLOWING_TYPES = { 5, 7, 10 };

	private MainActivity activity;
	private int[] framebuffer = new int[1];
	private int[] texture = new int[1];
	/**
	 * Holds RenderBatch objects without a type parameter, so each use casts.
	 */
	private ArrayList batches = new ArrayList();

	public GlowRenderer(MainActivity activity) {
		this.activity = activity;
	}

	public void createBuffers() {
		GLES20.glGenFramebuffers(1, framebuffer, 0);
		GLES20.glGenTextures(1, texture, 0);
	}

	public void release() {
		GLES20.glDeleteTextures(1, texture, 0);
		GLES20.glDeleteFramebuffers(1, framebuffer, 0);
	}

	public void resizeTexture(int width, int height) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
		// Null data allocates storage at the new size without uploading pixels.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		// Linear filtering without mipmaps keeps this single-level texture complete, so it can be
		// sampled.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Clamp-to-edge wrapping lets the texture have a size that is not a power of two under
		// OpenGL ES 2.0.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// The glow framebuffer is left bound when this returns.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture[0], 0);
	}

	/**
	 * Takes the glowing batches out of the layer's bin until returnBatches hands them back.
	 */
	public void gatherGlowing(SpatialPartition layer) {
		for (int i = 0; i < GLOWING_TYPES.length; i++) {
			// Each call appends to the same list, so batches of all three types build up until
			// returnBatches clears it.
			activity.renderQueue.collectBatches(batches, layer, GLOWING_TYPES[i]);
		}
	}

	public void renderGlow() {
		// This also leaves the glow framebuffer bound, so the caller must rebind its own target
		// afterwards.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
		// Clearing to transparent black means any pixel with no fire adds nothing when the texture
		// is combined with the world.
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		for (int i = 0; i < batches.size(); i++) {
			((RenderBatch) batches.get(i)).flush();
		}
	}

	public void returnBatches(RenderQueue manager, SpatialPartition layer) {
		for (int i = 0; i < batches.size(); i++) {
			manager.returnBatch((RenderBatch) batches.get(i), layer);
		}
		// Emptying the list keeps a returned batch from being flushed or returned again on the
		// next pass.
		batches.clear();
	}

	public int getTextureId() {
		return texture[0];
	}
}
