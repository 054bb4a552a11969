package com.zalbenor.ropecut.item;

/**
 * Straight rail along which the first node of a rope can slide.
 */
public class RopeSegment {
	private double centerX;
	private double centerY;
	private double length;
	private double angle;
	private double t;
	private double startX;
	private double startY;
	private double endX;
	private double endY;
	private Chain rope = null;

	/**
	 * Gets the angle of this rope segment.
	 *
	 * @return the angle of this rope segment
	 */
	public double getAngle() {
		return angle;
	}

	/**
	 * Connects a particle to this rope segment.
	 *
	 * @param particle a particle to connect
	 * @return the rope now linked to the particle
	 */
	public Chain attachTo(Particle particle) {
		// Ends are recomputed here, so attachTo works without a prior recalculate. At angle 0 the
		// rail is horizontal, with start at centerX - length/2. A positive angle moves the end
		// toward smaller y.
		startX = centerX - length/2 * Math.cos(angle);
		startY = centerY + length/2 * Math.sin(angle);
		endX = centerX + length/2 * Math.cos(angle);
		endY = centerY - length/2 * Math.sin(angle);
		// rope must be set first. The first node is pinned at fraction t along the rail and the
		// last node is left unpinned at the particle.
		rope.layoutNodes(startX+(endX-startX)*t, startY+(endY-startY)*t, true, particle.getX(), particle.getY(), false);
		particle.addPoint(rope.getLastNode());
		return rope;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	/**
	 * Slides the first node of the rope along the segment towards the point (x, y).
	 *
	 * @param x an x coordinate
	 * @param y a y coordinate
	 */
	public void moveTo(double x, double y) {
		// The division uses the axis with the larger extent, so a vertical rail (startX == endX)
		// divides by the y extent instead.
		if (Math.abs(startX-endX)>Math.abs(startY-endY)) {
			t = (x - startX)/(endX - startX);
		}else {
			t = (y - startY)/(endY - startY);
		}
		// Clamping keeps the first node between the rail ends.
		if (t<0) {
			t = 0;
		}else if (t>1) {
			t = 1;
		}
		// This uses the ends from the last attachTo or recalculate call. After changing center,
		// length or angle, call recalculate first.
		rope.getFirstNode().setX(startX+(endX-startX)*t);
		rope.getFirstNode().setY(startY+(endY-startY)*t);
	}

	public void setRope(Chain rope) {
		this.rope = rope;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public Chain getRope() {
		return rope;
	}

	public void setT(double t) {
		this.t = t;
	}

	public double getCenterX() {
		return centerX;
	}

	public void setCenterX(double centerX) {
		this.centerX = centerX;
	}

	public double getPointX() {
		return startX+(endX-startX)*t;
	}

	public void setCenterY(double centerY) {
		this.centerY = centerY;
	}

	public double getCenterY() {
		return centerY;
	}

	public double getPointY() {
		return startY+(endY-startY)*t;
	}

	/**
	 * This must run after the center, length or angle change, because moveTo and
	 * getPointX/getPointY read the stored ends.
	 */
	public void recalculate() {
		startX = centerX - length/2 * Math.cos(angle);
		startY = centerY + length/2 * Math.sin(angle);
		endX = centerX + length/2 * Math.cos(angle);
		endY = centerY - length/2 * Math.sin(angle);
	}
}
