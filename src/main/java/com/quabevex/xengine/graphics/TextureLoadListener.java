package com.quabevex.xengine.graphics;

/**
 * Called by TextureManager.upload before the bitmaps become GL textures; the listener loads its
 * bitmaps there with loadBitmap.
 */
public interface TextureLoadListener {

	void onTexturesReset(TextureManager textures);
}
