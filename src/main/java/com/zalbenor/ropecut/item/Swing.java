package com.zalbenor.ropecut.item;

/**
 * Swing physical model.
 */
public class Swing {
	private double angle;
	private boolean swinging;
	private double x;
	private double y;
	private double linkCount;
	private double length = 1.8;
	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public void setSwinging(boolean swinging) {
		this.swinging = swinging;
	}

	public double getLinkCount() {
		return linkCount;
	}

	public void setLinkCount(double linkCount) {
		this.linkCount = linkCount;
	}

	public double getLength() {
		return length;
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

	public void update() {
		if (swinging) {
			// While swinging, the angle only grows by a fixed amount per update. linkCount, length
			// and position do not affect it.
			angle += 0.0003490658503988659;
		}
	}
}
