/*
 * Signs and verifies data with the key held in a keystore, either as raw signatures in Base64 text
 * or as CMS (PKCS#7) signed-data built with Bouncy Castle. Every signing method uses the
 * keystore's first alias, unlocks its private key with the given password and, for CMS, also
 * embeds that alias's certificate chain. Signatures that encapsulate their content are checked by
 * verifyP7 and verifyP7ByCert. These verify the first signer, then compare the carried content
 * with either the message bytes or the message's SHA-1 digest. The ByKeyStore, ByCertBase64 and
 * ByCertPath variants only obtain a certificate and delegate to verifyP7ByCert. signP7Detach pairs
 * with verifyDetachP7, which recomputes the content digest itself.
 */
package dallaVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Selector;
import org.bouncycastle.util.Store;

/**
 * 证书处理工具类
 */
public class CertUtil {

    /**
     * 生成签名数据 私钥
     * @param data
     * @param ks
     * @param password
     * @param algorithmName 签名算法名称，例如：SHA1withRSA
     * @return
     * @throws Exception
     */
    public static String sign(String data, KeyStore ks, String password, String algorithmName) throws Exception {
        // Uses whichever alias the keystore enumerates first, so a store with several entries
        // always signs with that one; an empty store makes nextElement throw
        // NoSuchElementException. The same password opens the key entry.
        PrivateKey key = (PrivateKey)ks.getKey(ks.aliases().nextElement(), password.toCharArray());
        Signature sig=Signature.getInstance(algorithmName);
        sig.initSign(key);
        // getBytes uses the platform default charset, so the verifier must encode the text the
        // same way, as verify does, or non-ASCII text will not match.
        sig.update(data.getBytes());
        byte[]  signData = sig.sign();
        // The result is a raw signature, not CMS; verify(String,String,KeyStore,String) checks it
        // when given the same algorithm name.
        return Base64.encodeToString(signData);
    }


    /**
     * 生成指定格式的签名数据,指定摘要算法数据 私钥
     * @param data
     * @param ks
     * @param password
     * @param algorithm 证书摘要算法，例如：SHA1
     * @return
     * @throws Exception
     */
    public static String signP7(String data, KeyStore ks, String password, String algorithm) throws Exception{
        org.bouncycastle.cms.CMSSignedDataStreamGenerator dataStreamGenerator = new org.bouncycastle.cms.CMSSignedDataStreamGenerator();
        String algias = ks.aliases().nextElement();
        PrivateKey key = (PrivateKey)ks.getKey(algias, password.toCharArray());
        // Registers one signer: the private key, the certificate of the same alias (which
        // identifies the signer in the output) and the caller's digest algorithm identifier.
        dataStreamGenerator.addSigner(key, (X509Certificate)ks.getCertificate(algias), algorithm, new BouncyCastleProvider());
        // The alias must be a key entry with a chain. The whole chain is embedded so that verifyP7
        // can find the signer certificate inside the signature without being given one.
        Certificate[] chain = ks.getCertificateChain(algias);
        CollectionCertStoreParameters ccsp = new CollectionCertStoreParameters(Arrays.asList(chain));
        CertStore certStore = CertStore.getInstance("Collection",ccsp,new BouncyCastleProvider());
        dataStreamGenerator.addCertificatesAndCRLs(certStore);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // true makes the generator encapsulate the written bytes in the output, so the result
        // carries the original text; verifyP7(String,String) later compares against it.
        OutputStream docOutputStream = dataStreamGenerator.open(byteArrayOutputStream, true);
        docOutputStream.write(data.getBytes());
        // Closing the content stream completes the digest and writes the signer info; the buffer
        // holds a full signature only after this.
        docOutputStream.close();
        byte[] signData = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        System.out.println("签名结果的长度：" + (signData.length-data.length()));
        for(int i=0;i<signData.length;i++){
            System.out.print((char) (signData[i]));
        }
        System.out.println("");
        return Base64.encodeToString(signData);
    }

    /**
     * 生成指定格式的签名数据,指定摘要算法数据 私钥
     * @param data
     * @param ks
     * @param password
     * @param algorithm 证书摘要算法，例如：SHA1
     * @return
     * @throws Exception
     */
    public static String signP7(byte[] data, KeyStore ks, String password, String algorithm) throws Exception{
        org.bouncycastle.cms.CMSSignedDataStreamGenerator dataStreamGenerator = new org.bouncycastle.cms.CMSSignedDataStreamGenerator();
        String algias = ks.aliases().nextElement();
        PrivateKey key = (PrivateKey)ks.getKey(algias, password.toCharArray());
        // algorithm is the digest used inside the CMS signer info. It is independent of the fixed
        // SHA-1 that is applied to data below.
        dataStreamGenerator.addSigner(key, (X509Certificate)ks.getCertificate(algias), algorithm, new BouncyCastleProvider());
        Certificate[] chain = ks.getCertificateChain(algias);
        CollectionCertStoreParameters ccsp = new CollectionCertStoreParameters(Arrays.asList(chain));
        CertStore certStore = CertStore.getInstance("Collection",ccsp,new BouncyCastleProvider());
        dataStreamGenerator.addCertificatesAndCRLs(certStore);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream docOutputStream = dataStreamGenerator.open(byteArrayOutputStream, true);
        // Unlike the String overloads, the encapsulated content is not data itself but its 20-byte
        // SHA-1 digest. verifyP7(String,byte[]) and verifyP7ByCert(String,byte[],X509Certificate)
        // recompute SHA-1 over the message and compare it with this content.
        MessageDigest digest = MessageDigest.getInstance("SHA1", new BouncyCastleProvider());
        digest.update(data);
        docOutputStream.write(digest.digest());
        docOutputStream.close();
        byte[] signData = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        // Strips every CRLF pair from the encoded text so the returned string is a single line.
        return Base64.encodeToString(signData).replaceAll("\r\n", "");
    }

    /***
     * 生成P7签名数据
     * @return
     */
    public static String signP7(String data, KeyStore ks, String password) throws Exception{
        org.bouncycastle.cms.CMSSignedDataStreamGenerator dataStreamGenerator = new org.bouncycastle.cms.CMSSignedDataStreamGenerator();
        String algias = ks.aliases().nextElement();
        PrivateKey key = (PrivateKey)ks.getKey(algias, password.toCharArray());

        // Same as the four-argument String overload, but the digest is fixed to the generator's
        // SHA-1 identifier.
        dataStreamGenerator.addSigner(key, (X509Certificate)ks.getCertificate(algias), CMSSignedDataStreamGenerator.DIGEST_SHA1, new BouncyCastleProvider());
        Certificate[] chain = ks.getCertificateChain(algias);
        CollectionCertStoreParameters ccsp = new CollectionCertStoreParameters(Arrays.asList(chain));
        CertStore certStore = CertStore.getInstance("Collection",ccsp,new BouncyCastleProvider());
        dataStreamGenerator.addCertificatesAndCRLs(certStore);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream docOutputStream = dataStreamGenerator.open(byteArrayOutputStream, true);
        // The content is encapsulated (open with true), so verifyP7(String,String) can compare the
        // carried bytes with the message text.
        docOutputStream.write(data.getBytes());
        docOutputStream.close();
        byte[] signData = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        System.out.println("签名结果的长度：" + (signData.length-data.length()));
        for(int i=0;i<signData.length;i++){
            System.out.print((char) (signData[i]));
        }
        System.out.println("");
        return Base64.encodeToString(signData);
    }

    /**
     * 生成P7签名数据
     * @return
     */
    public static byte[] signP7Bytes(byte[] data, KeyStore ks, String password) throws Exception{
        org.bouncycastle.cms.CMSSignedDataStreamGenerator dataStreamGenerator = new org.bouncycastle.cms.CMSSignedDataStreamGenerator();
        String algias = ks.aliases().nextElement();
        PrivateKey key = (PrivateKey)ks.getKey(algias, password.toCharArray());
        dataStreamGenerator.addSigner(key, (X509Certificate)ks.getCertificate(algias), CMSSignedDataStreamGenerator.DIGEST_SHA1, new BouncyCastleProvider());
        Certificate[] chain = ks.getCertificateChain(algias);
        CollectionCertStoreParameters ccsp = new CollectionCertStoreParameters(Arrays.asList(chain));
        CertStore certStore = CertStore.getInstance("Collection",ccsp,new BouncyCastleProvider());
        dataStreamGenerator.addCertificatesAndCRLs(certStore);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Encapsulates data under a SHA-1 signer and returns the raw encoded bytes with no Base64
        // step; the verifyP7 methods take Base64 text, so callers must encode the result first.
        OutputStream docOutputStream = dataStreamGenerator.open(byteArrayOutputStream, true);
        docOutputStream.write(data);
        docOutputStream.close();
        byte[] signData = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return signData;
    }

    /**
     * Checks a detached CMS signature, such as signP7Detach produces, against data. The SHA-1
     * digest of data is computed here and handed to CMSSignedData in place of the missing content.
     * Returns true only when there is at least one signer and every signer verifies.
     */
    public static boolean verifyDetachP7(byte[] sign, byte[] data) throws Exception
    {
        String algorithm = CMSSignedDataStreamGenerator.DIGEST_SHA1;
        BouncyCastleProvider prov = new BouncyCastleProvider();
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm, prov);
        byte[] digest = messageDigest.digest(data);
        Map getMap = new HashMap();
        // The map holds just this one SHA-1 digest, keyed by the same identifier that signP7Detach
        // passes to addSigner.
        getMap.put(algorithm, digest);
        CMSSignedData cms = new CMSSignedData(getMap, sign);
        String type = "Collection";
        // Signer keys come only from the certificates embedded in the signature; no outside
        // certificate is consulted.
        CertStore certStore = cms.getCertificatesAndCRLs(type, prov);

        Collection<?> signers = cms.getSignerInfos().getSigners();
        Iterator iterator = signers.iterator();

        // Starts false for an empty signer set, so a signature with no signers is rejected. Any
        // failing signer then forces false, and later signers are still checked.
        boolean v = !signers.isEmpty();
        while(iterator.hasNext()) {
            SignerInformation signer = (SignerInformation) iterator.next();
            X509CertSelector certSelector = new X509CertSelector();
            // Certificates are matched by serial number alone and the first match is taken; if no
            // certificate matches, certIt.next throws NoSuchElementException instead of returning
            // false.
            certSelector.setSerialNumber(signer.getSID().getSerialNumber());
            Collection<?> list = certStore.getCertificates(certSelector);
            Iterator certIt = list.iterator();
            X509Certificate cert = (X509Certificate) certIt.next();
            if(!signer.verify(cert.getPublicKey(), prov))
            {
                v = false;
            }
        }

        return v;
    }


    /***
     * 生成P7签名数据（不含原文）
     * @return
     */
    public static byte[] signP7Detach(byte[] data, String cert, String password) throws Exception {
        // cert is the path to a PKCS#12 file; the same password opens the file and the private
        // key. The stream is closed in finally even if load fails.
        InputStream fis = new FileInputStream(cert);
        KeyStore ks = KeyStore.getInstance("pkcs12");
        try {
            ks.load(fis, password.toCharArray());
        } finally {
            fis.close();
        }

        BouncyCastleProvider prod = new BouncyCastleProvider();
        CMSSignedDataStreamGenerator generator = new CMSSignedDataStreamGenerator();
        Enumeration<?> as = ks.aliases();
        // Takes the first alias only, as the other signers do.
        String algia = (String) as.nextElement();

        PrivateKey key = (PrivateKey)ks.getKey(algia, password.toCharArray());
        generator.addSigner(
                key,
                (X509Certificate)ks.getCertificate(algia),
                CMSSignedDataStreamGenerator.DIGEST_SHA1,
                prod);

        Certificate[] chain = ks.getCertificateChain(algia);
        CollectionCertStoreParameters ccsp = new CollectionCertStoreParameters(Arrays.asList(chain));
        CertStore signCertStore = CertStore.getInstance("Collection",
                ccsp, new BouncyCastleProvider());
        generator.addCertificatesAndCRLs(signCertStore);

        ByteArrayOutputStream signBao = new ByteArrayOutputStream();
        // false leaves the content out of the output, so only the signer info and the certificate
        // chain are written. data is still streamed through so that its digest is computed, and
        // the caller must keep data to check the result with verifyDetachP7.
        OutputStream docOutputStream = generator.open(signBao, false);
        docOutputStream.write(data);
        docOutputStream.close();
        byte[] signData = signBao.toByteArray();
        signBao.close();
        return signData;
    }

    /**
     * Same as signP7Bytes(byte[],KeyStore,String) but uses the caller's digest identifier instead
     * of SHA-1; the content is encapsulated and the output is raw encoded bytes.
     */
    public static byte[] signP7Bytes(byte[] data, KeyStore ks, String password,String hashAlgorithm) throws Exception{
        CMSSignedDataStreamGenerator dataStreamGenerator = new CMSSignedDataStreamGenerator();
        String algias = ks.aliases().nextElement();
        PrivateKey key = (PrivateKey)ks.getKey(algias, password.toCharArray());
        dataStreamGenerator.addSigner(key, (X509Certificate)ks.getCertificate(algias), hashAlgorithm, new BouncyCastleProvider());
        Certificate[] chain = ks.getCertificateChain(algias);
        CollectionCertStoreParameters ccsp = new CollectionCertStoreParameters(Arrays.asList(chain));
        CertStore certStore = CertStore.getInstance("Collection",ccsp,new BouncyCastleProvider());
        dataStreamGenerator.addCertificatesAndCRLs(certStore);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream docOutputStream = dataStreamGenerator.open(byteArrayOutputStream, true);
        docOutputStream.write(data);
        docOutputStream.close();
        byte[] signData = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return signData;
    }

    /**
     * 生成签名数据 私钥
     * @param data
     * @param ks
     * @param password
     * @return
     * @throws Exception
     */
    public static String sign(String data, KeyStore ks, String password) throws Exception {
        Certificate cert = ks.getCertificate(ks.aliases().nextElement());
        // The signature algorithm name is taken from the certificate's own signature algorithm,
        // e.g. SHA256withRSA, so the alias's key must be of the type that name requires.
        // verify(String,String,KeyStore) derives the name the same way, which keeps both sides in
        // agreement.
        String hashAlgorithm = ((X509Certificate)cert).getSigAlgName();
        // aliases() is called again; each call starts a fresh enumeration, so this is the same
        // first alias as above.
        PrivateKey key = (PrivateKey)ks.getKey(ks.aliases().nextElement(), password.toCharArray());
        // No provider is named, so the JCA picks the first installed provider that supports the
        // name.
        Signature sig=Signature.getInstance(hashAlgorithm);
        sig.initSign(key);
        sig.update(data.getBytes());
        byte[]  signData = sig.sign();
        return Base64.encodeToString(signData);
    }

    /**
     * 验证签名数据 公钥
     * @param data
     * @param signature
     * @param ks
     * @param algorithmName 签名算法名称，例如：SHA1withRSA
     * @return
     * @throws Exception
     */
    public static boolean verify(String data, String signature, KeyStore ks,String algorithmName) throws Exception {
        // Only the certificate and its public key are used, so a keystore without private keys is
        // enough for verifying.
        Certificate cert = ks.getCertificate(ks.aliases().nextElement());
        PublicKey publicKey =  ((X509Certificate)cert).getPublicKey();
        // The Bouncy Castle provider is passed as an instance, so it need not be registered with
        // Security.
        Signature sig = Signature.getInstance(algorithmName, new BouncyCastleProvider());
        sig.initVerify(publicKey);
        sig.update(data.getBytes());
        // Base64.decode must give back the exact bytes that sign produced; data is encoded with
        // the default charset, as in sign.
        return sig.verify(Base64.decode(signature));
    }

    /**
     * 验证签名数据 公钥
     * @param data
     * @param signature
     * @param ks
     * @return
     * @throws Exception
     */
    public static boolean verify(String data, String signature, KeyStore ks) throws Exception {
        Certificate cert = ks.getCertificate(ks.aliases().nextElement());
        // Derives the algorithm name from the certificate exactly as sign(String,KeyStore,String)
        // does, which is what makes the two compatible without passing a name.
        String hashAlgorithm = ((X509Certificate)cert).getSigAlgName();
        PublicKey publicKey =  ((X509Certificate)cert).getPublicKey();
        Signature sig = Signature.getInstance(hashAlgorithm, new BouncyCastleProvider());
        sig.initVerify(publicKey);
        sig.update(data.getBytes());
        return sig.verify(Base64.decode(signature));
    }



    /***
     * 验证P7签名数据
     * @param signP7Data
     * @return
     */
    public static boolean verifyP7(String signP7Data) throws Exception{
        try{
            CMSSignedData signData = new CMSSignedData(Base64.decode(signP7Data));
            SignerInformationStore signers = signData.getSignerInfos();
            Iterator<?> it = signers.getSigners().iterator();
            // Only the first signer is checked and any others are ignored; an empty signer set
            // makes next throw, which the catch turns into false.
            SignerInformation signer = (SignerInformation)it.next();
            BouncyCastleProvider prod = new BouncyCastleProvider();
            Store store = signData.getCertificates();
            // The signer identifier doubles as a selector over the embedded certificates, so the
            // signature must carry the signer's certificate, as the signP7 methods add it.
            Collection<?> signerCerts = store.getMatches((Selector) signer.getSID());
            Iterator<?> certIt = signerCerts.iterator();
            // The holder is re-parsed into a JCA X509Certificate so that its PublicKey can be
            // passed to signer.verify.
            X509CertificateHolder certHolder = (X509CertificateHolder)certIt.next();
            CertificateFactory f = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate)f.generateCertificate(
                    new ByteArrayInputStream(certHolder.getEncoded()));
            // Success means only that the signature matches the key of the certificate embedded in
            // it; the content is not compared with anything here.
            return signer.verify(cert.getPublicKey(), prod);
        }catch(Exception ex){
            // Every failure, from bad Base64 to a missing certificate, is printed and reported as
            // false rather than thrown.
            ex.printStackTrace();
        }
        return false;
    }

    /***
     * 验证P7签名数据
     * @param signP7Data
     * @return
     */
    public static boolean verifyP7ByKeyStore(String signP7Data, KeyStore ks) throws Exception{
        // Uses the first alias's certificate as the expected signer, instead of the certificates
        // embedded in the signature.
        Certificate cert = ks.getCertificate(ks.aliases().nextElement());
        return verifyP7ByCert(signP7Data, (X509Certificate)cert);
    }

    /***
     * 验证P7签名数据
     * @param signP7Data
     * @return
     */
    public static boolean verifyP7ByKeyStore(String signP7Data, String msg, KeyStore ks) throws Exception{
        Certificate cert = ks.getCertificate(ks.aliases().nextElement());
        // Delegates to the verifyP7ByCert overload that also compares the content with msg as
        // text.
        return verifyP7ByCert(signP7Data, msg, (X509Certificate)cert);
    }


    /***
     * 验证P7签名数据
     * @param signP7Data
     * @return
     */
    public static boolean verifyP7ByKeyStore(String signP7Data, byte[] msg, KeyStore ks) throws Exception{
        Certificate cert = ks.getCertificate(ks.aliases().nextElement());
        // Delegates to the verifyP7ByCert overload that compares the content with the SHA-1 digest
        // of msg.
        return verifyP7ByCert(signP7Data, msg, (X509Certificate)cert);
    }

    /***
     * 验证P7签名数据
     * @param signP7Data
     * @return
     */
    public static boolean verifyP7(String signP7Data, String msg) throws Exception {
        // The signature is decoded once here to read the content, and again inside verifyP7 for
        // the signature check.
        CMSSignedData signData = new CMSSignedData(Base64.decode(signP7Data));
        if(verifyP7(signP7Data)){
            MessageDigest digest = MessageDigest.getInstance("SHA1", new BouncyCastleProvider());
            digest.update(msg.getBytes());
            byte[] vdata = msg.getBytes();
            // Expects encapsulated content, as the String signP7 overloads produce; e.g. signing
            // "abc" and passing "abc" compares 3 bytes with 3 bytes.
            byte[] ddata = (byte[]) signData.getSignedContent().getContent();
            String ddd = new String(ddata);
            String vvv = new String(vdata);
            System.out.println("签名值："+ddd);
            System.out.println("验签值："+vvv);
            // Checks the length first, then compares byte by byte; any difference returns false.
            if(ddata.length != vdata.length){
                return false;
            }else{
                for(int i=0; i<ddata.length; i++){
                    if(vdata[i] != ddata[i]){
                        return false;
                    }
                }
            }
            return true;
        }else{
            return false;
        }
    }

    /***
     * 验证P7签名数据
     * @param signP7Data
     * @return
     */
    public static boolean verifyP7(String signP7Data, byte[] msg) throws Exception {
        CMSSignedData signData = new CMSSignedData(Base64.decode(signP7Data));
        if(verifyP7(signP7Data)){
            MessageDigest digest = MessageDigest.getInstance("SHA1", new BouncyCastleProvider());
            digest.update(msg);
            // The expected content is the SHA-1 digest of msg, not msg itself, which matches
            // signP7(byte[],KeyStore,String,String); ddata must therefore be 20 bytes for a match.
            byte[] vdata = digest.digest();
            byte[] ddata = (byte[])signData.getSignedContent().getContent();
            if(ddata.length != vdata.length){
                return false;
            }else{
                for(int i=0; i<ddata.length; i++){
                    if(vdata[i] != ddata[i]){
                        return false;
                    }
                }
            }
            return true;
        }else{
            return false;
        }
    }

    /***
     * 验证p7签名数据
     * @param signP7Data
     * @param cert  Base64编码的证书
     * @return
     */
    public static boolean verifyP7ByCertBase64(String signP7Data, String cert) throws Exception {
        // cert is the Base64 text of one encoded certificate, and CertificateFactory parses the
        // decoded bytes.
        InputStream fis = new ByteArrayInputStream(Base64.decode(cert));
        CertificateFactory f = CertificateFactory.getInstance("X.509");
        X509Certificate c = (X509Certificate)f.generateCertificate(fis);
        fis.close();
        return verifyP7ByCert(signP7Data, c);
    }

    /***
     * 验证p7签名数据
     * @param signP7Data
     * @param cert  Base64编码的证书
     * @return
     */
    public static boolean verifyP7ByCertBase64(String signP7Data, String msg, String cert) throws Exception {
        // Same certificate parsing as above, then content comparison with msg as text.
        InputStream fis = new ByteArrayInputStream(Base64.decode(cert));
        CertificateFactory f = CertificateFactory.getInstance("X.509");
        X509Certificate c = (X509Certificate)f.generateCertificate(fis);
        fis.close();
        return verifyP7ByCert(signP7Data, msg, c);
    }


    /***
     * 验证p7签名数据
     * @param signP7Data
     * @param cert  Base64编码的证书
     * @return
     */
    public static boolean verifyP7ByCertBase64(String signP7Data, byte[] msg, String cert) throws Exception {
        // Same certificate parsing, then content comparison with the SHA-1 digest of msg.
        InputStream fis = new ByteArrayInputStream(Base64.decode(cert));
        CertificateFactory f = CertificateFactory.getInstance("X.509");
        X509Certificate c = (X509Certificate)f.generateCertificate(fis);
        fis.close();
        return verifyP7ByCert(signP7Data, msg, c);
    }

    /** Reads an X.509 certificate from a file, closing the file whatever happens. */
    private static X509Certificate readCert(String cert) throws Exception {
        InputStream fis = new FileInputStream(cert);
        try {
            CertificateFactory f = CertificateFactory.getInstance("X.509");
            return (X509Certificate)f.generateCertificate(fis);
        } finally {
            fis.close();
        }
    }

    /***
     * 验证p7签名数据
     * @param signP7Data
     * @param cert  证书文件
     * @return
     */
    public static boolean verifyP7ByCertPath(String signP7Data, String cert) throws Exception {
        // Same check as verifyP7ByCertBase64, with the certificate read from a file path instead.
        X509Certificate c = readCert(cert);
        return verifyP7ByCert(signP7Data, c);
    }

    /***
     * 验证p7签名数据
     * @param signP7Data
     * @param cert  证书文件
     * @return
     */
    public static boolean verifyP7ByCertPath(String signP7Data, String msg, String cert) throws Exception {
        X509Certificate c = readCert(cert);
        return verifyP7ByCert(signP7Data, msg, c);
    }


    /***
     * 验证p7签名数据
     * @param signP7Data
     * @param cert  证书文件
     * @return
     */
    public static boolean verifyP7ByCertPath(String signP7Data, byte[] msg, String cert) throws Exception {
        X509Certificate c = readCert(cert);
        return verifyP7ByCert(signP7Data, msg, c);
    }

    /***
     * 验证p7签名数据
     * @param signP7Data
     * @param cert  证书
     * @return
     */
    public static boolean verifyP7ByCert(String signP7Data, X509Certificate cert) throws Exception {
        try{
            CMSSignedData signData = new CMSSignedData(Base64.decode(signP7Data));
            SignerInformationStore  signers = signData.getSignerInfos();
            Iterator<?> it = signers.getSigners().iterator();
            // Only the first signer is verified, against the caller's certificate; embedded
            // certificates are not consulted, so a signature made with another key fails.
            SignerInformation signer = (SignerInformation)it.next();
            BouncyCastleProvider prod = new BouncyCastleProvider();
            return signer.verify(cert.getPublicKey(), prod);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Reached only through the catch: parse errors, an empty signer set and verification
        // exceptions are printed and become false.
        return false;
    }

    /***
     * 验证p7签名数据
     * @param signP7Data
     * @param cert  证书
     * @return
     */
    public static boolean verifyP7ByCert(String signP7Data, String msg, X509Certificate cert) throws Exception {
        // The signature is checked before the content; a failing signature returns false without
        // reading the content.
        CMSSignedData signData = new CMSSignedData(Base64.decode(signP7Data));
        if(verifyP7ByCert(signP7Data, cert)){
            MessageDigest digest = MessageDigest.getInstance("SHA1", new BouncyCastleProvider());
            digest.update(msg.getBytes());
            byte[] vdata = msg.getBytes();
            // Needs encapsulated content, which is compared byte for byte with msg's
            // default-charset bytes, as made by the String signP7 overloads.
            byte[] ddata = (byte[])signData.getSignedContent().getContent();
            if(ddata.length != vdata.length){
                return false;
            }else{
                for(int i=0; i<ddata.length; i++){
                    if(vdata[i] != ddata[i]){
                        return false;
                    }
                }
            }
            return true;
        }else{
            return false;
        }
    }

    /***
     * 验证p7签名数据
     * @param signP7Data
     * @param cert  证书
     * @return
     */
    public static boolean verifyP7ByCert(String signP7Data, byte[] msg, X509Certificate cert) throws Exception {
        CMSSignedData signData = new CMSSignedData(Base64.decode(signP7Data));
        if(verifyP7ByCert(signP7Data, cert)){
            MessageDigest digest = MessageDigest.getInstance("SHA1", new BouncyCastleProvider());
            digest.update(msg);
            // Compares the carried content with the SHA-1 of msg; for the 20-byte digest that
            // signP7(byte[],...) encapsulates, ddata and vdata must both be 20 bytes and equal.
            byte[] vdata = digest.digest();
            byte[] ddata = (byte[])signData.getSignedContent().getContent();
            if(ddata.length != vdata.length){
                return false;
            }else{
                for(int i=0; i<ddata.length; i++){
                    if(vdata[i] != ddata[i]){
                        return false;
                    }
                }
            }
            return true;
        }else{
            return false;
        }
    }

}
