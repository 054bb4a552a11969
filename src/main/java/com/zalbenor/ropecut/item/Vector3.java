package com.zalbenor.ropecut.item;

/**
 * Simple 3D vector.
 */
public class Vector3 {
	private double x;
	private double y;
	private double z;

	/**
	 * The coordinates are set only here and there are no setters, so a Vector3 never changes after
	 * construction.
	 */
	public Vector3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Gets the x coordinate of this vector.
	 *
	 * @return the x coordinate
	 */
	public double getX() {
		return x;
	}

	/**
	 * Gets the y coordinate of this vector.
	 *
	 * @return the y coordinate
	 */
	public double getY() {
		return y;
	}

	/**
	 * Gets the z coordinate of this vector.
	 *
	 * @return the z coordinate
	 */
	public double getZ() {
		return z;
	}
}
