package com.a.a.spatial;

import com.quabevex.xengine.Camera;

/**
 * Sprite calls bind from beginRender, draw from draw and unbind from endRender.
 */
public abstract class Renderer {

	public int type;
	
	protected Renderer(int type) {
		this.type = type;
	}
	
	public abstract void bind(Node body);
	public abstract void draw(Node body, Camera camera);
	public abstract void unbind(Node body);
}
