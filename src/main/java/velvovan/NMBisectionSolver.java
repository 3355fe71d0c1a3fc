package velvovan;

/**
 * Solves the root of the equation   equ(x) = 0
 * using bisection.
 * <p>
 * An object of this class can be used as a dependent member
 * object of your main class.
 *
 *
 */

public class NMBisectionSolver {

private NMBisectionEqn theEqn;          // object to do the actual evaluation
private int maxIterations;

/**
 * Halves the interval bracketing the root of equ(x)
 * until the root is found.
 * <p>
 * <code> solve() </code>performs a maximum of <code> maxIterations </code>
 * bisections, then returns status <code> = 4 </code> and the
 *       last value of <code> x </code> that was obtained.
 * <p>
 * For example, if maxIterations = 10, the number of subintervals
 * is 1024 and the final accuracy is (xu - xl)/1024.
 *
 * @param endpoint The initial endpoints which must bracket the solution
 * (one endpoint gives a negative value, the other a positive value)
 * @param accuracy The required accuracy:  stops when the current half interval
 *       is smaller than <code> accuracy </code>
 *       or <code> equ(x) = 0.0 </code>
 * @return A NMResult object that reports whether the root was found,
 *      and the root if it was found.
 *      If the root is not found, the status of the NMResult
 *      is set > 0 and the NMResult contains explanatory messages.  The NMResult
 *       may also contain error messages returned by the equation.
 */

public NMResult solve( double endpoint[], double accuracy )
{

        // local variables

        String rName = "NMBisectionSolver.solve: ";
        // The array index is the status code set into the result for that error.
        String eMsg[] = { "",
                        rName + "more than two endpoints provided", // #1
                        rName + "initial endpoints do not bracket the solution", // #2
                        rName + "error evaluating the equation",        // #3
                        rName + "performed maximum number of iterations without finding solution" // #4
                   };

        double f,               // results of fcn evals
                   fmid,
                   dx,
                   x,                   // value of root
                   xmid;

        int j;                  // for loops

        NMResult fResult;               // for evals
        NMResult theResult;             // to return to caller
        NMResult fmidResult;    // for evals

        theResult = new NMResult();

//      see if endpt. array has two endpoints

        if ( endpoint.length != 2 )
        {
                theResult.setStatus( 1, eMsg[ 1 ] );
                return theResult;
        }

        fResult = theEqn.evalBisectionEqn( endpoint[ 0 ] ); // call the equation for x1
        if ( fResult.getStatus() != 0 )
        {
                theResult.setStatus( 3, eMsg[ 3 ], fResult );
                return theResult;
        }

        f = fResult.getDoubleValue( );

        fmidResult = theEqn.evalBisectionEqn( endpoint[ 1 ] ); // call for x2
        if ( fmidResult.getStatus() != 0 )
        {
                theResult.setStatus( 3, eMsg[ 3 ], fmidResult );
                return theResult;
        }
        fmid = fmidResult.getDoubleValue( );

//      make sure endpoints bracket the root

        if ( f * fmid >= 0.0 )
        {
                theResult.setStatus( 2, eMsg[ 2 ] );
                return theResult;
        }

//      orient the search so that f(x) < 0 at x

        if ( f < 0.0 )          // function negative at the first endpoint
        {
                // dx is signed so that x + dx moves toward the other endpoint whichever way the
                // interval runs.
                dx = endpoint[ 1 ] - endpoint[ 0 ];
                x = endpoint[ 0 ];
        }

        else                    // function negative at the second endpoint
        {
                dx = endpoint[ 0 ] - endpoint[ 1 ];
                x = endpoint[ 1 ];
        }

//      perform the bisection-root loop
//      the value of x moves monotonically to the root

        for ( j=0; j<maxIterations; j++ )               // # of bisections to attempt
        {
                dx *= 0.5;                              // move half the current interval
                xmid = x + dx;                  // new location to evaluate

                fmidResult = theEqn.evalBisectionEqn( xmid ); // call for midpoint
                if ( fmidResult.getStatus() != 0 )
                {
                        theResult.setStatus( 3, eMsg[ 3 ], fmidResult );
                        return theResult;
                }

                fmid = fmidResult.getDoubleValue( );

                // x moves only when f(xmid) <= 0, keeping f(x) < 0, or exactly at the root, so the
                // root stays between x and x + dx.
                if ( fmid <= 0.0 )      // move the followup point closer to root
                {
                        x = xmid;
                }

                // E.g. a range of 1 with accuracy 1.E-3 needs 10 halvings, since 1/1024 < 1.E-3.
                if ( Math.abs( dx ) < accuracy || fmid == 0.0 )
                {                                       // dx closing in on zero
                        // On success xmid is returned, which may lie on the positive side of the
                        // root and not at the last accepted x.
                        theResult.setDoubleValue( xmid ); // set the result to best estimate
                        break;                          // so the loop exits with theResult set
                }

        }

        // j equals maxIterations only when the loop was not left by break.
        if ( j == maxIterations )       // ran out of iterations before found root
        {
                theResult.setDoubleValue( x );  // return the current best estimate
                theResult.setStatus( 4, eMsg[ 4 ] );
        }

        return theResult;
}


/**
 * Constructor.  The constructor specifies which object in your program
 * contains the code that evaluates the equation to be solved, and
 * sets the default values for use of this solver.
 *       The default max number of iterations is 50.
 *
 * @param theEqn The object in your program that this solver
 * talks to to evaluate the equation--usually your main class, but
 * can be any class that implements the NMBisectionEqn interface.
 */

public NMBisectionSolver( NMBisectionEqn theEqn )
{
        this.theEqn = theEqn;
        maxIterations = 50;
}


/**
 * Sets the number of iterations that the solver can perform
 * in calculating the root.  Default is 50.  If you set the number
 * too small, the solver may exit before calculating to the desired
 * accuracy, and return the current best estimate along with
 * NMResult status > 0, set to indicate that the maxIterations
 * was reached before the root could be found.
 *
 * @param maxIterations The number of iterations to perform
 * in calculating the root
 *
*/


public void setMaxIterations( int maxIterations )
{
        this.maxIterations = maxIterations;
}




}       // end of NMBisectionSolver
