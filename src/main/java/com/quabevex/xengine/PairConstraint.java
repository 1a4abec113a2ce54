package com.quabevex.xengine;

import com.a.a.spatial.Sprite;

/**
 * Resolves a contact between two sprites with the given resource ids.
 */
public abstract class PairConstraint {
	
	 protected int idA, idB;
	
	 /**
	  * Order does not matter: ContactManager matches (idA, idB) against both sprite orders.
	  */
	 protected PairConstraint(int idA, int idB){
		this.idA = idA;
		this.idB = idB;
	 }
	
	public abstract void resolve(Sprite a, Sprite b);
}
