package velvovan;

/**
 *  The NMNewtRaphEqns interface must be implemented for each set of equations.
 *  <BR><BR>
 *  Methods: <BR>
 *        evalNewtRaphEqns: evaluates the equations  <BR>
 *        evalNewtRaphJac: evaluates the Jacobian     <BR>
 *
 **/        

public interface NMNewtRaphEqns
{
  /**
   * Fills y with the residuals at x. The solver drives them to zero, and a status above 0 aborts
   * the solve.
   */
  public NMResult
    evalNewtRaphEqns(double x[], double y[]);

  /**
   * Fills jac[i][j] = dy[i]/dx[j] at x; it must be n by n.
   */
  public NMResult
    evalNewtRaphJac(double x[], double jac[][]);
}
