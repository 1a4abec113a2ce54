/*
 * Tests contact by comparing the distance between centres with the sum of the two scales. A
 * touching pair goes to the first registered PairConstraint whose ids match the sprites' resource
 * ids in either order, or else to a shared VelocityConstraint.
 */
package com.quabevex.xengine;

import com.a.a.spatial.Node;
import com.a.a.spatial.Sprite;

import java.util.ArrayList;

/**
 * Dispatches sprite contacts to a matching pair constraint, or to the default solver.
 */
public final class ContactManager {
	
	private static int INITIAL_CAPACITY = 256;
	
	private ArrayList constraints;
	
	VelocityConstraint solver;
	
	ContactManager(){
		constraints = new ArrayList(INITIAL_CAPACITY);
		solver = new VelocityConstraint();
	}
	
	public void clear(){
		constraints.clear();
	}

	/**
	 * The scan runs in insertion order, so a later constraint for the same id pair is never
	 * reached.
	 */
	public void resolveContact(Sprite a, Sprite b) {
		for(int i = 0, n = constraints.size(); i < n; i++){
			PairConstraint pairCons = (PairConstraint) constraints.get(i);
			
			if((pairCons.idA == a.resId && pairCons.idB == b.resId) || (pairCons.idB == a.resId && pairCons.idA == b.resId)){
				pairCons.resolve(a, b);
				return;
			}
		}
		
		solver.resolve(a, b);
	}
	
	public void add(PairConstraint constraint){
		constraints.add(constraint);
	}
	
	public boolean checkContact(Node a, Node b){
		float x = a.modelMatrix[12] - b.modelMatrix[12];
		float y = a.modelMatrix[13] - b.modelMatrix[13];
		float r = a.scale + b.scale;
		// Squared distances avoid a square root, and exact touching counts. Example: centres (0,0)
		// and (3,4) with scales 2 and 3 give 25 <= 25, a contact.
		return x * x + y * y <= r * r;
	}

	public VelocityConstraint getSolver() {
		return solver;
	}

}
