package velvovan;

/**
 * Implemented by NMAdjustEulerSolver itself as a no-op default, so the solver always has a
 * listener to call and never needs a null check.
 */
public interface NMAdjustEulerListener {

/**
 * Used by NMAdjustEulerSolver to <code>call()</code> methods in classes
 * that implement the NMAdjustEulerListener interface at regular
 * intervals of the independent variable during the
 * <code>NMAdjustEulerSolver.integrate()</code> method, as long as the
 * NMAdjustEulerListener has been registered with the NMAdjustEulerSolver
 * and as long as no other NMAdjustEulerListener has superseded it.
 * This interface is best used when you have a method in
 * your main class that you want to do something periodically
 * during the integration.
 *
 *
 * @param indepVar The current value of the independent variable
 * @param depVar The current values of the dependent variables
 *
 */

void call( double indepVar, double[] depVar );

}
