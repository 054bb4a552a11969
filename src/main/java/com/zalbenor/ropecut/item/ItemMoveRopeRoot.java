package com.zalbenor.ropecut.item;

/**
 * Hook that slides on a rail. While READY it waits at the rail's point; once the candy comes
 * within reach (the rope's length, set through setStartY) the rail's rope is attached to the
 * candy. A spider given through setProgress waits on the hook and crawls along the rope once it
 * hangs.
 */
public class ItemMoveRopeRoot {
	public enum STATE {
		READY, HOOKED
	}

	private final RopeSegment segment = new RopeSegment();
	private float startY;
	private Progress progress = null;
	private STATE state = STATE.READY;

	/**
	 * Attaches the rail's rope to the particle, hands the waiting spider on to it, and returns it.
	 */
	public Chain attachTo(Particle particle) {
		Chain rope = segment.attachTo(particle);
		rope.setProgress(progress);
		state = STATE.HOOKED;
		return rope;
	}

	public RopeSegment getSegment() {
		return segment;
	}

	/**
	 * The rope's length, which is also the hook's reach.
	 */
	public void setStartY(float startY) {
		this.startY = startY;
	}

	public float getStartY() {
		return startY;
	}

	public void setProgress(Progress progress) {
		this.progress = progress;
	}

	public Progress getProgress() {
		return progress;
	}

	public STATE getState() {
		return state;
	}
}
