package velvovan;

/**
 * Implement this interface in your class if you need to use the
 * <code> NMBracketer </code> methods <code> bracket() </code> and
 * <code> oneSidedBracket() </code> to find the endpoints that
 * bracket the zero of an equation.
 * You must implement <code> evalBracketerEqn() </code> so that it
 * evaluates your equation and returns the result in an NMResult.
 *
 *
 */

public interface NMBracketerEqn {

/**
 * Used by NMBracketer to evaluate the equation whose
 * zero is sought.
 *
 * @param x Current value of the independent variable
 * @return NMResult containing the output from the
 *      evaluation of the equation
 */

public NMResult evalBracketerEqn( double x );

}
