package velvovan;

/**
 * A utility class provided for static utility methods.
 */
public class NMUtil {


  /**
   * x raised to an integer power i by repeated multiplication or division; cases 0, ±1 and ±2 are
   * handled directly. For example, xToTheI(2, -3) = 0.125. When x = 0, negative i gives infinity
   * and i = 0 gives 1.
   */
  public static double xToTheI(double x, int i)
  {

    // raise number x to the i-th power; if i is positive, multiply out; if
    // negative, divide out;

    // hand coded for i = 0, 1, 2, -1, -2

    if( i == 0 )
    {
      return 1.0;
    }

    if( i == 1 )
    {
      return x;
    }

    if( i == 2 )
    {
      return x*x;
    }

    if( i == -1 )
    {
      return 1.0/x;
    }

    if( i == -2 )
    {
      return 1.0/x/x;
    }

  // generic code; possibly big roundoff errors

    double result = 1.0;

    if( i < 0 )
    {
      for( int j = -i; j>0; j-- )
      {
        result /= x;
      }
    }

    if( i > 0 )
    {
      for( int j = i; j>0; j-- )
      {
        result *= x;
      }
    }

    return result;
  }


}
