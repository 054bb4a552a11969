/*
 * Forwards each engine timer tick to the view's updateFace and returns its result unchanged.
 */
package com.zalbenor.ropecut.engine;

class GameSceneCallback implements BlockEngine.TimedCallback{
	final GameSceneView view;
	GameSceneCallback(GameSceneView v){
		this.view = v;
	}
	@Override
	public boolean onTimer(long lastTime){
		return view.updateFace(lastTime);
	}
}
