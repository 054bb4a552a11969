/*
 * Runs on the UI thread to redraw the level list's life count, timer and life dialog.
 */
package com.zalbenor.ropecut;

class RefreshRunnable implements Runnable {
	final LevelListProgressListener owner;

	RefreshRunnable(LevelListProgressListener parent) {
		this.owner = parent;
	}

	@Override
	public void run() {
		owner.activity.refreshStats();
		owner.activity.updateLifeOverlay();
	}
}
