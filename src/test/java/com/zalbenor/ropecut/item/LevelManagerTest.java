/*
 * Tests that LevelManager reads the app's level files into four albums of three levels with global
 * ids, and parses every line kind into level items. All levels are loaded before each test;
 * config() fetches a parsed level config by album and level index, and loadLevel builds a playable
 * Level by global id. The last test writes a temporary zip holding assets/album.cfg and hands it
 * to parseDifficulty through a ContextWrapper whose getAssets returns that zip, to check a level
 * whose name starts with N.
 */
package com.zalbenor.ropecut.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's level files, read by LevelManager: every line kind, and the levels' global numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final LevelManager manager = LevelManager.getInstance();

	@Before
	public void load() throws Exception {
		manager.loadAllLevels(context);
	}

	private LevelManager.LevelConfig config(int album, int level) {
		return manager.getDifficulties().get(album).getLevels().get(level);
	}

	@Test
	public void albumsAreNumberedOneAfterAnother() {
		assertEquals(4, manager.getDifficulties().size());
		String[] names = { "Novice", "Beginner", "Intermediate", "Expert" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], manager.getDifficulties().get(i).getName());
			// An album's index is the global id of its first level, three per album, so
			// getGlobalLevelIndex(2, 1) = 6 + 1 = 7, which reports group 3 and level 2 because
			// group and level numbers count from one.
			assertEquals(3 * i, manager.getDifficulties().get(i).getIndex());
			assertEquals(3, manager.getDifficulties().get(i).getColumnCount());
		}
		assertEquals(11, manager.getTotalLevelCount());
		assertEquals(7, manager.getGlobalLevelIndex(2, 1));
		Level level = manager.loadLevel(context, 7);
		assertEquals(3, level.getGroupNumber());
		assertEquals(2, level.getLevelNumber());
		// Id 12 lies past the last level, 11, so no level is returned.
		assertNull(manager.loadLevel(context, 12));
	}

	@Test
	public void headerCandyRopesStarsAndGoal() {
		LevelManager.LevelConfig first = config(0, 0);
		assertEquals("1", first.getName());
		assertEquals(60, first.getTimeLimit(), 0);
		assertEquals(30, first.getGravity(), 0);
		Level level = manager.loadLevel(context, 0);
		Particle candy = level.getParticle();
		assertEquals(50, candy.getX(), 0);
		assertEquals(2.5, candy.getRadius(), 0);
		// the candy's mass, and the rope node hanging on it
		assertEquals(0.5 + 0.1 / 20, candy.getZ(), 1e-9);
		Chain rope = level.getChains().get(0);
		assertTrue(rope.getFirstNode().isPinned());
		assertEquals(5, rope.getFirstNode().getY(), 1e-9);
		assertEquals(candy, rope.getLastNode().getBody());
		// A plain rope carries no progress; only spider lines add one, as the next test shows.
		assertNull(rope.getProgress());
		assertEquals(3, level.getCountdowns().size());
		assertFalse(level.getCountdowns().get(0).isReady());
		Vector3 goal = level.getGoal();
		assertEquals(4, goal.getX(), 0);
		assertEquals(54, goal.getZ(), 0);
	}

	@Test
	public void lowerCaseLinesCarrySpidersAndTimers() {
		// Level 8's first chain has a spider's progress and its second has none.
		assertNotNull(manager.loadLevel(context, 8).getChains().get(0).getProgress());
		assertNull(manager.loadLevel(context, 8).getChains().get(1).getProgress());
		assertTrue(config(3, 0).getJoints().get(0).isFixed());
		assertNotNull(manager.loadLevel(context, 9).getRopeRoots().get(0).getProgress());
		assertTrue(config(1, 2).getAnchors().get(0).isFixed());
		Countdown timed = manager.loadLevel(context, 5).getCountdowns().get(0);
		// A thousand ticks bring level 5's timed star to ready.
		for (int i = 0; i < 1000; i++)
			timed.tick();
		assertTrue(timed.isReady());
		ItemMoveRopeRoot hook = manager.loadLevel(context, 11).getMoveRopeRoots().get(0);
		assertNotNull(hook.getProgress());
		assertEquals(16, hook.getStartY(), 0);
		assertEquals(50, hook.getSegment().getPointX(), 1e-9);
	}

	@Test
	public void itemLines() {
		Level hooks = manager.loadLevel(context, 2);
		assertEquals(48, hooks.getRopeRoots().get(0).getX(), 0);
		assertEquals(20, hooks.getRopeRoots().get(0).getLength(), 0);
		Grip bubble = manager.loadLevel(context, 3).getGrips().get(0);
		assertEquals(3, bubble.getRadius(), 0);
		assertEquals(46, bubble.getY(), 0);
		RopeForceModel cushion = manager.loadLevel(context, 4).getForceModels().get(0);
		assertEquals(14, cushion.getAnchorX(), 0);
		assertEquals(8, cushion.getRadius(), 0);
		Swing spikes = manager.loadLevel(context, 8).getSwings().get(0);
		assertEquals(10, spikes.getLinkCount(), 0);
		assertEquals(Math.PI / 6, spikes.getAngle(), 1e-6);
		// One update moves the spikes' swing angle past its start of π/6.
		spikes.update();
		assertTrue(spikes.getAngle() > Math.PI / 6);
		Flasher bar = manager.loadLevel(context, 7).getFlashers().get(0);
		assertEquals(16, bar.getLength(), 0);
		assertEquals(36, bar.getY(), 0);
		Level rail = manager.loadLevel(context, 10);
		RopeSegment segment = rail.getRopeSegments().get(0);
		assertEquals(60, segment.getLength(), 0);
		assertEquals(20, segment.getPointX(), 1e-9);
		// The rail's rope is also one of the level's chains.
		assertTrue(rail.getChains().contains(segment.getRope()));
	}

	@Test
	public void aLevelNamedWithAnNIsALevel() throws Exception {
		File file = File.createTempFile("album", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry("assets/album.cfg"));
			// The N line names the album; "Nine" starts with N too but must still be read as a
			// level name.
			out.write("N, Test\nNine, 30, 30, 0\nT, 50, 20, 0.5, 2.5\nC, 50, 50, 3\n".getBytes());
		}
		AssetManager assets = new AssetManager();
		assets.addAssetPath(file.getPath());
		try {
			LevelManager.Album album = manager.parseDifficulty(new ContextWrapper(context) {
				@Override
				public AssetManager getAssets() {
					return assets;
				}
			}, 12, "album.cfg");
			assertEquals("Test", album.getName());
			assertEquals("Nine", album.getLevels().get(0).getName());
		} finally {
			// Trims the album list back to the four real albums in case parsing added to it, so
			// later tests see the usual list.
			manager.getDifficulties().setSize(4);
		}
	}
}
