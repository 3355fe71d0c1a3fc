package velvovan;

/**
 * Implement this interface in your program if you want your 
 * program to use a <code> velvovan </code> solver of systems of 
 * first order ODEs and your program will provide the solver with 
 * a method that evaluates the equations.
 * <p>
 *  Suppose your program models the theoretical predator-prey system. 
 * <pre>
*           dx = kx - cxy
*           dy = cxy - my
*  </pre>
 *
 * <p>
 * Your program would implement
 * <code> evalEulerEqns() </code> in something like the following way,
 * placing the derivative of each state variable into <code> d[] </code>.
 *
 * <pre>
        public class Prey implements NMEulerEqns
{
        final double krate      = 1;                    // reproduction rate
        final double cpred      = 0.5;                  // interspecies interaction rate
        final double mrate      = 0.2;                  // mortality rate

        public NMResult evalEulerEqns( double t, double[] y, double[] d )
        {
                        double currPrey = y[ 0 ];
                        double currPred = y[ 1 ];

                        d[ 0 ] = currPrey * ( krate - ( cpred * currPred ) );
                        d[ 1 ] = currPred * (( cpred * currPrey ) - mrate );

                        NMResult theResult = new NMResult();
                        return theResult;
        }

}
</pre><p>
 *
 */

public interface NMEulerEqns {

/**
 * Used by the Euler ODE solvers to obtain into d[ ]
 * the derivatives of the state variables.
 *
 * @param t Indep variable
 * @param y Current values of the state variables
 * @param d Array of the derivatives of the equations
 * @return A NMResult object that reports error status and messages if applicable.
*/

NMResult evalEulerEqns( double t, double[] y, double[] d );


/**
*        Used by the Euler ODE solvers to obtain the Jacobian matrix for the
*        current state variables <code> y[ ] </code>.
*
*        Your evaluation code should return it in array <code> jac[][] </code>.
*            Currently, jac.length = nEqns and jac[ i ].length = nEqns for all i.
*
*        @param y  The state variables used to calculate the Jacobian
*        @param jac The Jacobian
*        @return A NMResult object that reports error status and messages if applicable.
*
*/

public NMResult evalEulerJac( double y[], double jac[][] );

}
