package com.zalbenor.ropecut;

import com.zalbenor.ropecut.engine.BlockEngine;

/**
 * Called from the engine's thread after each frame; the activity posts the redraw.
 */
class EngineEventHandler implements BlockEngine.EventHandler {
	final MainActivity activity;

	EngineEventHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStep() {
		activity.postSceneUpdate();
	}
}
