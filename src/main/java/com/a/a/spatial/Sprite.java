/*
 * Concrete Node that holds a body's placement, bounds and callbacks for the renderers. Position
 * lives in the translation part of modelMatrix, with z taken from the stage layer, and orientation
 * lives in rotationMatrix. Optional offset and pivot matrices feed the parent chain, and
 * applyTransform folds all of these into the matrix a Renderer multiplies by the camera.
 * baseBounds is the unrotated box, drawBounds is its rotated axis-aligned hull, and bounds is that
 * hull moved to the sprite's position.
 */
package com.a.a.spatial;

import android.opengl.Matrix;

import com.engine.core.util.GlHelper;
import com.engine.core.util.MatrixUtil;
import com.engine.core.math.Rect;
import com.engine.core.math.Vector3;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.IdGenerator;
import com.quabevex.xengine.WorldListener;
import com.quabevex.xengine.XEngineActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Sprite extends Node {

	/**
	 * Each buffer holds four (u, v) pairs in 32 bytes of native-order floats, in the same vertex
	 * order as putTexCoords. The flipped set swaps u, and flip() leaves each buffer at position 0,
	 * ready to be read.
	 */
	public static FloatBuffer texCoordsDefault;
	public static FloatBuffer texCoordsFlipped;
	static float[] originVector;
	/**
	 * Scratch space for updateBounds: the four corner points of baseBounds, each stored as x, y,
	 * 0, 1. It is static, so all sprites share it.
	 */
	static float[] cornersBuffer;
	
	static {	
		texCoordsDefault = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordsDefault.put(0f).put(1f);
		texCoordsDefault.put(1f).put(1f);
		texCoordsDefault.put(0f).put(0f);
		texCoordsDefault.put(1f).put(0f);
		texCoordsDefault.flip();
		
		texCoordsFlipped =  ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordsFlipped.put(1f).put(1f);
		texCoordsFlipped.put(0f).put(1f);
		texCoordsFlipped.put(1f).put(0f);
		texCoordsFlipped.put(0f).put(0f);
		texCoordsFlipped.flip();
		
		originVector = new float[]{ 0, 0, 0, 1 };
		cornersBuffer = new float[16];
	}
	
	/**
	 * setRotation sets this to motion minus motion turned the opposite way; apart from that, only
	 * the zeroing in resetTo and recycle writes it.
	 */
	public Vector3 correction;
	public Rect baseBounds;
	public Rect drawBounds;
	/**
	 * updateBounds recomputes drawBounds only while this is true; this class only ever clears it.
	 */
	public boolean boundsDirty;
	public Sprite parent;
	public float rotation;
	public float[] rotationMatrix;
	
	private float mass;
	private float[] pivotMatrix;
	private float[] offsetMatrix;
	
	WorldListener callback;
	SpriteListener listener;
	
	public Sprite(XEngineActivity activity, int textureId) {
		// This constructor leaves stage null. setPosition, setOffset and queueRemoval all dereference
		// stage, so setStage must come first.
		super(activity, null);
		this.activity = activity;
		motion = new Vector3();
		correction = new Vector3();
		motion.y = 0.0000001F;
		mass = 1f;
		rotationMatrix = new float[16];
		pivotMatrix = null;
		offsetMatrix = null;
		parent = null;
		renderer = null;
		callback = null;
		listener = null;
		boundsDirty = false;
		Matrix.setIdentityM(rotationMatrix, 0);
		rotation = 0f;
		this.resId = textureId;
		baseBounds = null;
		drawBounds = null;
		
		if (textureId != IdGenerator.particleId) {
			if (textureId == IdGenerator.emitterId) {
				
			}
		}
	}
	
	/**
	 * Needs a non-null stage, because setPosition reads its layer; bounds is still null at that
	 * point, so only the translation is written.
	 */
	public Sprite(XEngineActivity activity, Stage stage, float x, float y, int textureId) {
		super(activity, stage);
		motion = new Vector3();
		motion.y = 0.0000001F;
		correction = new Vector3();
		mass = 1f;
		rotationMatrix = new float[16];
		pivotMatrix = null;
		offsetMatrix = null;
		parent = null;
		renderer = null;
		callback = null;
		boundsDirty = false;
		Matrix.setIdentityM(rotationMatrix, 0);
		rotation = 0f;
		this.resId = textureId;
		setPosition(x, y);
		baseBounds = null;
		drawBounds = null;
		
		if (textureId != IdGenerator.particleId) {
			if (textureId == IdGenerator.emitterId) {
				
			}
		}
	}

	/**
	 * Multiplies the offset and pivot matrices of every ancestor, and then of this sprite, onto
	 * the left of matrix, recursing to the root first. For child C of root P, starting from
	 * identity, the result is Cpivot × Coffset × Ppivot × Poffset, so P's offset is the first one
	 * applied to a vertex.
	 */
	private void applyParent(float[] matrix) {
		if (parent != null) {
			parent.applyParent(matrix);
		}
		
		if (offsetMatrix != null) {
			multiplyInto(matrix, offsetMatrix);
		}
		
		if (pivotMatrix != null) {
			multiplyInto(matrix, pivotMatrix);
		}
	}
	
	@Override
	public float getWidth() {
		if (resId == IdGenerator.emitterId || resId == IdGenerator.particleId) {
			return 1f;
		}
		
		return drawBounds != null ? drawBounds.getWidth() : activity.getTextureManager().getBitmap(resId).getWidth();
	}
	
	@Override
	public void notifyListener() {
		if (listener != null){
			listener.onNotify(this);
		}
	}
	
	@Override
	public void setPosition(float x, float y) {
		// Needs stage for z. bounds is rebuilt from drawBounds and then moved by (x, y) rather
		// than shifted from its old place, so repeated calls don't accumulate.
		MatrixUtil.setTranslation(modelMatrix, x, y, stage.getLayer());
		if (bounds != null) {
			bounds.set(drawBounds).translate(x, y);
		}
	}
	
	/**
	 * Restores defaults at (x, y) but keeps stage, resId and listener. Afterwards isActive is
	 * false, since scale is 0 and baseBounds is null.
	 */
	public void resetTo(int x, int y) {
		parent = null;
		renderer = null;
		callback = null;
		boundsDirty = false;
		
		motion.setZero();
		correction.setZero();
		
		Matrix.setIdentityM(modelMatrix, 0);
		if (rotationMatrix != null) {
			Matrix.setIdentityM(rotationMatrix, 0);
		}
		if (pivotMatrix != null) {
			pivotMatrix = null;
		}
		if (offsetMatrix != null) {
			offsetMatrix = null;
		}
		
		rotation = 0f;
		setPosition(x, y);
		motion.y = 0.000001f;
		mass = 1f;
		epsilon = 0.0002F;
		setScale(0.0f);
		baseBounds = null;
		drawBounds = null;
		bounds = null;
		
		if (resId != IdGenerator.particleId) {
			if (resId == IdGenerator.emitterId) {
				
			}
		}
	}
	
	@Override
	public void setBounds(Rect bounds) {
		// baseBounds keeps the caller's Rect itself, while drawBounds and bounds are new Rect
		// objects built from it. If the caller later changes that Rect, the input to rotation
		// changes but the current boxes do not. Setting bounds makes isActive true even though
		// scale is zeroed.
		this.baseBounds = bounds;
		this.drawBounds = new Rect(bounds);
		this.bounds = new Rect(bounds);
		scale = 0;
		scaleSquared = 0;
	}
	
	public void notifyCallback(Sprite other) { 
		if (callback != null) {
			callback.onCollision(this, other);
		}
	}
	
	@Override
	public void setStage(Stage stage) {
		this.stage = stage;
	}
	
	public void setListener(SpriteListener listener) {
		this.listener = listener;
	}

	@Override
	public void draw(Camera camera) {
		if (renderer != null) {
			renderer.draw(this, camera);
		}
	}

	public void setCallback(WorldListener callback) {
		this.callback = callback;
	}
	
	@Override
	public void putTexCoords(FloatBuffer texCoordsBuffer) {
		texCoordsBuffer.put(0f).put(1f);
		texCoordsBuffer.put(1f).put(1f);
		texCoordsBuffer.put(0f).put(0f);
		texCoordsBuffer.put(1f).put(0f);
	}
	
	/**
	 * Adds the root's rotation and then the root's model matrix on the left of the parent-chain
	 * product. Only the root's matrices are used: a child's own modelMatrix and rotationMatrix
	 * never enter this result.
	 */
	@Override
	public void applyTransform(float[] out) {
		applyParent(out);
		Sprite root = (Sprite) getRoot();
		multiplyInto(out, root.rotationMatrix);
		multiplyInto(out, root.modelMatrix);
	}
	
	@Override
	public void setVelocity(float velocityX, float velocityY) {
		motion.x = velocityX;
		motion.y = velocityY;
	}
	
	public void copyRotation(float[] out) {
		System.arraycopy(rotationMatrix, 0, out, 0, 16);
	}
	
	/**
	 * Only forwards to the WorldListener, if one is set; motion is not applied to position here.
	 */
	@Override
	public void update(long delta) {
		if (callback != null) {
			callback.onBodyUpdate(this, delta);
		}
	}
	
	/**
	 * setRotation and updateBounds store the largest y as top, which keeps top minus bottom
	 * positive.
	 */
	@Override
	public float getHeight() {
		if (resId == IdGenerator.particleId || resId == IdGenerator.emitterId) {
			return 1f;
		}
		
		return drawBounds != null ? (drawBounds.top - drawBounds.bottom) : activity.getTextureManager().getBitmap(resId).getHeight();
	}
	
	@Override
	public void translate(float rawDeltaX, float rawDeltaY) {
		// Indexes 12 and 13 hold the x and y translation in Android's column-major layout. bounds
		// shifts by the same amount so it stays in step without reading drawBounds.
		modelMatrix[12] += rawDeltaX;
		modelMatrix[13] += rawDeltaY;
		if (bounds != null) {
			bounds.translate(rawDeltaX, rawDeltaY);
		}
	}
	
	/**
	 * Chains model matrices with this sprite's on the left: for child C of root P, out becomes
	 * Cmodel × Pmodel × out. Unlike applyTransform, this uses each level's own modelMatrix.
	 */
	public void applyModel(float[] out) {
		if (parent != null) {
			parent.applyModel(out);
		}
		
		multiplyInto(out, modelMatrix);
	}
	
	@Override
	public void setScale(float scale) {
		this.scale = scale;
		scaleSquared = scale * scale;
	}
	
	/**
	 * atan2 takes x before y, so the angle is measured from +y toward +x: (1, 0) gives 90 and (0,
	 * 1) gives 0, and the negated angle is written. rotation, drawBounds and correction stay
	 * unchanged.
	 */
	public void setDirection(float x, float y) {
		final float angle = (float) Math.toDegrees(Math.atan2(x, y));
		Matrix.setIdentityM(rotationMatrix, 0);
		MatrixUtil.setRotation(rotationMatrix, -angle, 0, 0, 1);
	}
	
	@Override
	public void setFriction(float friction) {
    	motion.normalize().scale(friction);
	}
	
	/**
	 * Allocates offsetMatrix on first use; once set, it enters applyParent for this sprite and for
	 * every descendant. Needs stage for the layer.
	 */
	public void setOffset(float xRatio, float yRatio) {
		if (offsetMatrix == null)
			offsetMatrix = new float[16];
		MatrixUtil.setTranslation(offsetMatrix, xRatio, yRatio, stage.getLayer());
	}
	
	public void setMass(float mass) {
		this.mass = mass;
	}
	
	public void setRotation(float degrees) {				                                              
    	// The matrix angle is a tenth of degrees, negated, so 45 gives -4.5; rotation keeps the
    	// raw degrees.
    	final float angle = -degrees / 10f;
    	rotation = degrees;
    	MatrixUtil.setRotation(rotationMatrix, angle, 0, 0, 1);
    	
    	// correction becomes motion minus motion turned by +degrees/10, the opposite of the matrix
    	// angle; only x and y of the rotated vector are read.
    	Matrix.setIdentityM(GlHelper.tempMatrix, 0);
    	MatrixUtil.setRotation(GlHelper.tempMatrix, -angle, 0, 0, 1);
    	originVector[0] = motion.x;
    	originVector[1] = motion.y;
    	Matrix.multiplyMV(GlHelper.tempVector, 0, GlHelper.tempMatrix , 0, originVector, 0); // rotate the motion vector by the opposite angle
    	correction.x = motion.x - GlHelper.tempVector[0];
    	correction.y = motion.y - GlHelper.tempVector[1];
    	
    	if (baseBounds != null) {
    		// recalculate the draw bounds from the rotated base bounds
    		
    		GlHelper.tempMatrix[0] = baseBounds.left;
            GlHelper.tempMatrix[1] = baseBounds.top;
            GlHelper.tempMatrix[2] = 0;
            GlHelper.tempMatrix[3] = 1;
            
	    	GlHelper.tempMatrix[4] = baseBounds.right;
	        GlHelper.tempMatrix[5] = baseBounds.top;
	        GlHelper.tempMatrix[6] = 0;
	        GlHelper.tempMatrix[7] = 1;
	        
	        GlHelper.tempMatrix[8] = baseBounds.left;
	        GlHelper.tempMatrix[9] = baseBounds.bottom;
	        GlHelper.tempMatrix[10] = 0;
	        GlHelper.tempMatrix[11] = 1;
	        
	        GlHelper.tempMatrix[12] = baseBounds.right;
	        GlHelper.tempMatrix[13] = baseBounds.bottom;
	        GlHelper.tempMatrix[14] = 0;
	        GlHelper.tempMatrix[15] = 1;
	    	
	        // Each corner is one column of tempMatrix, with z 0 and w 1, rotated into the matching
	        // slot of mvpMatrix, which serves as scratch here; the renderers rebuild mvpMatrix on
	        // every draw.
	        Matrix.multiplyMV(GlHelper.mvpMatrix, 0, rotationMatrix, 0, GlHelper.tempMatrix, 0);
			Matrix.multiplyMV(GlHelper.mvpMatrix, 4, rotationMatrix, 0, GlHelper.tempMatrix, 4);
			Matrix.multiplyMV(GlHelper.mvpMatrix, 8, rotationMatrix, 0, GlHelper.tempMatrix, 8);
	   		Matrix.multiplyMV(GlHelper.mvpMatrix, 12, rotationMatrix, 0, GlHelper.tempMatrix, 12);
	    		
	   		// find the bounding box of the rotated corners
	   		    		
	   		float left = GlHelper.mvpMatrix[0];
	   		float top = GlHelper.mvpMatrix[1];
	   		float right = GlHelper.mvpMatrix[0];
	   		float bottom = GlHelper.mvpMatrix[1];
	   		
	   		for (int i = 4; i < 16; i += 4) {
	   			if (left > GlHelper.mvpMatrix[i]) {
	   				left = GlHelper.mvpMatrix[i];
	   			}
	   			if (top < GlHelper.mvpMatrix[i + 1]) {
	   				top = GlHelper.mvpMatrix[i + 1];
	   			}
	   			if (right < GlHelper.mvpMatrix[i]) {
	   				right = GlHelper.mvpMatrix[i];
	   			}
	   			if (bottom > GlHelper.mvpMatrix[i + 1]) {
	   				bottom = GlHelper.mvpMatrix[i + 1];
	   			}
	   		}
    		
    		// If rotationMatrix is a quarter turn, a base box with left -10, right 10, bottom -5,
    		// top 5 becomes left -5, right 5, bottom -10, top 10. bounds is not refreshed until
    		// the next setPosition.
    		drawBounds.set(left, right, top, bottom);
    	}
    }
	
	/**
	 * Runs the same hull computation as setRotation, using cornersBuffer and tempMatrix as
	 * scratch, but only while boundsDirty is set. The flag is not cleared here, so each call
	 * repeats the work.
	 */
	public void updateBounds() {
		if (boundsDirty && baseBounds != null) {
    		cornersBuffer[0] = baseBounds.left;
            cornersBuffer[1] = baseBounds.top;
            cornersBuffer[2] = 0;
            cornersBuffer[3] = 1;
            
            cornersBuffer[4] = baseBounds.right;
            cornersBuffer[5] = baseBounds.top;
            cornersBuffer[6] = 0;
            cornersBuffer[7] = 1;
            
            cornersBuffer[8] = baseBounds.left;
            cornersBuffer[9] = baseBounds.bottom;
            cornersBuffer[10] = 0;
            cornersBuffer[11] = 1;
            
            cornersBuffer[12] = baseBounds.right;
            cornersBuffer[13] = baseBounds.bottom;
            cornersBuffer[14] = 0;
            cornersBuffer[15] = 1;
	    	
	        Matrix.multiplyMV(GlHelper.tempMatrix, 0, rotationMatrix, 0, cornersBuffer, 0);
	        Matrix.multiplyMV(GlHelper.tempMatrix, 4, rotationMatrix, 0, cornersBuffer, 4);
	        Matrix.multiplyMV(GlHelper.tempMatrix, 8, rotationMatrix, 0, cornersBuffer, 8);
	        Matrix.multiplyMV(GlHelper.tempMatrix, 12, rotationMatrix, 0, cornersBuffer, 12);
	    		
	   		// find the bounding box of the rotated corners
	   		    		
	   		float left = GlHelper.tempMatrix[0];
	   		float top = GlHelper.tempMatrix[1];
	   		float right = GlHelper.tempMatrix[0];
	   		float bottom = GlHelper.tempMatrix[1];
	   		
	   		for (int i = 4; i < 16; i += 4) {
	   			if (left > GlHelper.tempMatrix[i]) {
	   				left = GlHelper.tempMatrix[i];
	   			}
	   			if (top < GlHelper.tempMatrix[i + 1]) {
	   				top = GlHelper.tempMatrix[i + 1];
	   			}
	   			if (right < GlHelper.tempMatrix[i]) {
	   				right = GlHelper.tempMatrix[i];
	   			}
	   			if (bottom > GlHelper.tempMatrix[i + 1]) {
	   				bottom = GlHelper.tempMatrix[i + 1];
	   			}
	   		}
    		
    		drawBounds.set(left, right, top, bottom);
    	}
	}
	
	public float getMass() {
		return mass;
	}

	@Override
	public void queueRemoval() {
		stage.queueRemoval(this);
	}

	@Override
	public boolean isActive() {
		// Returns true once bounds have been given or scale is non-zero; resetTo and recycle both
		// make it false.
		return baseBounds != null || scale != 0;
	}

	@Override
	public void beginRender() {
		if (this.renderer != null) {
			this.renderer.bind(this);
		}
	}

	@Override
	public void endRender() {
		if (this.renderer != null) {
			this.renderer.unbind(this);
		}
	}

	@Override
	public float getSpeed() {
		return motion.length();
	}

	public Node getRoot() {
		return parent != null ? parent.getRoot() : this;
	}

	public WorldListener getCallback() {
		return callback;
	}

	/**
	 * Unlike resetTo, this also clears stage, so setStage is needed before setPosition or queueRemoval.
	 * resId is zeroed first, so the checks below see 0.
	 */
	public void recycle() {
		resId = 0;
		
		parent = null;
		stage = null;
		
		renderer = null;
		callback = null;
		boundsDirty = false;
		
		motion.setZero();
		correction.setZero();
		
		Matrix.setIdentityM(modelMatrix, 0);
		if (rotationMatrix != null) {
			Matrix.setIdentityM(rotationMatrix, 0);
		}
		if (pivotMatrix != null) {
			pivotMatrix = null;
		}
		if (offsetMatrix != null) {
			offsetMatrix = null;
		}
		
		rotation = 0f;
		mass = 1f;
		setScale(0.0f);
		baseBounds = null;
		drawBounds = null;
		bounds = null;
		
		if (resId != IdGenerator.particleId) {
			if (resId == IdGenerator.emitterId) {
		
			}
		}
	}
}
