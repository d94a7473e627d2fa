/*
 * Declares one method that cleans a peer certificate list for a hostname and may throw
 * SSLPeerUnverifiedException.
 */
package net.ralmero;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class CertificateChainCleaner {
    public abstract List<Certificate> clean(List<? extends Certificate> list, String hostname) throws SSLPeerUnverifiedException;
}
