package com.zalbenor.ropecut;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The player's lives: at most MAX_LIVES; a lost level takes one, and one comes back every
 * LIFE_PERIOD of real time until the maximum, also while the app is closed. While resumed it
 * tells its listener once a second.
 */
public class ProgressTracker {
	public interface ProgressListener {
		void onProgress(int difficultyId, long remain);
	}

	static final int MAX_LIVES = 5;
	static final long LIFE_PERIOD = 10 * 60 * 1000L;

	private static ProgressTracker instance = null;

	private SharedPreferences prefs;
	private ProgressListener listener = null;
	private Timer timer = null;
	private int lifeCount = MAX_LIVES;
	// when the next life comes back, in ms; meaningful below the maximum
	private long nextLifeTime = 0;

	private ProgressTracker() {
	}

	public static synchronized ProgressTracker getInstance() {
		if (instance == null)
			instance = new ProgressTracker();
		return instance;
	}

	/**
	 * Reads the saved lives; with none saved, the player has all of them.
	 */
	public synchronized void init(Context context) {
		prefs = context.getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);
		lifeCount = prefs.getInt("life_count", MAX_LIVES);
		nextLifeTime = prefs.getLong("next_life_time", 0);
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public synchronized int getLifeCount() {
		regenerate();
		return lifeCount;
	}

	/**
	 * Seconds until the next life comes back; 0 at the maximum.
	 */
	public synchronized long getRemainingTime() {
		regenerate();
		if (lifeCount >= MAX_LIVES)
			return 0;
		return (nextLifeTime - System.currentTimeMillis() + 999) / 1000;
	}

	/**
	 * A lost level takes a life; the wait for its return starts when the first one is taken.
	 */
	public synchronized void useLife() {
		regenerate();
		if (lifeCount <= 0)
			return;
		if (lifeCount >= MAX_LIVES)
			nextLifeTime = System.currentTimeMillis() + LIFE_PERIOD;
		lifeCount--;
		save();
	}

	public synchronized void resume() {
		if (timer != null)
			return;
		timer = new Timer(true);
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				ProgressListener l = listener;
				if (l != null)
					l.onProgress(getLifeCount(), getRemainingTime());
			}
		}, 1000, 1000);
	}

	public synchronized void pause() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void regenerate() {
		long now = System.currentTimeMillis();
		if (lifeCount >= MAX_LIVES || now < nextLifeTime)
			return;
		long periods = (now - nextLifeTime) / LIFE_PERIOD + 1;
		lifeCount = (int) Math.min(MAX_LIVES, lifeCount + periods);
		nextLifeTime += periods * LIFE_PERIOD;
		save();
	}

	private void save() {
		prefs.edit().putInt("life_count", lifeCount).putLong("next_life_time", nextLifeTime).commit();
	}
}
