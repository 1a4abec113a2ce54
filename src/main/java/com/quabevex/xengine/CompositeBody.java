package com.quabevex.xengine;

import android.opengl.Matrix;
import com.a.a.spatial.Sprite;
import com.a.a.spatial.Stage;

import java.util.ArrayList;

/**
 * A sprite that groups child sprites and forwards its updates to them.
 */
public class CompositeBody extends Sprite {
	
	float[] scratchMatrix = new float[16];
	
	protected ArrayList children = new ArrayList();
	
	public CompositeBody(XEngineActivity activity, Stage stage, float scale, float width, int resId) {
		super(activity, stage, scale, width, resId);
		
		// Runs in the constructor while children is still empty, so both values reflect this body
		// alone.
		setScale(computeMass());
		setAlpha(computeExtent());
	}
	
	/** Mass of this body; the children's masses are looked up but not included. */
	private float computeMass(){
		float mass = scale;
		
		for(int i = 0; i < children.size(); i++){
			float childMass = ((Sprite)children.get(i)).scale;
		}
		
		return mass;
	}
	
	@Override
	public float getAlpha(){
		// The sum of this body and its children. VelocityConstraint takes 1/getAlpha as inverse
		// mass, so adding children changes its response.
		return computeExtent();
	}
	
	
	/**
	 * Sums this body's value with those of its children.
	 */
	private float computeExtent(){
		// super.getAlpha is used so the override is not called on itself.
		float reach = super.getAlpha();
		
		for(int i = 0; i < children.size(); i++)
			reach += ((Sprite)children.get(i)).getAlpha();
		
		return reach;
	}
	
	@Override
	public void setStage(Stage s) {
		// Each forwarding method applies to this body first, then to every child in insertion
		// order.
		super.setStage(s);
		
		for(int i = 0; i < children.size(); i++)
			((Sprite)children.get(i)).setStage(s);
	}
	
	@Override
	public void onTouch(Camera camera) {
		super.onTouch(camera);
		
		for(int i = 0; i < children.size(); i++)
			((Sprite)children.get(i)).onTouch(camera);
	}
	
	@Override 
	public void setVelocity(float x, float y){
		super.setVelocity(x, y);
		
		for(int i = 0; i < children.size(); i++)
			((Sprite)children.get(i)).setVelocity(x, y);
	}

	@Override
	public void update(long delta){
		super.update(delta);
		
		for(int i = 0; i < children.size(); i++)
			((Sprite)children.get(i)).update(delta);
	}
	
	public void addChild(Sprite sprite){
		children.add(sprite);	
	
		// A child takes this body as parent and shares its stage. Its buffer is registered with
		// the activity's tracker.
		sprite.parent = this;
		sprite.stage = stage;
		
		activity.renderStateTracker.register(sprite);
		setScale(computeMass());
	}
	
	/** 
	 * Disconnects the matrix structure from its parent.
	 * The child node retains its rotation and position.
	 */
	public void removeChild(Sprite sprite){
		children.remove(sprite);
		
		Matrix.setIdentityM(scratchMatrix, 0);
		// The full model transform is baked into the child's own matrices, and its parent link is
		// cleared only after the copies.
		sprite.applyModel(scratchMatrix);
		System.arraycopy(scratchMatrix, 0, sprite.modelMatrix, 0, 16);
		Matrix.setIdentityM(scratchMatrix, 0);
		// The child keeps its own rotation.
		sprite.copyRotation(scratchMatrix);
		System.arraycopy(scratchMatrix, 0, sprite.rotationMatrix, 0, 16);
		sprite.parent = null;
		
		stage.add(sprite);
		
		setScale(computeMass());
	}
	
	@Override
	public void updateBounds(){
		super.updateBounds();
		
		for(int i = 0; i < children.size(); i++)
			((Sprite)children.get(i)).updateBounds();
	}
}
