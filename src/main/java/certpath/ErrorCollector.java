/*
 * Accepts path validation errors without keeping them; buildResult creates a result from fixed
 * arguments.
 */
package certpath;

public class ErrorCollector
{
    public void addError(PathValidationException e)
    {
        // Errors are currently not recorded.
    }

    public PathValidationResult buildResult()
    {
        return new PathValidationResult(null, 0, 0, null);
    }
}
