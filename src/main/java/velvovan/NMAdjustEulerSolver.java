package velvovan;

/**
 * Solves a set of initial value ordinary differential equations
 * via Euler's method and step halving.
 * <p>
 * An object of this class can be used as a dependent member
 * object of your main class.
 *
 *
 */

public class NMAdjustEulerSolver implements NMAdjustEulerListener {

/**
 * Passed to a new NMFixedEulerSolver on each integrate() call; that inner solver does all ODE and
 * Jacobian evaluation.
 */
private NMEulerEqns ivodes;             // object that evals ODEs

private boolean treatAsNonNegative;     // coerce neg vals to a small positive value if true
private double minSigValue;             // considered to be zero
private double tol;                     // tolerance level

private int nEqns;              // # of eqns & unknowns in current equation set
/**
 * Signed: negative when xu < xl, so every comparison against minStepSize and xu depends on the
 * direction of integration.
 */
private double h;               // current step size (internal)
private double xNow;    // current value of indep var  (internal)
/**
 * Each step is run twice from the same start: once as one full step into yFull, once as two half
 * steps into yHalves.
 */
private double[] yFull; // current values of dep var (state of intg during steps)
private double[] yHalves;               // result of integrating using half steps

/**
 * Never null after construction; unregisterListener() resets it to this solver rather than to
 * null.
 */
private NMAdjustEulerListener theListener;      // can be extern. class or this
private double callAboveIncrement;      // for periodic calls to theListener
/**
 * Divides (xu - xl) in integrate(); zero gives an infinite increment, so only the call at xl would
 * happen.
 */
private int callIntervals; // # of intervals between calls to the listener

/**
 * Default listener method; does nothing.  Used when no outside
 * listener is registered.
 */

public void call( double indepVar, double[] depVar )
{}


/**
 * The number of equal intervals between the start and the end of
 * integration at which the registered listener's <code> call() </code>
 * is invoked.
 *
 * @return The current callIntervals
 */

public int getCallIntervals()
{
        return callIntervals;
}


/**
 * Sets the number of equal intervals between the start and the end of
 * integration at which the registered listener's <code> call() </code>
 * is invoked.  Set callIntervals appropriately to obtain the desired
 * number of calls between the start and the end of integration.
 *
 * @param callIntervals The desired callIntervals (int > 0)
 */

public void setCallIntervals( int callIntervals )
{
        this.callIntervals = callIntervals;
}



/**
 * Min significant value (absolute value) of a state variable.  State
 * variables smaller than <code> minSigValue </code> are not used when
 * comparing full steps to half steps.  The default is 1.E-15.
 *
 * @return The current minSigValue
 */

public double getMinSigValue( )
{
        return minSigValue;
}


/**
 * Sets the min significant value (absolute value) of a state
 * variable.  State variables smaller than minSigValue are not used
 * when comparing full steps to half steps.
 * The default is 1.E-15.
 *
 * @param minSigValue The desired minSigValue
 */

public void setMinSigValue( double minSigValue )
{
        this.minSigValue = minSigValue;
}


/**
 * Tolerance level passed to the Euler solver used for the steps.
 * Default is 1.E-4.
 *
 * @return The current tol
 */

public double getTol( )
{
        return tol;
}


/**
 * Sets the tolerance level passed to the Euler solver used
 * for the steps.  Default is 1.E-4.
 *
 * @param tol The desired tol
 */

public void setTol( double tol )
{
        this.tol = tol;
}


/**
 * With this method you determine whether or not state variables
 * that have negative values are set (coerced) to a small
 * positive value during the steps.
 * Coercing state variables that have negative values can be
 * useful when the system is required to stay non-negative,
 * such as when state variables represent mass or population.
 *
 * @param treatAsNonNegative true if you want negative state
 * variables coerced, else false.
 */

public void setTreatAsNonNegative( boolean treatAsNonNegative )
{
        this.treatAsNonNegative = treatAsNonNegative;
}


/**
 * Registers an outside listener whose <code> call() </code> method
 * is invoked periodically during integration.
 *
 * @param listener The object whose <code> call() </code> method
 * is to be executed
 */

public void registerListener( NMAdjustEulerListener listener )
{
        theListener = listener;
}


/**
 * Unregisters the outside listener, so that this class's own
 * default <code> call() </code> method is used again.
 */

public void unregisterListener()
{
        theListener = this;
}


/**
 *         Integrates a set of ordinary differential equations using
 *         Euler's method with step halving.
 *         <p>
 *         When this method is used to integrate first order
 *         ordinary differential equations, state variables
 *         at the end of integration are returned by overwriting the initial
 *         state variable array <b> y </b>.
 *
 * @param xl Initial value of independent variable
 * @param xu Final value of independent variable
 * @param y[] Double array used to pass/return the current values of the dep vars
 * @param minStepSize min step size to use when integrating
 * @return A NMResult object that reports the error status and messages if applicable
 */

public NMResult integrate( double xl, double xu, double y[], double minStepSize )
{

        // error messages

        String rName = "NMAdjustEulerSolver.integrate: ";
        String eMsg[] = { "",                           // no error status
        rName + "Error evaluating ODEs",                // #1
        rName + "Implicit Euler step did not converge", // #2
        rName + "Step size limited to specified minimum" // #3
                    };                                  // for NMResult object

        NMResult theResult;                             // for evals of ivodes

        double callAbove;                               // next x at which to call the listener
        boolean doneIntegrating;                        // integration ongoing

        boolean xIncreasing;


    theResult = new NMResult();                         // init to NMResult(0)

// start up initialization

        nEqns = y.length;                               // # of equations & unknowns

        // Start with 100 steps across the range; e.g. xl=0, xu=2 gives h=0.02, which is then
        // halved or doubled as the error test decides.
        h = ( xu - xl ) / 100;                    // initial step size

        yFull = new double[ nEqns ];            // init array to full step current values

        yHalves = new double[ nEqns ];          // init array to half steps current values

        if ( h > 0 ) xIncreasing = true;
        else xIncreasing = false;

        doneIntegrating = false;

        callAbove = xl;                                 // min x to cause call()
        // E.g. xl=0, xu=10, callIntervals=5 gives calls near x=0, 2, 4, 6, 8; the call at xu
        // itself is skipped because the loop ends first.
        callAboveIncrement = ( xu - xl ) / callIntervals; // incr given intrvs

        xNow = xl;                                              // current value of indep var
        for ( int i=0; i<nEqns; i++ )
        {
                yFull[ i ] = y[ i ];                    // init full steps current values
                yHalves[ i ] = y[ i ];                  // init half steps current values
        }

        // Built fresh on every integrate() call, so setter changes made before the call are the
        // ones in effect.
        NMFixedEulerSolver theSolver = new NMFixedEulerSolver( ivodes ); // to do intrgs

        theSolver.setImplicit( true );                // set up to use implicit method
        theSolver.setMinSigValue( minSigValue ); // desired min significant value
        theSolver.setTol( tol );                                // desired tol
        theSolver.setTreatAsNonNegative( treatAsNonNegative ); // desired treat non-neg

// the integration loop

        while ( ! doneIntegrating )
        {

// see if it is time to call the listener

                if ( ( xIncreasing && xNow >= callAbove ) ||
                     ( !xIncreasing && xNow <= callAbove ) ) // time to call theListener
                {
                        // Passes y, which holds the last accepted state, not the trial arrays
                        // yFull or yHalves.
                        theListener.call( xNow, y ); // call the listener
                        // Only one call per loop pass, so a step longer than the increment makes
                        // the later calls lag behind their nominal x.
                        callAbove += callAboveIncrement;        // next call time given intrv
                }

// integrate one full step from xNow to xNow + h, results to yFull,
// and two half steps over the same interval, results to yHalves

                NMResult fullStepResult =
                                theSolver.integrate( xNow, xNow + h, yFull, 1 );

                // Both results are checked only after both integrations run, and the full-step
                // error is reported first.
                NMResult halfStepsResult =
                                theSolver.integrate( xNow, xNow + h, yHalves, 2 );

                if ( fullStepResult.getStatus() > 0 ) // theSolver had trouble
                {
                        theResult.setStatus( fullStepResult.getStatus(), // give the caller
                                        fullStepResult.getMessage() ); // its messages
                        return theResult;               // return to caller
                }

                if ( halfStepsResult.getStatus() > 0 ) // theSolver had trouble
                {
                        theResult.setStatus( halfStepsResult.getStatus(), // give the caller
                                        halfStepsResult.getMessage() ); // its messages
                        return theResult;               // return to caller
                }

// compare full step to half step state values to see if they agree

                double largestDiff = 0;                 // for comparisons
                double diff;                                    // for comparisons

                for ( int i=0; i<nEqns; i++ ) // test state var
                {
                        // Values at or below minSigValue are skipped because a relative difference
                        // near zero would be meaningless or divide by zero.
                        if ( Math.abs(yFull[i]) > minSigValue // not too small
                        && Math.abs(yHalves[i]) > minSigValue )
                        {
                                // Relative to the half-step value; e.g. yFull=1.002, yHalves=1.000
                                // gives 0.002, which exceeds 1.E-3 and rejects the step.
                                diff = Math.abs( ( yHalves[i] - yFull[i] ) / yHalves[i] );
                                if ( diff > largestDiff ) largestDiff = diff;
                        }
                }

// accept or reject the current step

                if ( largestDiff > 1.E-3 && // full steps no good, unless already at the minimum
                     Math.abs( h ) > Math.abs( minStepSize ) )
                {                                               // retry with a smaller step
                        // On rejection xNow does not advance and the trial arrays are reset from
                        // y, so the same interval is retried with the smaller step.
                        h /= 2;                                 // cut step size in half
                  if ( xIncreasing )
                    {
                        // A halved step below minStepSize is clamped to the minimum with status 3;
                        // a step already at the minimum is not rejected again but taken, so
                        // integration goes on instead of stopping.
                        if ( h < minStepSize )
            {
                theResult.setStatus( 3, eMsg[ 3 ] );
                                h = minStepSize;
                        }
                    }
                else
                {
                            // Direction is decreasing here, so h and minStepSize are negative, and
                            // "greater than" means a smaller magnitude.
                            if ( h > minStepSize )
            {
                theResult.setStatus( 3, eMsg[ 3 ] );
                                    h = minStepSize;
                            }
                        }
                        for ( int i=0; i<nEqns; i++ ) // restart the step from the current state
                        {
                                yFull[ i ] = y[ i ];
                                yHalves[ i ] = y[ i ];
                        }

                }

                else if ( (xIncreasing && xNow + h >= xu) ||
                          (!(xIncreasing) && xNow + h <= xu) )
                {
                        // The last step overshoots xu, so the result is linearly interpolated;
                        // e.g. 0.3 left with h=0.5 gives g=0.6 of the way from y to yHalves.
                        // With xl == xu, h is 0 and y is left as it is.
                        double g = ( h == 0 ) ? 0 : ( xu - xNow ) / h; // fraction for current step
                        for ( int i=0; i<nEqns; i++ ) // for returned array of state vars
                        {
                                y[ i ] += g * ( yHalves[ i ] - y[ i ] );         // interpolate state var
                        }
                        doneIntegrating = true;
                }
                else // full steps okay, accept the state at
                {                                               // xNow = xNow + h
                        xNow += h;
                        for ( int i=0; i<nEqns; i++ ) // reset new start state
                        {
                                // The half-step result is kept because it is the more accurate of
                                // the two estimates.
                                y[ i ] = yHalves[ i ];  // get the better estimate
                                yFull[ i ] = yHalves[ i ]; // replicate for full step eval
                        }
                        if ( largestDiff < 1.E-4 ) // consider increasing step size again
                        {
                                // Doubling happens only when the error is well below the rejection
                                // limit (1.E-4 against 1.E-3), which keeps h from swinging back
                                // and forth.
                                h = 2 * h;                      // double current step size
                        }
                }

        }       // end of integration loop
        return theResult;

}

/**
 * Constructor.  The constructor specifies which object in your program
 * contains the code that evaluates the ODEs and sets up this solver.
 *
 * @param theEqns the object in your program that this solver
 * talks to to evaluate the ODEs--usually your main class, but
 * can be any class that implements the NMEulerEqns interface.
 */

public NMAdjustEulerSolver( NMEulerEqns theEqns )
{
        ivodes = theEqns;
        treatAsNonNegative = false;
        minSigValue = 1.E-15;
        tol = 1.E-4;
        theListener = this;
        callIntervals = 1;
}

}       // end of NMAdjustEulerSolver
