package velvovan;

/** NMSimplexListener : implement this interface to be told
  *  how a simplex search is doing.
   */
      

public interface NMSimplexListener
{
  /**
   * Receives the call count and the lowest function value found so far.
   */
  public void
    call(int iCall, double fMinimumSoFar);
}
