/*
 * Checks Newton-Raphson solving of the two-equation system, both without bounds and within a box,
 * and checks its error statuses. Circle supplies the residuals and the exact Jacobian. It also
 * records the smallest x[0] and largest x[1] at which it is evaluated, so the bounded test can see
 * where the pulled-back first step landed.
 */
package velvovan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** x^2 + y^2 = 4, x y = 1: roots (r, 1/r) and (1/r, r) with r = sqrt(2 + sqrt 3). */
public class NMNewtRaphSolverTest {

    /**
     * R ≈ 1.9319 and 1/R ≈ 0.5176; R^2 + 1/R^2 = (2 + √3) + (2 − √3) = 4.
     */
    private static final double R = Math.sqrt(2 + Math.sqrt(3));

    static class Circle implements NMNewtRaphEqns {
        boolean failing;
        double lowestX = Double.MAX_VALUE, highestY = -Double.MAX_VALUE;  // over all evaluations
        public NMResult evalNewtRaphEqns(double[] x, double[] y) {
            NMResult r = new NMResult();
            if (failing) r.setStatus(1, "Circle: cannot evaluate");
            lowestX = Math.min(lowestX, x[0]);
            highestY = Math.max(highestY, x[1]);
            y[0] = x[0] * x[0] + x[1] * x[1] - 4;
            y[1] = x[0] * x[1] - 1;
            return r;
        }
        public NMResult evalNewtRaphJac(double[] x, double[][] jac) {
            jac[0][0] = 2 * x[0];
            jac[0][1] = 2 * x[1];
            jac[1][0] = x[1];
            jac[1][1] = x[0];
            return new NMResult();
        }
    }

    @Test
    public void solveFindsTheNearestRoot() {
        // The start (2, 0.5) lies nearest the root (R, 1/R).
        double[] x = {2, 0.5};
        NMResult r = new NMNewtRaphSolver(new Circle()).solve(x, new double[2]);
        assertEquals(r.getMessage(), 0, r.getStatus());
        assertEquals(R, x[0], 1e-9);
        assertEquals(1 / R, x[1], 1e-9);
    }

    @Test
    public void solveWithinBoundsKeepsEachStepInsideTheBounds() {
        // from (0.9, 1) the first Newton step lands at (-3.76, 6.29), outside the box
        // [0,1] x [1,3]; it is pulled back 90% of the way to the bounds, to (0.09, 2.8)
        Circle eqns = new Circle();
        // Pulling back 90%: x goes from 0.9 toward its bound 0 by 0.9 * 0.9, to 0.09, and y goes
        // from 1 toward 3 by 0.9 * 2, to 2.8. The recorded extremes show no later evaluation went
        // past those points.
        double[] x = {0.9, 1};
        NMResult r = new NMNewtRaphSolver(eqns).solveWithinBounds(
                x, new double[2], new double[] {0, 1}, new double[] {1, 3});
        assertEquals(r.getMessage(), 0, r.getStatus());
        assertEquals(1 / R, x[0], 1e-9);
        assertEquals(R, x[1], 1e-9);
        assertEquals(0.09, eqns.lowestX, 1e-12);
        assertEquals(2.8, eqns.highestY, 1e-12);
    }

    @Test
    public void errorPaths() {
        Circle eqns = new Circle();
        NMNewtRaphSolver solver = new NMNewtRaphSolver(eqns);
        // A residual vector of length 3 for two unknowns gives status 1.
        assertEquals(1, solver.solve(new double[2], new double[3]).getStatus());

        // a singular Jacobian at the origin
        NMResult r = solver.solve(new double[] {0, 0}, new double[2]);
        assertEquals(4, r.getStatus());
        assertEquals("NMNewtRaphSolver.solve: error solving linearized equations\n"
                + "NMGauss.gaussElim: theMatrix is singular", r.getMessage());

        // Two iterations are too few to converge from (2, 0.5), which gives status 6.
        solver.setMaxIterations(2);
        assertEquals(6, solver.solve(new double[] {2, 0.5}, new double[2]).getStatus());

        eqns.failing = true;
        // Failing equations in the bounded solve give status 3, reported under the solve method's
        // name.
        r = solver.solveWithinBounds(new double[] {2, 0.5}, new double[2], new double[] {0, 0}, new double[] {3, 3});
        assertEquals(3, r.getStatus());
        assertEquals("NMNewtRaphSolver.solve: error evaluating the equations\nCircle: cannot evaluate",
                r.getMessage());
    }
}
