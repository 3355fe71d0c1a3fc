package velvovan;

  /**
   *  Methods: transpose: transposes a matrix <BR>
   *           mult: multiplies two matricies together<BR>
   *           invert: performs LU Decomposition followed by LU Back Substitution <BR>
   *           luDecomp: decomposes a matrix into LU factors <BR>
   *           luBacksub: backsubstitution followup to luDecomp <BR>
   *           gaussElim: Gaussian elimination MODIFIES COEFF MATRIX <BR>
   *           det: calculates the determinant of a matrix <BR>
   */
public class NMMatrixOperator
{

   /**
    * Copies theMatrix[i][j] into itsTranspose[j][i]; itsTranspose must already be allocated with
    * one row per column of theMatrix and one column per row of theMatrix.
    */
   public NMResult
     transpose(double[][] theMatrix, double[][] itsTranspose)
   {
    String[] eMsg = { "",
                      "NMMatrix.transpose: number of rows in theMatrix not equal to number of columns in itsTranspose",
                      "NMMatrix.transpose: number of columns in theMatrix not equal to number of rows in itsTranspose" };

    NMResult theResult = new NMResult();

    // check to see that theMatrix and itsTranspose are same size

      int nr = theMatrix.length;
      int nc;      

      // Every row of itsTranspose must be as long as theMatrix has rows, or status 1 is returned
      // before anything is written.
      for (int irow=0; irow<itsTranspose.length; irow++)
      {
        nc = itsTranspose[irow].length;
        if (nr != nc)
        {
          theResult.setStatus(1, eMsg[1]);
          return theResult;
        }          
      }

      nr =itsTranspose.length;

      for (int irow=0; irow<theMatrix.length; irow++)
      {
        nc = theMatrix[irow].length;
        if (nr != nc)
        {
          theResult.setStatus(2, eMsg[2]);
          return theResult;
        }          
      }

   // OK, theMatrix and itsTranspose are the same size

      for (int i = 0; i<theMatrix.length; i++) {
        // Column count comes from row 0; the earlier size checks make every row that long, so any
        // row would give the same count.
        for (int j = 0; j<theMatrix[0].length; j++) {
          itsTranspose[j][i] = theMatrix[i][j];
        }
      }

    return theResult;
   }


   /**
    * Computes product = leftMatrix * rightMatrix into a caller-allocated product; status 0 on
    * success, 1 to 3 for the failed size check, each set before any element is written.
    */
   public NMResult
     mult(double[][] leftMatrix, double[][] rightMatrix, double[][] product)
   {
    String[] eMsg = { "",
                      "NMMatrix.mult: number of columns in leftMatrix not equal to " +
                      "number of rows in rightMatrix",
                      "NMMatrix.mult: number of rows in product matrix not equal to " +
                      "number of rows in leftMatrix",
                      "NMMatrix.mult: number of columns in product matrix not equal to " +
                      "number of columns in rightMatrix"
                    };

    NMResult theResult = new NMResult();

   // check: number of columns in leftMatrix must be same as number of rows in rightMatrix

      for ( int irow=0; irow<leftMatrix.length; irow++)
      {
        if( leftMatrix[irow].length != rightMatrix.length )
        {
          theResult.setStatus(1, eMsg[1]);
          return theResult;
        }                
      }

    // check number of rows in product matrix = number of rows in left matrix

      if( leftMatrix.length != product.length )
      {
         theResult.setStatus(2, eMsg[2]);
         return theResult;
      }

   // check numbers of columns in product matrix = number of cols in right matrix

      for ( int irow=0; irow<rightMatrix.length; irow++)
      {
         // Each row of product is compared against each row of rightMatrix, so all rows of both
         // must have one common length.
         for ( int irow2=0; irow2<product.length; irow2++)
         {
          if( rightMatrix[irow].length != product[irow2].length )
          {
            theResult.setStatus(3, eMsg[3]);
            return theResult;
          }                
         }
      }

   // sizes check out
   
    for (int i = 0; i<product.length; i++) 
    {
	   for (int j = 0; j<product[0].length; j++) 
     {
	     // Cleared first because the sum below accumulates into the caller's array; leftover
	     // values would otherwise be added in.
	     product[i][j] = 0.0;
	     for (int k = 0; k< leftMatrix[0].length; k++) 
       {
	       product[i][j] += leftMatrix[i][k]*rightMatrix[k][j];
	     }
	   }
	 }

    return theResult;
   }



   /**
    * Matrix times column vector; leftMatrix must have as many columns as rightColVect has
    * elements, and as many rows as productColVect has elements.
    */
   public NMResult
     mult(
           double[][] leftMatrix,    //  [i][j]
           double[]  rightColVect,   //  [j]
           double[]  productColVect  //  [i]
          )
   {
    String[] eMsg = { "",
                      "NMMatrix.mult: number of columns in leftMatrix not equal to " +
                      "length of rightColVect",
                      "NMMatrix.mult: number of rows in leftMatrix not equal to " +
                      "length of productColVect"
                    };

    NMResult theResult = new NMResult();

   // check that: number of columns in leftMatrix = length of rightColVect
   //             number of rows in leftMatrix = length of productColVect
   
     for ( int i=0; i<leftMatrix.length; i++)
      {
        if( leftMatrix[i].length != rightColVect.length )
        {
          theResult.setStatus(1, eMsg[1]);
          return theResult;
        }
        
        // productColVect is indexed by row of leftMatrix below, so its length must equal the
        // row count.
        if( leftMatrix.length != productColVect.length )
        {
          theResult.setStatus(2, eMsg[2]);
          return theResult;
        }                
      }

   // dimensions check out
   
    for (int i = 0; i<productColVect.length; i++)
    {
	     productColVect[i] = 0.0;
	     for (int j = 0; j<rightColVect.length; j++) 
       {
	        productColVect[i] += leftMatrix[i][j]*rightColVect[j];
	     }
    }

    return theResult;
   }


    /**
     * Dot product of two equal-length vectors, returned through setDoubleValue; two empty vectors
     * give 0.0.
     */
    public NMResult
      mult(
            double[] rowVect,    //  [j]
            double[] colVect     //  [j]
            )
    {
      String[] eMsg = { "",
                       "NMMatrix.mult: length of rowVect not equal to " +
                       "length of colVect"
      };

      NMResult theResult = new NMResult();

      // check that: length of rowVect must be same as leng of colVect

        if( rowVect.length != colVect.length )
        {
            theResult.setStatus(1, eMsg[1]);
            return theResult;
        }                


      // dimensions check out
      double result = 0.0;
      for (int i = 0; i<rowVect.length; i++)
      {
           result += rowVect[i]*colVect[i];
      }
      theResult.setDoubleValue( result );
      return theResult;
    }




    /**
     * Crout LU decomposition with implicit partial pivoting. theMatrix is left untouched;
     * theLUMatrix receives L below the diagonal with unit diagonal implied, and U on and above it.
     * indx records the row swapped into each pivot position; the int value returns +1 or -1 for an
     * even or odd swap count. Status 4 is a zero row and aborts; status 5 is a zero pivot that is
     * replaced and the work goes on.
     */
    public NMResult
      luDecomp (double[][] theMatrix, double[][] theLUMatrix, int[] indx)
   {
	 // perform LU decomposition (Crout's method)

    String[] eMsg = { "",
                      "NMMatrix.luDecomp: theMatrix is not square",
                      "NMMatrix.luDecomp: theMatrix and theLUMatrix are not the same size",
                      "NMMatrix.luDecomp: theMatrix and indx are not the same size",
                      "NMMatrix.luDecomp: theMatrix is singular; can't recover",
                      "NMMatrix.luDecomp: theMatrix is singular; attempting to continue"
                    };
    
      NMResult theResult   = new NMResult();

      int n = theMatrix.length;

	 // rudimentary error checking

      if( n != theLUMatrix.length )
      {
         theResult.setStatus(2, eMsg[2]);
         return theResult;
      }

      for( int i = 0; i <n; i++ )
      {
         if( n != theMatrix[i].length )
         {
            theResult.setStatus(1, eMsg[1]);
            return theResult;
         }      

         if( n != theLUMatrix[i].length )
         {
            theResult.setStatus(2, eMsg[2]);
            return theResult;
         }
      }

      if( n != indx.length )
      {
         theResult.setStatus(3, eMsg[3]);
         return theResult;
      }      

      double big;
      double dum;
      double sum;
      double temp;
      double [] v = new double[n];
      int imax;

      // Starts at +1 and flips with each row swap; det multiplies this sign into the diagonal
      // product.
      theResult.setIntValue(1);  // int value is the sign from row interchanges

      for (int i = 0; i<n; i++)
      {
         for (int j = 0; j<n; j++) theLUMatrix[i][j] = theMatrix[i][j];
      }
      
      for (int i = 0; i<n; i++)
      {
            big = 0.0;
            for (int j = 0; j<n; j++) 
            {
               temp = Math.abs( theLUMatrix[i][j] );
               if (temp > big) big = temp;
            }

            // No non-zero largest element

            if( big == 0.0 )
            {
               theResult.setStatus(4, eMsg[4]);
               return theResult;
            }
            
            // Row scale factor used for implicit pivoting. A row of {0, -4, 2} has big = 4, so v =
            // 0.25.
            v[i] = 1.0/big;
      }
      
      // Column by column: first the U entries above the diagonal, then the L candidates on and
      // below it, then the pivot choice.
      for (int j = 0; j<n; j++)
      {
            for (int i = 0; i<j; i++)
            {
               sum = theLUMatrix[i][j];
               for (int k = 0; k<i; k++) sum -= theLUMatrix[i][k]*theLUMatrix[k][j];
               theLUMatrix[i][j] = sum;
            }

            big = 0.0;
            imax = j;
            
            for (int i = j; i<n; i++)
            {
               sum = theLUMatrix[i][j];
               for (int k = 0; k<j; k++)
               {
                 sum -= theLUMatrix[i][k]*theLUMatrix[k][j];
               }
               theLUMatrix[i][j] = sum;

               temp = Math.abs( sum );
               dum = v[i] * temp;

               // The pivot is the candidate largest relative to its own row scale. With >=, a tie
               // goes to the lower row.
               if  (dum >= big)
               {
                   big = dum;
                   imax = i;
               }
            }

            if( j != imax )
            {
               for (int k = 0; k<n; k++)
               {
                 dum = theLUMatrix[imax][k];
                 theLUMatrix[imax][k] = theLUMatrix[j][k];
                 theLUMatrix[j][k] = dum;
               }

               theResult.setIntValue( -theResult.getIntValue() );
               // The scale of row j moves to imax because the rows were exchanged; v[j] is not
               // read again after this column.
               v[imax] = v[j];
            }

            indx[j] = imax;  // keep track of row interchanges

            // A zero pivot is replaced by a tiny value so the division below does not give
            // infinity. The result is still marked with status 5, which invert and det treat as
            // failure.
            if (theLUMatrix[j][j] == 0.0)
            {
              theResult.setStatus(5, eMsg[5]);
              theLUMatrix[j][j] = 1.0e-20;
            }

            // j only goes up to n-1, so this test is always true; for the last column the loop
            // below has nothing to do.
            if (j != n)
            {
               dum = 1.0 / theLUMatrix[j][j];
               for (int i = j+1; i<n; i++) theLUMatrix[i][j] *= dum;
            }
        }
      return theResult;
   }




  /**
   * Solves A x = b using the output of luDecomp. knownRHSVect is only read; the answer is written
   * to unknownRightVect.
   */
  public NMResult
    luBacksub(
             double[][] theLUMatrix,    //  [i][j]  // a = lu from luDecomp
             int[]      luIndx,         //  [j] from luDecomp
             double[]      unknownRightVect,  //  [j]
             double[]      knownRHSVect       //  [j]
           )
   {

    // perform LUDecomp followup: backsubstitution

   String[] eMsg = {"",
                    "NMMatrix.luBacksub: theLUMatrix not square",
                    "NMMatrix.luBacksub: length of unknownRightVect not equal to " +
                    "number of columns in theLUMatrix",
                    "NMMatrix.luBacksub: number of rows in theLUMatirx not equal to " +
                    "length of luIndx",
                    "NMMatrix.luBacksub: length of unknownRightVect not equal to " +
                    "length of knownRHSVect"
                   };

      NMResult theResult   = new NMResult();

      int n = theLUMatrix.length;

	 // rudimentary error checking

      for( int i = 0; i<theLUMatrix.length; i++ )
      {
         if( n != theLUMatrix[i].length )
         {
            theResult.setStatus(1, eMsg[1]);
            return theResult;
         }                 
      }
      
      if( n != unknownRightVect.length )
      {
         theResult.setStatus(2, eMsg[2]);
         return theResult;
      }      
      
      if( n != luIndx.length )
      {
         theResult.setStatus(3, eMsg[3]);
         return theResult;
      }

      if( unknownRightVect.length != knownRHSVect.length )
      {
         theResult.setStatus(4, eMsg[4]);
         return theResult;
      }      

      for (int i = 0; i<n; i++)
      {
         // All work happens in unknownRightVect, so the permutation and substitution leave
         // knownRHSVect unchanged.
         unknownRightVect[i] = knownRHSVect[i];  // make local copy of b
      }
      
      // Index of the first nonzero entry of the permuted b, or -1 before one is found; forward
      // substitution starts there, since earlier terms contribute zero.
      int ii = -1;

      for (int i = 0; i<n; i++)
      {
         // Applies the row swaps from luDecomp in the same order they were made.
         int ip = luIndx[i];
         double sum = unknownRightVect[ip];
         unknownRightVect[ip] = unknownRightVect[i];
         
         if ( ii >= 0 )
         {
           for (int j = ii; j<=i-1; j++) sum -= theLUMatrix[i][j] * unknownRightVect[j];
         }
         else if ( sum != 0.0 )
         {
            ii = i;
         }
         unknownRightVect[i] = sum;
      }

      // Back substitution with U. A zero on U's diagonal would give infinity or NaN here; luDecomp
      // leaves a tiny value in its place instead.
      for (int i = n-1; i>=0; i--)
      {
         double sum = unknownRightVect[i];
         for (int j = i+1; j<n; j++) sum -= theLUMatrix[i][j] * unknownRightVect[j];
         unknownRightVect[i] = sum/theLUMatrix[i][i];
      }
      return theResult;
  }
   



/**
 * Builds the inverse one column at a time by solving A x = e_j with a single LU decomposition.
 * Status 4 or 5 carries the inner result as well, and includes luDecomp's zero-pivot status 5.
 */
public NMResult
  invert(double[][] theMatrix, double[][] itsInverse)
{

    // LU Decomposition and back substitution step

    String[] eMsg = { "",
                      "NMMatrix.invert: theMatrix not square",
                      "NMMatrix.invert: theMatrix and itsInverse not equal sizes",
                      "NMMatrix.invert: inverse matrix not square",
                      "NMMatrix.invert: error received during LU decomposition",
                      "NMMatrix.invert: error received during LU backsubstitution"
                    };

    // set up error result object

       NMResult theResult = new NMResult();

    // rudimentary error checking

        int n = theMatrix.length;

        for (int i=0; i<theMatrix.length; i++)
        {
            if (n != theMatrix[i].length)
            {
              theResult.setStatus(1, eMsg[1]);
              return theResult;
            }
        }

        if (n != itsInverse.length)
        {
            theResult.setStatus(2, eMsg[2]);
            return theResult;
        }

        for (int i=0; i<itsInverse.length; i++)
        {
            if (n != itsInverse[i].length)
            {
                theResult.setStatus(3, eMsg[3]);
                return theResult;
            }
        }

    // matrix is square, sizes are equal, OK to continue

     int indx[] = new int[n];
     double theLUMatrix[][] = new double [n][n];

     for (int i=0; i<n; i++)
     {
       indx[i] = 0;
       // new already zero-fills arrays, so this loop leaves the values unchanged.
       for (int j=0; j<n; j++) theLUMatrix[i][j] = 0.0;
     }

    // LU Decompose theMatrix
    
      NMResult luResult = luDecomp(theMatrix, theLUMatrix, indx);

    // check error status from LU Decomposition

        if( luResult.getStatus() != 0 )
        {
            theResult.setStatus(4, eMsg[4], luResult);
            return theResult;
        }

	 // OK, LU Decomposition step worked, do backsubstitution

       double [] col = new double[n];
       double [] x   = new double[n];

       for (int j=0; j<n; j++)
       {
         for (int i=0; i<n; i++) col[i]=0.0;
         // Unit vector e_j; the solution x is column j of the inverse.
         col[j] = 1.0;

         luResult = luBacksub(theLUMatrix, indx, x, col);

        // check the result of LU backsubstitution

         if( luResult.getStatus() != 0 )
         {
            theResult.setStatus(5, eMsg[5], luResult);
            return theResult;
         }

         for (int i=0; i<n; i++) itsInverse[i][j] = x[i];
       }
      return theResult;
  }






   /**
    * Determinant as the swap sign times the product of U's diagonal. Any nonzero luDecomp status,
    * a singular matrix included, is returned as status 2 instead of a value of 0.
    */
   public NMResult
     det(double theMatrix[][])
   {
    String[] eMsg = { "",
                      "NMMatrix.det: theMatrix is not square",
                      "NMMatrix.det: error during LU decomposition",
                    };

    // set up error result object

     NMResult theResult = new NMResult();

    // matrix must be square, thats it

       int n = theMatrix.length;

       for ( int i=0; i<theMatrix.length; i++)
       {
           if( n != theMatrix[i].length)
           {
             theResult.setStatus(1, eMsg[1]);
             return theResult;
           }
       }

    // OK, matrix is square; do LU Decompose

     double [][] theLUMatrix = new double[n][n];
     int [] ind = new int[n];

     NMResult decompResult = luDecomp( theMatrix, theLUMatrix, ind );

     if( decompResult.getStatus() != 0 )
     {
        theResult.setStatus(2, eMsg[2], decompResult);
        return theResult;
     }

    // OK, Matrix was decomposed, need to return product of diagonals

       theResult.setDoubleValue( decompResult.getIntValue() );

       // For a 2x2 matrix with no swap and U diagonal {3, 2}, the result is 1 * 3 * 2 = 6.
       for (int i=0; i<n; i++)
       {
           theResult.setDoubleValue( theResult.getDoubleValue() * theLUMatrix[i][i] );
       }
       
     return theResult;
   }



   /**
    * Solves A x = b by Gaussian elimination with partial pivoting. It overwrites theMatrix and
    * knownRHSVect, so callers that need them later must pass copies.
    */
   public NMResult
     gaussElim(double[][] theMatrix,
                          double[] unknownVect,
                          double[] knownRHSVect)
   {
    // Gaussian Elimination

    String[] eMsg = { "",
                      "NMGauss.gaussElim: theMatrix is not square",
                      "NMGauss.gaussElim: length of unknownVect not equal to " +
                      "number of columns in theMatrix",
                      "NMGauss.gaussElim: length of unknownVect not equal to " +
                      "length of knownRHSVect",
                      "NMGauss.gaussElim: theMatrix is singular"
                    };

    // set up error result object
    NMResult theResult = new NMResult();

     // check for squares and equal sizes

      int n = theMatrix.length;

      for (int i=0; i<theMatrix.length; i++)
      {
        if (n != theMatrix[i].length)
        {
           theResult.setStatus(1, eMsg[1]);
           return theResult;
        }
      }

      if (n != unknownVect.length)
      {
        theResult.setStatus(2, eMsg[2]);
        return theResult;
      }

      if (n != knownRHSVect.length)
      {
        theResult.setStatus(3, eMsg[3]);
        return theResult;
      }

   // OK, theMatrix is square; unknownVect.length = theMatrix.length
   
   // do the Gaussian elimination, O(n^3)

     for (int j=0; j<(n-1); j++)   // for each column in theMatrix
     {

     // look for largest pivot element (int)

        int diag = j;
        for (int i=j+1; i<n; i++)
        {
          // Strict > keeps the topmost row when values tie.
          if ( Math.abs( theMatrix[i][j] ) > Math.abs( theMatrix[diag][j] ) )
          {
              diag=i;
          }
        }

      // pivot element is zero, inverse does not exist
      
        if ( theMatrix[diag][j] == 0.0 )
        {
            theResult.setStatus(4, eMsg[4]);
            return theResult;
        }

       // swap elements to put largest element on diagonal

       if (diag != j)
       {
        double tmp;
        // Swapping starts at column j because the entries to the left are no longer read.
        for(int k=j; k<n; k++)
           {
            tmp = theMatrix[diag][k];
            theMatrix[diag][k] = theMatrix[j][k];
            theMatrix[j][k] = tmp;
          }
          tmp = knownRHSVect[diag];
          knownRHSVect[diag] = knownRHSVect[j];
          knownRHSVect[j] = tmp;
       }

       for (int i=j+1; i<n; i++)
       {
          // The multiplier that zeroes A[i][j]; that entry is never written back, because later
          // steps do not read it.
          double tmp = -theMatrix[i][j]/theMatrix[j][j];
          for (int k=j+1; k<n; k++)
          {
            theMatrix[i][k] += tmp*theMatrix[j][k];
          }

          knownRHSVect[i] += tmp*knownRHSVect[j];
       }

    }    // end loop over columns

    // now do the back substitution

       if (theMatrix[n-1][n-1] == 0.0)
       {
         theResult.setStatus(4, eMsg[4]);
         return theResult;
       }

       for (int i=n-1; i>=0; i--)
       {
          if ( i != n-1 )
          {
            // Runs only after unknownVect[j] for all j > i has already been set.
            for (int j=n-1; j>i; j--) knownRHSVect[i] += -theMatrix[i][j]*unknownVect[j];
          }

        unknownVect[i] = knownRHSVect[i]/theMatrix[i][i];
        }
         return theResult;
      }
    }
