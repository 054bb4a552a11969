/*
 * Forwards each ProgressTracker tick to the UI thread through the grid to refresh lives, ignoring
 * its arguments.
 */
package com.zalbenor.ropecut;

class LevelListProgressListener implements ProgressTracker.ProgressListener {
	final LevelListActivity activity;

	LevelListProgressListener(LevelListActivity a) {
		this.activity = a;
	}

	@Override
	public void onProgress(
			int difficultyId,
			long remain) {
		activity.levelGrid.post(new RefreshRunnable(this));
	}
}
