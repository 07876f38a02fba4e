/*
 * Holds the outcome of a path check: the critical OIDs that no validator marked handled, whether
 * all were handled, and the first validation error if there was one.
 */
package certpath;

import java.util.Collections;
import java.util.Set;

public class PathValidationResult
{
    public final Set unhandledOids;
    public final boolean allHandled;
    public final PathValidationException error;
    public int[] indices;

    public PathValidationResult(PolicyExtensionTracker policyExtensionTracker)
    {
        // getRemainingOids builds a new set, so this is a snapshot and later tracker changes do
        // not show here.
        this.unhandledOids = Collections.unmodifiableSet(policyExtensionTracker.getRemainingOids());
        // For example, two critical OIDs with one marked handled leave one remaining, so
        // allHandled is false.
        this.allHandled = unhandledOids.isEmpty();
        this.error = null;
    }

    public PathValidationResult(PolicyExtensionTracker policyExtensionTracker, int cIndex, int vIndex, PathValidationException error)
    {
        this.unhandledOids = Collections.unmodifiableSet(policyExtensionTracker.getRemainingOids());
        this.allHandled = false;
        this.error = error;
    }

    public PathValidationResult(PolicyExtensionTracker policyExtensionTracker, int[] cIndices, int[] vIndices, PathValidationException[] errors)
    {
        this.unhandledOids = Collections.unmodifiableSet(policyExtensionTracker.getRemainingOids());
        this.allHandled = false;
        // Only the first error is kept, so errors must hold at least one entry.
        // CertPathChecker.validate calls this constructor only when it has collected some.
        this.error = errors[0];
        this.indices = cIndices;
    }


    public Set getUnhandledOids()
    {
        return unhandledOids;
    }

    public boolean isAllHandled()
    {
        return allHandled;
    }

    public boolean hasIndices()
    {
        return indices != null;
    }

    public Exception toException()
    {
        if (error != null)
        {
            return error;
        }
        if (!unhandledOids.isEmpty())
        {
            return new PathValidationException("Unhandled Critical Extensions");
        }

        return null;
    }
}
