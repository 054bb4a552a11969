package com.zalbenor.ropecut.item;

import java.util.Vector;

/**
 * Particle attached to the rope.
 */
public class Particle implements Level.Body {
	private double z;
	private double x;
	private double y;
	private double vx;
	private double vy;
	private double weight;
	private double drag;
	private double radius;
	private boolean removed = false;
	private boolean fixed = false;
	private Grip grip = null;
	private Vector<Chain.Node> points = new Vector<Chain.Node>();

	/**
	 * weight and drag start at 0. Fields are written directly, so nothing is copied to nodes here.
	 */
	public Particle(double z, double x, double y) {
		this.z = z;
		this.x = x;
		this.y = y;
		vx = 0;
		vy = 0;
		weight = 0.0;
		drag = 0.0;
	}

	@Override
	public double getVelocityY() {
		return vy;
	}

	@Override
	public synchronized void setVelocityY(double vy) {
		// The position and velocity setters copy the value to every attached node first, so
		// attached nodes move with the particle.
		for (Chain.Node point : points) {
			point.setVelocityY(vy);
		}
		this.vy = vy;
	}

	/**
	 * Attaches a node on the rope to the particle.
	 *
	 * @param node the node on the rope
	 */
	public synchronized void addPoint(Chain.Node node) {
		// The contains check and setBody's own check keep the two-way link from looping, so each
		// node appears here only once.
		if (!points.contains(node)) {
			points.add(node);
			node.setBody(this);
		}
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	/**
	 * Associates a grip with the particle.
	 *
	 * @param g the grip
	 */
	public void setGrip(Grip g) {
		grip = g;
	}

	/**
	 * Gets the own value of the particle plus that of every attached node.
	 *
	 * @return the summed value
	 */
	@Override
	public synchronized double getZ() {
		// Returns z plus the mass of each attached node, as returned by Node.getZ.
		double sum = z;
		for (Chain.Node n : points) {
			sum += n.getZ();
		}
		return sum;
	}

	@Override
	public synchronized void setVelocityX(double vx) {
		for (Chain.Node p : points) {
			p.setVelocityX(vx);
		}
		this.vx = vx;
	}

	/**
	 * Sets whether the particle is removed and detaches all nodes from it.
	 *
	 * @param r whether the particle is removed
	 */
	public synchronized void setRemoved(boolean r) {
		// Nodes are detached whether r is true or false. setBody(null) does not modify points
		// during the loop, and the list is emptied afterwards.
		this.removed = r;
		for (Chain.Node p : points) {
			p.setBody(null);
		}
		points.clear();
	}

	@Override
	public double getMass() {
		return weight;
	}

	@Override
	public synchronized void setY(double y) {
		for (Chain.Node p : points) {
			p.setY(y);
		}
		this.y = y;
	}

	@Override
	public double getVelocityX() {
		return vx;
	}

	/**
	 * This shares the lock with addPoint, so nodes are not added while x is being copied to them.
	 */
	@Override
	public synchronized void setX(double x) {
		for (Chain.Node p : points) {
			p.setX(x);
		}
		this.x = x;
	}

	@Override
	public double getDrag() {
		return drag;
	}

	/**
	 * Sets the weight of the particle.
	 *
	 * @param w weight of the particle
	 */
	public void setMass(double w) {
		weight = w;
	}

	/**
	 * Gets the grip associated with the particle.
	 *
	 * @return the grip associated with the particle
	 */
	public Grip getGrip() {
		return grip;
	}

	/**
	 * Sets the drag coefficient of the particle.
	 *
	 * @param drag drag coefficient of the particle
	 */
	public void setDrag(double drag) {
		this.drag = drag;
	}

	/**
	 * Gets the list of node points on the rope linked to the particle.
	 *
	 * @return the list of node points on the rope linked to the particle
	 */
	public Vector<Chain.Node> getPoints() {
		return points;
	}

	/**
	 * Sets the radius of the particle
	 * @param radius radius of the particle
	 */
	public void setRadius(double radius) {
		this.radius = radius;
	}

	/**
	 * Gets the radius of the particle
	 * @return radius of the particle
	 */
	public double getRadius() {
		return radius;
	}

	/**
	 * Gets the x coordinate of the particle.
	 *
	 * @return the x coordinate
	 */
	@Override
	public double getX() {
		return x;
	}

	/**
	 * Gets the y coordinate of the particle.
	 *
	 * @return the y coordinate
	 */
	@Override
	public double getY() {
		return y;
	}

	/**
	 * Gets whether the particle is fixed
	 *
	 * @return whether the particle is fixed
	 */
	public boolean isFixed() {
		return fixed;
	}

	/**
	 * Gets whether the particle is removed
	 *
	 * @return whether the particle is removed
	 */
	public boolean isRemoved() {
		return removed;
	}
}
