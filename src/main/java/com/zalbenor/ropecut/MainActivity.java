/*
 * Hosts the game screen for one level: scene and status views that both draw from a shared
 * BlockEngine, an InfoPanel overlay, a sound toggle and an interstitial ad. onCreate reads the
 * last played and unlocked level from the same preferences as the level list and wires listeners
 * to the engine, views and panel; onPostCreate then loads the level and starts the engine. Level
 * switches go through loadLevel, which stops the engine, swaps the level and restarts it.
 * unlockLevel writes progress back to preferences, where LevelListActivity picks it up in
 * onResume.
 */
package com.zalbenor.ropecut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalbenor.ropecut.engine.BlockEngine;
import com.zalbenor.ropecut.engine.GameSceneView;
import com.zalbenor.ropecut.engine.GameStatusView;
import com.zalbenor.ropecut.engine.SoundManager;
import com.zalbenor.ropecut.item.Level;
import com.zalbenor.ropecut.item.LevelManager;

public class MainActivity extends AppCompatActivity {

	/**
	 * Mirror the preference keys last_level_id and unlock_level_id; unlockLevel writes both back.
	 */
	private int lastLevelId = 0;
	private int unlockedLevelId = 0;
	private int albumId = 0;
	private Button voiceButton = null;
	/**
	 * Kept so loadLevel can re-attach it after each level swap.
	 */
	private BlockEngine.BlockEngineListener engineListener = null;

	GameSceneView sceneView;
	GameStatusView statusView;
	InterstitialAd interstitialAd;
	BlockEngine blockEngine = new BlockEngine();
	InfoPanel overlayPanel;

	/**
	 * Only a RESULT_OK reply reloads, taking the last played level from preferences; other result
	 * codes leave the current level as it is.
	 */
	protected void onLevelResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			SharedPreferences prefs = getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);

			unlockedLevelId = prefs.getInt("unlock_level_id", 0);
			lastLevelId = prefs.getInt("last_level_id", unlockedLevelId);
			blockEngine.setLevelId(lastLevelId);
			loadLevel();
		}
	}

	/**
	 * Same volume step as in the level list: one system step, then the new level as a ratio to
	 * SoundManager.
	 */
	protected void adjustVolume(boolean up) {
		AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
		manager.adjustStreamVolume(
				AudioManager.STREAM_MUSIC,
				up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float ratio = (float) currentVolume / (float) maxVolume;
		SoundManager.getInstance().setVolume(ratio, ratio);
	}

	/**
	 * Acts only when levelId is past the last played level, then raises the unlocked level if
	 * needed and saves both. E.g. with last 3 and unlocked 5, unlockLevel(4) saves last 4 and
	 * unlocked 5, while unlockLevel(2) does nothing.
	 */
	protected void unlockLevel(int levelId) {
		if (lastLevelId < levelId) {
			lastLevelId = levelId;
			if (unlockedLevelId < levelId)
				unlockedLevelId = levelId;
			SharedPreferences prefs = getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("unlock_level_id", unlockedLevelId);
			editor.putInt("last_level_id", lastLevelId);
			editor.commit();
		}
	}

	/**
	 * Creates a new interstitial on each call and starts loading it; showInterstitial shows it
	 * only once loaded.
	 */
	protected void loadInterstitial() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		interstitialAd.loadAd(new AdRequest.Builder().build());

		interstitialAd.setAdListener(new InterstitialListener(this));
	}

	/**
	 * Runs SceneUpdater on the UI thread through the scene view, so callers on other threads can
	 * request a scene update.
	 */
	public void postSceneUpdate() {
		sceneView.post(new SceneUpdater(this));
	}

	protected void updateVoiceButton() {
		voiceButton.setBackground(SoundManager.getInstance().isSoundEnabled() ? getResources().getDrawable(R.drawable.btn_sound_on) : getResources().getDrawable(R.drawable.btn_sound_off));
	}

	protected void syncVolume() {
		AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float ratio = (float) currentVolume / (float) maxVolume;
		SoundManager.getInstance().setVolume(ratio, ratio);
	}

	/**
	 * Only request code 1 is routed to onLevelResult; other codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			this.onLevelResult(resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.BLACK);
		}
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.main);
		SharedPreferences prefs = getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);

		unlockedLevelId = prefs.getInt("unlock_level_id", 0);
		lastLevelId = prefs.getInt("last_level_id", unlockedLevelId);
		albumId = prefs.getInt("last_album_id", 0);

		// The engine gets the level id now; the level itself is loaded in onPostCreate.
		blockEngine.setLevelId(lastLevelId);

		voiceButton = findViewById(R.id.btn_voice);
		sceneView = findViewById(R.id.game_scene);
		sceneView.setBlockEngine(blockEngine);
		statusView = findViewById(R.id.game_status);
		statusView.setBlockEngine(blockEngine);

		// The panel starts hidden, and its button callbacks go to InfoPanelListener.
		overlayPanel = new InfoPanel(this);
		overlayPanel.hide();
		overlayPanel.setListener(new InfoPanelListener(this));

		sceneView.setOnTouchListener(new SceneTouchListener(this));

		blockEngine.setEventHandler(new EngineEventHandler(this));
		engineListener = new LevelEngineListener(this);
		blockEngine.setListener(engineListener);

		updateVoiceButton();
		loadInterstitial();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP: {
				adjustVolume(true);
				return true;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				adjustVolume(false);
				return true;
			}
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Stops the engine and the music; an interruption while stopping is swallowed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			blockEngine.stop();
			SoundManager.getInstance().stopMusic();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Runs after onCreate and onStart and before onResume, so the first level is loaded, prepared
	 * and started before onResume starts the engine again.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		loadLevel();
		try {
			blockEngine.prepare();
			blockEngine.start();
		} catch (InterruptedException e) {
		}
	}

	public void onReplay(View view) {
		loadLevel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			blockEngine.start();
			syncVolume();
			SoundManager.getInstance().startMusic();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Stops the engine and returns to the level list, whose onResume re-reads the saved progress.
	 */
	public void onSelectLevel(View view) {
		try {
			blockEngine.stop();
		} catch (InterruptedException e) {
		}
		super.finish();
	}

	public void onVoice(View view) {
		SoundManager.getInstance().playClick();
		SoundManager.getInstance().setSoundEnabled(!SoundManager.getInstance().isSoundEnabled());
		updateVoiceButton();
		SoundManager.getInstance().saveSettings(this);
	}

	/**
	 * Does nothing if the ad has not finished loading.
	 */
	protected void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Loads the engine's current level id from LevelManager. synchronized keeps two reloads on
	 * this activity from interleaving their stop, set and start steps. If no level comes back, the
	 * engine keeps the old one running.
	 */
	public synchronized void loadLevel() {
		Level currentLevel = LevelManager.getInstance().loadLevel(this, blockEngine.getLevelId());
		if (currentLevel != null) {
			try {
				blockEngine.stop();
				blockEngine.setLevel(currentLevel);
				// Re-attaches the kept listener after the level swap, before the engine restarts.
				blockEngine.setListener(engineListener);
				blockEngine.start();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
