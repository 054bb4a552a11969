package com.zalbenor.ropecut.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The parts the rope physics rests on: the integrator's step and the links between rope nodes.
 */
public class RopePhysicsTest {
	@Test
	public void aStepFollowsTheCurveAndEstimatesASmallError() {
		DormandPrinceIntegrator integrator = new DormandPrinceIntegrator();
		// y' = y: one step of 0.5 from 1 ends at e^0.5
		integrator.setFunction((time, state) -> new double[] { state[0] });
		double[] next = new double[1];
		double err = integrator.step(0, new double[] { 1 }, 0.5, next);
		assertEquals(Math.exp(0.5), next[0], 1e-7);
		assertTrue(err < 1e-5);
	}

	@Test
	public void relinkingANodeKeepsTheNewLink() {
		Chain rope = new Chain(20, 0, 1, 3);
		rope.layoutNodes(0, 0, true, 20, 0, false);
		Chain.Node a = rope.getNodes().get(0), b = rope.getNodes().get(1), c = rope.getNodes().get(2);
		c.setPrev(a);
		assertSame(a, c.getPrev());
		assertSame(c, a.getNext());
		assertNull(b.getNext());
		a.setNext(b);
		assertSame(b, a.getNext());
		assertSame(a, b.getPrev());
		assertNull(c.getPrev());
	}
}
