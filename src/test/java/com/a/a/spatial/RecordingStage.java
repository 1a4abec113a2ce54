/*
 * A Stage for tests that keeps every node passed to add or queueRemoval in public lists in call
 * order; remove and tick do nothing, and the layer and height are fixed.
 */
package com.a.a.spatial;

import java.util.ArrayList;
import java.util.List;

/** Test stage that records insertions (add) and queued removals (queueRemoval). */
public class RecordingStage implements Stage {
	public final List<Node> inserted = new ArrayList<Node>();
	public final List<Node> removed = new ArrayList<Node>();

	public boolean add(Node n) { n.stage = this; inserted.add(n); return true; }
	public void queueRemoval(Node n) { removed.add(n); }
	public void remove(Node n) {}
	public void tick(long t, boolean visible) {}
	public float getLayer() { return 2; }
	public float getHeight() { return 0; }
}
