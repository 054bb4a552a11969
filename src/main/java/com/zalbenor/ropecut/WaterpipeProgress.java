/*
 * Keeps the best result per level id in a lazily created singleton map, mirrored to shared
 * preferences under waterpipe_level plus the id. loadProgress fills the map at startup,
 * recordLevel only raises values, and saveProgress writes every entry.
 */
package com.zalbenor.ropecut;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WaterpipeProgress {

	private Map<Integer, Integer> bestLevels = new HashMap<>();
	private static WaterpipeProgress instance = null;

	private WaterpipeProgress() {

	}

	public static WaterpipeProgress getInstance() {
		if (instance == null)
			instance = new WaterpipeProgress();
		return instance;
	}

	/**
	 * Returns -1 for a level with no recorded result.
	 */
	public int getBestLevel(int levelId) {
		if (bestLevels.containsKey(levelId))
			return bestLevels.get(levelId);
		else
			return -1;
	}

	/**
	 * Keeps the maximum: with 3 stored, recording 2 keeps 3 and recording 5 stores 5.
	 */
	public void recordLevel(int id, int level) {
		if (!bestLevels.containsKey(id) || bestLevels.get(id) < level)
			bestLevels.put(id, level);
	}


	public void saveProgress(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		Iterator<Map.Entry<Integer, Integer>> iterator = this.bestLevels.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Integer> entry = iterator.next();
			editor.putInt("waterpipe_level" + entry.getKey().toString(), entry.getValue());
		}
		editor.commit();
	}

	// Reads consecutive saved entries, stopping at the first missing one.
	public void loadProgress(Context context, int countOfLevels) {
		// E.g. with a count of 10 and keys for 0, 1 and 3 saved, only 0 and 1 are loaded; loaded
		// values overwrite matching entries already in the map.
		SharedPreferences prefs = context.getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);
		for (int i = 0; i < countOfLevels; i++) {
			String key = "waterpipe_level" + i;
			if (!prefs.contains(key))
				break;
			bestLevels.put(i, prefs.getInt(key, -1));
		}
	}
}
