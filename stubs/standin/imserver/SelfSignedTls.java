// Part of the IM server stand-in (see ImServer): the SDK reaches the nav and account service over https, so the
// stand-in makes a self-signed certificate for 127.0.0.1 and adds it to this JVM's trust store, so that the
// SDK's default TLS checks accept it.
package standin.imserver;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.DERNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class SelfSignedTls {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private SelfSignedTls() {
    }

    /** A server context with a fresh key and certificate for 127.0.0.1, which this JVM now trusts. */
    static SSLContext serverContext() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        X509Certificate cert = certificate(pair);
        // before any TLS context exists: TLS providers keep the default trust they first build
        trust(cert);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("imserver", pair.getPrivate(), PASSWORD, new Certificate[] {cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static X509Certificate certificate(KeyPair pair) throws Exception {
        X500Name name = new X500Name("CN=127.0.0.1, O=IM stand-in");
        AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator tbsGen = new V3TBSCertificateGenerator();
        tbsGen.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now)));
        tbsGen.setIssuer(name);
        tbsGen.setSubject(name);
        tbsGen.setStartDate(new Time(new Date(now - 86400000L)));
        tbsGen.setEndDate(new Time(new Date(now + 3650L * 86400000L)));
        tbsGen.setSignature(sigAlg);
        tbsGen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        ExtensionsGenerator ext = new ExtensionsGenerator();
        ext.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        tbsGen.setExtensions(ext.generate());
        TBSCertificate tbs = tbsGen.generateTBSCertificate();

        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbs.getEncoded());
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(sigAlg);
        v.add(new DERBitString(signer.sign()));
        byte[] der = new DERSequence(v).getEncoded();
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** Trust store = the JVM's usual one plus this certificate; default TLS set-ups read it from the system properties. */
    private static void trust(X509Certificate cert) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        String current = System.getProperty("javax.net.ssl.trustStore");
        File source = current != null ? new File(current)
                : new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (source.isFile()) {
            InputStream in = new FileInputStream(source);
            try {
                String pw = System.getProperty("javax.net.ssl.trustStorePassword");
                String type = System.getProperty("javax.net.ssl.trustStoreType");
                store = KeyStore.getInstance(type != null ? type : KeyStore.getDefaultType());
                store.load(in, pw != null ? pw.toCharArray() : PASSWORD);
            } finally {
                in.close();
            }
        } else {
            store.load(null, null);
        }
        store.setCertificateEntry("imserver-" + cert.getSerialNumber(), cert);
        File file = File.createTempFile("imserver-trust", ".p12");
        file.deleteOnExit();
        KeyStore out = KeyStore.getInstance("PKCS12");
        out.load(null, null);
        for (java.util.Enumeration<String> e = store.aliases(); e.hasMoreElements(); ) {
            String alias = e.nextElement();
            if (store.isCertificateEntry(alias)) {
                out.setCertificateEntry(alias, store.getCertificate(alias));
            }
        }
        OutputStream os = new FileOutputStream(file);
        try {
            out.store(os, PASSWORD);
        } finally {
            os.close();
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
