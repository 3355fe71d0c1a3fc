package velvovan;

/**
 * The result object returned by every velvovan method and by the
 * equations that a caller supplies to it.
 * <p>
 * It carries a status (0 means success, a value > 0 tells which error or
 * warning occurred), the explanatory message for that status, and a
 * double and an int value for methods that return a number.
 *
 *
 */

public class NMResult {

private int status;                     // 0 for success, > 0 for an error or warning
private String message;                 // this status's message, then those of inner results
private double doubleValue;             // numeric result, if any
private int intValue;                   // integer result, if any


/**
 * Constructor.  Status 0, no message, and both values 0.
 */

public NMResult()
{
        status = 0;
        message = "";
        doubleValue = 0.0;
        intValue = 0;
}


/**
 * The status: 0 for success, > 0 for an error or warning.
 *
 * @return The current status
 */

public int getStatus()
{
        return status;
}


/**
 * Sets the status and its message; the values are left as they are.
 *
 * @param status The status, > 0 for an error or warning
 * @param message The message that explains the status
 */

public void setStatus( int status, String message )
{
        this.status = status;
        this.message = message;
}


/**
 * Sets the status and its message, and keeps the messages of the
 * inner result (e.g. the one returned by the caller's equation) after
 * this message, one per line, so that the whole chain can be read
 * from the outermost result.
 *
 * @param status The status, > 0 for an error or warning
 * @param message The message that explains the status
 * @param inner The result whose messages are kept after this one
 */

public void setStatus( int status, String message, NMResult inner )
{
        setStatus( status, message );
        // Only a non-empty inner message is appended, so the chain never gains blank lines. inner
        // must not be null, or this throws NullPointerException.
        if ( inner.getMessage().length() > 0 )
        {
                // inner's message already holds its own inner messages, so every level of nesting
                // keeps the order outermost first.
                this.message += "\n" + inner.getMessage();
        }
}


/**
 * The message for the status, followed by the messages of any inner
 * results, one per line.  Empty, never null, when there is none.
 *
 * @return The messages
 */

public String getMessage()
{
        return message;
}


public double getDoubleValue()
{
        return doubleValue;
}


/**
 * The setters leave status and message alone, so a result can carry a number together with a
 * warning, and a non-zero status never clears a value set earlier.
 */
public void setDoubleValue( double doubleValue )
{
        this.doubleValue = doubleValue;
}


public int getIntValue()
{
        return intValue;
}


public void setIntValue( int intValue )
{
        this.intValue = intValue;
}


}       // end of NMResult
