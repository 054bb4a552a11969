/*
 * Tests of the ProgressTracker singleton's life counter, which is stored as life_count and
 * next_life_time in the app's preferences. saved() writes both keys and calls init so the tracker
 * reloads them; init also runs before each test. The tests cover the default of five lives, lives
 * coming back per LIFE_PERIOD up to the maximum, no drop below zero, and the once-a-second
 * listener that runs only between resume and pause.
 */
package com.zalbenor.ropecut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ProgressTrackerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("zalbenor_ropecut", Context.MODE_PRIVATE);
	private final ProgressTracker tracker = ProgressTracker.getInstance();

	@Before
	public void init() {
		tracker.init(context);
	}

	private void saved(int lives, long nextLifeTime) {
		prefs.edit().putInt("life_count", lives).putLong("next_life_time", nextLifeTime).commit();
		tracker.init(context);
	}

	@Test
	public void aLostLevelTakesALifeAndTheWaitStarts() {
		assertEquals(5, tracker.getLifeCount());
		assertEquals(0, tracker.getRemainingTime());
		tracker.useLife();
		tracker.useLife();
		assertEquals(3, tracker.getLifeCount());
		// Using a life starts the wait for the next one at 600 s.
		assertEquals(600, tracker.getRemainingTime(), 1);
		tracker.init(context);
		assertEquals(3, tracker.getLifeCount());
	}

	@Test
	public void livesComeBackAcrossTimeUpToTheMaximum() {
		long now = System.currentTimeMillis();
		// Lives were due at now−2P−60 s, now−P−60 s and now−60 s, so 1 + 3 = 4 lives with the next
		// in P − 60 s = 540 s; the new count is written back too.
		saved(1, now - 2 * ProgressTracker.LIFE_PERIOD - 60000);
		assertEquals(4, tracker.getLifeCount());
		assertEquals(540, tracker.getRemainingTime(), 1);
		assertEquals(4, prefs.getInt("life_count", 0));
		// Ten periods would return far more than two lives, but the count stops at five and no
		// wait is left.
		saved(3, now - 10 * ProgressTracker.LIFE_PERIOD);
		assertEquals(5, tracker.getLifeCount());
		assertEquals(0, tracker.getRemainingTime());
	}

	@Test
	public void noLifeIsTakenBelowZero() {
		saved(0, System.currentTimeMillis() + 1000000);
		tracker.useLife();
		assertEquals(0, tracker.getLifeCount());
	}

	@Test
	public void whileResumedTheListenerHearsEverySecond() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		tracker.setListener((id, remain) -> calls.incrementAndGet());
		tracker.resume();
		// 2.3 s resumed should give at least two one-second calls; after pause the count must not
		// grow.
		Thread.sleep(2300);
		tracker.pause();
		int heard = calls.get();
		assertTrue(heard >= 2);
		Thread.sleep(1200);
		assertEquals(heard, calls.get());
	}
}
