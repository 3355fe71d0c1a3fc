package velvovan;

/**
 * NMFixedEulerSolver implements this as a no-op default, so the call made on every step never
 * needs a null check.
 */
public interface NMFixedEulerListener {

/**
 * Used by NMFixedEulerSolver to <code>call()</code> methods in classes
 * that implement the NMFixedEulerListener interface at the start of every
 * <code>step</code> of the <code>NMFixedEulerSolver.integrate()</code>
 * method, as long as the NMFixedEulerListener has been registered with the
 * NMFixedEulerSolver and as long as no other NMFixedEulerListener
 * has superseded it.  This interface is best used when you have a method in
 * your main class that you want to do something at every <code>step</code>
 * of the integration.
 *
 *
 * @param step The step number
 * @param indepVar The current value of the independent variable
 * @param depVar The current values of the dependent variables
 *
 */

void call( int step, double indepVar, double[] depVar );

}
