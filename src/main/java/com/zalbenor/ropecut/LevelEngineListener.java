package com.zalbenor.ropecut;

import com.zalbenor.ropecut.engine.BlockEngine;
import com.zalbenor.ropecut.item.LevelManager;

/**
 * Hears the end of a level from the engine's thread: a win records the stars and unlocks the
 * next level, a fail uses a life; the info panel then shows the result on the UI thread.
 */
class LevelEngineListener implements BlockEngine.BlockEngineListener {
	final MainActivity activity;

	LevelEngineListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onWin(final int stars) {
		int levelId = activity.blockEngine.getLevelId();
		activity.unlockLevel(levelId + 1);
		WaterpipeProgress.getInstance().recordLevel(levelId, stars);
		WaterpipeProgress.getInstance().saveProgress(activity);
		final boolean hasNext = levelId < LevelManager.getInstance().getTotalLevelCount();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InfoPanel panel = activity.overlayPanel;
				panel.setTitle(activity.getString(R.string.win_title));
				panel.setProgress(stars);
				panel.setContent(true, activity.getString(R.string.win_message), hasNext, null);
				panel.show();
			}
		});
	}

	@Override
	public void onFail() {
		ProgressTracker.getInstance().useLife();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InfoPanel panel = activity.overlayPanel;
				panel.setTitle(activity.getString(R.string.fail_title));
				panel.setProgress(0);
				panel.setContent(false, activity.getString(R.string.fail_message), false, null);
				panel.show();
			}
		});
	}
}
