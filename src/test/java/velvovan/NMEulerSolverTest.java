/*
 * Checks fixed-step and adjusting-step Euler integration of one decaying variable. Decay supplies
 * the right-hand side and its Jacobian and can fail in either on request. Recorder implements both
 * listener interfaces and stores each call's x and y[0], plus the step number for the fixed
 * solver. The tests compare final states with the exact products of the Euler steps, check where
 * listeners are called, and check how error messages chain from the caller's equations up through
 * the solvers.
 */
package velvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** NMFixedEulerSolver and NMAdjustEulerSolver on y' = -y, whose Euler steps have closed forms. */
public class NMEulerSolverTest {

    /** y' = -y; fails in the ODEs or in the Jacobian on request. */
    static class Decay implements NMEulerEqns {
        /**
         * Each flag only sets status 1; d and jac are still filled.
         */
        boolean failOdes, failJac;
        public NMResult evalEulerEqns(double t, double[] y, double[] d) {
            NMResult r = new NMResult();
            if (failOdes) r.setStatus(1, "Decay: ODEs failed");
            d[0] = -y[0];
            return r;
        }
        public NMResult evalEulerJac(double[] y, double[][] jac) {
            NMResult r = new NMResult();
            if (failJac) r.setStatus(1, "Decay: Jacobian failed");
            jac[0][0] = -1;
            return r;
        }
    }

    /** Records each listener call as {x, y}. */
    static class Recorder implements NMFixedEulerListener, NMAdjustEulerListener {
        final List<double[]> calls = new ArrayList<>();
        final List<Integer> steps = new ArrayList<>();
        /**
         * The fixed-step listener's step number is stored, then the call is recorded like an
         * adjusting-step one.
         */
        public void call(int step, double x, double[] y) { steps.add(step); call(x, y); }
        public void call(double x, double[] y) { calls.add(new double[] {x, y[0]}); }
    }

    @Test
    public void fixedStepExplicitAndImplicitMatchTheirClosedForms() {
        // With h = 1/n = 0.1, each explicit step multiplies y by 1 - h, so y(1) = 0.9^10 ≈ 0.3487.
        // Each implicit step solves y' = y - h y', so y' = y / 1.1 and y(1) = 1.1^-10 ≈ 0.3855.
        int n = 10;
        NMFixedEulerSolver solver = new NMFixedEulerSolver(new Decay());
        Recorder recorder = new Recorder();
        solver.registerListener(recorder);

        solver.setImplicit(false);
        double[] y = {1};
        NMResult r = solver.integrate(0, 1, y, n);
        assertEquals(r.getMessage(), 0, r.getStatus());
        assertEquals(Math.pow(1 - 1.0 / n, n), y[0], 1e-14);
        // called at the start of each step with that step's state
        assertEquals(n, recorder.calls.size());
        // Step k is reported at x = k/10 with y = 0.9^k, so the last call is at x = 0.9 and none
        // at x = 1.
        for (int k = 0; k < n; k++) {
            assertEquals(k, (int) recorder.steps.get(k));
            assertEquals(k / (double) n, recorder.calls.get(k)[0], 1e-12);
            assertEquals(Math.pow(1 - 1.0 / n, k), recorder.calls.get(k)[1], 1e-14);
        }

        // The same solver and listener are reused; y is reset, and the second run's listener calls
        // are not checked.
        solver.setImplicit(true);
        y[0] = 1;
        r = solver.integrate(0, 1, y, n);
        assertEquals(r.getMessage(), 0, r.getStatus());
        assertEquals(Math.pow(1 + 1.0 / n, -n), y[0], 1e-12);
    }

    @Test
    public void fixedStepPassesOnTheEquationsErrors() {
        Decay eqns = new Decay();
        NMFixedEulerSolver solver = new NMFixedEulerSolver(eqns);

        // This solver is never set to explicit, and the expected message chain for the Jacobian
        // failure shows that it takes implicit steps.
        eqns.failOdes = true;
        NMResult r = solver.integrate(0, 1, new double[] {1}, 4);
        assertEquals(1, r.getStatus());
        assertEquals("NMFixedEulerSolver.integrate: Error evaluating ODEs\nDecay: ODEs failed",
                r.getMessage());

        // implicit step: integrate -> NMNewtRaphSolver -> evalNewtRaphJac -> the caller's Jacobian
        eqns.failOdes = false;
        eqns.failJac = true;
        r = solver.integrate(0, 1, new double[] {1}, 4);
        assertEquals(2, r.getStatus());
        // The messages run from the outermost result to the caller's, one per line.
        assertEquals("NMFixedEulerSolver.integrate: Implicit Euler step did not converge\n"
                + "NMNewtRaphSolver.solve: error getting Jacobian\n"
                + "NMFixedEulerSolver.evalNewtRaphJac: error evaluating the Jacobian of the ODEs\n"
                + "Decay: Jacobian failed", r.getMessage());
    }

    @Test
    public void adjustingStepIntegratesAndCallsTheListenerAtIntervals() {
        NMAdjustEulerSolver solver = new NMAdjustEulerSolver(new Decay());
        Recorder recorder = new Recorder();
        solver.registerListener(recorder);
        // Over [0, 1], five intervals give listener calls at or just after 0, 0.2, 0.4, 0.6 and
        // 0.8, each within 0.05 of its mark.
        solver.setCallIntervals(5);
        double[] y = {1};
        // The last argument is the minimum step size, as
        // adjustingStepTakesStepsLimitedToTheMinimumSize shows; 1e-9 leaves the step free to adapt
        // here.
        NMResult r = solver.integrate(0, 1, y, 1e-9);
        assertEquals(r.getMessage(), 0, r.getStatus());
        // implicit Euler with step halving keeps each step's relative error near 1e-3
        assertEquals(Math.exp(-1), y[0], 0.01);

        assertEquals(5, recorder.calls.size());
        for (int k = 0; k < 5; k++) {
            double x = recorder.calls.get(k)[0];
            assertTrue("call " + k + " at x = " + x, x >= 0.2 * k && x < 0.2 * k + 0.05);
            assertEquals(Math.exp(-x), recorder.calls.get(k)[1], 0.01);
        }

        // an empty range leaves the state as it is
        y[0] = 1;
        // A start equal to the end returns status 0.
        assertEquals(0, solver.integrate(1, 1, y, 1e-9).getStatus());
        assertEquals(1, y[0], 0);
    }

    @Test
    public void adjustingStepCallsTheListenerAtIntervalsWhenIntegratingBackwards() {
        NMAdjustEulerSolver solver = new NMAdjustEulerSolver(new Decay());
        Recorder recorder = new Recorder();
        solver.registerListener(recorder);
        solver.setCallIntervals(5);
        double[] y = {1};
        // Integrating backwards takes a negative minimum step. Going back from y(1) = 1 with y' =
        // -y makes y grow to about e at x = 0.
        NMResult r = solver.integrate(1, 0, y, -1e-9);
        assertEquals(r.getMessage(), 0, r.getStatus());
        assertEquals(Math.E, y[0], 0.03);

        assertEquals(5, recorder.calls.size());
        for (int k = 0; k < 5; k++) {
            double x = recorder.calls.get(k)[0];
            // Calls come at or just below 1, 0.8, 0.6, 0.4 and 0.2.
            assertTrue("call " + k + " at x = " + x, x <= 1 - 0.2 * k && x > 1 - 0.2 * k - 0.05);
        }
    }

    /**
     * The timeout fails the test instead of letting it run on if the steps do not advance.
     */
    @Test(timeout = 10000)
    public void adjustingStepTakesStepsLimitedToTheMinimumSize() {
        double[] y = {1};
        // Status 3 is a warning: the expected value shows y integrated all the way to x = 10,
        // because 125 steps of 0.08 make 10.
        NMResult r = new NMAdjustEulerSolver(new Decay()).integrate(0, 10, y, 0.08);
        assertEquals(3, r.getStatus());
        assertEquals("NMAdjustEulerSolver.integrate: Step size limited to specified minimum",
                r.getMessage());
        // 125 accepted steps of 0.08, each two implicit half steps of 0.04
        assertEquals(Math.pow(1.04, -250), y[0], 1e-9);
    }

    @Test
    public void adjustingStepPassesOnTheSolversErrors() {
        Decay eqns = new Decay();
        eqns.failOdes = true;
        // With failing ODEs the status is 1, and the caller's message comes last.
        NMResult r = new NMAdjustEulerSolver(eqns).integrate(0, 1, new double[] {1}, 1e-9);
        assertEquals(1, r.getStatus());
        assertTrue(r.getMessage().endsWith("\nDecay: ODEs failed"));
    }
}
