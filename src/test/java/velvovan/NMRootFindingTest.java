package velvovan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** NMBisectionSolver and NMBracketer, called as a caller would, on equations with known roots. */
public class NMRootFindingTest {

    /** f(x) = x^2 + c for bisection and x + c for bracketing, or an error result when failing is set. */
    static class Line implements NMBisectionEqn, NMBracketerEqn {
        final double c;
        boolean failing;
        Line(double c) { this.c = c; }
        public NMResult evalBisectionEqn(double x) { return eval(x * x + c); }
        public NMResult evalBracketerEqn(double x) { return eval(x + c); }
        private NMResult eval(double value) {
            NMResult r = new NMResult();
            if (failing) r.setStatus(1, "Line: cannot evaluate");
            else r.setDoubleValue(value);
            return r;
        }
    }

    @Test
    public void bisectionFindsSquareRootOfTwo() {
        // f = x^2 - 2. The bracket may be given high end first.
        NMResult r = new NMBisectionSolver(new Line(-2)).solve(new double[] {2, 0}, 1e-10);
        assertEquals(r.getMessage(), 0, r.getStatus());
        assertEquals(Math.sqrt(2), r.getDoubleValue(), 1e-9);
    }

    @Test
    public void bisectionErrorPaths() {
        Line eqn = new Line(-2);
        NMBisectionSolver solver = new NMBisectionSolver(eqn);
        assertEquals(1, solver.solve(new double[] {0, 1, 2}, 1e-6).getStatus());
        // f(2) = 2 and f(3) = 7 have the same sign, so the root is not bracketed.
        assertEquals(2, solver.solve(new double[] {2, 3}, 1e-6).getStatus());

        solver.setMaxIterations(3);
        // Status 4 still returns the current estimate. Midpoints 1, 1.5, 1.25 give f = -1, 0.25,
        // -0.4375.
        NMResult r = solver.solve(new double[] {0, 2}, 1e-10);
        assertEquals(4, r.getStatus());
        assertEquals(1.25, r.getDoubleValue(), 0.0);   // last x with f(x) < 0 after 3 halvings

        eqn.failing = true;
        r = solver.solve(new double[] {0, 2}, 1e-6);
        assertEquals(3, r.getStatus());
        assertEquals("NMBisectionSolver.solve: error evaluating the equation\nLine: cannot evaluate",
                r.getMessage());
    }

    @Test
    public void bracketExpandsTheSideNearerTheRoot() {
        // f = x + 10 on [0, 1]: |f| is smaller at 0, so endpoint 0 moves: -1.6, -5.76, -16.576
        double[] ends = {0, 1};
        // Each move pushes the chosen end out by 1.6 times the current width: 0 - 1.6*1 = -1.6,
        // then -1.6 - 1.6*2.6 = -5.76. It stops at the first sign change, where f(-16.576) =
        // -6.576 < 0 < f(1).
        NMResult r = new NMBracketer(new Line(10)).bracket(ends);
        assertEquals(0, r.getStatus());
        assertArrayEquals(new double[] {-16.576, 1}, ends, 1e-12);

        // f = x - 10 on [0, 1]: endpoint 1 moves: 2.6, 6.76, 17.576
        ends = new double[] {0, 1};
        // 1 + 1.6 = 2.6, then 2.6 + 1.6*2.6 = 6.76, then 17.576, where f = 7.576 > 0.
        r = new NMBracketer(new Line(-10)).oneSidedBracket(ends);
        assertEquals(0, r.getStatus());
        assertArrayEquals(new double[] {0, 17.576}, ends, 1e-12);
    }

    @Test
    public void bracketErrorPaths() {
        Line eqn = new Line(10);
        NMBracketer bracketer = new NMBracketer(eqn);
        assertEquals(1, bracketer.bracket(new double[] {1}).getStatus());
        // A single endpoint gives status 1; equal endpoints give status 2.
        assertEquals(2, bracketer.oneSidedBracket(new double[] {1, 1}).getStatus());

        // the root at -10 lies on the side that oneSidedBracket never moves
        bracketer.setMaxExpansions(5);
        // Status 4 means the expansion limit was reached without a sign change.
        assertEquals(4, bracketer.oneSidedBracket(new double[] {0, 1}).getStatus());

        eqn.failing = true;
        NMResult r = bracketer.bracket(new double[] {0, 1});
        assertEquals(3, r.getStatus());
        assertTrue(r.getMessage().endsWith("\nLine: cannot evaluate"));
    }
}
