package com.quabevex.xengine.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.quabevex.xengine.XEngineActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Bitmaps and GL textures by id. The bitmaps stay after upload, because labels measure their
 * glyphs with them on every setText.
 */
public class TextureManager {

	private XEngineActivity activity;
	private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();
	private SparseIntArray textureIds = new SparseIntArray();
	private ArrayList<TextureLoadListener> listeners = new ArrayList<TextureLoadListener>();

	public TextureManager(XEngineActivity activity) {
		this.activity = activity;
	}

	/**
	 * Decodes the asset into the bitmap kept under id; upload makes it a texture.
	 */
	public void loadBitmap(int id, String assetPath) {
		try {
			InputStream in = activity.getAssets().open(assetPath);
			bitmaps.put(id, BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			activity.fatalError("Texture " + assetPath + " not found");
		}
	}

	public Bitmap getBitmap(int id) {
		return bitmaps.get(id);
	}

	/**
	 * The GL texture name of id, 0 before upload.
	 */
	public int getTextureId(int id) {
		return textureIds.get(id);
	}

	public void addListener(TextureLoadListener listener) {
		listeners.add(listener);
	}

	/**
	 * Lets every listener load its bitmaps, then turns every bitmap into a GL texture.
	 */
	public void upload() {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onTexturesReset(this);
		}
		int[] name = new int[1];
		for (int i = 0; i < bitmaps.size(); i++) {
			GLES20.glGenTextures(1, name, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaps.valueAt(i), 0);
			textureIds.put(bitmaps.keyAt(i), name[0]);
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	/**
	 * Deletes the textures and drops the bitmaps and the listeners; each scene registers its
	 * listener again before its next upload.
	 */
	public void release() {
		for (int i = 0; i < textureIds.size(); i++) {
			GLES20.glDeleteTextures(1, new int[] { textureIds.valueAt(i) }, 0);
		}
		textureIds.clear();
		for (int i = 0; i < bitmaps.size(); i++) {
			bitmaps.valueAt(i).recycle();
		}
		bitmaps.clear();
		listeners.clear();
	}
}
