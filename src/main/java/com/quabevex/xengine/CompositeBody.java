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
	
	public CompositeBody(XEngineActivity activity, Stage stage, float x, float y, int resId) {
		super(activity, stage, x, y, resId);
		
		// Runs in the constructor while children is still empty, so both values reflect this body
		// alone.
		setScale(computeScale());
		setMass(computeMass());
	}
	
	/** Scale of this body; the children's scales are looked up but not included. */
	private float computeScale(){
		float total = scale;
		
		for(int i = 0; i < children.size(); i++){
			float childScale = ((Sprite)children.get(i)).scale;
		}
		
		return total;
	}
	
	@Override
	public float getMass(){
		// The sum of this body and its children. VelocityConstraint takes 1/getMass as inverse
		// mass, so adding children changes its response.
		return computeMass();
	}
	
	
	/**
	 * Sums this body's value with those of its children.
	 */
	private float computeMass(){
		// super.getMass is used so the override is not called on itself.
		float mass = super.getMass();
		
		for(int i = 0; i < children.size(); i++)
			mass += ((Sprite)children.get(i)).getMass();
		
		return mass;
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
	public void draw(Camera camera) {
		super.draw(camera);
		
		for(int i = 0; i < children.size(); i++)
			((Sprite)children.get(i)).draw(camera);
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
		// the activity's buffer registry.
		sprite.parent = this;
		sprite.stage = stage;
		
		activity.bufferRegistry.register(sprite);
		setScale(computeScale());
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
		
		setScale(computeScale());
	}
	
	@Override
	public void updateBounds(){
		super.updateBounds();
		
		for(int i = 0; i < children.size(); i++)
			((Sprite)children.get(i)).updateBounds();
	}
}
