/*
 * Holds a position, a radius and a one-shot countdown; arm loads the counter, each tick lowers it
 * by one but never below zero, and isReady turns true only once armed and down to zero.
 */
package com.zalbenor.ropecut.item;

/**
 * Countdown status data.
 */
public class Countdown {
	private double x;
	private double y;
	private double radius;
	private int counter = 0;
	private boolean armed = false;
	private boolean done = false;

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	/**
	 * Arming with zero or a negative count makes isReady true at once, with no tick needed.
	 */
	public void arm(int counter) {
		this.counter = counter;
		this.armed = true;
	}

	public void setDone(boolean done) {
		this.done = done;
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

	public boolean isDone() {
		return done;
	}

	public boolean isReady() {
		return armed && counter <= 0;
	}

	public void tick() {
		if (counter > 0) counter--;
	}
}
