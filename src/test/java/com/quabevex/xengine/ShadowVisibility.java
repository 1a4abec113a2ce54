package com.quabevex.xengine;

import android.opengl.Matrix;
import android.opengl.Visibility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The layers update, collide and draw only what the camera sees, through the native
 * Visibility.visibilityTest; here a triangle counts as seen unless all its corners lie beyond
 * one clip plane.
 */
@Implements(Visibility.class)
public class ShadowVisibility {
	@Implementation
	protected static int visibilityTest(float[] ws, int wsOffset, float[] positions, int positionsOffset, char[] indices, int indicesOffset, int indexCount) {
		float[] clip = new float[12];
		for (int t = 0; t < indexCount; t += 3) {
			for (int v = 0; v < 3; v++) {
				int p = positionsOffset + 3 * indices[indicesOffset + t + v];
				Matrix.multiplyMV(clip, 4 * v, ws, wsOffset, new float[] { positions[p], positions[p + 1], positions[p + 2], 1 }, 0);
			}
			boolean culled = false;
			for (int axis = 0; axis < 3 && !culled; axis++) {
				for (int sign = -1; sign <= 1 && !culled; sign += 2) {
					culled = true;
					for (int v = 0; v < 3; v++) {
						culled &= sign * clip[4 * v + axis] > clip[4 * v + 3];
					}
				}
			}
			if (!culled)
				return 1;
		}
		return 0;
	}
}
