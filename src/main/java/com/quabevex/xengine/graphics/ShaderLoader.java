package com.quabevex.xengine.graphics;

/**
 * Creates the shader programs of a game. ShaderManager.initialize calls it on the GL thread, again
 * after every loss of the GL context.
 */
public interface ShaderLoader {

	void loadShaders(ShaderManager manager);
}
