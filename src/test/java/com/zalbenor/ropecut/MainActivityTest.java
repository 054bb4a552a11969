/*
 * Robolectric tests of the game screen, reached as a user reaches it: open() seeds progress,
 * builds the level list, pages to the album, taps the level and builds MainActivity from the
 * intent the list started. Touches go to sceneView in world units scaled by 8 pixels per unit, and
 * the engine runs on real time, so tests wait with waitFor, sleeping and idling the main looper
 * until the result panel shows. draw() lays out and renders the window at 800×480 into a bitmap
 * for pixel checks. Some tests call the engine listener directly to reach wins that would be slow
 * to play. The game is paused after every test.
 */
package com.zalbenor.ropecut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbenor.ropecut.engine.SoundManager;
import com.zalbenor.ropecut.item.Level;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/**
 * The game screen, opened from the level list as a user does, played with touches on the scene
 * while its engine runs in real time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);
	/**
	 * Kept so a test can resume the list after the game finishes and check what it shows.
	 */
	private ActivityController<LevelListActivity> listController;
	private ActivityController<MainActivity> controller;
	private MainActivity game;
	private Bitmap screen;

	@Before
	public void media() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void stop() {
		// Pausing after each test stops the game's clock from running on;
		// theScreensButtonsKeysAndPause checks that a pause holds it.
		controller.pause();
	}

	/** Picks the level in the list and opens the game screen that the list asks for. */
	private void open(int levelId) {
		// Unlocking up to levelId makes the tapped grid item open rather than locked.
		prefs.edit().putInt("unlock_level_id", levelId).commit();
		listController = Robolectric.buildActivity(LevelListActivity.class).setup();
		LevelListActivity list = listController.get();
		// Each album holds three levels, so levelId / 3 right clicks reach its album and levelId %
		// 3 is its grid index; for 10 that is three clicks and index 1.
		for (int i = 0; i < levelId / 3; i++)
			list.onRight(null);
		GridView grid = list.findViewById(R.id.level_grid);
		grid.performItemClick(grid.getChildAt(levelId % 3), levelId % 3, 0);
		// The list is paused as it would be when the game screen covers it, so a later resume
		// rereads progress.
		listController.pause();
		// Building from the list's own started intent hands MainActivity the same extras the app
		// would.
		controller = Robolectric.buildActivity(MainActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		game = controller.get();
		draw();
	}

	private void draw() {
		View root = game.getWindow().getDecorView();
		// Exact 800×480 measure specs fix the layout whatever the default display is; at 8 px per
		// unit the scene spans 100×60 world units.
		root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 800, 480);
		screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
	}

	/** A swipe across the scene, in world units (the scene is 800 px for 100 units). */
	private void swipe(float x0, float y0, float x1, float y1) {
		// Every event shares one down time; the ten moves step through fractions i/10, so
		// swipe(40, 12, 60, 12) passes x = 42, 44, … 60 at y = 12, i.e. pixels 336 to 480 at y 96.
		long time = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, time, x0, y0);
		for (int i = 1; i <= 10; i++)
			touch(MotionEvent.ACTION_MOVE, time, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		touch(MotionEvent.ACTION_UP, time, x1, y1);
	}

	private void touch(int action, long downTime, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x * 8, y * 8, 0);
		game.sceneView.dispatchTouchEvent(event);
		// Returns the event to MotionEvent's pool once dispatched.
		event.recycle();
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 400 × 20 ms, about 8 s of real time; the final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private boolean panelShown() {
		return game.findViewById(R.id.panel_info).getVisibility() == View.VISIBLE;
	}

	private String title() {
		return ((TextView) game.findViewById(R.id.text_info_title)).getText().toString();
	}

	@Test
	public void theGameOpensOnThePickedLevelAndDrawsIt() {
		open(3);
		assertEquals(3, game.blockEngine.getLevelId());
		Level level = game.blockEngine.getCurrentLevel();
		assertEquals(2, level.getGroupNumber());
		assertEquals(1, level.getLevelNumber());
		// The engine clock runs in real time, so the remaining time is checked with a 2 s margin.
		assertEquals(58, game.blockEngine.getRemainingTime(), 2);
		assertEquals(3, game.blockEngine.getMaxStarCount());
		assertFalse(panelShown());
		// the second album's background, and the candy where the level puts it
		assertEquals(Color.rgb(0x2d, 0x6b, 0x4a), screen.getPixel(5, 300));
		int x = (int) (level.getParticle().getX() * 8);
		int y = (int) (level.getParticle().getY() * 8);
		// OR-ing in full alpha compares only the colour channels at the candy's centre.
		assertEquals(Color.rgb(0xff, 0x4f, 0xa0), screen.getPixel(x, y) | 0xff000000);
	}

	@Test
	public void aWinUnlocksTheNextLevelAndTheListShowsItsStars() throws Exception {
		open(0);
		// The same cut that wins level 0 in BlockEngineTest.
		swipe(40, 12, 60, 12);
		waitFor(this::panelShown);
		assertEquals(game.getString(R.string.win_title), title());
		assertEquals(View.VISIBLE, game.findViewById(R.id.btn_panel_secondary).getVisibility());
		// A win on level 0 moves both the unlocked and the last played level on to 1.
		assertEquals(1, prefs.getInt("unlock_level_id", 0));
		assertEquals(1, prefs.getInt("last_level_id", 0));

		game.onSelectLevel(null);
		assertTrue(game.isFinishing());
		// Resuming the list makes it reread progress, so level 0 now draws its third star and
		// level 1 shows its number.
		listController.resume();
		GridView grid = listController.get().findViewById(R.id.level_grid);
		View first = grid.getAdapter().getView(0, null, grid);
		ImageView third = first.findViewById(R.id.iv_star_2);
		assertEquals(R.drawable.ic_star_on, shadowOf(third.getDrawable()).getCreatedFromResId());
		View second = grid.getAdapter().getView(1, null, grid);
		assertEquals("2", ((TextView) second.findViewById(R.id.tv_lable)).getText().toString());
	}

	@Test
	public void aLossUsesALifeAndReplayStartsTheLevelOver() throws Exception {
		open(10);
		// The cut that BlockEngineTest shows drops level 10's candy out of the world, losing the
		// level.
		swipe(10, 20, 30, 20);
		waitFor(this::panelShown);
		assertEquals(game.getString(R.string.fail_title), title());
		assertEquals(View.GONE, game.findViewById(R.id.btn_panel_secondary).getVisibility());
		// The loss takes one of the default five lives.
		assertEquals(4, ProgressTracker.getInstance().getLifeCount());

		Level lost = game.blockEngine.getCurrentLevel();
		game.findViewById(R.id.btn_panel_primary).performClick();
		assertFalse(panelShown());
		Level again = game.blockEngine.getCurrentLevel();
		assertNotSame(lost, again);
		// The primary button builds a fresh Level with the candy back near its start and the clock
		// reset, both checked with margins.
		assertEquals(29, again.getParticle().getY(), 3);
		assertEquals(58, game.blockEngine.getRemainingTime(), 2);
	}

	@Test
	public void theNextLevelFollowsAWinUntilTheLastLevel() throws Exception {
		open(0);
		swipe(40, 12, 60, 12);
		waitFor(this::panelShown);
		game.findViewById(R.id.btn_panel_secondary).performClick();
		assertEquals(1, game.blockEngine.getLevelId());
		assertEquals(2, game.blockEngine.getCurrentLevel().getLevelNumber());
		assertFalse(panelShown());

		// Jumping to the last level id and calling the listener directly shows the win panel
		// without playing; with no next level the secondary button is hidden.
		game.blockEngine.setLevelId(11);
		new LevelEngineListener(game).onWin(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(panelShown());
		assertEquals(View.GONE, game.findViewById(R.id.btn_panel_secondary).getVisibility());
	}

	@Test
	public void winsOnlyMoveProgressForwardAndKeepTheBestStars() {
		open(4);
		LevelEngineListener listener = new LevelEngineListener(game);
		// Win 3 stars on level 4, then 1 on level 2, then 0 on level 4: unlock and last level stay
		// at 5 rather than dropping to 3, level 2 gets its 1 star, and level 4 keeps 3 stars in
		// memory and in preferences.
		listener.onWin(3);
		game.blockEngine.setLevelId(2);
		listener.onWin(1);
		assertEquals(5, prefs.getInt("unlock_level_id", 0));
		assertEquals(5, prefs.getInt("last_level_id", 0));
		assertEquals(1, WaterpipeProgress.getInstance().getBestLevel(2));
		game.blockEngine.setLevelId(4);
		listener.onWin(0);
		assertEquals(3, WaterpipeProgress.getInstance().getBestLevel(4));
		assertEquals(3, prefs.getInt("waterpipe_level4", 0));
	}

	@Test
	public void theScreensButtonsKeysAndPause() throws Exception {
		open(1);
		Level first = game.blockEngine.getCurrentLevel();
		game.onReplay(null);
		assertNotSame(first, game.blockEngine.getCurrentLevel());

		boolean sound = SoundManager.getInstance().isSoundEnabled();
		game.findViewById(R.id.btn_voice).performClick();
		assertEquals(!sound, SoundManager.getInstance().isSoundEnabled());
		assertEquals(!sound, prefs.getBoolean("all_key", sound));
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));

		// While paused the start time moves forward with real time (at least 250 ms over a 300 ms
		// sleep), so paused time is not counted against the level.
		controller.pause();
		long paused = game.blockEngine.getStartTime();
		Thread.sleep(300);
		assertTrue(game.blockEngine.getStartTime() - paused >= 250);
		controller.resume();
		// The short sleep lets the resume settle before measuring; once running the start time
		// should barely move.
		Thread.sleep(100);
		long running = game.blockEngine.getStartTime();
		Thread.sleep(300);
		assertTrue(game.blockEngine.getStartTime() - running < 150);

		game.onSelectLevel(null);
		assertTrue(game.isFinishing());
	}
}
