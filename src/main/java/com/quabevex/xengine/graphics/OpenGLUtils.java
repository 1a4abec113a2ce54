/*
 * Forwards separate RGB and alpha blend factors straight to GLES20.glBlendFuncSeparate.
 */
package com.quabevex.xengine.graphics;

import android.opengl.GLES20;

/**
 * GL calls the renderers share.
 */
public final class OpenGLUtils {

	public static void glBlendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {
		GLES20.glBlendFuncSeparate(srcRGB, dstRGB, srcAlpha, dstAlpha);
	}
}
