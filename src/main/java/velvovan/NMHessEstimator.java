package velvovan;

/**
 * Estimates the Hessian of a scalar function supplied by an NMHessEstEqn: a five-point central
 * difference for each diagonal entry and a four-point cross difference for each off-diagonal
 * entry, with the step halved until successive estimates agree to within relErr.
 */
public class NMHessEstimator
{      
    private NMHessEstEqn fcn;
  
// A method for estimation of a hessian matrix by numeric differentiation
    
    public NMResult estimate(double x[],double hess[][],double relErr)
    {
 	// Message index equals the status code set below; entry 0 is unused because status 0 means
 	// success.
 	String []eMsg = 
            {
"",
"NMHessEstimator.estimate: length of vector x not equal to number of rows in matrix hess", //1
"NMHessEstimator.estimate: matrix hess is not square", //2
"NMHessEstimator.estimate: requested relative error is less minimum allowed value (1.0E-15)", //3
"NMHessEstimator.estimate: error evaluating theFunction", //4
"NMHessEstimator.estimate: requested accuracy was not realized", //5
            };

        NMResult theResult = new NMResult();
        // The int value counts shortfalls in accuracy: +1 for each diagonal and +2 for each
        // off-diagonal pair that missed relErr, since that pair fills two symmetric entries.
        theResult.setIntValue(0);

        int i,j,nIter; // counting indices i for diagonals >> j for off-diagonals
        double xi,xj,bestEst,x1,x2,x3,x4,hi,hj,y1,y2,y3,y4,y0,est,relChg;
        boolean wasLowAccy;
        NMResult resultA,resultB,resultC,resultD;
       
        
// checking x vector and hessian arrays for compatible sizes
        
        int nVars = x.length;
        if(hess.length != nVars)
        {
            theResult.setStatus(1,eMsg[1]);
            return theResult;
        }   
        for(i=0;i<hess.length;i++)
        {
            if(hess[i].length != nVars)
            {
                theResult.setStatus(2,eMsg[2]);
                return theResult;
            }
        }
        
// is the requested relative error possible to realize?
        
        if(relErr < 1E-15)
        {
            theResult.setStatus(3,eMsg[3]);
            return theResult;
        }   
        
// status flag indicates when it was impossible to realize the requested
// relative change between the tested step sizes
        
        wasLowAccy = false;
                 
// the initial calculation
        
        // y0 = f(x) is taken once and reused in every diagonal formula, so x must hold its caller
        // values here.
        resultA = fcn.evalHessEstEqn(x);     
        if(resultA.getStatus() > 0)
        {
            theResult.setStatus(4,eMsg[4],resultA);
            return theResult;       
        }
        y0 = resultA.getDoubleValue(); 
                     
//  initialization for diagonals          
                         
        for(i=0;i<nVars;i++)
        {      
            xi = x[i]; // save the exact value
            
            nIter = 0;
            // Starting above relErr guarantees at least one pass of the loop.
            relChg = 10*relErr;
            est = 0; // value returned on the previous iteration
            bestEst = 0;
            
            resultB = new NMResult();
            resultC = new NMResult();
            resultD = new NMResult();
                    
// iteration loop

            while(nIter < 10 && relChg > relErr)
            {             
                // A relative step would be zero at xi == 0, so absolute offsets are used there
                // instead.
                if(xi == 0)
                {
                    x1 = 0.2/Math.pow(2,nIter);
                    x2 = 0.1/Math.pow(2,nIter);
                    x3 = -0.1/Math.pow(2,nIter);
                    x4 = -0.2/Math.pow(2,nIter);
                    hi = 0.1/Math.pow(2,nIter); // step size for the second derivative
                }
                else
                {
                    x1 = xi*(1+0.2/Math.pow(2,nIter)); // successively narrowed alternative values of xi
                    x2 = xi*(1+0.1/Math.pow(2,nIter)); 
                    x3 = xi*(1-0.1/Math.pow(2,nIter)); 
                    x4 = xi*(1-0.2/Math.pow(2,nIter));
                    // For negative xi, hi is negative, but the formula divides by hi squared, so
                    // the sign cancels. For example, xi = 2 and nIter = 0 give samples at 2.4,
                    // 2.2, 1.8 and 1.6 with hi = 0.2.
                    hi = xi*0.1/Math.pow(2,nIter); // step size for the second derivative
                }
              
                // x is changed in place during evaluation. Every return before a restore below
                // leaves x[i] at a trial value.
                x[i] = x1;
                resultA = fcn.evalHessEstEqn(x);     
                y1 = resultA.getDoubleValue(); 
                x[i] = x2;
                resultB = fcn.evalHessEstEqn(x);     
                y2 = resultB.getDoubleValue(); 
                x[i] = x3;
                resultC = fcn.evalHessEstEqn(x);     
                y3 = resultC.getDoubleValue(); 
                x[i] = x4;
                resultD = fcn.evalHessEstEqn(x);     
                y4 = resultD.getDoubleValue(); 
                    
// estimate of second derivative using a derived numeric formula
// from Taylor series expansions of incremented functions eqn(x)
                    
                bestEst =(-y1 + 16*y2 - 30*y0 + 16*y3 - y4)/(12*hi*hi);
                
// an exactly zero estimate ends the iteration

                if(bestEst == 0)
                    break;
                
// keep track of relative change of your derivative estimate 
// from one iteration to the next
                
                relChg = Math.abs(bestEst - est)/Math.abs(bestEst);
                // On the first pass est is 0, so relChg comes out as exactly 1. At least two
                // passes are therefore needed to converge whenever relErr is below 1.
                nIter++;
                est = bestEst;
            }
            
// check the results 
                        
            if(resultA.getStatus() > 0) // error return from eqn
            {
                // Only the statuses from the last pass are checked, so an error in an earlier pass
                // goes unreported if a later pass succeeds.
                theResult.setStatus(4,eMsg[4],resultA);
                return theResult;             
            }
            
            if(resultB.getStatus() > 0) // error return from eqn
            {
                theResult.setStatus(4,eMsg[4],resultB);
                return theResult;             
            }
            
            if(resultC.getStatus() > 0) // error return from eqn
            {
                theResult.setStatus(4,eMsg[4],resultC);
                return theResult;             
            }
           
            if(resultD.getStatus() > 0) // error return from eqn
            {
                theResult.setStatus(4,eMsg[4],resultD);
                return theResult;             
            }
            
// have reached this point - result is OK where bestEst stores the estimate 
            
            x[i] = xi; // restore    
            // If the loop ended on an exact zero estimate, the entry is 0 and is not counted as
            // low accuracy.
            hess[i][i] = bestEst;
                        
// the requested relative error was not realized
  
            if(bestEst != 0 && relChg > relErr)
            {
                wasLowAccy = true;
                theResult.setIntValue(theResult.getIntValue() + 1);
            }
        }
        
//  initialization for off-diagonals          

        for(i=0;i<nVars;i++)
        {     
            // Only the upper triangle is computed; the lower triangle is copied from it after the
            // loops.
            for(j=(i+1);j<nVars;j++)
            {

// save the exact value of each variable value for reset later

                xi = x[i]; 
                xj = x[j]; 
                nIter = 0;
                relChg = 10*relErr;
                est = 0; // value returned on the previous iteration
                bestEst = 0;
                resultB = new NMResult();
                resultC = new NMResult();
                resultD = new NMResult();
                    
                while(nIter < 10 && relChg > relErr)
                {                    
                    if(xi == 0)
                    {
                        // Off-diagonal steps scale with relErr rather than 0.1. For example,
                        // relErr = 1e-6 and xi = 3 give hi = 3e-6 on the first pass.
                        x1 = relErr/Math.pow(2,nIter);
                        x2 = -relErr/Math.pow(2,nIter);
                        hi = relErr/Math.pow(2,nIter); 
                    }
                    else
                    {
                        x1 = xi*(1 + relErr/Math.pow(2,nIter)); 
                        x2 = xi*(1 - relErr/Math.pow(2,nIter));
                        hi = xi*relErr/Math.pow(2,nIter);
                    }
                  
                    if(xj == 0)
                    {
                        x3 = relErr/Math.pow(2,nIter); 
                        x4 = -relErr/Math.pow(2,nIter); 
                        hj = relErr/Math.pow(2,nIter);
                    }
                    else
                    {
                        x3 = xj*(1 + relErr/Math.pow(2,nIter)); 
                        x4 = xj*(1 - relErr/Math.pow(2,nIter)); 
                        hj = xj*relErr/Math.pow(2,nIter);
                    }
                    
                    x[i] = x1;
                    x[j] = x3;                                      
                    resultA = fcn.evalHessEstEqn(x);     
                    y1 = resultA.getDoubleValue(); 
                    
                    x[i] = x1;
                    x[j] = x4;
                    resultB = fcn.evalHessEstEqn(x);     
                    y2 = resultB.getDoubleValue(); 
                    
                    x[i] = x2;
                    x[j] = x3;                   
                    resultC = fcn.evalHessEstEqn(x);     
                    y3 = resultC.getDoubleValue(); 
                    
                    x[i] = x2;
                    x[j] = x4;
                    resultD = fcn.evalHessEstEqn(x);     
                    y4 = resultD.getDoubleValue(); 
              
                    // The cross difference is [f(+,+) - f(+,-) - f(-,+) + f(-,-)] / (4 hi hj), a
                    // central estimate of the mixed second derivative.
                    bestEst =(y1-y2-y3+y4)/(4*hi*hj);

// an exactly zero estimate ends the iteration

                    if(bestEst == 0)
                        break;
                                      
                    // As on the diagonal, the first pass yields relChg = 1 because est starts at
                    // 0.
                    relChg = Math.abs(bestEst - est)/Math.abs(bestEst);                   
                    nIter++;
                    est = bestEst; // update "est" for comparison on next loop
                }
               
// check the results 
                        
            if(resultA.getStatus() > 0) // error return from eqn
            {
                theResult.setStatus(4,eMsg[4],resultA);
                return theResult;             
            }
            if(resultB.getStatus() > 0) // error return from eqn
            {
                theResult.setStatus(4,eMsg[4],resultB);
                return theResult;             
            }
            if(resultC.getStatus() > 0) // error return from eqn
            {
                theResult.setStatus(4,eMsg[4],resultC);
                return theResult;             
            }         
            if(resultD.getStatus() > 0) // error return from eqn
            {
                theResult.setStatus(4,eMsg[4],resultD);
                return theResult;             
            }
            
// have reached this point - result is OK 
            
            x[i] = xi; // restore
            x[j] = xj;                    
            // hess[j][i] is filled in by the symmetry loop after all pairs are done.
            hess[i][j] = bestEst;
       
// the requested relative error was not realized
                     
            if(bestEst != 0 && relChg > relErr)
            {
                wasLowAccy = true; 
                theResult.setIntValue(theResult.getIntValue() + 2);
            }
            } // for j ends
        } // for i ends
        
// symmetric off diagonals

        for(i=1;i<nVars;i++)
            for(j=0;j<i;j++)
                hess[i][j] = hess[j][i];

// a warning message but otherwise everything was OK
// something's happening with accuracy for your function

        if(wasLowAccy)
           theResult.setStatus(5,eMsg[5]);        
                      
        return theResult;
    }
    
// the constructor sets the only data member
   
    public NMHessEstimator(NMHessEstEqn eqn)
    {
        // fcn is not checked for null; estimate will fail on its first call if it is null.
        fcn = eqn;
    }
}
