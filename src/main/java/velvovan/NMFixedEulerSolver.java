package velvovan;

/**
 * Solves a set of initial value ordinary differential equations
 * via Euler's explicit and implicit methods.
 * <p>
 * An object of this class can be used as a dependent member
 * object of your main class.
 *
 *
 */

public class NMFixedEulerSolver implements NMNewtRaphEqns, NMFixedEulerListener {

private NMEulerEqns ivodes;             // object that evals ODEs

private boolean implicit;               // do implicit step if true, else explicit
private boolean treatAsNonNegative;     // coerce neg vals to a small positive value if true
private double minSigValue;             // considered to be zero
private double tol;                     // tolerance level

private int nEqns;              // # of eqns & unknowns in current equation set
/**
 * Read by evalNewtRaphEqns and evalNewtRaphJac, so it must stay unchanged while nlaeSolver.solve()
 * runs.
 */
private double h;               // current step size (internal)
private double xNow;    // current value of indep var  (internal)
/**
 * Start-of-step state; also read by evalNewtRaphEqns as the yNow term of the implicit equation.
 */
private double[] yNow;  // current values of dep var (state of intg during steps)
private NMFixedEulerListener theListener;       // can be extern. class or this


/**
 * Default listener method; does nothing.  Used when no outside
 * listener is registered.
 */

public void call( int step, double indepVar, double[] depVar )
{}


/**
 *         Integrates a set of ordinary differential equations using
 *         Euler's method. If you wish to use the implicit method,
 *         you must supply the Jacobian.
 *         <p>
 *         When this method is used to integrate first order
 *         ordinary differential equations, state variables
 *         at the end of integration are returned by overwriting the initial
 *         state variable array <b> y </b>.
 *
 * @param xl Initial value of independent variable
 * @param xu Final value of independent variable
 * @param y[] Double array used to pass/return the current values of the dep vars
 * @param points Number of equal steps between xl & xu
 *
 * @return A NMResult object that reports the error status and messages if applicable
 */

public NMResult integrate( double xl, double xu, double y[], int points )
{


// error messages

        String rName = "NMFixedEulerSolver.integrate: ";
        String eMsg[] = { "",                                   // no error status
                                 rName + "Error evaluating ODEs",       // #1
                                 rName + "Implicit Euler step did not converge" // #2
                            };                                          // for NMResult object

        NMResult theResult;                                     // for evals of ivodes, theSolver

        double dydxNow[],                                       // current deriv values
                                   dydx[];

        NMNewtRaphSolver nlaeSolver;            // to solve the implicit equations

// initialization

        theResult = new NMResult();                         // init to NMResult(0)

        nEqns = y.length;                                       // # of equations & unknowns

        // Integer points; e.g. xl=0, xu=1, points=2 gives h=0.5. Zero points gives an infinite h
        // and no steps are taken.
        h = ( xu - xl ) / points;                               // subinterval size

        xNow = xl;                                              // current value of indep var

        yNow = new double[ nEqns ];             // current value of y array

        for ( int i=0; i<nEqns; i++ )
        {
                yNow[ i ] = y[ i ];
        }

        dydxNow = new double[ nEqns ];

        dydx = new double[ nEqns ];                             // for implicit solver

        // Passes this solver so that Newton-Raphson calls back into evalNewtRaphEqns and
        // evalNewtRaphJac, which use the current xNow, h and yNow.
        nlaeSolver = new NMNewtRaphSolver( this );              // to do implicit integrations

        nlaeSolver.setMinSigValue( minSigValue ); // desired min significant value
        nlaeSolver.setTol( tol );                               // desired tolerance level

        if ( treatAsNonNegative )                               // coerce neg values?
        {
                nlaeSolver.setTreatAsNonNegative( true ); // treat as non-negative if true
        }

// Euler's method integration: evaluate ODEs at current state, calc next state,
// solve for next state if implicit, coerce the state that was solved for
// if treatAsNonNegative == true

        for ( int steps=0; steps<points; steps++ )
        {

// Called before the step with the start-of-step state; no call is made after the final step.
theListener.call( steps, xNow, yNow );

                NMResult evalResult =
                                ivodes.evalEulerEqns( xNow, yNow, dydxNow );

                if ( evalResult.getStatus() > 0 ) // theSolver had trouble
                {
                        theResult.setStatus( 1,                 // give the caller
                                        eMsg[ 1 ], evalResult ); // its messages
                        return theResult;                       // return to caller
                }

                for ( int i=0; i<nEqns; i++ )
                {
                        // The explicit Euler result is both the answer in explicit mode and the
                        // starting guess for the implicit solve.
                        y[ i ] = yNow[ i ] + h * dydxNow[ i ]; // set next y
                }

                if ( treatAsNonNegative )               // don't let the explicit step yield negatives
                {
                        for ( int i=0; i<nEqns; i++ )
                        {
                                if ( y[ i ] < 0.0 )
                                {
                                        // Reset to a small positive value, not zero, so the state
                                        // stays strictly positive; e.g. the default 1.E-15 gives
                                        // 1.E-17.
                                        y[ i ] =  0.01 * minSigValue; // resets state to low level
                               }
                        }
                }

                if ( implicit )                                 // use Backward Euler solution
                {
                        // Solves z = h*g(x+h, y) + yNow - y = 0 in place in y, which is the
                        // backward Euler equation.
                        NMResult solveResult =
                                        nlaeSolver.solve( y, dydx );

                        // Status 6 from the Newton-Raphson solver gets exactly one more attempt
                        // starting from where y was left.
                        if ( solveResult.getStatus() == 6 ) // retry once from the new estimate
                        {
                                solveResult = nlaeSolver.solve( y, dydx );
                        }
                        if ( solveResult.getStatus() > 0 ) // theSolver had trouble
                        {
                                theResult.setStatus( 2,                 // give the caller
                                                eMsg[ 2 ], solveResult ); // its messages
                                return theResult;                       // return to caller
                        }

                        if ( treatAsNonNegative )
                        {                               // don't let the implicit solution yield negatives
                                for ( int i=0; i<nEqns; i++ )
                                {
                                        if ( y[ i ] < 0.0 )
                                        {
                                                y[ i ] =  1.E-20; // resets state to low level
                                        }
                                }
                        }

                }

                // Advanced only after the implicit solve, because evalNewtRaphEqns uses xNow + h
                // as the end of the step.
                xNow += h;                                              // new value of x

                for ( int i=0; i<nEqns; i++ )                   // reset for new step
                {
                        yNow[ i ] = y[ i ];
                }
        }

        return theResult;

}

/**
 * Constructor.  The constructor specifies which object in your program
 * contains the code that evaluates the ODEs and sets up this solver.
 * Default integration is implicit Euler, and the default
 * treatAsNonNegative is false.
 *
 * @param eqns The object in your program that this solver
 * talks to to evaluate the ODEs--usually your main class, but
 * can be any class that implements the NMEulerEqns interface.
 */

public NMFixedEulerSolver( NMEulerEqns eqns )
{
        ivodes = eqns;
        implicit = true;                                // implicit
        treatAsNonNegative =    false;          // negative returns okay
        minSigValue = 1.E-15;
        tol = 1.E-4;
        theListener = this;
}


/**
 *     Used by the NMNewtRaphSolver that is solving the implicit
 *     Euler equations to evaluate the "next value" equations
 *
 *     @param y            Array containing solution estimates
 *     @param z            Where produced equation values are returned
 *
 *     @return A NMResult object reporting status & error messages, if any
 *
 *
 */

public NMResult evalNewtRaphEqns( double y[], double z[] )
{

        // local variables

        String rName = "NMFixedEulerSolver.evalNewtRaphEqns: ";
        String eMsg[] = { "",   // no error status
                        rName + "length of vector y not equal to number of equations", // #1
                        rName + "length of vector z not equal to number of equations", // #2
                        rName + "error evaluating the ODEs" // #3
                       };

        NMResult theResult;     // for evals and passing on msgs

        double x;                       // current value of independent variable
        double g[];                     // for calculated ODE values

// set up and error checks

        theResult = new NMResult(); // default 0

        if ( y.length != nEqns ) // inconsistent number of equations
        {
                theResult.setStatus( 1, eMsg[ 1 ] ); // descriptive error
                return theResult;
        }

        if ( z.length != nEqns ) // inconsistent number of equations
        {
                theResult.setStatus( 2, eMsg[ 2 ] ); // descriptive error
                return theResult;
        }

        // The ODEs are evaluated at the end of the step, which is what makes the method implicit.
        x = xNow + h;                   // advance one step

        g = new double[ nEqns ];        // for calculated ODEs

        NMResult evalResult =
                        ivodes.evalEulerEqns( x, y, g ); // eval ODEs

        if ( evalResult.getStatus() > 0 ) // eval ODEs error
        {
                theResult.setStatus( 3, eMsg[ 3 ], evalResult ); // pass on the messages
                return theResult;
        }

        for ( int i=0; i<nEqns; i++ )
        {
                // e.g. h=0.1, g=-2, yNow=1 makes z zero at y=0.8.
                z[ i ] =  h * g[ i ] + yNow[ i ] - y[ i ]; // implicit form
        }

        return theResult;

}


/**
 *     Used by the NMNewtRaphSolver that is solving the implicit
 *     Euler equations to evaluate the Jacobian
 *
 *
 *     @param y            Estimate used in the Jacobian
 *     @param jac          Where the Jacobian values are returned
 *
 *     @return A NMResult object reporting status & error messages, if any
 *
 */

public NMResult evalNewtRaphJac( double y[], double jac[][] )
{

        // local variables

        String rName = "NMFixedEulerSolver.evalNewtRaphJac: ";
        String eMsg[] = { "",   // no error
                        rName + "length of vector y not equal to number of equations",      // #1
                        rName + "Jacobian not square",                                          // #2
                        rName + "number of rows in Jacobian not equal to number of unknowns", // #3
                        rName + "error evaluating the Jacobian of the ODEs"} ; // #4

        NMResult theResult;

// error checking and set up

        theResult = new NMResult(); // default 0

        if ( y.length != nEqns ) // inconsistent number of equations
        {
        theResult.setStatus( 1, eMsg[ 1 ] );    // descriptive error
                return theResult;
        }

        // Rows are checked against jac.length before the size check against nEqns, so a ragged
        // array is reported as not square.
        for ( int i=0; i<jac.length; i++ )
        {
                if ( jac.length != jac[ i ].length ) // non-square jacobian
                {
                        theResult.setStatus( 2, eMsg[ 2 ] );    // descriptive error
                        return theResult;
                }
        }

        if ( jac.length != nEqns )
        {
                theResult.setStatus( 3, eMsg[ 3 ] );    // descriptive error
                return theResult;
        }

// evaluate the Jacobian of the ODEs, scale by h and subtract one along the diagonal

        double gJac[][] = new double[ nEqns ][ nEqns ];

        NMResult jacResult =
                        ivodes.evalEulerJac( y, gJac );

        if ( jacResult.getStatus() > 0 ) // error evaluating ODEs
        {
                theResult.setStatus( 4, eMsg[ 4 ], jacResult ); // descriptive error with msgs
                return theResult;
        }

        for ( int i=0; i<nEqns; i++ )
        {
                for ( int j=0; j<nEqns; j++ )
                {
                        jac[ i ][ j ] = h * gJac[ i ][ j ] ;
                }
        }

        for ( int i=0; i<nEqns; i++ )
        {
                // The derivative of z = h*g + yNow - y with respect to y is h*dg/dy minus the
                // identity.
                jac[ i ][ i ] = jac[ i ][ i ] - 1;
        }

        return theResult;

}

// --------------------------------- public methods


/**
 * Set true to do implicit integration.  The default is true.
 *         Introduces overhead of setting the NMNewtRaphSolver to do
 *         solutions.
 *
 * @param implicit Desired implicit value, true or false
 */

public void setImplicit( boolean implicit )
{
        this.implicit = implicit;
}


/**
 * Set true to treat negative state variables as non-negative.  The
 *         default is false.  If you set this value to true, negative
 *         state values after an explicit step are set to minSigValue * 0.01,
 *         and negative values after an implicit solution are set to 1.E-20.
 *
 * @param treatAsNonNegative true|false to indicate whether
 * negative state values are to be treated as non-negative
 */

public void setTreatAsNonNegative( boolean treatAsNonNegative )
{
        this.treatAsNonNegative = treatAsNonNegative;
}


/**
 * Min significant value (absolute value) of a state variable, passed
 * to the NMNewtRaphSolver used for implicit steps.  The default is 1.E-15.
 *
 * @return The current minSigValue
 */

public double getMinSigValue( )
{
        return minSigValue;
}


/**
 * Sets the min significant value (absolute value) of a state
 * variable, passed to the NMNewtRaphSolver used for implicit steps.
 * The default is 1.E-15.
 *
 * @param minSigValue The desired minSigValue
 */

public void setMinSigValue( double minSigValue )
{
        this.minSigValue = minSigValue;
}


/**
 * Tolerance level passed to the NMNewtRaphSolver used for implicit
 * steps.  Default is 1.E-4.
 *
 * @return The current tol
 */

public double getTol( )
{
        return tol;
}


/**
 * Sets the tolerance level passed to the NMNewtRaphSolver used for
 * implicit steps.  Default tol is 1.E-4.
 *
 * @param tol The desired tol
 */

public void setTol( double tol )
{
        this.tol = tol;
}


/**
 * Registers an outside listener, allowing the integrator to
 * <code> call() </code> your local code at the start of every step.
 *
 * @param theListener The object whose <code> call() </code> method
 * is to be executed
 */

public void registerListener( NMFixedEulerListener theListener )
{
        this.theListener = theListener;
}


/**
 * If a NMFixedEulerListener has been registered, this
 * method unregisters it.  This causes the
 * integrator to <code> call() </code> its own  default
 * <code> call() </code> method at the start of every
 * step, rather than a user-provided <code> call() </code>
 * method
 */

public void unregisterListener()
{
        this.theListener = this;
}


}       // end of NMFixedEulerSolver class
