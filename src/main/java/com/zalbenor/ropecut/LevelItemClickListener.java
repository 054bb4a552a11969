/*
 * Starts a level when a grid cell of the level list is tapped, provided lives remain and the level
 * is unlocked; the choice is saved to shared preferences before the game activity launches.
 */
package com.zalbenor.ropecut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.zalbenor.ropecut.engine.SoundManager;
import com.zalbenor.ropecut.item.LevelManager;

class LevelItemClickListener implements AdapterView.OnItemClickListener {
	final LevelListActivity activity;

	LevelItemClickListener(LevelListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(
			AdapterView<?> adapter,
			View view,
			int index,
			long id) {
		// With no lives, updateArrows makes the life dialog visible and nothing starts.
		if (ProgressTracker.getInstance().getLifeCount() <= 0) {
			activity.updateArrows();
			return;
		}
		int levelId = LevelManager.getInstance().getGlobalLevelIndex(activity.albumIndex, index);
		// Cells past the highest unlocked level ignore taps.
		if (levelId > activity.unlockedLevelId)
			return;

		SharedPreferences prefs = activity.getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("unlock_level_id", activity.unlockedLevelId);
		editor.putInt("last_level_id", levelId);
		editor.putInt("last_album_id", activity.albumIndex);
		// commit writes synchronously, so MainActivity finds these values when its onCreate reads
		// them.
		editor.commit();

		SoundManager.getInstance().playClick();

		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivityForResult(intent, 1);
	}
}
