package com.zalbenor.ropecut;

/**
 * Runs on the UI thread through a view post and redraws the scene and the status band.
 */
class SceneUpdater implements Runnable {
	final MainActivity activity;

	SceneUpdater(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sceneView.invalidate();
		activity.statusView.invalidate();
	}
}
