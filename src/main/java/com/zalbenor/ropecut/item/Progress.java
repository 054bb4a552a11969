package com.zalbenor.ropecut.item;

/**
 * Progress value that grows by a fixed step per tick up to 1.
 */
public class Progress {
	private double value = 0;
	public Progress() {

	}

	public double getValue() {
		return value;
	}

	/**
	 * Reaches 1 after 5000 calls and then stays there.
	 */
	public void advance() {
		value += 2/10000d;
		if (value>1.0)
			value = 1.0;
	}
}
