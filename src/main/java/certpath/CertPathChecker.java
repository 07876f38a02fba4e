/*
 * Checks a certificate path by running each validator in an ordered set over every certificate.
 * Both checking methods build one PolicyExtensionTracker from the union of the certificates'
 * critical extension OIDs and pass it to every validator call, so whatever a validator records
 * there carries into the final result. For each validator, the certificates are visited from the
 * last index down to index 0, and the tracker is enabled only while index 0 is checked.
 * validateFailFast stops at the first PathValidationException, while validate keeps going and
 * gathers every one.
 */
package certpath;

import cert.CertificateHolder;

import java.util.ArrayList;
import java.util.List;

public class CertPathChecker
{
    public final CertificateHolder[] certificates;

    public CertPathChecker(CertificateHolder[] certificates)
    {
        // The array is copied so later changes to the caller's array do not alter the path. The
        // CertificateHolder objects themselves are shared, and a null array fails here.
        this.certificates = copyCertificates(certificates);
    }

    /**
     * Run through all pathValidators, checking the path of Certificates.
     * Return immediately upon any failure.
     *
     * @param pathValidators The ordered PathValidators to run.
     * @return the result of the path validation.
     */
    public PathValidationResult validateFailFast(PathValidator[] pathValidators)
    {
        PolicyExtensionTracker policyExtensionTracker = new PolicyExtensionTracker(ExtensionSetUtil.union(certificates));

        for (int vIndex = 0; vIndex != pathValidators.length; vIndex++)
        {
            // Index 0 is the end-entity certificate and is visited last. With three certificates
            // the order is 2, 1, 0.
            for (int cIndex = certificates.length - 1; cIndex >= 0; cIndex--)
            {
                final boolean endEntityCert = (cIndex == 0);

                try
                {
                    // Set before every call because one tracker is reused across all certificates
                    // and validators.
                    policyExtensionTracker.setEnabled(endEntityCert);
                    pathValidators[vIndex].validate(policyExtensionTracker, certificates[cIndex]);
                }
                catch (PathValidationException e)
                {
                    // The first failure ends the run, so the remaining certificates and validators
                    // are not checked.
                    return new PathValidationResult(policyExtensionTracker, cIndex, vIndex, e);
                }
            }
        }

        // Also reached at once when pathValidators is empty. Whether the result counts as all
        // handled depends on the tracker's remaining OIDs.
        return new PathValidationResult(policyExtensionTracker);
    }

    /**
     * Run through all pathValidators, checking the path of Certificates.
     * Do not return immediately if a exception occurs, instead pass them to the error collector.
     *
     * @param pathValidators The ordered PathValidators to run.
     * @return the result of the path validation, carrying every error that occurred.
     */
    public PathValidationResult validate(PathValidator[] pathValidators)
    {
        PolicyExtensionTracker policyExtensionTracker = new PolicyExtensionTracker(ExtensionSetUtil.union(certificates));
        ErrorCollector errorCollector = new ErrorCollector();
        List<PathValidationException> errors = new ArrayList<PathValidationException>();
        List<Integer> cIndexList = new ArrayList<Integer>();
        List<Integer> vIndexList = new ArrayList<Integer>();

        for (int vIndex = 0; vIndex != pathValidators.length; vIndex++)
        {
            for (int cIndex = certificates.length - 1; cIndex >= 0; cIndex--)
            {
                final boolean endEntityCert = (cIndex == 0);

                try
                {
                    policyExtensionTracker.setEnabled(endEntityCert);
                    pathValidators[vIndex].validate(policyExtensionTracker, certificates[cIndex]);
                }
                catch (PathValidationException e)
                {
                    errorCollector.addError(e);
                    // The three lists grow together, so position i in each one describes the same
                    // failure.
                    errors.add(e);
                    cIndexList.add(cIndex);
                    vIndexList.add(vIndex);
                }
            }
        }

        if (errors.isEmpty())
        {
            return new PathValidationResult(policyExtensionTracker);
        }

        int[] cIndices = new int[errors.size()];
        int[] vIndices = new int[errors.size()];
        for (int i = 0; i != errors.size(); i++)
        {
            cIndices[i] = cIndexList.get(i);
            vIndices[i] = vIndexList.get(i);
        }

        return new PathValidationResult(policyExtensionTracker, cIndices, vIndices,
            errors.toArray(new PathValidationException[errors.size()]));
    }

    public final CertificateHolder[] copyCertificates(
        CertificateHolder[] certificates)
    {
        CertificateHolder[] copies = new CertificateHolder[certificates.length];
        System.arraycopy(certificates, 0, copies, 0, copies.length);
        return copies;
    }

    public int getCertificateCount()
    {
        return certificates.length;
    }

    public CertificateHolder[] getCertificates()
    {
        // Returns a fresh copy on each call, so callers cannot change the stored array through it.
        return copyCertificates(certificates);
    }
}
