package com.a.a.spatial;

import java.util.ArrayList;
import java.util.List;

/** Test stage that records insertions (contains) and queued removals (add). */
public class RecordingStage implements Stage {
	public final List<Node> inserted = new ArrayList<Node>();
	public final List<Node> removed = new ArrayList<Node>();

	public boolean contains(Node n) { n.stage = this; inserted.add(n); return true; }
	public void add(Node n) { removed.add(n); }
	public void remove2(Node n) {}
	public void tick(long t, boolean visible) {}
	public float getScale() { return 2; }
	public float getAspect() { return 0; }
}
