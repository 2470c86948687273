/*
 * Checks certificate chains first against the platform's default trust store and, if that fails,
 * against a second trust manager built from a KeyStore held by the instance. addCertificate puts
 * certificates into that KeyStore. They take part in checks only after reloadTrustManager builds
 * the custom manager from it. Until then customTrustManager is null and a failed default check is
 * rethrown. When the trustAll flag is set through setTrustAll, both check methods return without
 * checking, and getAcceptedIssuers joins the issuers of both managers.
 */
package com.dorvafen.xsanguo;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomX509TrustManager implements X509TrustManager {
    /**
     * Built from the system default trust store, because getTrustManager is given a null KeyStore.
     */
    private X509TrustManager standardTrustManager;
    /**
     * Stays null until reloadTrustManager runs; both checks and getAcceptedIssuers test for null
     * before using it.
     */
    private X509TrustManager customTrustManager;
    private KeyStore keyStore;
    private boolean trustAll;

    /*************
     * 初始化标准验证管理器并加载证书库
     **************/
    public CustomX509TrustManager(InputStream truststoreStream, char[] password) throws Exception {
        this.trustAll = false;
        this.standardTrustManager = getTrustManager(null);
        this.keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // KeyStore.load with a null stream starts an empty store, which is what the no-argument
        // constructor relies on.
        keyStore.load(truststoreStream, password);
    }
    
    public CustomX509TrustManager() throws Exception {
        // Null stream and password, so the custom KeyStore starts with no entries.
        this(null,null);
    }

    /*************
     * 从给定的 KeyStore 获取第一个 X509 验证管理器
     **************/
    public static X509TrustManager getTrustManager(KeyStore keyStore) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system default store; a given KeyStore
            // makes only its entries trusted.
            trustManagerFactory.init(keyStore);
            // The first X509TrustManager in the factory's array is returned; null comes back if
            // there is none or if the factory failed.
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*************
     * 是否信任所有的证书，需要时作为API调用
     **************/
    public void setTrustAll(boolean trustAll) {
        this.trustAll = trustAll;
    }

    public boolean isTrustAll() {
        return this.trustAll;
    }
    
    /*************
     * 复写验证客户端证书是否吻合
     * 先交给标准管理器验证
     * 如果失败,则交给自定义管理器再次验证
     **************/
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (this.trustAll)
            return;
        try {
            standardTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException ce) {
            if (customTrustManager == null)
                throw ce;
            customTrustManager.checkClientTrusted(chain, authType);
        }
    }
    
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (this.trustAll) return;
        try {
            standardTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException ce) {
            if (customTrustManager == null)
                throw ce;
            // Server chains follow the same fallback order as client chains: default manager
            // first, then the custom one.
            customTrustManager.checkServerTrusted(chain, authType);
        }
    }

    /*************
     * AcceptedIssuers也是分别调用两个证书管理器获取证书列表
     * 然后拷贝合并到一个数组提供
     **************/
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] standardIssuers = standardTrustManager.getAcceptedIssuers();
        if (customTrustManager == null) return standardIssuers;
        X509Certificate[] customIssuers = customTrustManager.getAcceptedIssuers();
        // Example: 3 standard and 2 custom issuers give an array of length 5, with the custom ones
        // copied to indices 3 and 4.
        X509Certificate[] issuers = Arrays.copyOf(standardIssuers, standardIssuers.length + customIssuers.length);
        System.arraycopy(customIssuers, 0, issuers, issuers.length - customIssuers.length, customIssuers.length);
        return issuers;
    }

    /*************
     * 重启加载 
     * 主要更新自定义验证器信息
     **************/
    public void reloadTrustManager() throws Exception {
        // Call this after adding certificates, so the custom manager is built from the KeyStore's
        // current entries.
        customTrustManager = getTrustManager(keyStore);
    }

    /***********
     * 引入自己的证书
     * 首先从工厂实例中获取一个证书实例
     * 这里指定为 X.509 协议类型的
     * generateCertificate 生成证书文件
     **********/
    public void addCertificate(String alias, X509Certificate certificate) throws KeyStoreException {
        // When the alias already names a trusted certificate entry, KeyStore replaces it with the
        // new certificate.
        this.keyStore.setCertificateEntry(alias, certificate);
    }

    public void addCertificate(String alias, InputStream certificateStream) throws CertificateException, KeyStoreException {
        // The stream must hold an X.509 certificate; the factory's result is cast to
        // X509Certificate before it is stored under the alias.
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(certificateStream);
        addCertificate(alias, certificate);
    }

}
