package com.zalbenor.ropecut.item;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One playable level as LevelManager builds it: the candy, the goal, the items, and the rope
 * physics that moves the candy and the free rope nodes. Coordinates are world units with y
 * growing downwards; the level files are written for a world WORLD_WIDTH wide and WORLD_HEIGHT
 * high.
 */
public class Level {

	/**
	 * Something the rope physics moves: the candy or a free rope node.
	 */
	public interface Body {
		double getX();

		double getY();

		void setX(double x);

		void setY(double y);

		double getVelocityX();

		double getVelocityY();

		void setVelocityX(double vx);

		void setVelocityY(double vy);

		/** The mass the physics uses. */
		double getZ();

		double getMass();

		/** Linear drag: the force is -drag times the velocity. */
		double getDrag();
	}

	public static final float WORLD_WIDTH = 100f;
	public static final float WORLD_HEIGHT = 60f;
	/** Drag of the candy and of each rope node, so that ropes settle. */
	static final double PARTICLE_DRAG = 0.2;
	static final double NODE_DRAG = 0.01;
	/** While a bubble holds the candy, its lift is this many times the candy's weight ... */
	static final double BUBBLE_LIFT = 2.0;
	/** ... and its drag, per unit of the candy's mass, is added to the candy's. */
	static final double BUBBLE_DRAG = 2.0;

	private int difficulty;
	private int levelNumber;
	private float timeLimit;
	private float gravity;
	private int moveLimit;
	private Particle particle;
	private Vector3 goal;
	private List<Chain> chains = new CopyOnWriteArrayList<Chain>();
	private Vector<ItemRopeRoot> ropeRoots = new Vector<ItemRopeRoot>();
	private Vector<ItemMoveRopeRoot> moveRopeRoots = new Vector<ItemMoveRopeRoot>();
	private Vector<RopeSegment> ropeSegments = new Vector<RopeSegment>();
	private Vector<Countdown> countdowns = new Vector<Countdown>();
	private Vector<Grip> grips = new Vector<Grip>();
	private Vector<Swing> swings = new Vector<Swing>();
	private Vector<RopeForceModel> forceModels = new Vector<RopeForceModel>();
	private Vector<Flasher> flashers = new Vector<Flasher>();

	private final DormandPrinceIntegrator integrator = new DormandPrinceIntegrator();
	private final Map<Chain.Node, Integer> owners = new IdentityHashMap<Chain.Node, Integer>();
	private final Vector<Body> bodies = new Vector<Body>();

	public Level() {
		integrator.setFunction(new DormandPrinceIntegrator.DerivativeFunction() {
			@Override
			public double[] evaluate(double time, double[] state) {
				return derivative(state);
			}
		});
	}

	/**
	 * Advances the candy and the free rope nodes by dt seconds: gravity, the rope links pulling
	 * like springs, drag, a holding bubble's lift and the active air cushions' push.
	 */
	public synchronized void step(double dt) {
		bodies.clear();
		owners.clear();
		boolean candy = particle != null && !particle.isRemoved() && !particle.isFixed();
		if (candy)
			bodies.add(particle);
		for (Chain chain : chains) {
			for (Chain.Node node : chain.getNodes()) {
				if (node.getBody() != null) {
					if (candy)
						owners.put(node, 0);
				} else if (!node.isPinned()) {
					owners.put(node, bodies.size());
					bodies.add(node);
				}
			}
		}
		double[] state = new double[bodies.size() * 4];
		for (int i = 0; i < bodies.size(); i++) {
			Body b = bodies.get(i);
			state[4 * i] = b.getX();
			state[4 * i + 1] = b.getY();
			state[4 * i + 2] = b.getVelocityX();
			state[4 * i + 3] = b.getVelocityY();
		}
		double[] next = new double[state.length];
		integrator.step(0, state, dt, next);
		for (int i = 0; i < bodies.size(); i++) {
			Body b = bodies.get(i);
			b.setX(next[4 * i]);
			b.setY(next[4 * i + 1]);
			b.setVelocityX(next[4 * i + 2]);
			b.setVelocityY(next[4 * i + 3]);
		}
	}

	private double[] derivative(double[] state) {
		int n = bodies.size();
		double[] f = new double[n * 2];
		for (int i = 0; i < n; i++) {
			Body b = bodies.get(i);
			f[2 * i] = -b.getDrag() * state[4 * i + 2];
			f[2 * i + 1] = gravity * b.getZ() - b.getDrag() * state[4 * i + 3];
		}
		if (n > 0 && bodies.get(0) == particle) {
			double px = state[0];
			double py = state[1];
			if (particle.getGrip() != null) {
				f[0] -= BUBBLE_DRAG * particle.getZ() * state[2];
				f[1] -= (BUBBLE_LIFT * gravity + BUBBLE_DRAG * state[3]) * particle.getZ();
			}
			for (RopeForceModel model : forceModels) {
				if (model.isActive()) {
					RopeForceModel.Force force = model.computeForce(px, py);
					f[0] += force.x;
					f[1] += force.y;
				}
			}
		}
		for (Chain chain : chains) {
			for (Chain.Node node : chain.getNodes()) {
				Chain.Node prev = node.getPrev();
				if (prev == null)
					continue;
				Integer a = owners.get(node);
				Integer b = owners.get(prev);
				double ax = a == null ? node.getX() : state[4 * a];
				double ay = a == null ? node.getY() : state[4 * a + 1];
				double bx = b == null ? prev.getX() : state[4 * b];
				double by = b == null ? prev.getY() : state[4 * b + 1];
				double dx = bx - ax;
				double dy = by - ay;
				double d = Math.sqrt(dx * dx + dy * dy);
				// A rope only pulls: a link shorter than its rest length is slack.
				if (d <= node.getOffset() || d == 0)
					continue;
				double pull = node.getStiffness() * (d - node.getOffset()) / d;
				if (a != null) {
					f[2 * a] += pull * dx;
					f[2 * a + 1] += pull * dy;
				}
				if (b != null) {
					f[2 * b] -= pull * dx;
					f[2 * b + 1] -= pull * dy;
				}
			}
		}
		double[] rate = new double[state.length];
		for (int i = 0; i < n; i++) {
			double mass = bodies.get(i).getZ();
			rate[4 * i] = state[4 * i + 2];
			rate[4 * i + 1] = state[4 * i + 3];
			rate[4 * i + 2] = f[2 * i] / mass;
			rate[4 * i + 3] = f[2 * i + 1] / mass;
		}
		return rate;
	}

	public float getWorldWidth() {
		return WORLD_WIDTH;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * The album's number, one-based: the difficulty LevelManager sets.
	 */
	public int getGroupNumber() {
		return difficulty;
	}

	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
	}

	public int getLevelNumber() {
		return levelNumber;
	}

	public void setTimeLimit(float timeLimit) {
		this.timeLimit = timeLimit;
	}

	public float getTimeLimit() {
		return timeLimit;
	}

	public void setGravity(float gravity) {
		this.gravity = gravity;
	}

	public void setMoveLimit(int moveLimit) {
		this.moveLimit = moveLimit;
	}

	public void setParticle(Particle particle) {
		particle.setDrag(PARTICLE_DRAG);
		this.particle = particle;
	}

	public Particle getParticle() {
		return particle;
	}

	public void setGoal(Vector3 goal) {
		this.goal = goal;
	}

	public Vector3 getGoal() {
		return goal;
	}

	/**
	 * A rope joins the simulation, the drawing and the cutting.
	 */
	public void addChain(Chain chain) {
		for (Chain.Node node : chain.getNodes())
			node.setDamping(NODE_DRAG);
		chains.add(chain);
	}

	public List<Chain> getChains() {
		return chains;
	}

	public void addRopeRoot(ItemRopeRoot root) {
		ropeRoots.add(root);
	}

	public Vector<ItemRopeRoot> getRopeRoots() {
		return ropeRoots;
	}

	public void addMoveRopeRoot(ItemMoveRopeRoot root) {
		moveRopeRoots.add(root);
	}

	public Vector<ItemMoveRopeRoot> getMoveRopeRoots() {
		return moveRopeRoots;
	}

	public void addRopeSegment(RopeSegment segment) {
		ropeSegments.add(segment);
	}

	public Vector<RopeSegment> getRopeSegments() {
		return ropeSegments;
	}

	public void addCountdown(Countdown countdown) {
		countdowns.add(countdown);
	}

	public Vector<Countdown> getCountdowns() {
		return countdowns;
	}

	public void addGrip(Grip grip) {
		grips.add(grip);
	}

	public Vector<Grip> getGrips() {
		return grips;
	}

	public void addSwing(Swing swing) {
		swings.add(swing);
	}

	public Vector<Swing> getSwings() {
		return swings;
	}

	public void addForceModel(RopeForceModel model) {
		forceModels.add(model);
	}

	public Vector<RopeForceModel> getForceModels() {
		return forceModels;
	}

	public void addFlasher(Flasher flasher) {
		flashers.add(flasher);
	}

	public Vector<Flasher> getFlashers() {
		return flashers;
	}
}
