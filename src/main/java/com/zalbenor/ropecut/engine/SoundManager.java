/*
 * Holds the game's audio in one shared instance: short effects play through a SoundPool and
 * background music through a MusicPlayer. loadSettings and saveSettings keep a master switch plus
 * per-effect and music switches in private shared preferences under matching keys, and each effect
 * plays only when its own switch and the master switch are both on. loadSounds must run before any
 * effect is played, since it creates the pool and records the context that startMusic passes to
 * the music player.
 */
package com.zalbenor.ropecut.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zalbenor.ropecut.R;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SoundManager {

	/**
	 * Created lazily by getInstance and returned to every later caller.
	 */
	private static SoundManager instance;
	private SoundPool soundPool;
	private boolean soundEnabled;
	private boolean clickEnabled;
	private boolean explodeEnabled;
	private boolean failEnabled;
	private boolean pickEnabled;
	private boolean bubbleEnabled;
	private boolean winEnabled;
	private boolean musicEnabled;
	private boolean scoreEnabled;
	private boolean eatEnabled;
	private boolean breakEnabled;
	private boolean electronEnabled;
	/**
	 * Applied to each effect as it plays and given to the music only when it starts; setVolume
	 * does not change a track already playing.
	 */
	private float volumeLeft;
	private float volumeRight;
	/**
	 * SoundPool handles from loadSounds; 0 until then.
	 */
	private int clickSoundId;
	private int explodeSoundId;
	private int failSoundId;
	private int pickSoundId;
	private int bubbleSoundId;
	private int winSoundId;
	private int scoreSoundId;
	private int eatSoundId;
	private int breakSoundId;
	private int electronSoundId;
	private int clickStreamId;
	private int explodeStreamId;
	private int failStreamId;
	private int pickStreamId;
	private int bubbleStreamId;
	private int winStreamId;
	private int scoreStreamId;
	private int eatStreamId;
	private int breakStreamId;
	private int electronStreamId;
	private MusicPlayer musicPlayer;
	private ScheduledExecutorService scheduler;
	private Context context;

	/**
	 * Every switch starts off and both volumes at full until loadSettings or a setter changes
	 * them.
	 */
	private SoundManager() {
		this.soundPool = null;
		this.soundEnabled = false;
		

		this.clickEnabled = false;
		this.explodeEnabled = false;
		this.failEnabled = false;
		this.pickEnabled = false;
		this.bubbleEnabled = false;
		this.winEnabled = false;
		this.musicEnabled = false;
		this.scoreEnabled = false;
		this.eatEnabled = false;
		this.breakEnabled = false;
		this.electronEnabled = false;
		this.volumeLeft = 1.0f;
		this.volumeRight = 1.0f;
		this.clickSoundId = 0;
		this.explodeSoundId = 0;
		this.failSoundId = 0;
		this.pickSoundId = 0;
		this.bubbleSoundId = 0;
		this.winSoundId = 0;
		this.scoreSoundId = 0;
		this.eatSoundId = 0;
		this.breakSoundId = 0;
		this.electronSoundId = 0;

		/* stream ids are set when the sounds are played */
		this.clickStreamId = -1;
		this.explodeStreamId = -1;
		this.failStreamId = -1;
		this.pickStreamId = -1;
		this.bubbleStreamId = -1;
		this.winStreamId = -1;
		this.scoreStreamId = -1;
		this.eatStreamId = -1;
		this.breakStreamId = -1;
		this.electronStreamId = -1;
		this.musicPlayer = null;
		scheduler = Executors.newScheduledThreadPool(5);
		context = null;

	}

	public static SoundManager getInstance() {
		if (instance == null)
			instance = new SoundManager();
		return instance;
	}

	/**
	 * Stops the music and frees the pool; the pool is nulled so a later loadSounds builds and
	 * loads a new one, and no effect may be played before that.
	 */
	public synchronized void release() {
		stopAll();
		soundPool.release();
		soundPool = null;
	}

	public void setVolume(float left, float right) {
		volumeLeft = left;
		volumeRight = right;
	}

	/**
	 * commit writes the preferences synchronously before returning.
	 */
	public void saveSettings(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("all_key", soundEnabled);
		editor.putBoolean("click_key", clickEnabled);
		editor.putBoolean("explode_key", explodeEnabled);
		editor.putBoolean("fail_key", failEnabled);
		editor.putBoolean("pick_key", pickEnabled);
		editor.putBoolean("bubble_key", bubbleEnabled);
		editor.putBoolean("win_key", winEnabled);
		editor.putBoolean("score_key", scoreEnabled);
		editor.putBoolean("music_key", musicEnabled);
		editor.putBoolean("eat_key", eatEnabled);
		editor.putBoolean("break_key", breakEnabled);
		editor.putBoolean("electron_key", electronEnabled);
        editor.commit();
	}

	/**
	 * Music follows the switch at once: it starts only if the music switch is also on, and
	 * startMusic does nothing while a player already exists.
	 */
	public void setSoundEnabled(boolean enable) {
		soundEnabled = enable;
		if(soundEnabled && musicEnabled)
			startMusic();
		else
			stopMusic();
	}

	/**
	 * The pool is built and filled only on the first call after construction or release; later
	 * calls just replace the stored context. It mixes up to 10 streams on the music stream type,
	 * and since SoundPool loads asynchronously an effect played right after this may not sound
	 * yet.
	 */
	public synchronized void loadSounds(Context ctx) {
		if (soundPool == null) {
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
			clickSoundId = soundPool.load(ctx, R.raw.click, 1);
			explodeSoundId = soundPool.load(ctx, R.raw.explode, 1);
			failSoundId = soundPool.load(ctx, R.raw.fail, 1);
			pickSoundId = soundPool.load(ctx, R.raw.pick, 1);
			bubbleSoundId = soundPool.load(ctx, R.raw.bubble, 1);
			winSoundId = soundPool.load(ctx, R.raw.win, 1);
			scoreSoundId = soundPool.load(ctx, R.raw.score, 1);
			eatSoundId = soundPool.load(ctx, R.raw.eat, 1);
			breakSoundId = soundPool.load(ctx, 2131558400, 1);
			electronSoundId = soundPool.load(ctx, R.raw.electron, 1);
		}
		context = ctx;
	}

	/**
	 * Each switch defaults to on when nothing was saved.
	 */
	public void loadSettings(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);
		soundEnabled = preferences.getBoolean("all_key", true);
		clickEnabled = preferences.getBoolean("click_key", true);
		explodeEnabled = preferences.getBoolean("explode_key", true);
		failEnabled = preferences.getBoolean("fail_key", true);
		pickEnabled = preferences.getBoolean("pick_key", true);
		bubbleEnabled = preferences.getBoolean("bubble_key", true);
		winEnabled = preferences.getBoolean("win_key", true);
		scoreEnabled = preferences.getBoolean("score_key", true);
		musicEnabled = preferences.getBoolean("music_key", true);
		eatEnabled = preferences.getBoolean("eat_key", true);
		breakEnabled = preferences.getBoolean("break_key", true);
		electronEnabled = preferences.getBoolean("electron_key", true);
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void playBreak() {
		if (breakEnabled && soundEnabled)
			breakStreamId = soundPool.play(breakSoundId, volumeLeft,
					volumeRight, 0, 0, 1);
	}

	public void playBubble() {
		if (bubbleEnabled && soundEnabled)
			bubbleStreamId = soundPool.play(bubbleSoundId, volumeLeft,
					volumeRight, 0, 0, 1);
	}

	public void playClick() {
		if (clickEnabled && soundEnabled)
			clickStreamId = soundPool.play(clickSoundId, volumeLeft,
					volumeRight, 0, 0, 1);
	}

	public void playEat() {
		if (eatEnabled && soundEnabled)
			eatStreamId = soundPool
					.play(eatSoundId, volumeLeft, volumeRight, 0, 0, 1);
	}

	public void playElectron() {
		if (electronEnabled && soundEnabled)
			electronStreamId = soundPool.play(electronSoundId, volumeLeft,
					volumeRight, 0, 0, 1);
	}

	public void playExplode() {
		if (explodeEnabled && soundEnabled)
			explodeStreamId = soundPool.play(explodeSoundId, volumeLeft,
					volumeRight, 0, 0, 1);
	}

	public void playFail() {
		if (failEnabled && soundEnabled)
			failStreamId = soundPool
					.play(failSoundId, volumeLeft, volumeRight, 0, 0, 1);
	}

	public synchronized void startMusic() {
		// Does nothing unless both switches are on and no player exists, so repeated calls never
		// start a second track; an IOException leaves musicPlayer null and skips play.
		if (musicEnabled && soundEnabled && musicPlayer == null){
			try {
				musicPlayer = new MusicPlayer(context, R.raw.orchid);
			} catch (IOException e) {
			}
			if (musicPlayer != null)
				musicPlayer.play(true,volumeLeft, volumeRight);
		}
	}

	public void playPick() {
		if (pickEnabled && soundEnabled)
			pickStreamId = soundPool
					.play(pickSoundId, volumeLeft, volumeRight, 0, 0, 1);
	}

	public void playScore() {
		if (scoreEnabled && soundEnabled)
			scoreStreamId = soundPool.play(scoreSoundId, volumeLeft,
					volumeRight, 0, 0, 1);
	}

	public void playWin() {
		if (winEnabled && soundEnabled)
			winStreamId = soundPool
					.play(winSoundId, volumeLeft, volumeRight, 0, 0, 1);
	}

	public void stopEat() {
	}

	public void stopWin() {
	}

	public void stopClick() {
	}

	public void stopExplode() {
	}

	public void stopFail() {
	}

	public void stopPick() {
	}

	public void stopBubble() {
	}

	/**
	 * Nulling the field lets a later startMusic create a new player.
	 */
	public synchronized void stopMusic() {
		if (musicPlayer != null){
			musicPlayer.stop();
			musicPlayer = null;
		}
	}

	public void stopScore() {

	}

	public void stopAll() {
		stopClick();
		stopPick();
		stopBubble();
		stopMusic();
		stopScore();
		stopWin();
		stopElectron();
		stopBreak();
		stopExplode();
		stopEat();
		stopFail();
	}

	public void stopBreak() {
	}

	public void stopElectron() {
	}

}
