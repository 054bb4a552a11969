/*
 * Advances a state vector one step through an ordinary differential equation set by setFunction,
 * which must be called before step. The derivative is evaluated thirteen times at intermediate
 * times and states. The results are blended into the new state, and the size of the local error is
 * returned.
 */
package com.zalbenor.ropecut.item;

/**
 * Thirteen-stage Runge–Kutta integrator step with an error estimate.
 */
public class DormandPrinceIntegrator {
	/**
	 * Gives the time derivative of every state component; the returned array needs at least as
	 * many entries as the state.
	 */
	public interface DerivativeFunction {
		double[] evaluate(double time, double[] state);
	}

	private DerivativeFunction function;

	/**
	 * Writes the result into nextState, which must be at least state.length long, and returns the
	 * summed absolute error estimate; state itself is only read.
	 */
	double step(double startTime, double[] state, double step, double[] nextState) {
		double[] temp = new double[state.length];
		// Stages are built in temp from the untouched state, so each stage starts again from the
		// step's start values.
		System.arraycopy(state, 0, temp, 0, state.length);
		double[] k1 = function.evaluate(startTime, temp);
		for (int i = 0; i < temp.length; i++) {
			temp[i] = state[i] + 2 * step / 27 * k1[i];
		}
		double[] k2 = function.evaluate(2 * step / 27 + startTime, temp);
		for (int i = 0; i < temp.length; i++) {
			temp[i] = state[i] + step * (k1[i] + 3 * k2[i]) / 36;
		}
		double[] k3 = function.evaluate(1 * step / 9 + startTime, temp);
		for (int i = 0; i < temp.length; i++) {
			temp[i] = state[i] + step * (k1[i] + 3 * k3[i]) / 24;
		}
		double[] k4 = function.evaluate(startTime + 1 * step / 6, temp);
		for (int i = 0; i < temp.length; i++) {
			temp[i] = state[i] + step * (20 * k1[i] + 75 * (-k3[i] + k4[i])) / 48;
		}
		double[] k5 = function.evaluate(startTime + 5 * step / 12, temp);
		for (int i = 0; i < temp.length; i++) {
			temp[i] = state[i] + step * (k1[i] + 5 * k4[i] + 4 * k5[i]) / 20;
		}
		double[] k6 = function.evaluate(startTime + step / 2, temp);
		for (int i = 0; i < temp.length; i++) {
			temp[i] = state[i] + step * (-25 * k1[i] + 125 * k4[i] - 260 * k5[i] + 250 * k6[i]) / 108;
		}
		double[] k7 = function.evaluate(startTime + 5 * step / 6, temp);
		for (int i = 0; i < temp.length; i++) {
			temp[i] = state[i] + step * (93 * k1[i] + 244 * k5[i] - 200 * k6[i] + 13 * k7[i]) / 900;
		}
		double[] k8 = function.evaluate(startTime + 1 * step / 6, temp);
		for (int i = 0; i < temp.length; i++) {
			temp[i] = state[i] + step * (180 * k1[i] - 795 * k4[i] + 1408 * k5[i] - 1070 * k6[i] + 67 * k7[i] + 270 * k8[i]) / 90;
		}
		double[] k9 = function.evaluate(startTime + 2 * step / 3, temp);
		for (int i = 0; i < temp.length; i++) {
			temp[i] = state[i] + step * (-455 * k1[i] + 115 * k4[i] - 3904 * k5[i] + 3110 * k6[i] - 171 * k7[i] + 1530 * k8[i] - 45 * k9[i]) / 540;
		}
		double[] k10 = function.evaluate(startTime + 1 * step / 3, temp);
		for (int i = 0; i < temp.length; i++) {
			temp[i] = state[i] + step * (2383 * k1[i] - 8525 * k4[i] + 17984 * k5[i] - 15050 * k6[i] + 2133 * k7[i] + 2250 * k8[i] + 1125 * k9[i] + 1800 * k10[i]) / 4100;
		}
		double[] k11 = function.evaluate(startTime + step, temp);
		for (int i = 0; i < temp.length; i++) {
			temp[i] = state[i] + step * (60 * k1[i] - 600 * k6[i] - 60 * k7[i] + 300 * (k9[i] - k8[i] + 2 * k10[i])) / 4100;
		}
		double[] k12 = function.evaluate(startTime, temp);
		for (int i = 0; i < temp.length; i++) {
			temp[i] = state[i] + step * (-1777 * k1[i] - 8525 * k4[i] + 17984 * k5[i] - 14450 * k6[i] + 2193 * k7[i] + 2550 * k8[i] + 825 * k9[i] + 1200 * k10[i] + 4100 * k12[i]) / 4100;
		}
		double[] k13 = function.evaluate(startTime + step, temp);
		// Errors add up as absolute values over all components, so no single component's sign can
		// cancel another's.
		double err = 0;
		for (int i = 0; i < temp.length; i++) {
			// The weights 272 + 2·216 + 2·27 + 2·41 add up to 840, so a constant derivative moves
			// each component by exactly step times that derivative.
			nextState[i] = state[i] + step * (272 * k6[i] + 216 * (k7[i] + k8[i]) + 27 * (k9[i] + k10[i]) + 41 * (k12[i] + k13[i])) / 840;
			// The estimate uses only k1, k11, k12 and k13, scaled by step·41/840; it shrinks to
			// zero as step goes to zero.
			err += Math.abs((k1[i] + k11[i] - k12[i] - k13[i]) * step * 41 / 840);
		}
		return err;
	}

	/**
	 * Sets the DerivativeFunction to integrate.
	 *
	 */
	public void setFunction(DerivativeFunction function) {
		this.function = function;
	}
}
