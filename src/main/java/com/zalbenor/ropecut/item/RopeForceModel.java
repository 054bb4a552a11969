package com.zalbenor.ropecut.item;

/**
 * Push force acting on points inside a strip in front of an anchor; its strength
 * rises and falls again while the counter runs down from 300.
 */
public class RopeForceModel {
	private double anchorX;
	private double anchorY;
	private double radius;
	private double angle;
	private int counter = 0;

	/**
	 * Points outside the strip get a zero force. The strength factor p is 0 at counter 300 or 0
	 * and 1 at counter 150. For example, counter 225 gives l=75 and p=0.5.
	 */
	public Force computeForce(double x, double y) {
		Force force = new Force();
		double atan = Math.atan2(y - anchorY, x - anchorX);
		double r = Math.sqrt((x - anchorX) * (x - anchorX) + (y - anchorY) * (y - anchorY));
		// This projects onto the direction at -angle, which is the same direction the force is
		// applied along.
		double t = Math.cos(atan - -angle) * r;
		double w = Math.abs(r * Math.sin(atan - -angle));
		double l = Math.abs(counter - 150);
		double p = (300 - 2 * l) / 300;
		// t: distance along the push direction, w: distance across it
		if (t > 0 && t < 20 && w < radius) {
			// a falls linearly from 19.6 at the anchor's x to 0 at 30 units to its right.
			double a = 19.6 * (30 - (x - anchorX)) / 30;
			double body = a * (2 * radius - w) / radius;
			double f = body/2 * p;
			force.x = f * Math.cos(-angle);
			force.y = f * Math.sin(-angle);
		}
		return force;
	}

	/**
	 * Starts a 300-tick cycle that tick counts down to 0.
	 */
	public void reset() {
		counter = 300;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public double getAngle() {
		return angle;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public int getCounter() {
		return counter;
	}

	public void setAnchorX(double anchorX) {
		this.anchorX = anchorX;
	}

	public double getRadius() {
		return radius;
	}

	public void setAnchorY(double anchorY) {
		this.anchorY = anchorY;
	}

	public double getAnchorX() {
		return anchorX;
	}

	public double getAnchorY() {
		return anchorY;
	}

	public boolean isActive() {
		return counter > 0;
	}

	public void tick() {
		if (counter > 0) counter--;
	}


	public static class Force {
		public double x = 0;
		public double y = 0;
	}
}
