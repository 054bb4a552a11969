/*
 * Robolectric tests that drive the level list screen through its own views and check what it shows
 * and saves. Each test seeds the app's preferences file with unlock, star, life or sound values,
 * builds the activity, then clicks arrows, grid items or buttons and reads back labels,
 * visibility, started intents and saved keys. Values written before open() are read while the
 * activity is set up. The resume test writes while the screen is open and needs a pause and resume
 * to pick them up. The small helpers here are shared by every test and hide the view lookups.
 */
package com.zalbenor.ropecut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalbenor.ropecut.engine.SoundManager;
import com.zalbenor.ropecut.widget.DrawableStatusButton;
import com.zalbenor.ropecut.widget.adapter.RatingAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LevelListActivityTest {
	/**
	 * Preferences file the activity reads its progress from and writes to; tests put keys such as
	 * unlock_level_id or life_count here before building the screen.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);

	@Before
	public void media() {
		// Gives every media source a 100 ms duration and no preparation delay, because
		// Robolectric's shadow player rejects data sources it has no info for and the screens play
		// sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	private LevelListActivity open() {
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// grid has child views that getChildAt can return.
		return Robolectric.buildActivity(LevelListActivity.class).setup().get();
	}

	private String text(LevelListActivity list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	private void tapLevel(LevelListActivity list, int index) {
		GridView grid = list.findViewById(R.id.level_grid);
		// The index is passed as both position and row id, so the click listener gets the same
		// value for either.
		grid.performItemClick(grid.getChildAt(index), index, index);
	}

	/**
	 * Forces a 48×48 layout, draws into an ARGB bitmap and samples the point (24, 5) near the top
	 * centre; the packed ARGB result only equals a Color.rgb value when fully opaque.
	 */
	private int pixel(View view) {
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		view.layout(0, 0, 48, 48);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(24, 5);
	}

	@Test
	public void theListShowsTheAlbumItsLevelsAndTheLives() {
		// Level 1 is unlocked and every one of the 12 levels, waterpipe_level0 to
		// waterpipe_level11, gets one star; commit writes synchronously so the activity sees it.
		SharedPreferences.Editor saved = prefs.edit().putInt("unlock_level_id", 1);
		for (int i = 0; i < 12; i++)
			saved.putInt("waterpipe_level" + i, 1);
		saved.commit();
		LevelListActivity list = open();
		// the last level's stars are read too
		assertEquals(1, WaterpipeProgress.getInstance().getBestLevel(11));
		assertEquals("Novice", text(list, R.id.text_album_name));
		assertEquals("5", text(list, R.id.text_life_count));
		assertEquals("Full", text(list, R.id.text_time));
		// The first album has no previous album, so the left arrow is gone.
		assertEquals(View.GONE, list.findViewById(R.id.btn_left).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_right).getVisibility());
		GridView grid = list.findViewById(R.id.level_grid);
		assertEquals(3, grid.getCount());
		assertEquals("2", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_lable)).getText().toString());
		// Index 1 is global level 1, which unlock_level_id 1 opens, so it shows its number 2;
		// index 2 lies past it and shows an empty label.
		assertEquals("", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_lable)).getText().toString());
	}

	@Test
	public void theArrowsSwitchAlbums() {
		LevelListActivity list = open();
		// Three clicks from the first album reach the fourth and last one, where the right arrow
		// hides.
		list.findViewById(R.id.btn_right).performClick();
		list.findViewById(R.id.btn_right).performClick();
		list.findViewById(R.id.btn_right).performClick();
		assertEquals("Expert", text(list, R.id.text_album_name));
		assertEquals(View.GONE, list.findViewById(R.id.btn_right).getVisibility());
		assertEquals(3, ((GridView) list.findViewById(R.id.level_grid)).getNumColumns());
		list.findViewById(R.id.btn_left).performClick();
		assertEquals("Intermediate", text(list, R.id.text_album_name));
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_right).getVisibility());
	}

	@Test
	public void comingBackUnlocksTheLevelsWonMeanwhile() {
		ActivityController<LevelListActivity> controller = Robolectric.buildActivity(LevelListActivity.class).setup();
		LevelListActivity list = controller.get();
		// Two clicks show the third album, whose grid holds global levels 6, 7 and 8.
		list.findViewById(R.id.btn_right).performClick();
		list.findViewById(R.id.btn_right).performClick();
		// Written while the screen is open, so only the pause and resume below can make the list
		// reread it.
		prefs.edit().putInt("unlock_level_id", 7).commit();
		controller.pause().resume();
		GridView grid = list.findViewById(R.id.level_grid);
		// With unlock_level_id 7, index 1 (global 3·2+1 = 7) is open and index 2 (global 8) stays
		// locked.
		assertFalse(((RatingAdapter.RatingItem) grid.getAdapter().getItem(1)).isLocked());
		assertTrue(((RatingAdapter.RatingItem) grid.getAdapter().getItem(2)).isLocked());
	}

	@Test
	public void anUnlockedLevelOpensTheGameScreen() {
		prefs.edit().putInt("unlock_level_id", 4).commit();
		LevelListActivity list = open();
		// One click shows the second album, global levels 3 to 5; tapping index 2 (level 5) starts
		// nothing, index 1 (level 4) starts the game.
		list.findViewById(R.id.btn_right).performClick();
		tapLevel(list, 2);
		// getNextStartedActivity removes the intent it returns, so null here means the locked tap
		// started nothing.
		assertNull(shadowOf(list).getNextStartedActivity());
		tapLevel(list, 1);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(4, prefs.getInt("last_level_id", -1));
		assertEquals(1, prefs.getInt("last_album_id", -1));
		// the list opens again on the album last played
		assertEquals("Beginner", text(open(), R.id.text_album_name));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void withNoLivesTheLifeDialogShows() {
		// No lives and the next one due in 65 s, so the timer copy reads 01:05 or a little less
		// once time has passed.
		prefs.edit().putInt("life_count", 0).putLong("next_life_time", System.currentTimeMillis() + 65000).commit();
		LevelListActivity list = open();
		View dialog = list.findViewById(R.id.life_container);
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertTrue(text(list, R.id.text_time_copy).matches("01:0[0-5]"));
		// its lives button shows the drawable of its status
		DrawableStatusButton lives = (DrawableStatusButton) ((ViewGroup) dialog).getChildAt(4);
		assertEquals(Color.rgb(0x2f, 0xa8, 0x4f), pixel(lives));
		lives.setStatus(0);
		assertEquals(Color.rgb(0x5a, 0x5a, 0x5a), pixel(lives));
		// With zero lives, tapping a level after closing the dialog starts no game and the dialog
		// is visible again.
		list.onCloseLife(null);
		tapLevel(list, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		list.onMakeLives(null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.reward_container).getVisibility());
		list.onCloseReward(null);
		assertEquals(View.GONE, list.findViewById(R.id.reward_container).getVisibility());
	}

	@Test
	public void aLifeComingBackRefreshesTheListAndClosesTheDialog() throws Exception {
		// The next life is due 1.5 s from now; the loop below waits up to 120 × 20 ms = 2.4 s,
		// idling the main looper each pass so posted timer updates run.
		prefs.edit().putInt("life_count", 0).putLong("next_life_time", System.currentTimeMillis() + 1500).commit();
		LevelListActivity list = open();
		assertEquals(View.VISIBLE, list.findViewById(R.id.life_container).getVisibility());
		for (int i = 0; i < 120 && !text(list, R.id.text_life_count).equals("1"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("1", text(list, R.id.text_life_count));
		// Once a life is back the next wait starts at ten minutes, read as 10:00 or 09:59
		// depending on elapsed time.
		assertTrue(text(list, R.id.text_time).matches("10:00|09:59"));
		assertEquals(View.GONE, list.findViewById(R.id.life_container).getVisibility());
	}

	@Test
	public void soundVolumePolicyAndBack() {
		ActivityController<LevelListActivity> controller = Robolectric.buildActivity(LevelListActivity.class).setup();
		LevelListActivity list = controller.get();
		// The voice button turns sound off and saves all_key false.
		list.findViewById(R.id.btn_voice).performClick();
		assertFalse(SoundManager.getInstance().isSoundEnabled());
		assertFalse(prefs.getBoolean("all_key", true));
		// A fresh screen after destroying the old one still has sound off, so the setting outlives
		// the activity.
		controller.pause().stop().destroy();
		open();
		assertFalse(SoundManager.getInstance().isSoundEnabled());
		list = open();
		list.findViewById(R.id.btn_voice).performClick();
		assertTrue(SoundManager.getInstance().isSoundEnabled());

		// Volume keys are reported as handled even with a null event.
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));

		list.onPolicyClick(null);
		Intent browser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The policy intent opens the URL held in the privacy_policy_url string resource.
		assertEquals(Uri.parse(list.getString(R.string.privacy_policy_url)), browser.getData());
		list.onBack(null);
		assertTrue(list.isFinishing());
	}
}
