/*
 * Checks one certificate with the shared tracker and signals failure by throwing
 * PathValidationException.
 */
package certpath;

import cert.CertificateHolder;

import org.spongycastle.util.Memoable;

public interface PathValidator
    extends Memoable
{
    public void validate(PolicyExtensionTracker policyExtensionTracker, CertificateHolder certificateHolder)
        throws PathValidationException;
}
