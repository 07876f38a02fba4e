package cert;

/** The certificate certpath.* walks (X509CertificateHolder's role, not on the class path); they read only its critical OIDs. */
public interface CertificateHolder { java.util.Set getCriticalOids(); }
