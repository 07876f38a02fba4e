/*
 * Collects the critical extension OIDs of every certificate into one set; the HashSet drops OIDs
 * repeated across certificates.
 */
package certpath;

import cert.CertificateHolder;

import java.util.HashSet;
import java.util.Set;

public class ExtensionSetUtil
{
    public static Set union(CertificateHolder[] certificates)
    {
        Set    result = new HashSet();

        for (int i = 0; i != certificates.length; i++)
        {
            result.addAll(certificates[i].getCriticalOids());
        }

        return result;
    }
}
