/*
 * Callback that decides whether a certificate chain failure should be ignored.
 */
package com.dalralix.dds4.transport.client;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public interface SecurityExceptionHandler {

    boolean isIgnoreSecurityException(X509Certificate[] chain, String authType, CertificateException exc);
}
