package velvovan;

/**
 * The implementation writes nEqns function values into a[] for the point x and returns a status
 * greater than zero on failure.
 */
public interface NMJacEstEqns 
{
    public abstract NMResult evalJacEstEqns(double x[],double a[]);
    
}

// The function to be tested should return a status greater than zero
// if a calculation in the function fails for some reason
// - either because a floating point exception occurs
// or because of some problem like singularity encountered
// in integration. Otherwise, zero should be returned.
// Provide a constructor which sets the data members of the
// class as required for the problem.
