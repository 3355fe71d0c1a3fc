package velvovan;

/**
 * Estimates an nEqns by x.length Jacobian by central differences with a halved relative step, one
 * entry at a time.
 */
public class NMJacEstimator 
{
           
    private NMJacEstEqns eqnSet;
    
// a method for estimation of a jacobian matrix by numeric differentiation
    
    public NMResult estimate(int nEqns,double x[],double jac[][],double relErr)
    {
 	// Message index equals the status code; status 4 is a warning, and jac is still filled when it
 	// is set.
 	String []eMsg = 
            {
"",
"NMJacEstimator.estimate: number of rows in the jacobian matrix not equal to number of equations", //1
"NMJacEstimator.estimate: number of columns in the jacobian matrix not equal to length of x vector", //2
"NMJacEstimator.estimate: error estimating derivative", //3
"NMJacEstimator.estimate: specified relative error was not realized", //4
"NMJacEstimator.estimate: requested relative error is less than minimum allowed value (1.0E-15)", //5
            };

// checking array sizes
        
        NMResult theResult = new NMResult();
                
        if(nEqns != jac.length)
        {
            theResult.setStatus(1,eMsg[1]);
            return theResult;
        }   
        
        for(int i=0;i<jac.length;i++)
            if(x.length != jac[i].length)
            {
                theResult.setStatus(2,eMsg[2]);
                return theResult;
            }
   
// relErr scales the steps, so it has the same lower bound as in the Hessian estimator;
// relErr = 0 would give no step and no pass at all

        if(relErr < 1E-15)
        {
            theResult.setStatus(5,eMsg[5]);
            return theResult;
        }
   
// status flag indicates when it was impossible to realize the requested
// relative change between the tested step sizes
        
        boolean wasLowAccy = false;
        
       
// initialization 
                
        double xSave; // temporary holder                
        int nIter;
        double relChg,est,bestEst,x1,x2,y1,y2;
        NMResult resultA,resultB;
        // The evaluator writes all equations into y on each call, but only y[i] is used, so each
        // entry costs up to 20 full evaluations.
        double []y = new double[nEqns];
        
// estimation of first derivatives 
        
        for(int i=0;i<nEqns;i++)
        {
            for(int j= 0;j<x.length;j++)
            {
                xSave = x[j]; // save the exact value
                nIter = 0;
                relChg = 10*relErr;
                est = 0; // value returned on the previous iteration
                bestEst = 0;

                resultA = new NMResult();
                resultB = new NMResult();

                while(nIter < 10 && relChg > relErr)
                {      
                
// two alternatives values of xJ equally spaced about xSave            
                
                    if(xSave == 0)
                    {
                        x1 = relErr/Math.pow(2,nIter); 
                        // At xSave == 0 the step is absolute. For example, relErr = 1e-4 gives x1
                        // = 1e-4 and x2 = -1e-4 on the first pass.
                        x2 = -x1; 
                    }
                    else
                    {                    
                        x1 = xSave*(1 + relErr/Math.pow(2,nIter));
                        x2 = xSave*(1 - relErr/Math.pow(2,nIter)); 
                    }
                   
// derivatives are estimated by central differencing of evalJacEstEqns
// with successively halved steps about xSave
                
                    x[j] = x1;
                    resultA = eqnSet.evalJacEstEqns(x,y);
                    y1 = y[i];
                    x[j] = x2;
                    resultB = eqnSet.evalJacEstEqns(x,y);                    
                    y2 = y[i];
                  
// best estimate from range where derivative is assumed to be constant
                 
                    bestEst = (y2 - y1)/(x2 - x1);

// an exactly zero estimate ends the iteration

                    if(bestEst == 0)
                        break;
                                                                          
                    // relChg is left at its initial 10*relErr on the first pass, which forces a
                    // second pass before the loop can stop.
                    if(nIter > 0)
                        relChg = Math.abs(bestEst - est)/Math.abs(bestEst);                 

                    nIter++;
                    est = bestEst; // update for relative change calculation
                }
               
                x[j] = xSave; // restore, also before an error return

// check the results - signal an error if either evaluation failed
                        
                if(resultA.getStatus() > 0) // error return from eqn
                {
                    // Only the last pass's statuses are checked.
                    theResult.setStatus(3,eMsg[3],resultA);
                    return theResult;             
                }
                if(resultB.getStatus() > 0) // error return from eqn
                {
                    theResult.setStatus(3,eMsg[3],resultB);
                    return theResult;             
                }             
           
// have reached this point - result is OK 
            
                jac[i][j] = bestEst;
       
// the requested relative accuracy was not realized
                    
                if(bestEst != 0 && relChg > relErr)
                {
                    wasLowAccy = true; 
                }
            } // end for j
        } // end for i
        
// a warning message but otherwise everything was OK
// something is happening with accuracy for your function

        if(wasLowAccy)
           theResult.setStatus(4,eMsg[4]);        
                      
        return theResult;
    }
    
// the constructor sets the only data member
   
    public NMJacEstimator(NMJacEstEqns set)
    {
        eqnSet = set;
    }
}
