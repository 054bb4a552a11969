package com.zalbenor.ropecut.item;

/**
 * Grip state for the attached particle.
 */
public class Grip {
	private double x;
	private double y;
	private double z;
	/**
	 * This is null until setParticle is called. grabbed is stored independently and is not checked
	 * against it.
	 */
	private Particle particle = null;
	private boolean grabbed = false;
	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setParticle(Particle particle) {
		this.particle = particle;
	}

	public void setGrabbed(boolean grabbed) {
		this.grabbed = grabbed;
	}

	public Particle getParticle() {
		return particle;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getY() {
		return y;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public double getZ() {
		return z;
	}

	public boolean isGrabbed() {
		return grabbed;
	}
}
