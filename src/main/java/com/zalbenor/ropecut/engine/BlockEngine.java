package com.zalbenor.ropecut.engine;

import com.zalbenor.ropecut.item.Chain;
import com.zalbenor.ropecut.item.Countdown;
import com.zalbenor.ropecut.item.Flasher;
import com.zalbenor.ropecut.item.Grip;
import com.zalbenor.ropecut.item.ItemMoveRopeRoot;
import com.zalbenor.ropecut.item.ItemRopeRoot;
import com.zalbenor.ropecut.item.Level;
import com.zalbenor.ropecut.item.Particle;
import com.zalbenor.ropecut.item.RopeForceModel;
import com.zalbenor.ropecut.item.RopeSegment;
import com.zalbenor.ropecut.item.Swing;
import com.zalbenor.ropecut.item.Vector3;

/**
 * Plays one level on its own GameWorker thread: each render message advances the physics and
 * the items' rules by one frame of fixed steps, then posts the next while running. Touches come
 * in through doAction, in world coordinates.
 */
public class BlockEngine {

	public interface TimedCallback {
		boolean onTimer(long lastTime);
	}

	public interface BlockEngineListener {
		void onWin(int stars);

		void onFail();
	}

	/**
	 * Told after every frame, from the engine's thread, so that the screen redraws.
	 */
	public interface EventHandler {
		void onStep();
	}

	public enum ACTION_TYPE {
		ACTION_NONE, ACTION_DOWN, ACTION_MOVE, ACTION_UP
	}

	public enum WorkType {
		kMsgRender, kMsgEating, kMsgStop
	}

	/**
	 * The touch gesture under way: its action and the last point it reached.
	 */
	public static class EngineMessage extends MessageQueueThread.MessageData {
		public ACTION_TYPE action = ACTION_TYPE.ACTION_NONE;
		public double x;
		public double y;
	}

	static final int STEPS_PER_SECOND = 600;
	static final int FRAME_MILLIS = 20;
	static final int STEPS_PER_FRAME = STEPS_PER_SECOND * FRAME_MILLIS / 1000;
	/** How far the candy may leave the world before it is lost. */
	static final double WORLD_MARGIN = 10;
	/** How near a finger must come to a rail's hook to slide it. */
	static final double GRAB_DISTANCE = 6;
	/** Half the thickness of a spike bar or an electric bar. */
	static final double BAR_HALF_WIDTH = 1;

	private final GameWorker worker = new GameWorker(this);
	private final EngineMessage message = new EngineMessage();
	private int levelId = 0;
	private Level level = null;
	private BlockEngineListener listener = null;
	private EventHandler eventHandler = null;
	private TimedCallback timedCallback = null;
	private volatile boolean running = false;
	private boolean finished = false;
	private boolean eating = false;
	private long playedSteps = 0;
	private long timerBase = System.currentTimeMillis();
	private RopeSegment grabbed = null;

	public int getLevelId() {
		return levelId;
	}

	public void setLevelId(int levelId) {
		this.levelId = levelId;
	}

	/**
	 * Starts the level over: no time played, no gesture.
	 */
	public synchronized void setLevel(Level level) {
		this.level = level;
		finished = false;
		eating = false;
		playedSteps = 0;
		grabbed = null;
		message.action = ACTION_TYPE.ACTION_NONE;
	}

	public Level getCurrentLevel() {
		return level;
	}

	public void setListener(BlockEngineListener listener) {
		this.listener = listener;
	}

	public void setEventHandler(EventHandler handler) {
		this.eventHandler = handler;
	}

	public void setTimedCallback(TimedCallback callback) {
		this.timedCallback = callback;
	}

	/**
	 * Restarts the timer that the TimedCallback is given.
	 */
	public void prepare() throws InterruptedException {
		timerBase = System.currentTimeMillis();
	}

	/**
	 * Starts the frame loop; while it runs, a second start does nothing.
	 */
	public void start() throws InterruptedException {
		synchronized (this) {
			if (running || level == null)
				return;
			running = true;
		}
		worker.postMessage(WorkType.kMsgRender.ordinal(), message, false);
	}

	/**
	 * Waits for the frame under way, then ends the loop and drops what is queued.
	 */
	public void stop() throws InterruptedException {
		synchronized (this) {
			running = false;
		}
		worker.postMessage(WorkType.kMsgStop.ordinal(), message, true);
	}

	/**
	 * Stars collected so far.
	 */
	public int getStarCount() {
		int collected = 0;
		for (Countdown star : level.getCountdowns()) {
			if (star.isDone())
				collected++;
		}
		return collected;
	}

	/**
	 * Stars in the level.
	 */
	public int getMaxStarCount() {
		return level.getCountdowns().size();
	}

	/**
	 * Seconds of the level's time limit left, counted in time played.
	 */
	public int getRemainingTime() {
		return (int) Math.ceil(level.getTimeLimit() - playedSteps / (double) STEPS_PER_SECOND);
	}

	/**
	 * When the level would have started had it never been paused, in ms.
	 */
	public long getStartTime() {
		return System.currentTimeMillis() - playedSteps * 1000 / STEPS_PER_SECOND;
	}

	void processRender(EngineMessage msg, GameWorker worker) throws InterruptedException {
		long begin = System.currentTimeMillis();
		synchronized (this) {
			if (!running)
				return;
			if (!finished)
				advance(STEPS_PER_FRAME);
			if (finished) {
				running = false;
				if (eating)
					worker.postMessage(WorkType.kMsgEating.ordinal(), msg, false);
			}
		}
		if (timedCallback != null && timedCallback.onTimer(begin - timerBase))
			timerBase = begin;
		if (eventHandler != null)
			eventHandler.onStep();
		long rest = FRAME_MILLIS - (System.currentTimeMillis() - begin);
		if (rest > 0)
			Thread.sleep(rest);
		if (running)
			worker.postMessage(WorkType.kMsgRender.ordinal(), msg, false);
	}

	/**
	 * The candy has reached the goal: it is eaten and the listener hears of the win.
	 */
	void processEating(EngineMessage msg, GameWorker worker) {
		int stars;
		synchronized (this) {
			if (!eating)
				return;
			eating = false;
			SoundManager.getInstance().playEat();
			level.getParticle().setRemoved(true);
			stars = getStarCount();
		}
		if (eventHandler != null)
			eventHandler.onStep();
		SoundManager.getInstance().playWin();
		if (listener != null)
			listener.onWin(stars);
	}

	/**
	 * A touch on the scene: a press pops the bubble holding the candy, starts an air cushion or
	 * takes hold of a rail's hook; a move slides the hook held along its rail, or else cuts the
	 * ropes it crosses; a release lets go.
	 */
	public synchronized void doAction(ACTION_TYPE action, double x, double y) {
		if (level == null || finished)
			return;
		switch (action) {
			case ACTION_DOWN:
				press(x, y);
				break;
			case ACTION_MOVE:
				if (message.action == ACTION_TYPE.ACTION_NONE)
					return;
				if (grabbed != null)
					grabbed.moveTo(x, y);
				else
					cut(message.x, message.y, x, y);
				break;
			default:
				grabbed = null;
				message.action = ACTION_TYPE.ACTION_NONE;
				return;
		}
		message.action = action;
		message.x = x;
		message.y = y;
	}

	private void press(double x, double y) {
		Particle candy = level.getParticle();
		Grip grip = candy.getGrip();
		if (grip != null && near(candy.getX(), candy.getY(), x, y, grip.getRadius())) {
			grip.setGrabbed(true);
			grip.setParticle(null);
			candy.setGrip(null);
			SoundManager.getInstance().playBubble();
		}
		for (RopeForceModel cushion : level.getForceModels()) {
			if (near(cushion.getAnchorX(), cushion.getAnchorY(), x, y, cushion.getRadius())) {
				cushion.reset();
				SoundManager.getInstance().playClick();
			}
		}
		grabbed = null;
		double best = GRAB_DISTANCE;
		for (RopeSegment rail : level.getRopeSegments())
			best = grab(rail, x, y, best);
		for (ItemMoveRopeRoot root : level.getMoveRopeRoots())
			best = grab(root.getSegment(), x, y, best);
	}

	private double grab(RopeSegment rail, double x, double y, double best) {
		double d = Math.hypot(rail.getPointX() - x, rail.getPointY() - y);
		if (d > best)
			return best;
		grabbed = rail;
		return d;
	}

	private void cut(double x0, double y0, double x1, double y1) {
		for (Chain chain : level.getChains()) {
			boolean broken = false;
			for (Chain.Node node : chain.getNodes()) {
				Chain.Node prev = node.getPrev();
				if (prev != null && crosses(x0, y0, x1, y1, prev.getX(), prev.getY(), node.getX(), node.getY())) {
					node.setPrev(null);
					broken = true;
				}
			}
			if (broken) {
				// the spider on the rope falls with it
				chain.setProgress(null);
				SoundManager.getInstance().playBreak();
			}
		}
	}

	/**
	 * Plays the given number of fixed steps, or fewer if the level ends.
	 */
	synchronized void advance(int steps) {
		for (int i = 0; i < steps && !finished; i++)
			step();
	}

	private void step() {
		playedSteps++;
		for (Flasher flasher : level.getFlashers())
			flasher.update();
		for (Swing swing : level.getSwings())
			swing.update();
		for (Countdown star : level.getCountdowns())
			star.tick();
		for (RopeForceModel cushion : level.getForceModels())
			cushion.tick();
		for (Chain chain : level.getChains()) {
			if (chain.getProgress() != null)
				chain.getProgress().advance();
		}
		level.step(1.0 / STEPS_PER_SECOND);

		Particle candy = level.getParticle();
		double x = candy.getX();
		double y = candy.getY();
		double r = candy.getRadius();
		for (Countdown star : level.getCountdowns()) {
			if (!star.isDone() && !star.isReady() && near(star.getX(), star.getY(), x, y, star.getRadius() + r)) {
				star.setDone(true);
				SoundManager.getInstance().playScore();
			}
		}
		for (ItemRopeRoot hook : level.getRopeRoots()) {
			if (hook.getState() == ItemRopeRoot.STATE.READY && near(hook.getX(), hook.getY(), x, y, hook.getLength())) {
				hook.attachTo(candy);
				level.addChain(hook);
				SoundManager.getInstance().playPick();
			}
		}
		for (ItemMoveRopeRoot hook : level.getMoveRopeRoots()) {
			RopeSegment rail = hook.getSegment();
			if (hook.getState() == ItemMoveRopeRoot.STATE.READY && near(rail.getPointX(), rail.getPointY(), x, y, hook.getStartY())) {
				level.addChain(hook.attachTo(candy));
				SoundManager.getInstance().playPick();
			}
		}
		if (candy.getGrip() == null) {
			for (Grip bubble : level.getGrips()) {
				if (!bubble.isGrabbed() && near(bubble.getX(), bubble.getY(), x, y, bubble.getRadius() + r)) {
					bubble.setParticle(candy);
					candy.setGrip(bubble);
					SoundManager.getInstance().playBubble();
					break;
				}
			}
		}
		for (Swing spikes : level.getSwings()) {
			if (nearBar(spikes.getX(), spikes.getY(), spikes.getAngle(), spikes.getLinkCount() * spikes.getLength() / 2, x, y, r)) {
				explode();
				return;
			}
		}
		for (Flasher bar : level.getFlashers()) {
			if (bar.isLit() && nearBar(bar.getX(), bar.getY(), bar.getAngle(), bar.getLength() / 2, x, y, r)) {
				explode();
				return;
			}
		}
		for (Chain chain : level.getChains()) {
			if (chain.getProgress() != null && chain.getProgress().getValue() >= 1) {
				fail();
				return;
			}
		}
		Vector3 goal = level.getGoal();
		if (near(goal.getY(), goal.getZ(), x, y, goal.getX())) {
			finished = true;
			eating = true;
			return;
		}
		if (x < -WORLD_MARGIN || x > Level.WORLD_WIDTH + WORLD_MARGIN || y < -WORLD_MARGIN
				|| y > Level.WORLD_HEIGHT + WORLD_MARGIN || getRemainingTime() <= 0)
			fail();
	}

	private void explode() {
		level.getParticle().setRemoved(true);
		SoundManager.getInstance().playExplode();
		fail();
	}

	private void fail() {
		finished = true;
		SoundManager.getInstance().playFail();
		if (listener != null)
			listener.onFail();
	}

	private static boolean near(double ax, double ay, double bx, double by, double distance) {
		return Math.hypot(ax - bx, ay - by) < distance;
	}

	/**
	 * Whether a circle of radius r at (x, y) touches the bar of the given half length centred on
	 * (cx, cy), laid at angle the way the scene draws it (its end goes up for a positive angle).
	 */
	private static boolean nearBar(double cx, double cy, double angle, double half, double x, double y, double r) {
		double ux = Math.cos(angle);
		double uy = -Math.sin(angle);
		double along = Math.max(-half, Math.min(half, (x - cx) * ux + (y - cy) * uy));
		return near(cx + along * ux, cy + along * uy, x, y, r + BAR_HALF_WIDTH);
	}

	private static boolean crosses(double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy) {
		double d1 = side(cx, cy, dx, dy, ax, ay);
		double d2 = side(cx, cy, dx, dy, bx, by);
		double d3 = side(ax, ay, bx, by, cx, cy);
		double d4 = side(ax, ay, bx, by, dx, dy);
		return d1 * d2 <= 0 && d3 * d4 <= 0;
	}

	private static double side(double ax, double ay, double bx, double by, double px, double py) {
		return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
	}
}
