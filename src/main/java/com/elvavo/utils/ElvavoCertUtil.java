/*
 * Turns certificate text into an X509Certificate and checks whether a certificate is inside its
 * validity dates. Parsing errors are logged and yield null, while the validity check lets
 * CertificateException reach the caller.
 */
package com.elvavo.utils;

import com.elvavo.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ElvavoCertUtil {

    public static X509Certificate parseCertificate(String p_caCertValue) {
        X509Certificate caCert = null;
        InputStream caInput = null;
        try {
        // A null p_caCertValue throws here, is caught below, and makes the method return null.
        caInput = new ByteArrayInputStream(p_caCertValue.getBytes(ElvavoStringUtils.UTF8));
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
        // generateCertificate reads the first certificate in the stream, and the cast relies on
        // the X509 factory producing X.509 certificates.
        caCert = (X509Certificate) certificateFactory.generateCertificate(caInput);
        } catch (Exception e) {
            Log.error("Failed to read Cert from Value!", e);
        } finally {
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (IOException e) {
                    Log.warn("Error on close CA input stream" + e.getMessage());
                }
            }
        }
        return caCert;
    }

    /**
     * checkValidity throws a CertificateException subtype when the current time is outside
     * notBefore to notAfter, so the debug line only appears after a pass.
     */
    public static void checkCertificateValidity(X509Certificate x509Cert) throws CertificateException {
        //验证证书是否过期或无效
        x509Cert.checkValidity();
        Log.debug("Passed certificate valid time check");
    }

}
