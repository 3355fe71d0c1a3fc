package velvovan;

/**
*  NMSimplexFcn.java : must be implemented for every simplex search
*/

public interface NMSimplexFcn
{
  /**
   * Returns the value to be minimized at x, through the NMResult.
   */
  public NMResult
    evalSimplexFcn(double x[]);
}
