package velvovan;

/**
 *  Solves N equations in N unknowns using Newton-Raphson linearization method.
 *  The equations must all be re-expressed such that the r.h.s is zero.
 *  <BR><BR>
 *  Methods: <BR>
 *        solve: solve the equations    <BR>
 *        solveWithinBounds: solve the equations with limits on the unknowns    <BR>
 *
 */        

public class NMNewtRaphSolver
{
    /**
     * Set only by the constructor; all other settings have defaults there.
     */
    private NMNewtRaphEqns nlaes;
    private int maxIterations;
    private boolean treatAsFractions;
    private boolean treatAsNonNegative;
    private double minSigValue;
    private double tol;

    /*! solve()
         Solves N equations in N unknowns using Newton-Raphson linearization method.
         The equations must all be re-expressed such that the r.h.s is zero.
    
      Methods: <BR>
        evalNewtRaphEqns: evaluates the equations  <BR>
        evalNewtRaphJac: evaluates the Jacobian     <BR>
     
        @param x[]  : N initial parameter estimates going in, solution coming out
        @param y[]  : N r.h.s. values, must all be zero
     
     */
    
    public NMResult
      solve(double[] x, double y[])
    {
        // Index in this array equals the status code returned; 0 means converged.
        String[] eMsg = { "",
            "NMNewtRaphSolver.solve: number of equations not equal to the number of unknowns",
            "NMNewtRaphSolver.solve: error getting Jacobian",
            "NMNewtRaphSolver.solve: error evaluating the equations",
            "NMNewtRaphSolver.solve: error solving linearized equations",
            "NMNewtRaphSolver.solve: solution is diverging",
            "NMNewtRaphSolver:solve: failed to converge"
        };
        
        // set up error result object
        
        NMResult theResult = new NMResult();
        
        // check for the size of equations, unknowns; must be equal
        
        int n = x.length;
        
        if( n != y.length )
        {
            theResult.setStatus(1, eMsg[1]);
            return theResult;
        }
        
        // initialize parameters for iterations
        // sum will contain the square of the changes for each iteration;
        
        int nIterations = 0;
        int convergenceFlag = 0;
        double sum = 1.0e99;

        // x0 will contain unknowns from previous iteration
        
        double x0[] = new double[n];
        
        // x0 holds the point where the equations are evaluated; x receives each Newton step and
        // then the new estimate.
        for( int i=0; i<n; i++ ) x0[i] = x[i];
        
        // Newton-Raphson linearization method
        // Expand y's in a Taylor series in x;  Neglect high order terms;
        // Solve resulting set of linear equations
        
        double[][] jac = new double[n][n] ;
        
        // for each iteration do ...
        
        while( nIterations < maxIterations )
        {
            boolean renormalize = false;
            
            // Evaluate the Jacobian J[i][j] = dy[i]/dx[j]
            
            NMResult jacResult = nlaes.evalNewtRaphJac(x0, jac);
            
            if( jacResult.getStatus() > 0 )
            {
                theResult.setStatus(2, eMsg[2], jacResult);
                return theResult;
            }
            
            // Set up modified function array
            
            NMResult evalResult = nlaes.evalNewtRaphEqns(x0, y);
            
            if (evalResult.getStatus() > 0)
            {
                theResult.setStatus(3, eMsg[3], evalResult);
                return theResult;
            }
            
            // Solve for new solution array
            
            for( int j=0; j<n; j++ )  y[j] = -y[j];
            
            NMMatrixOperator solver = new NMMatrixOperator();
            // gaussElim overwrites jac and y. Both are filled again at the top of every iteration.
            NMResult linResult = solver.gaussElim(jac, x, y);
            
            if( linResult.getStatus() > 0 )
            {
                theResult.setStatus(4, eMsg[4], linResult);
                return theResult;
            }
            
            // get the new values of the parameters
            
            for( int j=0; j<n; j++ ) x[j] += x0[j];
            
            // special calculations if the unknowns are fractions which must be between 0 and 1
            
            if( treatAsFractions )
            {
                renormalize = false;
                
                for (int j=0; j<n; j++)
                {
                    if( x[j] < 0.0 )
                    {
                        // A value below zero is set to a tenth of its previous value, not clipped
                        // to zero. For example, 0.2 becomes 0.02.
                        x[j] = 0.1 * x0[j];
                        renormalize = true;
                    }
                    else if ( x[j] > 1.0 )
                    {
                        // A value above 1 moves 90% of the way toward 1. For example, 0.8 becomes
                        // 0.98.
                        x[j] = x0[j] + 0.9*( 1.0 - x0[j] );
                        renormalize = true;
                    }
                }
                
                // if any of the parameters are not between 0 and 1, do another iteration and renormalize
                
                if( renormalize )
                {
                    double total = 0.0;
                    
                    for (int j=0; j<n; j++) total += x[j];
                    
                    // Rescales so the unknowns add up to 1. This assumes their total is not zero.
                    for (int j=0; j<n; j++) x[j] /= total;
                }
            }
            
            // don't allow negative values, but treat them leniently
            
            if( treatAsNonNegative )
            {
                for (int i=0; i<n; i++)
                {
                    if( x[i] < 0.0 )
                    {
                        // Puts the value just above zero; with the default minSigValue of 1e-15
                        // this is 1e-17.
                        x[i] = 0.01*minSigValue;
                        renormalize = true;
                    }
                }
            }
            
            // did we converge?
            
            nIterations++;
            
            // if this is the first iteration, set sum to something big,
            // get the x0'es, go do the next iteration
            
            if( nIterations == 1 )
            {
                // After only one step there is no earlier change to compare with, so convergence
                // is first measured at iteration 2.
                sum = 1.0e99;
                
                for (int j=0; j<n; j++) x0[j] = x[j];
                
                continue;  // next iteration
            }
            
            // if this is not the first iteration, measure convergence
            
            convergenceFlag = 0;
            
            // An iteration that clamped or renormalized values is never counted as converged.
            if(renormalize)
            {
                
                // we don't measure convergence for this iteration
                // starting next iteration, we'll allow for non-negative defs
                
                convergenceFlag = 1;
            }
            else
            {
                double newSum = 0.0;
                
                for (int j=0; j<n; j++)
                {
                    double rel;
                    if( Math.abs( x[j] ) > minSigValue )
                    {
                        // Relative change; values at or below minSigValue are left out to avoid
                        // dividing by near-zero.
                        rel = Math.abs( 1.0 - x0[j]/x[j] );
                    }
                    else
                    {
                        rel = 0.0;
                    }
                    
                    if (rel > tol) convergenceFlag = 1;   // it ain't all converged yet
                    newSum += rel*rel;
                }
                
                if( convergenceFlag == 0  )  // we're done; all parameters are converged
                {
                    return theResult;
                }
                else   // complain if the solution is diverging, but allow at least 25 iterations
                {
                    // Divergence means the squared change grows more than 100-fold in one step.
                    // Before iteration 26, large jumps are tolerated.
                    if( newSum > 100.0*sum && nIterations > 25 )
                    {
                         theResult.setStatus(5, eMsg[5]);
                         return theResult;
                    } 
                    sum = newSum;
                }
              }
  
            // if we get to here, we did not return, so save the last iteration
            // and then go do another iteration.
              
              for (int j=0; j<n; j++)
              {
                x0[j] = x[j];
              }
        }
          theResult.setStatus(6, eMsg[6]);
          return theResult;
    }

    /*! solveWithinBounds()
            Solves N equations in N unknowns using Newton-Raphson linearization method.
            The equations must all be re-expressed such that the r.h.s is zero; limits on
            individual parameters are set by the arrays xMin[] and xMax[]
        
            Methods: <BR>
            evalNewtRaphEqns: evaluates the equations  <BR>
            evalNewtRaphJac: evaluates the Jacobian     <BR>
        
        @param x[]  : N initial parameter estimates going in, solution coming out
        @param y[]  : N r.h.s. values, must all be zero
        @param xMin[] : smallest allowable value of x[] during solution
        @param xMax[] : largest allowable value of x[] during solution
     */   

    public NMResult
      solveWithinBounds(double[] x, double y[], double[] xMin, double[] xMax)
    {
        // Same status codes as solve; the messages use solve's name.
        String[] eMsg = { "",
            "NMNewtRaphSolver.solve: number of equations not equal to the number of unknowns",
            "NMNewtRaphSolver.solve: error getting Jacobian",
            "NMNewtRaphSolver.solve: error evaluating the equations",
            "NMNewtRaphSolver.solve: error solving linearized equations",
            "NMNewtRaphSolver.solve: solution is diverging",
            "NMNewtRaphSolver:solve: failed to converge"
        };
        
        // set up error result object
        
        NMResult theResult = new NMResult();
        
        // check for the size of equations, unknowns; must be equal
        
        int n = x.length;
        
        if( n != y.length )
        {
            theResult.setStatus(1, eMsg[1]);
            return theResult;
        }
        
        // initialize parameters for iterations
        // sum will contain the square of the changes for each iteration;
        
        int nIterations = 0;
        int convergenceFlag = 0;
        double sum = 1.0e99;

        // x0 will contain unknowns from previous iteration
        
        double x0[] = new double[n];
        
        for( int i=0; i<n; i++ ) x0[i] = x[i];
        
        // Newton-Raphson linearization method
        // Expand y's in a Taylor series in x;  Neglect high order terms;
        // Solve resulting set of linear equations
        
        double[][] jac = new double[n][n] ;
        
        // for each iteration do ...
        
        while( nIterations < maxIterations )
        {
            boolean doAnother = false;
            
            // Evaluate the Jacobian J[i][j] = dy[i]/dx[j]
            
            NMResult jacResult = nlaes.evalNewtRaphJac(x0, jac);
            
            if( jacResult.getStatus() > 0 )
            {
                theResult.setStatus(2, eMsg[2], jacResult);
                return theResult;
            }
            
            // Set up modified function array
            
            NMResult evalResult = nlaes.evalNewtRaphEqns(x0, y);
            
            if (evalResult.getStatus() > 0)
            {
                theResult.setStatus(3, eMsg[3], evalResult);
                return theResult;
            }
            
            // Solve for new solution array
            
            for( int j=0; j<n; j++ )  y[j] = -y[j];
            
            NMMatrixOperator solver = new NMMatrixOperator();
            NMResult linResult = solver.gaussElim(jac, x, y);
            
            if( linResult.getStatus() > 0 )
            {
                theResult.setStatus(4, eMsg[4], linResult);
                return theResult;
            }
            
            // get the new values of the parameters
            
            for( int j=0; j<n; j++ ) x[j] += x0[j];
            
            // keep the unknowns between xMin and xMax
            
            for (int j=0; j<n; j++)
            {
                if( x[j] < xMin[j] )
                {
                    // An out-of-range value moves 90% of the way from x0 toward the bound, so it
                    // stays strictly inside while x0 is. For example, x0 = 1 with xMin = 0 gives
                    // 0.1.
                    x[j] = x0[j] - 0.9*(x0[j]-xMin[j]);
                    doAnother = true;
                }
                else if ( x[j] > xMax[j] )
                {
                    x[j] = x0[j] + 0.9*(xMax[j]-x0[j]);
                    doAnother = true;
                }
            }
            
            // did we converge?
            
            nIterations++;
            
            // if this is the first iteration, set sum to something big,
            // get the x0'es, go do the next iteration
            
            if( nIterations == 1 )
            {
                sum = 1.0e99;
                
                for (int j=0; j<n; j++) x0[j] = x[j];
                
                continue;  // next iteration
            }
            
            // if this is not the first iteration, measure convergence
            
            convergenceFlag = 0;
            
            // An iteration that hit a bound is not tested for convergence.
            if(doAnother)
            {
                
                // we don't measure convergence for this iteration
                
                convergenceFlag = 1;
            }
            else
            {
                double newSum = 0.0;
                
                for (int j=0; j<n; j++)
                {
                    double rel;
                    if( Math.abs( x[j] ) > minSigValue )
                    {
                        rel = Math.abs( 1.0 - x0[j]/x[j] );
                    }
                    else
                    {
                        rel = 0.0;
                    }
                    
                    if (rel > tol) convergenceFlag = 1;   // it ain't all converged yet
                    newSum += rel*rel;
                }
                
                if( convergenceFlag == 0  )  // we're done; all parameters are converged
                {
                    return theResult;
                }
                else   // complain if the solution is diverging, but allow at least 25 iterations
                {
                    if( newSum > 100.0*sum && nIterations > 25 )
                    {
                        theResult.setStatus(5, eMsg[5]);
                        return theResult;
                    } 
                    sum = newSum;
                }
            }
            
            // if we get to here, we did not return, so save the last iteration
            // and then go do another iteration.
            
            for (int j=0; j<n; j++)
            {
                x0[j] = x[j];
            }
        }
        theResult.setStatus(6, eMsg[6]);
        return theResult;
    }

    /**
    *  Constructor
    *  @param theEqns a class that implements the NMNewtRaphEqns interface
    *
    */
    
public NMNewtRaphSolver(NMNewtRaphEqns theEqns)
    {
        nlaes = theEqns;
        // Defaults: 500 iterations, relative tolerance 1e-4, and minSigValue of 1e-15.
        maxIterations = 500;
        treatAsFractions = false;
        treatAsNonNegative = false;
        
        // initialize minSigValue to extremely small value
        
        minSigValue = 0.000000000000001;
        
        // initialize the convergence tolerance
        
        tol = 0.0001;
      }

/**
 *  Turns fraction handling on and off.
 *
 */    
public void setTreatAsFractions( boolean treatAsFractions)
{
  this.treatAsFractions = treatAsFractions;
}

/**
 *  Used to indicate that no negative values for an unknown allowed.
 *
 */    
public void setTreatAsNonNegative( boolean treatAsNonNegative )
{
  this.treatAsNonNegative = treatAsNonNegative;
}

/**
 * Magnitude at or below which an unknown is left out of the convergence test.
 */
public double getMinSigValue()
{
    return minSigValue;
}

public void setMinSigValue(double minSigValue)
{
    this.minSigValue = minSigValue;
}

/**
*  Gets the convergence tolerance to use when iterating.
*
*/    
public double getTol()
{
    return tol;
}

/**
 *  The convergence tolerance to use when iterating.
 *
 */
    
public void setTol (double tol) {
    this.tol = tol;
 }

/**
 *  Gets the maximum number of iterations.
 *
 */
public int getMaxIterations() {
    return maxIterations;
 }

 /**
 *  Sets the maximum number of iterations.
 *
 */
public void setMaxIterations (int maxIterations) {
    this.maxIterations = maxIterations;
}
}
