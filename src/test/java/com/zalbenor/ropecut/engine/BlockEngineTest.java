/*
 * Plays levels from the app's level files in a BlockEngine with no frame loop, so game time only
 * moves when the test advances it. until() steps the engine one tick at a time and checks eating
 * until the start time lies the given seconds behind the wall clock or the level ends. swipe() and
 * tap() send down, move and up actions in world units, and the listener writes the outcome into
 * result. SOLUTIONS plays every level to a three-star win, and the other tests trigger each way to
 * lose and the rail limits.
 */
package com.zalbenor.ropecut.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalbenor.ropecut.item.Chain;
import com.zalbenor.ropecut.item.Level;
import com.zalbenor.ropecut.item.LevelManager;
import com.zalbenor.ropecut.item.Particle;
import com.zalbenor.ropecut.item.RopeSegment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Levels from the app's level files, played in BlockEngine step by step, with touches in world
 * coordinates as SceneTouchListener hands them on.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockEngineTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private BlockEngine engine;
	private Level level;
	private String result;

	@Before
	public void loadSounds() {
		SoundManager.getInstance().loadSounds(context);
	}

	private void play(int levelId) {
		level = LevelManager.getInstance().loadLevel(context, levelId);
		engine = new BlockEngine();
		engine.setLevel(level);
		result = null;
		engine.setListener(new BlockEngine.BlockEngineListener() {
			@Override
			public void onWin(int stars) {
				result = "win " + stars;
			}

			@Override
			public void onFail() {
				result = "fail";
			}
		});
	}

	/** Plays up to the given time of the level, in seconds, or to its end. */
	private void until(double seconds) {
		// Loops while less than the given seconds have passed since the start time; the loop
		// relies on each advance moving the start time earlier, and on real time passing.
		while (result == null && engine.getStartTime() > System.currentTimeMillis() - seconds * 1000) {
			engine.advance(1);
			engine.processEating(null, null);
		}
	}

	private void swipe(double x0, double y0, double x1, double y1, double seconds) {
		// Sixty move steps, each followed by seconds × 10 ticks: a 3 s drag gets 30 ticks per
		// step, 1800 in all, while a cut passes 0 and happens at one instant of game time.
		engine.doAction(BlockEngine.ACTION_TYPE.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 60; i++) {
			engine.doAction(BlockEngine.ACTION_TYPE.ACTION_MOVE, x0 + (x1 - x0) * i / 60, y0 + (y1 - y0) * i / 60);
			engine.advance((int) (seconds * 10));
		}
		engine.doAction(BlockEngine.ACTION_TYPE.ACTION_UP, x1, y1);
	}

	private void tap(double x, double y) {
		engine.doAction(BlockEngine.ACTION_TYPE.ACTION_DOWN, x, y);
		engine.doAction(BlockEngine.ACTION_TYPE.ACTION_UP, x, y);
	}

	/**
	 * Each line: a level id, then at a time (s) a cut or a tap, or a drag and how long it takes.
	 */
	private static final String[] SOLUTIONS = {
			"0; 0.5 cut 40 12 60 12",
			"1; 0.5 cut 20 10 80 10",
			"2; 0.5 cut 20 12 40 12; 6 cut 40 37 60 37",
			"3; 0.3 cut 20 12 40 12",
			"4; 0.5 cut 10 12 30 12; 2.4 tap 14 30; 2.9 tap 14 30; 3.4 tap 14 30",
			"5; 0.3 cut 20 12 40 12; 2 tap 30 38",
			"6; 0.5 cut 15 12 28 12; 3.3 cut 45 15 60 15",
			"7; 0.5 cut 40 12 60 12",
			"8; 0.5 cut 30 10 70 10",
			"9; 0.3 cut 10 12 30 12; 8 cut 30 40 50 40",
			"10; 0.5 drag 20 12 90 12 3; 9 cut 70 18 90 18",
			"11; 0.5 drag 50 15 28 15 1; 1.5 cut 10 12 25 12; 2.5 drag 28 15 90 15 3; 8.2 cut 65 22 85 22" };

	@Test
	public void everyLevelIsWonWithThreeStars() {
		for (String solution : SOLUTIONS) {
			// "4; 0.5 cut 10 12 30 12; 2.4 tap 14 30" gives id 4, then moves split into time, kind
			// and numbers; v keeps the same indices as m, so v[2] is the first coordinate and v[6]
			// a drag's duration.
			String[] moves = solution.split("; ");
			play(Integer.parseInt(moves[0]));
			for (int i = 1; i < moves.length; i++) {
				String[] m = moves[i].split(" ");
				double[] v = new double[m.length];
				for (int k = 2; k < m.length; k++)
					v[k] = Double.parseDouble(m[k]);
				until(Double.parseDouble(m[0]));
				if (m[1].equals("tap"))
					tap(v[2], v[3]);
				else
					swipe(v[2], v[3], v[4], v[5], m[1].equals("drag") ? v[6] : 0);
			}
			// Thirty seconds gives the candy time to reach its goal; the solution string is the
			// assert message, naming the failing line.
			until(30);
			assertEquals(solution, "win 3", result);
			assertTrue(level.getParticle().isRemoved());
		}
		// Twelve solutions for getTotalLevelCount 11, the highest level id, so every level is
		// covered.
		assertEquals(SOLUTIONS.length, LevelManager.getInstance().getTotalLevelCount() + 1);
	}

	@Test
	public void aSecondStartKeepsOneFrameLoopAndStopEndsIt() throws Exception {
		play(0);
		final AtomicInteger frames = new AtomicInteger();
		engine.setEventHandler(frames::incrementAndGet);
		engine.start();
		engine.start();
		Thread.sleep(1000);
		engine.stop();
		int counted = frames.get();
		// Two start calls must still give one frame loop: more than 30 frames in a second but no
		// more than one loop's 1000 / FRAME_MILLIS plus slack, and none after stop.
		assertTrue(counted > 30 && counted <= 1000 / BlockEngine.FRAME_MILLIS + 2);
		Thread.sleep(200);
		assertEquals(counted, frames.get());
	}

	@Test
	public void ropesSettleUnderGravity() {
		play(0);
		until(15);
		Particle candy = level.getParticle();
		// the rope rests at half its length (15) and stretches under the candy's weight
		assertEquals(21.5, candy.getY(), 0.5);
		assertEquals(0, candy.getVelocityY(), 0.5);
		assertNull(result);
	}

	@Test
	public void aSwipeBesideTheRopeCutsNothing() {
		play(0);
		// The rope hangs at x 50, so a cut starting at x 52 misses it and nodes 1 to 19 keep their
		// links; the later cut from 40 to 60 drops the candy below y 28 within a second.
		swipe(52, 12, 70, 12, 0);
		for (Chain.Node node : level.getChains().get(0).getNodes().subList(1, 20))
			assertTrue(node.getPrev() != null);
		swipe(40, 12, 60, 12, 0);
		until(1);
		assertTrue(level.getParticle().getY() > 28);
	}

	@Test
	public void theCandyLeavingTheWorldIsLost() {
		play(10);
		swipe(10, 20, 30, 20, 0);
		until(5);
		assertEquals("fail", result);
		// Leaving the world loses the level without removing the candy.
		assertTrue(level.getParticle().getY() > Level.WORLD_HEIGHT);
		assertFalse(level.getParticle().isRemoved());
	}

	@Test
	public void theTimeRunningOutLosesTheLevel() {
		play(0);
		// With level 0's 60 s limit, 1 s still shows at 59.5 s and the loss comes by 61 s.
		until(59.5);
		assertNull(result);
		assertEquals(1, engine.getRemainingTime());
		until(61);
		assertEquals("fail", result);
		assertEquals(0, engine.getRemainingTime());
	}

	@Test
	public void theSpikesDestroyTheCandy() {
		play(6);
		// Cutting from 15 to 60 goes past the winning cut, which stops at 28, and the candy ends
		// on the spikes.
		swipe(15, 12, 60, 12, 0);
		until(5);
		assertEquals("fail", result);
		assertTrue(level.getParticle().isRemoved());
	}

	@Test
	public void aLitElectricBarDestroysTheCandy() {
		play(7);
		// Waiting until the bar is lit at 3.4 s, instead of cutting at 0.5 s as the solution does,
		// sends the candy into it.
		until(3.4);
		assertTrue(level.getFlashers().get(0).isLit());
		swipe(40, 12, 60, 12, 0);
		until(5);
		assertEquals("fail", result);
		assertTrue(level.getParticle().isRemoved());
	}

	@Test
	public void aSpiderReachingTheCandyLosesTheLevel() {
		play(8);
		// With no input the spider reaches the candy between 8.3 and 8.4 s.
		until(8.3);
		assertNull(result);
		until(8.4);
		assertEquals("fail", result);
		assertFalse(level.getParticle().isRemoved());
	}

	@Test
	public void aTimedStarVanishesUncollected() {
		play(5);
		until(2);
		assertTrue(level.getCountdowns().get(0).isReady());
		// Cutting at 2 s instead of 0.3 s leaves the timed star uncollected, so no stars are
		// counted.
		swipe(20, 12, 40, 12, 0);
		until(2.5);
		assertFalse(level.getCountdowns().get(0).isDone());
		assertEquals(0, engine.getStarCount());
	}

	@Test
	public void aRailDragStopsAtTheRailsEnds() {
		play(10);
		RopeSegment rail = level.getRopeSegments().get(0);
		// The 60-unit rail starts at x 20, so a drag to 95 stops at 80 and the rope's first node
		// follows; dragging to (5, 20) stops at 20 and stays at the rail's y of 12.
		swipe(20, 12, 95, 12, 1);
		assertEquals(80, rail.getPointX(), 1e-9);
		assertEquals(80, rail.getRope().getFirstNode().getX(), 1e-9);
		swipe(80, 12, 5, 20, 1);
		assertEquals(20, rail.getPointX(), 1e-9);
		assertEquals(12, rail.getPointY(), 1e-9);
	}
}
