/*
 * Tracks which critical extension OIDs have been marked handled during a path check. It also holds
 * an enabled flag that CertPathChecker sets for each certificate.
 */
package certpath;

import java.util.HashSet;
import java.util.Set;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.util.Memoable;

public class PolicyExtensionTracker
    implements Memoable
{
    public Set criticalOids;

    public Set handledOids = new HashSet();
    public boolean enabled;
    public int depth;

    public PolicyExtensionTracker(Set criticalOids)
    {
        this.criticalOids = criticalOids;
    }

    public Set getRemainingOids()
    {
        // Computed fresh on each call as the critical set minus the handled set. Critical {A, B}
        // with handled {B} gives {A}, and handled OIDs outside the critical set have no effect.
        Set remainingOids = new HashSet(criticalOids);
        remainingOids.removeAll(handledOids);
        
        return remainingOids;
    }

    /**
     * Mark a given oid as handled.
     *
     * @param oid oid to mark as handled.
     */
    public void markHandled(ASN1ObjectIdentifier oid)
    {
        handledOids.add(oid);
    }

    public Memoable copy()
    {
        // Copying is not supported.
        return null;
    }

    public void reset(Memoable other)
    {
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
