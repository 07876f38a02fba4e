/*
 * Checked exception for a failed path check that can wrap a lower-level exception, which getCause
 * returns. The one-argument form leaves the cause null.
 */
package certpath;

public class PathValidationException
    extends Exception
{
    public final Exception cause;

    public PathValidationException(String message)
    {
        this(message, null);
    }

    public PathValidationException(String message, Exception cause)
    {
        super(message);
        this.cause = cause;
    }

    @Override
    public Throwable getCause()
    {
        return cause;
    }
}
