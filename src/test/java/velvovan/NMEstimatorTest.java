/*
 * Checks the two finite-difference estimators against exact derivatives of a small function pair,
 * and checks the status numbers they return for wrong sizes, bad steps and failing equations.
 * Functions plays both caller roles: for the Jacobian estimator it fills the vector a, and for the
 * Hessian estimator it returns f through the result's double value. Its failing flag makes every
 * evaluation report status 1, so the tests can see how that message is kept after the estimator's
 * own.
 */
package velvovan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** NMJacEstimator and NMHessEstimator against derivatives worked out by hand. */
public class NMEstimatorTest {

    /** a = [x0^2 x1, sin x0 + x1^3]; f = x0^2 x1 + 3 x1^2. */
    static class Functions implements NMJacEstEqns, NMHessEstEqn {
        /**
         * Set by the error-path tests; the values are still computed while failing.
         */
        boolean failing;
        public NMResult evalJacEstEqns(double[] x, double[] a) {
            a[0] = x[0] * x[0] * x[1];
            a[1] = Math.sin(x[0]) + x[1] * x[1] * x[1];
            return result();
        }
        public NMResult evalHessEstEqn(double[] x) {
            NMResult r = result();
            r.setDoubleValue(x[0] * x[0] * x[1] + 3 * x[1] * x[1]);
            return r;
        }
        private NMResult result() {
            NMResult r = new NMResult();
            if (failing) r.setStatus(1, "Functions: cannot evaluate");
            return r;
        }
    }

    @Test
    public void jacobianByCentralDifferences() {
        double[] x = {1, 2};
        double[][] jac = new double[2][2];
        // Worked values at (1, 2): da0/dx0 = 2 x0 x1 = 4, da0/dx1 = x0^2 = 1, da1/dx0 = cos 1, and
        // da1/dx1 = 3 x1^2 = 12. Row i holds the partials of a[i].
        NMResult r = new NMJacEstimator(new Functions()).estimate(2, x, jac, 1e-4);
        assertEquals(r.getMessage(), 0, r.getStatus());
        assertArrayEquals(new double[] {4, 1}, jac[0], 1e-6);
        assertArrayEquals(new double[] {Math.cos(1), 12}, jac[1], 1e-6);
        assertArrayEquals(new double[] {1, 2}, x, 0);   // restored

        // at x0 = 0 the step is absolute
        r = new NMJacEstimator(new Functions()).estimate(2, new double[] {0, 2}, jac, 1e-4);
        assertEquals(0, r.getStatus());
        assertArrayEquals(new double[] {1, 12}, jac[1], 1e-6);
    }

    @Test
    public void jacobianErrorPaths() {
        Functions f = new Functions();
        NMJacEstimator estimator = new NMJacEstimator(f);
        // Expected statuses: 1 when n is 3 but x has two entries, 2 for a 2x3 jac, 5 for a zero
        // step, and 3 when the equations fail.
        assertEquals(1, estimator.estimate(3, new double[2], new double[2][2], 1e-4).getStatus());
        assertEquals(2, estimator.estimate(2, new double[2], new double[2][3], 1e-4).getStatus());
        assertEquals(5, estimator.estimate(2, new double[] {1, 2}, new double[2][2], 0).getStatus());
        f.failing = true;
        NMResult r = estimator.estimate(2, new double[] {1, 2}, new double[2][2], 1e-4);
        assertEquals(3, r.getStatus());
        assertTrue(r.getMessage().endsWith("\nFunctions: cannot evaluate"));
    }

    @Test
    public void hessianByFiniteDifferences() {
        double[] x = {1, 2};
        double[][] hess = new double[2][2];
        // For f = x0^2 x1 + 3 x1^2 at (1, 2): fxx = 2 x1 = 4, fxy = 2 x0 = 2, and fyy = 6. The int
        // value must be 0 on success.
        NMResult r = new NMHessEstimator(new Functions()).estimate(x, hess, 1e-3);
        assertEquals(r.getMessage(), 0, r.getStatus());
        assertEquals(0, r.getIntValue());
        assertArrayEquals(new double[] {4, 2}, hess[0], 1e-5);
        assertArrayEquals(new double[] {2, 6}, hess[1], 1e-5);
        assertArrayEquals(new double[] {1, 2}, x, 0);

        // at x0 = 0 the steps are absolute: d2f/dx0^2 = 2 x1 = 4, d2f/dx0dx1 = 0
        r = new NMHessEstimator(new Functions()).estimate(new double[] {0, 2}, hess, 1e-3);
        assertEquals(0, r.getStatus());
        assertArrayEquals(new double[] {4, 0}, hess[0], 1e-5);
    }

    @Test
    public void hessianErrorPaths() {
        Functions f = new Functions();
        NMHessEstimator estimator = new NMHessEstimator(f);
        // Expected statuses: 1 for a 3x2 hess, 2 for a 2x3 hess, 3 for a step of 1e-16, and 4 when
        // the function fails, with the full two-line message checked.
        assertEquals(1, estimator.estimate(new double[2], new double[3][2], 1e-3).getStatus());
        assertEquals(2, estimator.estimate(new double[2], new double[2][3], 1e-3).getStatus());
        assertEquals(3, estimator.estimate(new double[2], new double[2][2], 1e-16).getStatus());
        f.failing = true;
        NMResult r = estimator.estimate(new double[] {1, 2}, new double[2][2], 1e-3);
        assertEquals(4, r.getStatus());
        assertEquals("NMHessEstimator.estimate: error evaluating theFunction\nFunctions: cannot evaluate",
                r.getMessage());
    }
}
