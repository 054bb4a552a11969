package com.zalbenor.ropecut.item;

/**
 * Hook holding a rope of its own. While READY it waits at (x, y); once the candy comes within
 * reach (the rope's length) the rope is laid from the hook to the candy and the hook is used up.
 * A spider given through setProgress waits on the hook and crawls along the rope once it hangs.
 */
public class ItemRopeRoot extends Chain {
	public enum STATE {
		READY, HOOKED
	}

	private final double length;
	private double x;
	private double y;
	private STATE state = STATE.READY;

	public ItemRopeRoot(double length, double stiffness, double weight, int slices) {
		super(length, stiffness, weight, slices);
		this.length = length;
	}

	/**
	 * Lays the rope from the hook to the particle and hangs the particle on its last node.
	 */
	public void attachTo(Particle particle) {
		layoutNodes(x, y, true, particle.getX(), particle.getY(), false);
		particle.addPoint(getLastNode());
		state = STATE.HOOKED;
	}

	/**
	 * The reach of the hook: the length of its rope.
	 */
	public double getLength() {
		return length;
	}

	public STATE getState() {
		return state;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
