/*
 * Toggles a lit flag on a fixed cycle counted in update calls, and keeps a position, angle and
 * length for use elsewhere. It starts dark: the 2000th update lights it and plays the sound, and
 * 1000 updates later it goes dark again.
 */
package com.zalbenor.ropecut.item;

import com.zalbenor.ropecut.engine.SoundManager;

/**
 * Item that switches between a dark and a lit phase, playing a sound when it lights up.
 */
public class Flasher {
	private boolean lit = false;
	private double x;
	private double y;
	private double angle;
	private double length;
	private final int litTicks = 1000;
	private final int darkTicks = 2000;
	private long ticks = 0;

	public double getAngle() {
		return angle;
	}
	public void setAngle(double angle) {
		this.angle = angle;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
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

	public boolean isLit() {
		return lit;
	}

	/**
	 * Each phase change resets ticks to zero, so one full cycle takes 3000 updates and the sound
	 * plays once per cycle.
	 */
	public void update() {
		ticks++;
		if (lit) {
			if (ticks >= litTicks) {
				ticks = 0;
				lit = false;
			}
		} else if (ticks >= darkTicks) {
			ticks = 0;
			lit = true;
			SoundManager.getInstance().playElectron();
		}
	}
}
