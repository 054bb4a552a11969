package com.zalbenor.ropecut;

/**
 * The info panel's buttons: primary replays the level, secondary goes on to the next one.
 */
class InfoPanelListener implements InfoPanel.PanelListener {
	final MainActivity activity;

	InfoPanelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrimary() {
		activity.loadLevel();
	}

	@Override
	public void onSecondary() {
		activity.blockEngine.setLevelId(activity.blockEngine.getLevelId() + 1);
		activity.showInterstitial();
		activity.loadLevel();
	}
}
