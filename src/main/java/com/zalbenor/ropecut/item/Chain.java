package com.zalbenor.ropecut.item;

import java.util.Vector;

/**
 * Rope made of linked nodes.
 */
public class Chain {
	private double length;
	private double segmentLength = 0;
	private double segmentWeight = 0;
	private double stiffness;
	private Progress progress = null;
	private Vector<Node> nodes = new Vector<Node>();

	/**
	 * slices below 2 are raised to 2, so a first and a last node always exist and layoutNodes
	 * never divides by zero. segmentLength is length/(2*slices-2); for example, length 100 with 6
	 * slices gives 10. Weight is split evenly per node.
	 */
	public Chain(double length, double stiffness, double weight, int slices) {
		this.length = length;
		this.stiffness = stiffness;
		if (slices < 2) {
			slices = 2;
		}
		int waist = slices-2+slices;
		segmentLength = length / waist;
		segmentWeight = weight / slices;
		// Nodes are created unlinked; layoutNodes links them. stiffness is stored as each node's
		// speed.
		for (int i=0; i<slices; i++) {
			Node p = new Node();
			p.setMass(segmentWeight);
			p.setOffset(segmentLength);
			p.setStiffness(stiffness);
			nodes.add(p);
		}
	}

	/**
	 * Gets the first Node in the rope.
	 *
	 * @return the first Node
	 */
	public Node getFirstNode() {
		return nodes.firstElement();
	}

	/**
	 * Lays the nodes out evenly on a straight line, links them and resets their velocities.
	 *
	 * @param x1 the starting x coordinate
	 * @param y1 the starting y coordinate
	 * @param pinned1 whether the first point should be pinned
	 * @param x2 the ending x coordinate
	 * @param y2 the ending y coordinate
	 * @param pinned2 whether the last point should be pinned
	 */
	public void layoutNodes(double x1, double y1, boolean pinned1, double x2, double y2, boolean pinned2) {
		// Nodes are spaced evenly; for example, 5 nodes from x 0 to x 8 give dx 2.
		int l = nodes.size();
		double dx = (x2 - x1) / (l-1);
		double dy = (y2 - y1) / (l-1);
		Node p0 = null;
		for (int i=0; i<l; i++) {
			Node p = nodes.elementAt(i);
			p.setX(x1 + i * dx);
			p.setY(y1 + i * dy);
			p.setVelocityX(0);
			p.setVelocityY(0);
			// setPrev also sets the previous node's next, so this single pass links the chain both
			// ways. The first node gets null.
			p.setPrev(p0);
			p0 = p;
		}
		// Only the two ends are set; inner nodes keep their pinned flags.
		getFirstNode().setPinned(pinned1);
		getLastNode().setPinned(pinned2);
	}

	/**
	 * Gets the last Node in the rope.
	 *
	 * @return the last Node
	 */
	public Node getLastNode() {
		return nodes.lastElement();
	}

	public Vector<Node> getNodes() {
		return nodes;
	}

	/**
	 * Gets the progress along the rope.
	 *
	 * @return the progress
	 */
	public Progress getProgress() {
		return progress;
	}

	/**
	 * Sets the progress along the rope.
	 *
	 * @param p the progress
	 */
	public void setProgress(Progress p) {
		progress = p;
	}

	/**
	 * Gets the inclination of the rope at the current progress.
	 *
	 * @return the inclination of the rope at the current progress
	 */
	public double getAngle() {
		// progress must be set. The index is floor((n-1)*prog), so 11 nodes at progress 0.35 give
		// idx 3. At progress 1 the index is the last node and the angle is 0.
		double prog = progress.getValue();
		int idx = (int) ((nodes.size()-1) * prog);
		double a = 0;
		if (idx<nodes.size()-1)
			a = Math.atan2((nodes.get(idx+1).y - nodes.get(idx).y), (nodes.get(idx+1).x - nodes.get(idx).x));
		return a;
	}

	/**
	 * Gets the x coordinate of the rope at the current progress.
	 *
	 * @return the x coordinate
	 */
	public double getMidX() {
		// Returns the midpoint of the segment starting at idx, or the last node itself when
		// progress is 1.
		double prog = progress.getValue();
		int idx = (int) ((nodes.size()-1) * prog);
		double x = 0;
		if (idx<nodes.size()-1)
			x = (nodes.get(idx).x + nodes.get(idx+1).x) / 2;
		else
			x = nodes.get(idx).x;
		return x;
	}

	/**
	 * Gets the y coordinate of the rope at the current progress.
	 *
	 * @return the y coordinate
	 */
	public double getMidY() {
		double prog = progress.getValue();
		int idx = (int) ((nodes.size()-1) * prog);
		double y = 0;
		if (idx<nodes.size()-1)
			y = (nodes.get(idx).y + nodes.get(idx+1).y) / 2;
		else
			y = nodes.get(idx).y;
		return y;
	}


	/**
	 * getZ returns the value from setMass, while getMass returns the value from setWeight.
	 */
	public static class Node implements Level.Body {
		private double x;
		private double y;
		private double vx;
		private double vy;
		private double drag;
		private double mass;
		private double weight;
		private boolean pinned;
		private double offset;
		private double stiffness;
		private Node prev;
		private Node next;
		private Particle body = null;

		public Node() {

		}

		@Override
		public double getVelocityY() {
			return vy;
		}

		/**
		 * Sets the velocity of a Node along the y axis.
		 *
		 * @param vy the velocity
		 */
		@Override
		public void setVelocityY(double vy) {
			this.vy = vy;
		}

		/**
		 * Sets the body of the Node.
		 *
		 * @param body the body
		 */
		public void setBody(Particle body) {
			// The inequality check ends the mutual recursion with Particle.addPoint, which calls
			// back here. Passing null does not remove this node from the old particle's list.
			if (this.body != body) {
				this.body = body;
				if (body != null) {
					this.body.addPoint(this);
				}
			}
		}

		/**
		 * Sets whether the rope should pin the node
		 *
		 * @param p whether the rope should be pinned
		 */
		public void setPinned(boolean p) {
			pinned = p;
		}

		/**
		 * Gets the segment mass of the Node.
		 *
		 * @return the segment mass
		 */
		@Override
		public double getZ() {
			return mass;
		}

		/**
		 * Sets the velocity of a Node along the x axis.
		 *
		 * @param vx the velocity
		 */
		@Override
		public void setVelocityX(double vx) {
			this.vx = vx;
		}

		/**
		 * Gets the weight of the Node.
		 *
		 * @return the weight
		 */
		@Override
		public double getMass() {
			return weight;
		}

		/**
		 * Sets the y coordinate of a Node.
		 *
		 * @param y the y coordinate
		 */
		@Override
		public void setY(double y) {
			this.y = y;
		}

		/**
		 * Sets the previous linked Node of the Node.
		 *
		 * @param node the other Node
		 */
		public void setPrev(Node node) {
			// setPrev and setNext call each other, and the inequality checks stop the recursion
			// once both sides agree. The replaced neighbour is unlinked so it no longer points
			// back here.
			if (prev != node) {
				Node replaced = prev;
				prev = node;
				if (prev != null) {
					prev.setNext(this);
				}
				if (replaced != null) {
					replaced.next = null;
				}
			}
		}

		/**
		 * Gets the velocity of a Node along the x axis.
		 *
		 * @return the velocity
		 */
		@Override
		public double getVelocityX() {
			return vx;
		}

		/**
		 * Sets the x coordinate of a Node.
		 *
		 * @param x the x coordinate
		 */
		@Override
		public void setX(double x) {
			this.x = x;
		}

		/**
		 * Sets the next linked Node of the Node.
		 *
		 * @param node the other Node
		 */
		public void setNext(Node node) {
			// This mirrors setPrev: the new next node is pointed back at this one, and the old
			// next loses its prev.
			if (next != node) {
				Node repl = next;
				next = node;
				if (next != null)
					next.setPrev(this);
				if (repl != null) {
					repl.prev = null;
				}
			}
		}

		@Override
		public double getDrag() {
			return drag;
		}

		/**
		 * Sets the weight of a Node.
		 *
		 * @param w the weight
		 */
		public void setWeight(double w) {
			weight = w;
		}

		/**
		 * Gets the body of a Node.
		 *
		 * @return the body
		 */
		public Particle getBody() {
			return body;
		}

		/**
		 * Sets the drag of a Node.
		 *
		 * @param drag the drag coefficient
		 */
		public void setDamping(double drag) {
			this.drag = drag;
		}

		/**
		 * Gets the stiffness of the Node.
		 *
		 * @return the stiffness
		 */
		public double getStiffness() {
			return stiffness;
		}

		/**
		 * Sets the stiffness of the Node.
		 *
		 * @param stiffness the stiffness
		 */
		public void setStiffness(double stiffness) {
			this.stiffness = stiffness;
		}

		/**
		 * Gets the previously linked Node of the Node.
		 *
		 * @return the previous Node
		 */
		public Node getPrev() {
			return prev;
		}

		/**
		 * Sets the segment length of a Node.
		 *
		 * @param diff the segment length
		 */
		public void setOffset(double diff) {
			this.offset = diff;
		}

		/**
		 * Gets the segment length of the Node.
		 *
		 * @return the segment length
		 */
		public double getOffset() {
			return offset;
		}

		/**
		 * set the mass value of the Node.
		 *
		 */
		public void setMass(double mass) {
			this.mass = mass;
		}

		/**
		 * Gets the next linked Node of the Node.
		 *
		 * @return the next linked point
		 */
		public Node getNext() {
			return next;
		}

		/**
		 * Gets whether the node should be pinned
		 *
		 * @return whether the node is pinned
		 */
		public boolean isPinned() {
			return pinned;
		}

		/**
		 * Gets the x coordinate of the Node.
		 *
		 * @return the x coordinate
		 */
		@Override
		public double getX() {
			return x;
		}

		/**
		 * Gets the y coordinate of the Node.
		 *
		 * @return the y coordinate
		 */
		@Override
		public double getY() {
			return y;
		}
	}

}
