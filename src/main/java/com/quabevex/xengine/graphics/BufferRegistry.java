package com.quabevex.xengine.graphics;

import android.opengl.GLES20;
import android.util.SparseIntArray;

import com.a.a.spatial.Node;
import com.quabevex.xengine.XEngineActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * One quad VBO per resource id, built from the first node registered with it: four vertices of
 * x, y, z, u, v (stride 20, uv at byte 12) for a triangle strip, centred on the origin and sized
 * getWidth x getHeight. The mirrored buffer is the same quad mirrored horizontally.
 */
public class BufferRegistry {

	private XEngineActivity activity;
	private ArrayList<Node> nodes = new ArrayList<Node>();
	private SparseIntArray buffers = new SparseIntArray();
	private SparseIntArray mirroredBuffers = new SparseIntArray();
	private boolean uploaded;

	public BufferRegistry(XEngineActivity activity) {
		this.activity = activity;
	}

	/**
	 * Nodes also register after uploadAll (pooled emitters, children added at run time); their
	 * buffers are built at once then, on the GL thread.
	 */
	public void register(Node node) {
		nodes.add(node);
		if (uploaded) {
			build(node);
		}
	}

	public int getBuffer(int resId) {
		return buffers.get(resId);
	}

	public int getMirroredBuffer(int resId) {
		return mirroredBuffers.get(resId);
	}

	public void uploadAll() {
		uploaded = true;
		for (int i = 0; i < nodes.size(); i++) {
			build(nodes.get(i));
		}
	}

	/**
	 * Deletes the buffers and keeps the registrations for the next uploadAll.
	 */
	public void unloadAll() {
		for (int i = 0; i < buffers.size(); i++) {
			GLES20.glDeleteBuffers(2, new int[] { buffers.valueAt(i), mirroredBuffers.valueAt(i) }, 0);
		}
		buffers.clear();
		mirroredBuffers.clear();
		uploaded = false;
	}

	/**
	 * Forgets the registrations.
	 */
	public void releaseAll() {
		nodes.clear();
	}

	private void build(Node node) {
		if (buffers.indexOfKey(node.resId) >= 0) {
			return;
		}
		float[] uv = new float[8];
		FloatBuffer texCoords = FloatBuffer.wrap(uv);
		node.putTexCoords(texCoords);
		// Mirroring swaps u inside the node's own u range (one frame of an animation strip).
		float uSum = Math.min(uv[0], uv[2]) + Math.max(uv[0], uv[2]);
		float halfWidth = node.getWidth() / 2;
		float halfHeight = node.getHeight() / 2;
		FloatBuffer plain = ByteBuffer.allocateDirect(80).order(ByteOrder.nativeOrder()).asFloatBuffer();
		FloatBuffer mirrored = ByteBuffer.allocateDirect(80).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (int i = 0; i < 4; i++) {
			// Same corner order as the texture coordinates: (-,+), (+,+), (-,-), (+,-).
			float x = i % 2 == 0 ? -halfWidth : halfWidth;
			float y = i < 2 ? halfHeight : -halfHeight;
			plain.put(x).put(y).put(0).put(uv[i * 2]).put(uv[i * 2 + 1]);
			mirrored.put(x).put(y).put(0).put(uSum - uv[i * 2]).put(uv[i * 2 + 1]);
		}
		buffers.put(node.resId, upload(plain));
		mirroredBuffers.put(node.resId, upload(mirrored));
	}

	private int upload(FloatBuffer data) {
		data.position(0);
		int[] name = new int[1];
		GLES20.glGenBuffers(1, name, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, name[0]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 80, data, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		return name[0];
	}
}
