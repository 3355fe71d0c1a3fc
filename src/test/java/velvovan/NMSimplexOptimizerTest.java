/*
 * Drives NMSimplexOptimizer in the order a caller uses it: evaluate a starting point whose third
 * slot holds the function value, add one vertex per parameter with addVertex, then call minimize,
 * which leaves the best point in that same array. A bowl with a known minimum, which can be
 * switched to fail, checks convergence, bounds and error statuses. A least-squares line fit checks
 * estError against closed-form standard errors.
 */
package velvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NMSimplexOptimizerTest {

    /** f = (p0 - 1)^2 + (p1 - 2)^2 + 1, minimum 1 at (1, 2); written into x[2]. */
    static class Bowl implements NMSimplexFcn {
        /**
         * When set, each evaluation returns status 1 with this class's message, letting tests
         * check how the optimizer reports a failing function.
         */
        boolean failing;
        public NMResult evalSimplexFcn(double[] x) {
            NMResult r = new NMResult();
            if (failing) r.setStatus(1, "Bowl: cannot evaluate");
            // The value is written even when failing, so only the returned status signals the
            // failure.
            x[2] = (x[0] - 1) * (x[0] - 1) + (x[1] - 2) * (x[1] - 2) + 1;
            return r;
        }
    }

    /** Sum of squared residuals of the line y = p0 + p1 t through six points. */
    static class LineFit implements NMSimplexFcn {
        static final double[] T = {0, 1, 2, 3, 4, 5};
        static final double[] Y = {1.1, 2.9, 5.2, 7.1, 8.8, 11.2};
        public NMResult evalSimplexFcn(double[] x) {
            double chi = 0;
            for (int i = 0; i < T.length; i++) {
                double d = Y[i] - x[0] - x[1] * T[i];
                chi += d * d;
            }
            x[2] = chi;
            return new NMResult();
        }
    }

    /** Starts the simplex at guess, with a vertex per parameter moved by the given fraction. */
    private static double[] start(NMSimplexOptimizer optimizer, NMSimplexFcn fcn, double[] guess,
            double fraction) {
        fcn.evalSimplexFcn(guess);
        // One vertex per parameter; the count of two matches the two-parameter optimizers built in
        // these tests.
        for (int i = 0; i < 2; i++) {
            NMResult r = optimizer.addVertex(i, guess, new double[3], fraction);
            assertEquals(r.getMessage(), 0, r.getStatus());
        }
        return guess;
    }

    @Test
    public void minimizeFindsTheMinimum() {
        Bowl bowl = new Bowl();
        NMSimplexOptimizer optimizer = new NMSimplexOptimizer(2, bowl);
        optimizer.setTol(1e-12);
        double[] guess = start(optimizer, bowl, new double[] {0, 0, 0}, 0.5);
        NMResult r = optimizer.minimize(1000, guess);
        assertEquals(r.getMessage(), 0, r.getStatus());
        assertEquals(1, guess[0], 1e-4);
        assertEquals(2, guess[1], 1e-4);
        // The value gets a tighter tolerance because f rises quadratically: an error of 1e-4 in
        // each parameter changes f by only about 2e-8.
        assertEquals(1, guess[2], 1e-8);
    }

    @Test
    public void minimizeKeepsToTheBounds() {
        Bowl bowl = new Bowl();
        NMSimplexOptimizer optimizer = new NMSimplexOptimizer(2, bowl);
        optimizer.setTol(1e-12);
        // Only the first flag of the first array is set, paired with 0.5, and the test expects p0
        // to stay at or below 0.5 while the free minimum lies at p0 = 1; p1 stays unconstrained
        // and still reaches 2.
        optimizer.setBounds(new boolean[] {true, false}, new boolean[] {false, false},
                new double[] {0.5, 0}, new double[2]);
        double[] guess = start(optimizer, bowl, new double[] {0, 0, 0}, 0.5);
        NMResult r = optimizer.minimize(1000, guess);
        assertEquals(r.getMessage(), 0, r.getStatus());
        assertTrue(guess[0] <= 0.5);
        assertEquals(0.5, guess[0], 1e-3);
        assertEquals(2, guess[1], 1e-3);
    }

    @Test
    public void minimizeErrorPaths() {
        Bowl bowl = new Bowl();
        NMSimplexOptimizer optimizer = new NMSimplexOptimizer(2, bowl);
        NMResult r = optimizer.minimize(100, new double[] {0, 0, 6});   // no vertices added
        assertEquals(1, r.getStatus());
        assertTrue(r.getMessage().endsWith("checkVertices: vertex value is zero or missing"));
        // A two-element point lacks the slot for the function value, so addVertex rejects it with
        // status 1.
        assertEquals(1, optimizer.addVertex(0, new double[2], new double[3], 0.5).getStatus());

        double[] guess = start(optimizer, bowl, new double[] {0, 0, 0}, 0.5);
        // Three iterations are too few to converge from this start, so minimize is expected to
        // give status 4.
        assertEquals(4, optimizer.minimize(3, guess).getStatus());
        bowl.failing = true;
        r = optimizer.minimize(100, guess);
        assertEquals(3, r.getStatus());
        assertTrue(r.getMessage().endsWith("\nBowl: cannot evaluate"));
        // Both vertices are already in place and the function still fails; addVertex is expected
        // to give status 4 here.
        assertEquals(4, optimizer.addVertex(0, guess, new double[3], 0.5).getStatus());
    }

    @Test
    public void estErrorGivesTheLeastSquaresStandardErrors() {
        // closed form: s^2 = chi/(n-2), var p1 = s^2/Sxx, var p0 = s^2 (1/n + tbar^2/Sxx)
        int n = LineFit.T.length;
        double tBar = 0, yBar = 0;
        for (int i = 0; i < n; i++) {
            tBar += LineFit.T[i] / n;
            yBar += LineFit.Y[i] / n;
        }
        double sxx = 0, sxy = 0;
        for (int i = 0; i < n; i++) {
            sxx += (LineFit.T[i] - tBar) * (LineFit.T[i] - tBar);
            sxy += (LineFit.T[i] - tBar) * (LineFit.Y[i] - yBar);
        }
        // With these data tBar = 2.5, Sxx = 17.5 and Sxy = 35.05, so p1 is about 2.0029 and p0 =
        // 6.05 - 2.5 p1, about 1.0429.
        double p1 = sxy / sxx;
        double[] best = {yBar - p1 * tBar, p1, 0};
        new LineFit().evalSimplexFcn(best);
        // Dividing by n - 2 because two parameters are fitted from six points, leaving four
        // degrees of freedom.
        double s2 = best[2] / (n - 2);
        // estError scales the variances by 2 chi/(n - p), twice s^2
        double[] expected = {Math.sqrt(2 * s2 * (1.0 / n + tBar * tBar / sxx)), Math.sqrt(2 * s2 / sxx)};

        LineFit fit = new LineFit();
        NMSimplexOptimizer optimizer = new NMSimplexOptimizer(2, fit);
        optimizer.setTol(1e-10);
        double[] guess = start(optimizer, fit, new double[] {0, 1, 0}, 0.3);
        assertEquals(0, optimizer.minimize(2000, guess).getStatus());
        assertEquals(best[0], guess[0], 1e-3);
        assertEquals(best[1], guess[1], 1e-3);

        double[] error = new double[2];
        // n tells estError how many data points the sum of squares came from, for its n - p
        // divisor.
        NMResult r = optimizer.estError(error, n);
        assertEquals(r.getMessage(), 0, r.getStatus());
        assertEquals(expected[0], error[0], 1e-3 * expected[0]);
        assertEquals(expected[1], error[1], 1e-3 * expected[1]);
    }
}
