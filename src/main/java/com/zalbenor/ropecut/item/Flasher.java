package com.zalbenor.ropecut.item;

import com.zalbenor.ropecut.engine.SoundManager;

/**
 * Item that switches between a dark and a lit phase, playing a sound when it lights up.
 */
public class Flasher {
	private boolean lit = false;
	private double y;
	private double vy;
	private double x;
	private double vx;
	private final int litTicks = 1000;
	private final int darkTicks = 2000;
	private long ticks = 0;

	public double getX() {
		return x;
	}
	public void setX(double x) {
		this.x = x;
	}

	public double getVx() {
		return vx;
	}

	public void setVx(double vx) {
		this.vx = vx;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}


	public double getVy() {
		return vy;
	}

	public void setVy(double vy) {
		this.vy = vy;
	}

	public boolean isLit() {
		return lit;
	}

	/**
	 * Call once per tick. The item stays dark for 2000 ticks, then lit for 1000. The sound plays
	 * only on the dark-to-lit switch, and ticks restarts at zero on every switch.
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
