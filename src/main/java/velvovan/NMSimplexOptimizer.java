package velvovan;

import java.text.DecimalFormat;

public class NMSimplexOptimizer implements NMSimplexListener
{
    private NMSimplexFcn fcn;
    private int nParams;
    private int errorExpandCount;
    private boolean hasBounds = false;
    private boolean hasUpperBound[];
    private boolean hasLowerBound[];
    private double tol;
    private double roundingErrorCutoff;
    private double upperBound[];
    private double lowerBound[];
    private double vertex[][];

    private NMSimplexListener theListener;

//  method 'minimize' minimizes the function evaluated by the supplied NMSimplexFcn

    public NMResult minimize(int maxIts, double guess[])
    {
//  Passed arguments;
//    maxIts: maximum allowed number of iterations
//    guess[]: initial guess of parameters (1st nParams elements)
//      and chi(guess)
//  Returns:
//    guess[]: final estimate of parameters (1st nParams elements)
//      and chi(guess)
//    Error conditions:
//      vertex[i][nParams]==0: vertices not supplied by user

        String eMsg[] = {" ",
             "NMSimplexOptimizer.minimize: too few vertices ",
             "NMSimplexOptimizer.minimize: error while adjusting simplex",
             "NMSimplexOptimizer.minimize: error evaluating objective function",
             "NMSimplexOptimizer.minimize: did not converge to within specified tolerance"};

        NMResult theResult = new NMResult();

        double target=1.0e99;

        int lowVert=0, highVert=0;

        // The guess is written into the last row, so vertex[nParams] is always the user's starting
        // point and addVertex only needs to fill rows 0..nParams-1. guess must hold nParams+1
        // values, with the objective value last.
        for(int i=0; i<nParams+1; i++)
            vertex[nParams][i]=guess[i];

        // checkVertices treats an objective value of exactly 0.0 as "not supplied", so a true zero
        // at any vertex also stops minimize here.
        NMResult checkResult=this.checkVertices(); // check for initial vertices
        if(checkResult.getStatus()>0) // one or more vertices not supplied;
        {
            theResult.setStatus(1, eMsg[1], checkResult);
            return theResult;
        }

//  begin minimization;
//    loop 1:
        for(int iter=0; iter<maxIts; iter++)
        {
            double lowVal, highVal, nHighVal;

            lowVal=vertex[0][nParams];
            highVal=lowVal;
            lowVert=0;
            highVert=0;

            for(int i=1; i<nParams+1; i++)
            {
                if(vertex[i][nParams]>highVal)
                {
                    highVal=vertex[i][nParams];
                    highVert=i;
                }
                if(vertex[i][nParams]<lowVal)
                {
                    lowVal=vertex[i][nParams];
                    lowVert=i;
                }
            }

//      here we find the largest objective function value
//      excluding the one at the highest vertex;

            nHighVal=lowVal;

            for(int i=0; i<nParams+1; i++)
            {
                if(i != highVert)
                {
                    if(vertex[i][nParams]>nHighVal)
                        nHighVal=vertex[i][nParams];
                }
            }
            // The listener is called with the best value before the convergence test, so it sees
            // every iteration, including the last one.
            theListener.call(iter, vertex[lowVert][nParams]);

            // guess is refreshed on every pass, so a later error return still leaves the best
            // vertex found so far in guess.
            for(int i=0; i<nParams+1; i++)
                guess[i]=vertex[lowVert][i];

            // Relative spread of the low and high vertex values, 2|hi-lo|/|hi+lo|; e.g. hi=1.02,
            // lo=0.98 gives 0.08/2.00 = 0.04. When hi+lo is zero this divides by zero and gives
            // Infinity or NaN, and neither compares below tol.
            double rtol=2.0*Math.abs(vertex[highVert][nParams]-vertex[lowVert][nParams]);

            rtol /= Math.abs(vertex[highVert][nParams]+vertex[lowVert][nParams]);

//      here we see if the spread of objective function values is small enough
//      note that we normalize to the sum of the highest and lowest values;

            if(rtol<tol)
            {
                for(int i=0; i<nParams+1; i++)
                    guess[i]=vertex[lowVert][i];

                return theResult;
            }

//      compute the reflection point reflecting the highest point through the mean
//      of all parameters in the vertices excluding the maximum vertex;

            double center[]=new double[nParams];

            for(int i=0; i<nParams; i++)
                center[i]=0.0;

            for(int j=0; j<nParams; j++)
            {
                for(int i=0; i<nParams+1; i++)
                {
                    if(i != highVert)
                        center[j] += vertex[i][j];
                }
            }

            // The centroid leaves out the high vertex, so it averages nParams points and divides
            // by nParams rather than nParams+1.
            for(int i=0; i<nParams; i++)
                center[i] /= nParams;

            double test1[]=new double[nParams+1];

            // Reflection is centroid + (centroid - high). Only the first nParams entries are set;
            // evalSimplexFcn fills test1[nParams].
            for(int i=0; i<nParams; i++)
                test1[i]=2.0*center[i]-vertex[highVert][i];

            if(hasBounds)
            {
                // The high vertex is passed as the old point, so a component that breaks a bound
                // moves 90% of the way from it toward the bound and does not sit on the limit.
                NMResult consResult = constrain(vertex[highVert], test1);
                if(consResult.getStatus() != 0) // the vertex could not be constrained
                {
                    theResult.setStatus(2, eMsg[2], consResult);
                    return theResult;
                }
            }

//      here we test to see if the new objective function is in range;

            NMResult evalResult = fcn.evalSimplexFcn(test1);

            if(evalResult.getStatus() > 0)
            {
                theResult.setStatus(3,eMsg[3], evalResult);
                return theResult;
            }

//      if the new objective function value is within range we replace the
//      point having the highest objective function value with the reflected value;
//      this ends this iteration;

            if((lowVal<=test1[nParams]) && (test1[nParams]<nHighVal))
            {
                for(int i=0; i<nParams+1; i++)
                    vertex[highVert][i]=test1[i];
            }
            else if(test1[nParams]<lowVal)
            {
//        if the new point has the lowest objective function so far we
//        expand along the direction of the vector connecting the highest
//        and reflected vertices to twice the reflection distance;

                double test2[]=new double[nParams+1];

                // Expansion is centroid + 2*(centroid - high), twice the reflection distance; e.g.
                // center 1, high 0 gives test1 = 2 and test2 = 3.
                for(int i=0; i<nParams; i++)
                    test2[i]=3.0*center[i]-2.0*vertex[highVert][i];

                if(hasBounds)
                {
                    NMResult consResult = constrain(vertex[highVert], test2);
                    if(consResult.getStatus() != 0) // the vertex could not be constrained
                    {
                        theResult.setStatus(2, eMsg[2], consResult);
                        return theResult;
                    }
                }

//      we now compute the objective funcion value for the test point;

                evalResult = fcn.evalSimplexFcn(test2);

                if(evalResult.getStatus() > 0)
                {
                    theResult.setStatus(3,eMsg[3], evalResult);
                    return theResult;
                }

//      if this value is lower than the value at the reflected point we replace the vertex
//      having the highest objective function value with this new point;

                if(test2[nParams]<test1[nParams])
                {
                    for(int i=0; i<nParams+1; i++)
                        vertex[highVert][i]=test2[i];
                }
                else
//      if not, then we replace the highest vertex with the reflected point;

                    for(int i=0; i<nParams+1; i++)
                        vertex[highVert][i]=test1[i];

            }
            else if(test1[nParams]<highVal)
            {

//      if the objective function at the reflected point is larger than the largest
//      objective function value excluding the one at the high point, but smaller
//      than the objective function value at the high point we do an intermediate contraction;

                double test2[]=new double[nParams+1];

                // Outside contraction lands halfway between the centroid and the reflected point:
                // 1.5*c - 0.5*h = c + 0.5*(c - h).
                for(int i=0; i<nParams; i++)
                    test2[i]=1.5*center[i]-0.5*vertex[highVert][i];

                if(hasBounds)
                {
                    NMResult consResult = constrain(vertex[highVert], test2);
                    if(consResult.getStatus() != 0) // the vertex could not be constrained
                    {
                        theResult.setStatus(2, eMsg[2], consResult);
                        return theResult;
                    }
                }

//      we now compute the objective funcion value for the test point;

                evalResult = fcn.evalSimplexFcn(test2);

                if(evalResult.getStatus() > 0)
                {
                    theResult.setStatus(3,eMsg[3], evalResult);
                    return theResult;
                }

//      if this value is lower than or equal to the first reflection point we
//      replace the point having the highest objective function value with this
//      new point;

                if(test2[nParams] <= test1[nParams])
                {
                    for(int i=0; i<nParams+1; i++)
                        vertex[highVert][i]=test2[i];
                }
                else
                {
//      else we contract towards the lowest point as a valley;

                    for(int i=0; i<nParams+1; i++)
                    {
                        // Shrink step. Every vertex except the best is moved halfway toward it.
                        // These points are not passed through constrain, but since they lie
                        // between existing vertices they inherit any box bounds the vertices
                        // already satisfy.
                        if(i != lowVert)
                        {
                            for(int j=0; j<nParams; j++)
                                test2[j]=0.5*vertex[i][j]+0.5*vertex[lowVert][j];

                            evalResult = fcn.evalSimplexFcn( test2 );
                            if( evalResult.getStatus() > 0 )
                            {
                                theResult.setStatus(3, eMsg[3], evalResult );
                                return theResult;
                            }
                            for(int j=0; j<nParams+1; j++)
                                vertex[i][j]=test2[j];
                        }
                    }
                }
            }
            else if(test1[nParams]>=highVal)
            {

//      if the objective function at the reflected point is larger than or equal
//      to the objective function value at the high point we contract
//      towards the center;

                double test2[]=new double[nParams+1];

                // Inside contraction, halfway between the centroid and the high vertex, is used
                // because the reflection made things worse than the current worst point.
                for(int i=0; i<nParams; i++)
                    test2[i]=0.5*center[i]+0.5*vertex[highVert][i];

                if(hasBounds)
                {
                    NMResult consResult = constrain(vertex[highVert], test2);
                    if(consResult.getStatus() != 0) // the vertex could not be constrained
                    {
                        theResult.setStatus(2, eMsg[2], consResult);
                        return theResult;
                    }
                }

//      we now compute the objective funcion value for the test point;

                evalResult = fcn.evalSimplexFcn(test2);

                if(evalResult.getStatus() > 0)
                {
                    theResult.setStatus(3,eMsg[3], evalResult);
                    return theResult;
                }

//      if this value is lower than or equal to the largest objective
//      function value we replace the previous highest point with this new
//      point and step the iteration;

                if(test2[nParams] <= highVal)
                {
                    for(int i=0; i<nParams+1; i++)
                        vertex[highVert][i]=test2[i];
                }
                else
                {
//      else we contract towards the lowest point as a valley;

                    for(int i=0; i<nParams+1; i++)
                    {
                        if(i != lowVert)
                        {
                            for(int j=0; j<nParams; j++)
                                test2[j]=0.5*vertex[i][j]+0.5*vertex[lowVert][j];

                            evalResult = fcn.evalSimplexFcn(test2);
                            if( evalResult.getStatus() > 0 )
                            {
                                theResult.setStatus(3, eMsg[3], evalResult);
                                return theResult;
                            }
                            for(int j=0; j<nParams+1; j++)
                                vertex[i][j]=test2[j];
                        }
                    }
                }
            }
        }

//      the iteration limit was reached without convergence; return the
//      best vertex found so far, which the last step may have changed

        for(int i=0; i<nParams+1; i++)
            if(vertex[i][nParams]<vertex[lowVert][nParams])
                lowVert=i;

        for(int i=0; i<nParams+1; i++)
            guess[i]=vertex[lowVert][i];

        theResult.setStatus(4,eMsg[4]);
        return theResult;

    }

    /**
     * This uses the final simplex from minimize, and it rewrites vertex in place: the best vertex
     * is moved to row 0 and the others may be pushed outward. error needs at least nParams
     * entries, and nData must not equal nParams, since nData-nParams is a divisor.
     */
    public NMResult estError( double[] error, int nData )
    {
//  this method must be called AFTER the minimization is done
//  and a potential minimum set of parameters has been found

//      Passed arguments:
//          nData: number of data points (used to estimate errors in parameters)
//      Returns:
//          error: vector of errors evaluated at minimum
//          vertex[i][j]: set of vertices bracketing minimum (changed from input)

        String eMsg[] = { "",
                    "NMSimplexOptimizer.estError: expanding vertex",
                    "NMSimplexOptimizer.estError: expanded maximum times and still have roundoff error",
                    "NMSimplexOptimizer.estError: creating half-way point",
                    "NMSimplexOptimizer.estError: inverting the B matrix",
                    "NMSimplexOptimizer.estError: multiplying Q and B inverse matrices",
                    "NMSimplexOptimizer.estError: multiplying QB(inv) matrix and a vector",
                    "NMSimplexOptimizer.estError: multiplying B(inv) matrix and a vector",
                    "NMSimplexOptimizer.estError: multiplying B(inv) matrix and B(inv)a product vector",
                    "NMSimplexOptimizer.estError: multiplying a row vector and B(inv)B(inv)a product vector",
                    "NMSimplexOptimizer.estError: evaluating objective function at new minimum vertex",
                    "NMSimplexOptimizer.estError: inverting the re-formed B matrix",
                    "NMSimplexOptimizer.estError: transposing the re-formed q matrix",
                    "NMSimplexOptimizer.estError: multiplying B(inv) and q(trans)",
                    "NMSimplexOptimizer.estError: multiplying q and the B(inv)q(trans) product "};

        NMResult theResult = new NMResult();

        double halfWay[][]=new double[nParams+1][nParams+1];

        for(int i=0; i<nParams+1; i++)
            halfWay[i]=new double[nParams+1];

        double aVect[]=new double[nParams];
        double minVert[]=new double[nParams+1];

        double b[][]=new double[nParams][nParams];
        double bInv[][]=new double[nParams][nParams];
        double q[][]=new double[nParams][nParams];
        double eps[][]=new double[nParams][nParams];

        for(int i=0; i<nParams; i++)
        {
            b[i]=new double[nParams];
            bInv[i]=new double[nParams];
            q[i]=new double[nParams];
            eps[i]=new double[nParams];
        }

        double center[]=new double[nParams];

        for(int i=0; i<nParams; i++)
            center[i]=0.0;

        for(int j=0; j<nParams; j++)
        {
            for(int i=0; i<nParams+1; i++)
                center[j] += vertex[i][j];
        }

        // This centroid includes all nParams+1 vertices, unlike the one in minimize, because every
        // vertex may be pushed outward from it.
        for(int i=0; i<nParams; i++)
            center[i] /= (nParams+1);

//    find vertex having minimum objective function value

        int lowVert=0;
        double lowVal = vertex[0][nParams];

        for(int i=1; i<nParams+1; i++)
        {
            if(vertex[i][nParams] < lowVal)
            {
                lowVal = vertex[i][nParams];
                lowVert=i;
            }
        }

//    put minimum vertex as first vertex

        double zeroVert[]=new double[nParams+1];

        // After the swap, zeroVert keeps a copy of the best vertex, which is used as the reference
        // point for the quadratic fit.
        for(int i=0; i<nParams+1; i++)
        {
            zeroVert[i]=vertex[lowVert][i];
            vertex[lowVert][i]=vertex[0][i];
            vertex[0][i]=zeroVert[i];
        }

        lowVert=0;

//    verify that non-minimum vertices differ "enough" to avoid precision problems

        for(int i=0; i<nParams+1; i++)
        {
            if(i != lowVert)
            {
                boolean expand = true;

                // A vertex counts as far enough from the best point only when its objective value
                // exceeds the best by more than roundingErrorCutoff in relative terms; e.g. best
                // 100, vertex 100.000001 gives 1e-8, which is not more than the default 1e-8, so
                // it is expanded. If the best value is 0, the division gives Infinity or NaN.
                if((vertex[i][nParams]-zeroVert[nParams])/zeroVert[nParams] > roundingErrorCutoff )
                    expand = false;

                int expandCount = 0;

//                  we expand the simplex if the score has not increased "enough";

                while (expand)
                {
                    expandCount++;
                    double test[]=new double[nParams+1];
                    for(int j=0; j<nParams; j++)
                        test[j]=center[j]+2.0*(vertex[i][j]-center[j]);

                    NMResult testResult = fcn.evalSimplexFcn(test);
                    if(testResult.getStatus()>0)
                    {
                        theResult.setStatus(1, eMsg[1], testResult);
                        return theResult;
                    }

                    for(int j=0; j<nParams+1; j++)
                        vertex[i][j]=test[j];

                    if((vertex[i][nParams]-zeroVert[nParams])/zeroVert[nParams] > roundingErrorCutoff )
                        expand = false;

                    if(expandCount>errorExpandCount)
                    {
                        theResult.setStatus(2, eMsg[2]);
                        return theResult;
                    }
                }
            }
        }

//    set up the half-way matrix

        for(int v1=0; v1<nParams+1; v1++)
        {
            for(int v2=0; v2<nParams+1; v2++)
            {
                if(v2 != v1)
                {
                    double test[]=new double[nParams+1];
                    for(int j=0; j<nParams; j++)
                        test[j]=(vertex[v1][j]+vertex[v2][j])/2.0;

                    NMResult testResult=fcn.evalSimplexFcn(test);

                    if(testResult.getStatus()>0)
                    {
                        theResult.setStatus(3, eMsg[3], testResult);
                        return theResult;
                    }
                    halfWay[v1][v2]=test[nParams];
                }
            }
        }
        // echo result
        DecimalFormat myFormat = new DecimalFormat("0.0000E00");
        String txt = "\nhalfWay: ";

        for(int i=0; i<nParams+1; i++)
        {
            txt = txt+"\n";

            for(int j=0; j<nParams+1; j++)
            {
                if(i != j)
                    txt = txt+" "+myFormat.format(halfWay[i][j]);
                else
                    txt = txt+" "+myFormat.format(0.0);
            }
        }
        System.out.println(txt);

        // satisfied starts as true, so the refinement loop below is skipped and only the error
        // estimate at zeroVert runs.
        boolean satisfied=true; // change to false to re-calculate minimum

        while(!satisfied)
        {
            for(int ii=1; ii<nParams+1; ii++)
            {
                int i=ii-1;
                // This is the quadratic fit through the best vertex, each other vertex and their
                // midpoints: a is the gradient-like term and b the curvature matrix, both taken
                // relative to vertex 0.
                aVect[i]=4.0*halfWay[0][ii]-vertex[ii][nParams]-3.0*zeroVert[nParams];
                b[i][i]=2.0*(vertex[ii][nParams]+zeroVert[nParams]-2.0*halfWay[0][ii]);
                for(int jj=1; jj<nParams+1; jj++)
                {
                    int j=jj-1;
                    // Off-diagonal terms only; the diagonal set just above is kept, since the
                    // halfWay diagonal is never filled. Q holds parameter j of vertex ii.
                    if(jj != ii)
                        b[i][j]=2.0*(halfWay[ii][jj]+zeroVert[nParams]-halfWay[0][ii]-halfWay[0][jj]);
                    q[j][i]=vertex[ii][j]-zeroVert[j];
                }
            }

            NMMatrixOperator theOperator = new NMMatrixOperator();
            NMResult matrixResult = theOperator.invert(b,bInv);  // bInv is b inverse

            if(matrixResult.getStatus()>0)
            {
                theResult.setStatus(4, eMsg[4], matrixResult);
                return theResult;
            }

            matrixResult = theOperator.mult(q,bInv,b);    // b is now qB(inverse)

            if(matrixResult.getStatus()>0)
            {
                theResult.setStatus(5, eMsg[5], matrixResult);
                return theResult;
            }

            double productVect[]=new double[nParams];  // temporary product

            matrixResult = theOperator.mult(b, aVect, productVect);

            if( matrixResult.getStatus() > 0 )
            {
                theResult.setStatus(6, eMsg[6], matrixResult );
                return theResult;
            }

            for(int i=0; i<nParams; i++)
                minVert[i]=zeroVert[i]-productVect[i];

            matrixResult = fcn.evalSimplexFcn(minVert);

            if( matrixResult.getStatus() > 0 )
            {
                theResult.setStatus(3, eMsg[3], matrixResult );
                return theResult;
            }

            double tvect[]=new double[nParams];
            double tvect2[]=new double[nParams];

            matrixResult=theOperator.mult(bInv,aVect,tvect);   // B(inv)a

            if(matrixResult.getStatus()>0)
            {
                theResult.setStatus(7, eMsg[7], matrixResult);
                return theResult;
            }

            matrixResult=theOperator.mult(bInv,tvect,tvect2);
            if(matrixResult.getStatus()>0)
            {
                theResult.setStatus(8, eMsg[8], matrixResult);
                return theResult;
            }

            matrixResult=theOperator.mult(aVect,tvect2);

            if(matrixResult.getStatus()>0)
            {
                theResult.setStatus(9, eMsg[9], matrixResult);
                return theResult;
            }

            // The loop stops once a·B⁻¹B⁻¹a falls below 0.25, meaning the predicted step has
            // become small.
            if(matrixResult.getDoubleValue()<0.25)
                satisfied=true;

//     Check out the new location;

            for(int i=0; i<nParams+1; i++)
                zeroVert[i]=minVert[i];

            matrixResult=fcn.evalSimplexFcn(zeroVert);

            if(matrixResult.getStatus()>0)
            {
                theResult.setStatus(10, eMsg[10], matrixResult);
                return theResult;
            }
        }
        for(int ii=1; ii<nParams+1; ii++)
        {
            int i=ii-1;
            // B is rebuilt at the current zeroVert, so the curvature matches the point at which
            // the errors are reported.
            b[i][i]=2.0*(vertex[ii][nParams]+zeroVert[nParams]-2.0*halfWay[0][ii]);
            for(int jj=1; jj<nParams+1; jj++)
            {
                int j=jj-1;
                if(jj != ii)
                    b[i][j]=2.0*(halfWay[ii][jj]+zeroVert[nParams]-halfWay[0][ii]-halfWay[0][jj]);
                q[j][i]=vertex[ii][j]-zeroVert[j];
            }
        }
        DecimalFormat myFormat1 = new DecimalFormat("0.0000E00");
        String txt1 = "\nB: ";

        for(int i=0; i<nParams; i++)
        {
            txt1 = txt1+"\n";

            for(int j=0; j<nParams; j++)
                txt1 = txt1+" "+myFormat1.format(b[i][j]);
        }
        System.out.println(txt1);

        DecimalFormat myFormat2 = new DecimalFormat("0.0000E00");
        String txt2 = "\nQ: ";

        for(int i=0; i<nParams; i++)
        {
            txt2 = txt2+"\n";

            for(int j=0; j<nParams; j++)
                txt2 = txt2+" "+myFormat2.format(q[i][j]);
        }
        System.out.println(txt2);

        NMMatrixOperator theOperator = new NMMatrixOperator();
        NMResult matrixResult = theOperator.invert(b,bInv);  // bInv is b inverse

        if(matrixResult.getStatus()>0)
        {
            theResult.setStatus(11, eMsg[11], matrixResult);
            return theResult;
        }
        DecimalFormat myFormat3 = new DecimalFormat("0.0000E00");
        String txt3 = "\nB(inv): ";

        for(int i=0; i<nParams; i++)
        {
            txt3 = txt3+"\n";

            for(int j=0; j<nParams; j++)
                txt3 = txt3+" "+myFormat3.format(bInv[i][j]);
        }
        System.out.println(txt3);

        // b is reused to hold Qᵀ, so the curvature matrix is gone after this line; only bInv keeps
        // it.
        matrixResult = theOperator.transpose(q,b);  // b is now Q transpose

        if(matrixResult.getStatus()>0)
        {
            theResult.setStatus(12, eMsg[12], matrixResult);
            return theResult;
        }
        DecimalFormat myFormat4 = new DecimalFormat("0.0000E00");
        String txt4 = "\nQ(t): ";

        for(int i=0; i<nParams; i++)
        {
            txt4 = txt4+"\n";

            for(int j=0; j<nParams; j++)
                txt4 = txt4+" "+myFormat4.format(b[i][j]);
        }
        System.out.println(txt4);

        matrixResult = theOperator.mult(bInv,b,eps);    // eps=B(inv)q(trans)

        if(matrixResult.getStatus()>0)
        {
            theResult.setStatus(13, eMsg[13], matrixResult);
            return theResult;
        }
        DecimalFormat myFormat5 = new DecimalFormat("0.0000E00");
        String txt5 = "\nB(inv)Q(t): ";

        for(int i=0; i<nParams; i++)
        {
            txt5 = txt5+"\n";

            for(int j=0; j<nParams; j++)
                txt5 = txt5+" "+myFormat5.format(eps[i][j]);
        }
        System.out.println(txt5);

        // bInv is reused for Q B⁻¹ Qᵀ, the covariance estimate mapped back into parameter space.
        matrixResult = theOperator.mult(q,eps,bInv);     // bInv is now qB(inv)Q(trans)

        if(matrixResult.getStatus()>0)
        {
            theResult.setStatus(14, eMsg[14], matrixResult);
            return theResult;
        }
        DecimalFormat myFormat6 = new DecimalFormat("0.0000E00");
        String txt6 = "\nQB(inv)Q(t): ";

        for(int i=0; i<nParams; i++)
        {
            txt6 = txt6+"\n";

            for(int j=0; j<nParams; j++)
                txt6 = txt6+" "+myFormat6.format(bInv[i][j]);
        }
        System.out.println(txt6);

//    compute errors

        for(int i=0; i<nParams; i++)
        {
            // The variance of parameter i is the diagonal of Q B⁻¹ Qᵀ scaled by
            // 2·chi/(nData-nParams). abs() keeps sqrt from returning NaN when the diagonal entry
            // is negative.
            error[i]=bInv[i][i]*2.0* zeroVert[nParams]/(nData-nParams);

            error[i]=Math.abs(error[i]);
            error[i]=Math.sqrt(error[i]);
        }

        return theResult;
    }

    /**
     * iParam selects both the parameter to perturb and the vertex row to fill, so calling it for
     * 0..nParams-1 fills every row except the guess row that minimize supplies.
     */
    public NMResult addVertex(int iParam, double fromVertex[], double newVertex[], double fraction) {

        //  Passed parameters:
        //    iParam: index of parameter to perturb
        //    fromVertex[i]: vertex to perturb
        //    fraction: fraction parameter is to be changed
        //  Returns:
        //    newVertex[i]: vertex to add
        //    vertex[i][j]: jth vertex
        //    Error conditions:
        //        vertices too long: NMSimplexOptimizer.addVertex: supplied vertex length not correct

        String eMsg[] = {"",
            "NMSimplexOptimizer.addVertex: supplied vertex length not correct",
            "NMSimplexOptimizer.addVertex: new vertex length not correct",
            "NMSimplexOptimizer.addVertex: unable to apply constraints",
            "NMSimplexOptimizer.addVertex: failed to find appropriate perturbation"};

        NMResult theResult = new NMResult();

        if (fromVertex.length != nParams + 1) {
            theResult.setStatus(1, eMsg[1]);
            return theResult;
        }

        if (newVertex.length != nParams + 1) {
            theResult.setStatus(2, eMsg[2]);
            return theResult;
        }

//  copy the parameters of the supplied vertex

        for (int i = 0; i < nParams; i++) {
            newVertex[i] = fromVertex[i];
            // The row is first set to the unperturbed point; it is overwritten with the finished
            // vertex only if a good perturbation is found.
            vertex[iParam][i] = fromVertex[i];
        }

//  find appropriate perturbation

        double perturbation;

        // A zero parameter cannot take a relative step, so fraction is used as an absolute step
        // instead.
        if (newVertex[iParam] == 0) {
            perturbation = fraction;
        } else {
            perturbation = fraction * newVertex[iParam];
        }

        boolean isGoodVertex = false;
        int pertCount = 0;

        while (!isGoodVertex) {

//  apply perturbation

            newVertex[iParam] += perturbation;

//  apply bounds

            if (hasBounds) {
                NMResult consResult = constrain(fromVertex, newVertex);
                if (consResult.getStatus() != 0) {
                    theResult.setStatus(3, eMsg[3], consResult);
                    return theResult;
                }
            }

//  check vertex

            NMResult fcnResult = fcn.evalSimplexFcn(newVertex);

            if (fcnResult.getStatus() == 0) {
                isGoodVertex = true;
                continue;
            }

//  try reversing perturbation

            newVertex[iParam] -= 2.0 * perturbation;

//  apply bounds

            if (hasBounds) {
                NMResult consResult = constrain(fromVertex, newVertex);
                if (consResult.getStatus() != 0) {
                    theResult.setStatus(3, eMsg[3], consResult);
                    return theResult;
                }
            }

//  check vertex

            fcnResult = fcn.evalSimplexFcn(newVertex);

            if (fcnResult.getStatus() == 0) {
                isGoodVertex = true;
                continue;
            }

            // This restores the original value before the step is shrunk by 10x. After 11 failed
            // rounds the smallest step tried is fraction*1e-10 of the original.
            newVertex[iParam] += perturbation;

//  reduce perturbation (note that this handles problems that are
//      close to zero, but have a different sign)

            perturbation *= 0.1;

//  check for loop termination

            pertCount++;

            if (pertCount > 10) {
                theResult.setStatus(4, eMsg[4]);
                return theResult;
            }
        }

//  copy vertex

        for (int j = 0; j < nParams + 1; j++) {
            vertex[iParam][j] = newVertex[j];
        }

        return theResult;
    }

    /**
     * Only bounds whose flag is set are enforced, and the result status is always 0. With no old
     * point the value is clamped to the bound; otherwise it moves 90% of the way from the old
     * value to the bound, e.g. old 8, bound 10 gives 9.8.
     */
    public NMResult constrain( double oldParam[], double newParam[])
        {
//  applies limits set by user that new parameters are out of range
//  will be applied, if limits exist;
//      Passed parameters:
//          oldParam[i]: old parameter value (may be null)
//          newParam[i]: new parameter value
//      Returns:
//          newParam[i]: constrained new parameter value

        NMResult theResult = new NMResult();

        for( int i = 0; i < nParams; i++)
        {
            if( hasUpperBound[i] && ( newParam[i] > upperBound[i]))
            {
                if( oldParam == null)
                    newParam[i] = upperBound[i];
                else
                    newParam[i] = oldParam[i]+0.9*( upperBound[i] -
                        oldParam[i]);
            }

            // The lower-bound check sees the value after any upper-bound adjustment, so with a
            // lower bound above the upper bound the lower bound wins.
            if( hasLowerBound[i] && ( newParam[i] < lowerBound[i]))
            {
                if( oldParam == null)
                    newParam[i] = lowerBound[i];
                else
                    newParam[i] = oldParam[i]-0.9*( oldParam[i] -
                        lowerBound[i]);
            }
        }
        return theResult;
    }

    public NMResult checkVertices()
    {
//  check vertices for appropriate value
//  parameter values are supplied, but not the corresponding chi square
//      Passed parameters:
//      Returns:
//        Errors caught:
//          NMSimplexOptimizer.checkVertices: vertex value is zero or missing

        String eMsg[] = { "", "NMSimplexOptimizer.checkVertices: vertex value is zero or missing"};

        NMResult theResult = new NMResult();

        for( int i = 0; i < nParams+1; i++)
        {
            if( vertex[i][nParams] == 0.0)
            {
                theResult.setStatus(1, eMsg[1]);
                return theResult;
            }
        }

        return theResult;
    }

    public void registerListener(NMSimplexListener listener)
    {
        this.theListener=listener;
    }

    /**
     * Pointing the listener back at this object makes call() a no-op, so minimize never needs a
     * null check.
     */
    public void unregisterListener()
    {
        this.theListener=this;
    }

    public void call(int iteration, double sumOfSquares) {}

    public void setTol(double tol)
    {
        this.tol=tol;
    }

    public void clearBounds()
    {
        if(hasBounds)
        {
            hasBounds=false;
            // The arrays are replaced with fresh ones, so arrays passed to an earlier setBounds
            // are never modified by this.
            this.hasUpperBound=new boolean[nParams];
            this.hasLowerBound=new boolean[nParams];
            this.upperBound=new double[nParams];
            this.lowerBound=new double[nParams];

            for(int i=0; i<nParams; i++)
            {
                hasUpperBound[i]=false;
                hasLowerBound[i]=false;
            }
        }
    }

    /**
     * Only flags that are true are copied, so setBounds can add bounds but never removes one set
     * earlier; use clearBounds to remove them. Each array must have at least nParams entries.
     */
    public void setBounds( boolean hasUpperBound[], boolean hasLowerBound[],
            double upperBound[], double lowerBound[])
    {
//  sets the arguments into the parameter fields;

        hasBounds=true;

        for( int i = 0; i < nParams; i++)
        {
            if( hasUpperBound[i])
            {
                this.hasUpperBound[i] = hasUpperBound[i];
                this.upperBound[i] = upperBound[i];
            }

            if( hasLowerBound[i])
            {
                this.hasLowerBound[i] = hasLowerBound[i];
                this.lowerBound[i] = lowerBound[i];
            }
        }
    }

    public NMSimplexOptimizer(int n, NMSimplexFcn nmfcn)
    {
        this.setTol(1.0e-4);
        this.theListener=this;
        this.errorExpandCount=20;
        this.roundingErrorCutoff=1.0e-8;
        nParams=n;
        fcn=nmfcn;
        hasUpperBound=new boolean[nParams];
        hasLowerBound=new boolean[nParams];
        upperBound=new double[nParams];
        lowerBound=new double[nParams];
        // Each vertex row holds nParams parameters followed by the objective value, and there are
        // nParams+1 rows.
        vertex=new double[nParams+1][nParams+1];

        // This loop stops at nParams, so the last row's value is not reset here; it stays 0 from
        // allocation until minimize copies the guess into it.
        for(int i=0; i<nParams; i++)
        {
            vertex[i][nParams]=0.0;
            hasUpperBound[i] = false;
            hasLowerBound[i] = false;
        }
    }

    public void setErrorExpandCount(int i)
    {
        this.errorExpandCount=i;
    }

    public void setRoundingErrorCutoff(double newCut)
    {
        roundingErrorCutoff=newCut;
    }
}
