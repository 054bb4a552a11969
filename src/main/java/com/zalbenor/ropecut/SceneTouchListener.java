/*
 * Converts each raw touch on the scene view into one of the engine's three gesture actions,
 * mapping pixel coordinates through the scene view before calling doAction.
 */
package com.zalbenor.ropecut;

import android.view.MotionEvent;
import android.view.View;

import com.zalbenor.ropecut.engine.BlockEngine;

/**
 * Hands touches on the scene to the engine, in world coordinates.
 */
class SceneTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	SceneTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		BlockEngine.ACTION_TYPE action;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				action = BlockEngine.ACTION_TYPE.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_MOVE:
				action = BlockEngine.ACTION_TYPE.ACTION_MOVE;
				break;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture counts as a release, so the engine still drops the held hook and
			// the gesture under way.
			case MotionEvent.ACTION_CANCEL:
				action = BlockEngine.ACTION_TYPE.ACTION_UP;
				break;
			default:
				return false;
		}
		activity.blockEngine.doAction(action, activity.sceneView.toWorldX(event.getX()),
				activity.sceneView.toWorldY(event.getY()));
		// Consuming the press keeps the rest of the gesture coming to this listener.
		return true;
	}
}
