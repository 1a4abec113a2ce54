package com.quabevex.xengine;

import com.quabevex.xengine.graphics.BufferRegistry;
import com.zendetor.effect.SpinCycler;
import com.zendetor.pool.RenderQueue;

/**
 * Test fixture: an engine activity holding the managers the world code reads and a 480x800
 * scene, built without onCreate (no GL surface, window or sound).
 */
public class TestEngine extends XEngineActivity {

	@Override
	public Scene createFirstScene() {
		return null;
	}

	@Override
	public void initGame() {
	}

	public static TestEngine create() {
		return install(new TestEngine());
	}

	/** Gives any engine activity (the game's own too) the managers and scene, without onCreate. */
	public static <T extends XEngineActivity> T install(T a) {
		a.eventBus = new EventBus();
		a.contactManager = new ContactManager();
		a.renderQueue = new RenderQueue(a);
		a.bufferRegistry = new BufferRegistry(a);
		a.spinCycler = new SpinCycler(a);
		a.currentScene = new Scene(a);
		a.currentScene.resize(480, 800);
		return a;
	}
}
