/*
 * Stores a position, a radius, a grabbed flag and a particle reference. setParticle does not call
 * Particle.setGrip, so callers must set the link on both sides themselves.
 */
package com.zalbenor.ropecut.item;

/**
 * Grip state for the attached particle.
 */
public class Grip {
	private double radius;
	private double x;
	private double y;
	private Particle particle = null;
	private boolean grabbed = false;
	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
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

	public void setX(double x) {
		this.x = x;
	}

	public double getX() {
		return x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getY() {
		return y;
	}

	public boolean isGrabbed() {
		return grabbed;
	}
}
