package velvovan;

/**
 * Implement this interface in your class if you need to use the
 * <code> NMBisectionSolver.solve() </code>  method to find the root of
 * an equation.
 * You must implement <code> evalBisectionEqn() </code> so that it
 * evaluates your equation and returns the result in an NMResult.
 *
 *
 */

public interface NMBisectionEqn {

/**
 * Used by NMBisectionSolver to evaluate the equation whose zero is sought.
 *
 * @param x  Current value of independent variable
 * @return NMResult object containing the output from the evaluation of the equation
 */

NMResult evalBisectionEqn( double x );

}
