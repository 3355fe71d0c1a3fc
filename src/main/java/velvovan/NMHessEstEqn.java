package velvovan;

/**
 * Implement this interface in your class if you need a velvovan
 * Hessian estimator to obtain the Hessian (matrix of 2nd derivatives)
 * of an equation.
 * You must implement <code> evalHessEstEqn() </code> so that it
 * calculates the equation for the input set of variables, and returns the
 * result in an NMResult.
 *
 *
 */

public interface NMHessEstEqn {

/**
 * Used to evaluate the equation whose Hessian is sought.
 *
 * @param y  Current values for each of the independent variables
 * @return NMResult object containing the output from the evaluation
 *       of the equation
 */

NMResult evalHessEstEqn( double[] y );

}
