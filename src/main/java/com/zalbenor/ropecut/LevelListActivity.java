/*
 * Shows the level selection screen: a grid of one album's levels, arrows to move between albums,
 * the life count with its refill timer, a sound toggle and a banner ad. onCreate restores the
 * unlocked level and album from shared preferences, loads the level catalog and saved best
 * results, and builds the grid through RatingAdapter. Life ticks from ProgressTracker reach
 * refreshStats on the UI thread through LevelListProgressListener and RefreshRunnable. A tapped
 * cell is handled by LevelItemClickListener, which saves the choice and opens MainActivity;
 * onResume then re-reads the unlocked level.
 */
package com.zalbenor.ropecut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zalbenor.ropecut.engine.SoundManager;
import com.zalbenor.ropecut.item.LevelManager;
import com.zalbenor.ropecut.widget.adapter.RatingAdapter;

import java.io.IOException;
import java.text.DecimalFormat;

public class LevelListActivity extends AppCompatActivity {

	protected GridView levelGrid;

	/**
	 * Highest level id the player may open; reloaded from preferences in onCreate and in each
	 * onResume.
	 */
	protected int unlockedLevelId = 0;
	protected int lastLevelId = 0;
	/**
	 * Index of the shown album in LevelManager's difficulty list; onCreate clamps it into range
	 * and the arrows move it by one.
	 */
	protected int albumIndex = 0;
	protected RatingAdapter levelAdapter = null;
	private AdView adView;
	private Button voiceButton = null;
	private Button leftButton = null;
	private Button rightButton = null;
	private TextView albumNameText = null;
	private TextView timeCopyText;
	private TextView lifeCountText;
	private TextView timeText;

	private View lifeDialog;

	private View rewardDialog;
	private LevelManager.Album currentAlbum = null;

	/**
	 * Gives the grid a fixed width of 84 dp per column with 80 dp columns, 5 px spacing and no
	 * stretching; e.g. 4 columns at density 2 yield a 672 px wide grid of 160 px columns.
	 */
	private void sizeGrid(GridView gridView) {
		int columnCount = currentAlbum.getColumnCount();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scale = metrics.density;
		gridView.setLayoutParams(new LinearLayout.LayoutParams((int) (84L * columnCount * scale), LinearLayout.LayoutParams.MATCH_PARENT));
		gridView.setColumnWidth((int) (80 * scale));
		gridView.setHorizontalSpacing(5);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(columnCount);
	}

	private void loadBannerAd() {
		adView = findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		adView.setAdListener(new BannerAdListener(this));
		adView.loadAd(adRequest);
	}

	// Formats a number of seconds as mm:ss.
	protected String formatTime(long totalSeconds) {
		// The long is cast to int, and both parts are padded to two digits, e.g. 125 s gives 2
		// minutes and 125 - 120 = 5 seconds, so 02:05; past 99 minutes the minute part grows to
		// three digits.
		int seconds = (int) totalSeconds;
		DecimalFormat formatter = new DecimalFormat("00");
		int minutes = seconds / 60;
		String minStr = formatter.format(minutes);
		seconds = (minutes == 0) ? (seconds % 60) : (seconds - 60 * minutes);
		String secStr = formatter.format(seconds);
		return minStr + ":" + secStr;
	}

	/**
	 * Moves the system music volume one step with the volume UI shown, then hands the new level to
	 * SoundManager as a ratio, e.g. 7 of 15 gives about 0.47.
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

	protected void updateVoiceButton() {
		voiceButton.setBackground(SoundManager.getInstance().isSoundEnabled() ? getResources().getDrawable(R.drawable.btn_volume_on) : getResources().getDrawable(R.drawable.btn_volume_off));
	}

	/**
	 * Copies the current music level into SoundManager as a ratio without changing it; onResume
	 * calls it so the two match when the screen returns.
	 */
	protected void syncVolume() {
		AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float ratio = (float) currentVolume / (float) maxVolume;
		SoundManager.getInstance().setVolume(ratio, ratio);
	}

	/**
	 * At or above ProgressTracker.MAX_LIVES the timer shows the full-life string, otherwise the
	 * remaining refill time as mm:ss; the second time view mirrors the first.
	 */
	public void refreshStats() {
		int lifeCount = ProgressTracker.getInstance().getLifeCount();

		timeText.setText(lifeCount >= ProgressTracker.MAX_LIVES ? getResources().getString(R.string.full_life) : formatTime(ProgressTracker.getInstance().getRemainingTime()));
		timeCopyText.setText(timeText.getText());
		lifeCountText.setText(Integer.toString(lifeCount));
	}

	/**
	 * Only hides the life dialog once a life is available; showing it is left to updateArrows.
	 */
	protected void updateLifeOverlay() {
		if (ProgressTracker.getInstance().getLifeCount() > 0)
			lifeDialog.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBack(View view) {
		super.finish();
	}

	public void onCloseLife(View view) {
		SoundManager.getInstance().playClick();
		lifeDialog.setVisibility(View.GONE);
	}

	public void onCloseReward(View view) {
		SoundManager.getInstance().playClick();
		rewardDialog.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature has to run before setContentView adds content, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// From API 21 the window goes fullscreen with a transparent status bar and a black
		// navigation bar.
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
		setContentView(R.layout.level_list);
		SharedPreferences prefs = getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);

		// With no saved data both ids start at 0, and the last played level defaults to the
		// unlocked one.
		unlockedLevelId = prefs.getInt("unlock_level_id", 0);
		lastLevelId = prefs.getInt("last_level_id", unlockedLevelId);
		albumIndex = prefs.getInt("last_album_id", 0);

		levelGrid = findViewById(R.id.level_grid);
		voiceButton = findViewById(R.id.btn_voice);
		lifeCountText = findViewById(R.id.text_life_count);
		timeText = findViewById(R.id.text_time);
		timeCopyText = findViewById(R.id.text_time_copy);
		lifeDialog = findViewById(R.id.life_container);
		rewardDialog = findViewById(R.id.reward_container);
		leftButton = findViewById(R.id.btn_left);
		rightButton = findViewById(R.id.btn_right);
		albumNameText = findViewById(R.id.text_album_name);

		// The tracker is initialised and given its listener before refreshStats reads the life
		// count below.
		ProgressTracker.getInstance().init(this);
		ProgressTracker.getInstance().setListener(progressListener);
		// A failed catalog load is only printed; the code below still reads the album list.
		try {
			LevelManager.getInstance().loadAllLevels(this);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Asks for one entry more than the level count; loading stops early at the first unsaved
		// entry.
		WaterpipeProgress.getInstance().loadProgress(this, LevelManager.getInstance().getTotalLevelCount() + 1);

		// Clamps a stale saved album index into range, e.g. 5 with three albums becomes 2.
		if (albumIndex < 0)
			albumIndex = 0;
		else if (albumIndex >= LevelManager.getInstance().getDifficulties().size()) {
			albumIndex = LevelManager.getInstance().getDifficulties().size() - 1;
		}
		currentAlbum = LevelManager.getInstance().getDifficulties().get(albumIndex);
		levelAdapter = new RatingAdapter(currentAlbum, unlockedLevelId, R.drawable.btn_level_background, R.drawable.btn_level_background_solved, this);
		albumNameText.setText(currentAlbum.getName());
		levelGrid.setAdapter(levelAdapter);
		sizeGrid(levelGrid);

		levelGrid.setOnItemClickListener(new LevelItemClickListener(this));

		refreshStats();
		updateArrows();

		SoundManager.getInstance().loadSounds(this);
		SoundManager.getInstance().loadSettings(this);

		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

		loadBannerAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SoundManager.getInstance().release();
		adView.destroy();
	}

	/**
	 * Volume keys are consumed here so SoundManager follows each step; all other keys get the
	 * default handling.
	 */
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
	 * Rebuilds the adapter and grid for the previous album; updateArrows hides this button on
	 * album 0.
	 */
	public void onLeft(View view) {
		SoundManager.getInstance().playClick();
		albumIndex--;
		currentAlbum = LevelManager.getInstance().getDifficulties().get(albumIndex);
		levelAdapter = new RatingAdapter(currentAlbum, unlockedLevelId, R.drawable.btn_level_background, R.drawable.btn_level_background_solved, this);
		albumNameText.setText(currentAlbum.getName());
		levelGrid.setAdapter(levelAdapter);
		sizeGrid(levelGrid);
		updateArrows();
	}

	public void onMakeLives(View view) {
		SoundManager.getInstance().playClick();
		rewardDialog.setVisibility(View.VISIBLE);
	}

	/**
	 * Pauses the banner, the life timer and the music; onResume restarts each of them.
	 */
	@Override
	protected void onPause() {
		adView.pause();
		ProgressTracker.getInstance().pause();
		SoundManager.getInstance().stopMusic();
		super.onPause();
	}

	public void onPolicyClick(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Re-reads the unlocked level, which MainActivity.unlockLevel may have raised in preferences,
	 * and pushes it into the current adapter; the album index is not re-read.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);

		unlockedLevelId = prefs.getInt("unlock_level_id", 0);
		lastLevelId = prefs.getInt("last_level_id", unlockedLevelId);

		levelAdapter.setCurrentIndex(unlockedLevelId);
		ProgressTracker.getInstance().resume();
		refreshStats();
		updateArrows();
		syncVolume();
		SoundManager.getInstance().startMusic();
		adView.resume();
	}

	/**
	 * Mirror of onLeft; updateArrows hides this button on the last album.
	 */
	public void onRight(View view) {
		SoundManager.getInstance().playClick();
		albumIndex++;
		currentAlbum = LevelManager.getInstance().getDifficulties().get(albumIndex);
		levelAdapter = new RatingAdapter(currentAlbum, unlockedLevelId, R.drawable.btn_level_background, R.drawable.btn_level_background_solved, this);
		albumNameText.setText(currentAlbum.getName());
		levelGrid.setAdapter(levelAdapter);
		sizeGrid(levelGrid);
		updateArrows();
	}

	/**
	 * Flips the sound setting, redraws the button and saves the setting at once.
	 */
	public void onVoice(View view) {
		SoundManager.getInstance().playClick();
		SoundManager.getInstance().setSoundEnabled(!SoundManager.getInstance().isSoundEnabled());
		updateVoiceButton();
		SoundManager.getInstance().saveSettings(this);
	}

	/**
	 * A field initializer, so the listener exists before onCreate registers it with
	 * ProgressTracker.
	 */
	protected ProgressTracker.ProgressListener progressListener = new LevelListProgressListener(this);

	/**
	 * Besides the arrows, refreshes the voice button and shows the life dialog when no lives
	 * remain. The left arrow is gone on album 0 and the right one on the last album, e.g. with
	 * three albums only index 1 shows both.
	 */
	protected void updateArrows() {
		updateVoiceButton();

		if (ProgressTracker.getInstance().getLifeCount() > 0)
			lifeDialog.setVisibility(View.GONE);
		else
			lifeDialog.setVisibility(View.VISIBLE);

		if (albumIndex == 0)
			leftButton.setVisibility(View.GONE);
		else
			leftButton.setVisibility(View.VISIBLE);
		if (albumIndex >= LevelManager.getInstance().getDifficulties().size() - 1)
			rightButton.setVisibility(View.GONE);
		else
			rightButton.setVisibility(View.VISIBLE);
	}


}
