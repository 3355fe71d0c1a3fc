/*
 * Checks the matrix operations: matrix and vector products, transposition, LU decomposition with
 * back substitution, inversion, the determinant and Gaussian elimination. A 3x3 system with a
 * known solution and determinant is used, along with small 2x2 singular cases. The tests also pin
 * the status numbers and some exact messages for mismatched sizes, ragged and singular input. a()
 * builds a new array on each call, so every use starts from the same entries.
 */
package velvovan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NMMatrixOperatorTest {

    private final NMMatrixOperator op = new NMMatrixOperator();

    /** A = [[2,1,1],[4,-6,0],[-2,7,2]], det -16; A [1,2,3] = [7,-8,18]; pivoting swaps rows. */
    private static double[][] a() {
        return new double[][] {{2, 1, 1}, {4, -6, 0}, {-2, 7, 2}};
    }

    @Test
    public void multiplyAndTranspose() {
        double[][] product = new double[2][2];
        // Worked product: [[1,2],[3,4]] [[5,6],[7,8]] gives 5+14 = 19, 6+16 = 22, 15+28 = 43 and
        // 18+32 = 50.
        assertEquals(0, op.mult(new double[][] {{1, 2}, {3, 4}}, new double[][] {{5, 6}, {7, 8}}, product).getStatus());
        assertArrayEquals(new double[] {19, 22}, product[0], 0);
        assertArrayEquals(new double[] {43, 50}, product[1], 0);
        // A 1x2 matrix times a 1x1 matrix has mismatched inner sizes, giving status 1.
        assertEquals(1, op.mult(new double[][] {{1, 2}}, new double[][] {{1}}, new double[1][1]).getStatus());

        // The dot product 4 + 10 + 18 = 32 is returned as the result's double value; vectors of
        // different lengths give status 1.
        NMResult dot = op.mult(new double[] {1, 2, 3}, new double[] {4, 5, 6});
        assertEquals(32, dot.getDoubleValue(), 0);
        assertEquals(1, op.mult(new double[] {1, 2}, new double[] {1}).getStatus());

        double[][] t = new double[3][2];
        // The transpose of the 2x3 matrix is 3x2 with row 2 = {3, 6}; a 3x3 target gives status 1.
        assertEquals(0, op.transpose(new double[][] {{1, 2, 3}, {4, 5, 6}}, t).getStatus());
        assertArrayEquals(new double[] {3, 6}, t[2], 0);
        assertEquals(1, op.transpose(new double[][] {{1, 2, 3}, {4, 5, 6}}, new double[3][3]).getStatus());
    }

    @Test
    public void matrixTimesVectorHasOneEntryPerRow() {
        // m is 3x2, so its product with a 2-vector has three entries: 1, 2 and 1 + 2 = 3.
        double[][] m = {{1, 0}, {0, 1}, {1, 1}};
        double[] product = new double[3];
        NMResult r = op.mult(m, new double[] {1, 2}, product);
        assertEquals(r.getMessage(), 0, r.getStatus());
        assertArrayEquals(new double[] {1, 2, 3}, product, 0);

        r = op.mult(m, new double[] {1, 2}, new double[2]);
        assertEquals(2, r.getStatus());
        assertEquals("NMMatrix.mult: number of rows in leftMatrix not equal to length of productColVect",
                r.getMessage());
        // A 3-vector against two columns gives status 1.
        assertEquals(1, op.mult(m, new double[] {1, 2, 3}, product).getStatus());
    }

    @Test
    public void luDecompositionSolvesInvertsAndGivesTheDeterminant() {
        double[][] lu = new double[3][3];
        int[] indx = new int[3];
        assertEquals(0, op.luDecomp(a(), lu, indx).getStatus());

        double[] x = new double[3];
        double[] b = {7, -8, 18};
        // Back substitution reuses lu and indx from luDecomp. The right-hand side must come back
        // unchanged, checked exactly.
        assertEquals(0, op.luBacksub(lu, indx, x, b).getStatus());
        assertArrayEquals(new double[] {1, 2, 3}, x, 1e-12);
        assertArrayEquals(new double[] {7, -8, 18}, b, 0);

        double[][] inverse = new double[3][3];
        assertEquals(0, op.invert(a(), inverse).getStatus());
        double[][] identity = new double[3][3];
        // A times its inverse must equal the identity within 1e-12.
        op.mult(a(), inverse, identity);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j ? 1 : 0, identity[i][j], 1e-12);
            }
        }

        assertEquals(-16, op.det(a()).getDoubleValue(), 1e-12);
        // det [[0,1],[2,3]] = 0*3 - 1*2 = -2. Pivoting on the 2 swaps the rows, so the diagonal
        // product 2*1 = 2 takes a minus sign.
        assertEquals(-2, op.det(new double[][] {{0, 1}, {2, 3}}).getDoubleValue(), 0);  // one row swap
    }

    @Test
    public void luDecompositionErrorPaths() {
        // Expected statuses: 2 for an LU target of the wrong size, 1 for ragged input, 3 for an
        // index array of the wrong length, and 4 for a matrix with an all-zero row.
        NMResult r = op.luDecomp(a(), new double[2][3], new int[3]);
        assertEquals(2, r.getStatus());
        assertEquals("NMMatrix.luDecomp: theMatrix and theLUMatrix are not the same size", r.getMessage());
        assertEquals(1, op.luDecomp(new double[][] {{1, 2}, {3}}, new double[2][2], new int[2]).getStatus());
        assertEquals(3, op.luDecomp(a(), new double[3][3], new int[2]).getStatus());
        assertEquals(4, op.luDecomp(new double[][] {{1, 2}, {0, 0}}, new double[2][2], new int[2]).getStatus());

        // a zero pivot: luDecomp goes on with status 5, which det and invert report as their own
        double[][] singular = {{1, 2}, {2, 4}};
        // The second row of singular is twice the first; det reports status 2 and invert status 4,
        // each with luDecomp's message kept after its own.
        r = op.det(singular);
        assertEquals(2, r.getStatus());
        assertEquals("NMMatrix.det: error during LU decomposition\n"
                + "NMMatrix.luDecomp: theMatrix is singular; attempting to continue", r.getMessage());
        assertEquals(4, op.invert(singular, new double[2][2]).getStatus());
        assertEquals(1, op.det(new double[][] {{1, 2}}).getStatus());
        assertEquals(2, op.invert(a(), new double[2][3]).getStatus());
        assertEquals(2, op.luBacksub(new double[2][2], new int[2], new double[3], new double[3]).getStatus());
    }

    @Test
    public void gaussianElimination() {
        double[] x = new double[3];
        // Gaussian elimination must solve the same system to x = [1, 2, 3].
        NMResult r = op.gaussElim(a(), x, new double[] {7, -8, 18});
        assertEquals(0, r.getStatus());
        assertArrayEquals(new double[] {1, 2, 3}, x, 1e-12);

        // A singular matrix gives status 4; a right-hand side of the wrong length gives status 3.
        r = op.gaussElim(new double[][] {{1, 2}, {2, 4}}, new double[2], new double[] {1, 2});
        assertEquals(4, r.getStatus());
        assertTrue(r.getMessage().contains("singular"));
        assertEquals(3, op.gaussElim(a(), x, new double[2]).getStatus());
    }
}
