package com.quabevex.xengine.graphics;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * A linked program whose attributes and uniforms are set by name. Only registered names have a
 * location; the setters assume the program is the one in use (ShaderManager.useProgram).
 */
public class ShaderProgram {

	final int programId;
	private HashMap<String, Integer> attributes = new HashMap<String, Integer>();
	private HashMap<String, Integer> uniforms = new HashMap<String, Integer>();

	ShaderProgram(int programId) {
		this.programId = programId;
	}

	public void registerAttribute(String name) {
		attributes.put(name, GLES20.glGetAttribLocation(programId, name));
	}

	public void registerUniform(String name) {
		uniforms.put(name, GLES20.glGetUniformLocation(programId, name));
	}

	/**
	 * Reads the attribute from the bound GL_ARRAY_BUFFER, starting at the byte offset.
	 */
	public void setAttributePointer(String name, int size, int type, boolean normalized, int stride, int offset) {
		int location = attributes.get(name);
		GLES20.glEnableVertexAttribArray(location);
		GLES20.glVertexAttribPointer(location, size, type, normalized, stride, offset);
	}

	/**
	 * Reads the attribute from client memory, so no GL_ARRAY_BUFFER may be bound.
	 */
	public void setAttributeBuffer(String name, int size, int type, boolean normalized, int stride, Buffer buffer) {
		int location = attributes.get(name);
		GLES20.glEnableVertexAttribArray(location);
		GLES20.glVertexAttribPointer(location, size, type, normalized, stride, buffer);
	}

	public void setInt(String name, int value) {
		GLES20.glUniform1i(uniforms.get(name), value);
	}

	public void setFloat(String name, float value) {
		GLES20.glUniform1f(uniforms.get(name), value);
	}

	public void setVec3(String name, float x, float y, float z) {
		GLES20.glUniform3f(uniforms.get(name), x, y, z);
	}

	public void setVec4Array(String name, int count, FloatBuffer values) {
		GLES20.glUniform4fv(uniforms.get(name), count, values);
	}

	public void setMatrix4(String name, int count, boolean transpose, float[] matrix, int offset) {
		GLES20.glUniformMatrix4fv(uniforms.get(name), count, transpose, matrix, offset);
	}

	/**
	 * Called when another program takes over, so its enabled arrays don't point into this one's
	 * buffers.
	 */
	void disableAttributes() {
		for (int location : attributes.values()) {
			GLES20.glDisableVertexAttribArray(location);
		}
	}
}
