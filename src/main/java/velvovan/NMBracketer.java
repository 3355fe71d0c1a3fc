package velvovan;

/**
 * Finds an interval that is guaranteed to contain the zero of a continuous
 * equation.
 * <p>
 * An object of this class can be used as a dependent member
 * object of your main class.
 *
 *
 */

public class NMBracketer {

private NMBracketerEqn theEqn;                  // object to do the actual evaluations
private double factor;                                  // expansion factor of the interval
private int maxExpansions;

/**
 * One-sided root-bracketing algorithm.  This algorithm
 * only moves the second endpoint.  Use this algorithm if, for example,
 * the first endpoint must stay where it is.
 *
 *<p>(note that this code does not check to see if more than one root is contained
 * in the interval).
 *
 * @param endpoint Double array containing the two endpoints that
 * you suspect bracket the root; upon exit the array normally
 * contains the two endpoints that bracket the root.  The first
 * endpoint is never changed.
 *
 * @return A NMResult object that reports success/failure in bracketing:
 * successful bracketing returns status 0 along with the endpoint
 * array containing the two endpoints that bracket the root;  if
 * bracketing fails then status is set > 0 and an explanation message
 * is returned in the NMResult, and the
 * NMResult may also contain error messages returned by the equation.
 */

public NMResult oneSidedBracket( double endpoint[] ) // bracketer for single-sided search
{

        // error messages

        String rName = "NMBracketer.bracket: ";
        // Also labelled "bracket" in the messages, so errors from both methods look the same to
        // the caller.
        String eMsg[] = { "",
                           rName + "more than two endpoints provided", // #1
                           rName + "endpoints are equal", // #2
                           rName + "error evaluating the equation",     // #3
                           rName + "performed maximum number of expansions without bracketing solution"  // #4
                           };

        // local variables

        double f1,                                                      // results of fcn evals
                        f2;

        int j;                                                          // for loop

        NMResult f1Result;                                      // for evals
        NMResult f2Result;
        NMResult theResult;                                     // to return to caller

        theResult = new NMResult();                // init result to 0

        if ( endpoint.length != 2 )             // # endpts given must == 2
        {
                theResult.setStatus( 1, eMsg[ 1 ] );
                return theResult;                               // return error status
        }

        if ( endpoint[ 0 ] == endpoint[ 1 ] )   // endpoints same value
        {
                theResult.setStatus( 2, eMsg[ 2 ] );
                return theResult;                               // return error status
        }

        f1Result = theEqn.evalBracketerEqn( endpoint[ 0 ] ); // find the x1 equation value
        if ( f1Result.getStatus() != 0 )                // error from equation
        {
                theResult.setStatus( 3, eMsg[ 3 ], f1Result );
                return theResult;                               // return the error status
        }
        f1 = f1Result.getDoubleValue();                         // pick up x1 equation value

        f2Result = theEqn.evalBracketerEqn( endpoint[ 1 ] ); // find the x2 equation value
        if ( f2Result.getStatus() != 0 )                // error from equation
        {
                theResult.setStatus( 3, eMsg[ 3 ], f2Result );
                return theResult; // return the error status
        }
        f2 = f2Result.getDoubleValue();                 // pick up x2 equation value

// search for the necessary sign change by moving only the second endpoint

        for ( j=0; j<maxExpansions; j++ )
        {
                // The first check happens before any expansion, so endpoints that already bracket
                // the root are returned unchanged with status 0.
                if ( f1 * f2 < 0.0 )    // bracketed change(< 0) so return
                {
                        return theResult;                       // endpoints bracket the root
                }

                // Pushes endpoint 1 away from endpoint 0; e.g. [0,1] with factor 1.6 becomes
                // [0,2.6], then [0,5.16].
                endpoint[ 1 ] += factor * ( endpoint[ 1 ] - endpoint[ 0 ] );
                f2Result = theEqn.evalBracketerEqn( endpoint[ 1 ] );
                if ( f2Result.getStatus() != 0 ) // error from equation call...
                {
                        theResult.setStatus( 3, eMsg[ 3 ], f2Result );
                        // Endpoints already moved stay in the caller's array when an error return
                        // happens.
                        return theResult;
                }
                f2 = f2Result.getDoubleValue();                 // new x2 equation value
        }

        // A sign change produced by the last expansion still counts as a bracket.
        if ( j == maxExpansions && !( f1 * f2 < 0.0 ) ) // strategy did not work
        {
                theResult.setStatus( 4, eMsg[ 4 ] );
        }
        return theResult;

}               // end of oneSidedBracket()


/**
 * Two-sided bracketing.  <code> bracket() </code> expands the
 * interval on whichever side has the equation value closest to zero.
 *
 * <p>(note that this code does not check to see if more than one root is contained
 * in the interval).
 *
 * @param endpoint Double array containing the two endpoints that
 * you suspect bracket the root; upon exit the array normally
 * contains the two endpoints that bracket the root.
 *
 * @return A NMResult object that reports success/failure in bracketing:
 * successful bracketing returns status 0 along with the endpoint
 * array containing the two endpoints that bracket the root;  if
 * bracketing fails then status is set > 0 and an explanation message
 * is returned in the NMResult, and the
 * NMResult may also contain error messages returned by the equation.
 */

public NMResult bracket( double endpoint[] )    // bracketer with controlled search
{

        // error messages

        String rName = "NMBracketer.bracket: ";
        String eMsg[] = {       "",
                           rName + "more than two endpoints provided", // #1
                           rName + "endpoints are equal", // #2
                           rName + "error evaluating the equation",     // #3
                           rName + "performed maximum number of expansions without bracketing solution"  // #4
                           };

        // local variables

        double f1,                                                      // results of fcn evals
                        f2;

        int j;                                                          // for loop

        NMResult f1Result;                                      // for evals
        NMResult f2Result;
        NMResult theResult;                                     // to return to caller

        theResult = new NMResult();                // init result to 0

        if ( endpoint.length != 2 )             // # endpts given must == 2
        {
                theResult.setStatus( 1, eMsg[ 1 ] );
                return theResult;                               // return error status
        }

        if ( endpoint[ 0 ] == endpoint[ 1 ] )   // endpoints same value
        {
                theResult.setStatus( 2, eMsg[ 2 ] );
                return theResult;                               // return error status
        }

        f1Result = theEqn.evalBracketerEqn( endpoint[ 0 ] ); // find the x1 equation value
        if ( f1Result.getStatus() != 0 )                // error from equation
        {
                theResult.setStatus( 3, eMsg[ 3 ], f1Result );
                return theResult;                               // return the error status
        }
        f1 = f1Result.getDoubleValue();                         // pick up x1 equation value

        f2Result = theEqn.evalBracketerEqn( endpoint[ 1 ] ); // find the x2 equation value
        if ( f2Result.getStatus() != 0 )                // error from equation
        {
                theResult.setStatus( 3, eMsg[ 3 ], f2Result );
                return theResult; // return the error status
        }
        f2 = f2Result.getDoubleValue();                 // pick up x2 equation value

        // search for the necessary sign change by advancing the upper or lower
        // endpoint by large amounts

        for ( j=0; j<maxExpansions; j++ )
        {
                if ( f1 * f2 < 0.0 )    // bracketed change(< 0) so return
                {
                        return theResult; // endpoints bracket the root
                }

                // Expands the side whose value is smaller in magnitude, assuming that side is
                // nearer to the root.
                if ( Math.abs( f1 ) < Math.abs( f2 ) )  // extrapolate the one closest to root
                {

                        // Pushes endpoint 0 outward away from endpoint 1; e.g. [0,1] with factor
                        // 1.6 gives endpoint 0 = -1.6.
                        endpoint[ 0 ] += factor * ( endpoint[ 0 ] - endpoint[ 1 ] );
                        f1Result = theEqn.evalBracketerEqn( endpoint[ 0 ] );
                        if ( f1Result.getStatus() != 0 ) // error from equation call...
                        {
                            theResult.setStatus( 3, eMsg[ 3 ], f1Result );
                                return theResult;
                        }
                        f1 = f1Result.getDoubleValue();         // new x1 equation value
                }
                else
                {
                        endpoint[ 1 ] += factor * ( endpoint[ 1 ] - endpoint[ 0 ] );
                        f2Result = theEqn.evalBracketerEqn( endpoint[ 1 ] );
                        if ( f2Result.getStatus() != 0 ) // error from equation call...
                        {
                            theResult.setStatus( 3, eMsg[ 3 ], f2Result );
                                return theResult;
                        }
                        f2 = f2Result.getDoubleValue();         // new x2 equation value
                }

        }

        // As in oneSidedBracket(), a bracket formed by the final expansion still counts.
        if ( j == maxExpansions && !( f1 * f2 < 0.0 ) ) // strategy did not work
        {
                    theResult.setStatus( 4, eMsg[ 4 ] );
        }
        return theResult;
}               // end of bracket()


/**
 * Constructor.  The constructor specifies the object in your program
 * that contains the evaluation code, and sets defaults for the
 * growth factor and max expansions.
 *       The default growth factor is 1.6, and the default max is 50.
 *
 * @param theEqn The object in your program that this solver
 * talks to to evaluate the equation--usually your main class, but
 * can be any class that implements the NMBracketerEqn interface.
 */

public NMBracketer( NMBracketerEqn theEqn )
{
        this.theEqn = theEqn;
        // Each expansion grows the interval to (1 + factor) times its width, 2.6 times by default.
        factor = 1.6;
        maxExpansions = 50;
}


/**
 * Sets the rate of expansion (factor *  old interval)
 * applied to the endpoints to seek a bracket.  Default is 1.6.
 *
 * @param factor The desired expansion factor
 */

public void setFactor( double factor )
{
        this.factor = factor;
}


/**
 * Sets the number of times the bracketer
 * will expand the endpoints to seek a bracket.  Default is 50.
 * Set it larger to do more searching, or smaller to
 * give up sooner (status of NMResult is then set to 4 to indicate
 * that the maximum number of expansions was reached).
 *
 * @param expansions The desired number of expansions to
 * try to find a bracket
 *
 */

public void setMaxExpansions( int expansions )
{
        this.maxExpansions = expansions;
}


}       // end of NMBracketer
