package com.obmetra.jsputils;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.Log;

import com.obmetra.androidutils.FragmentationUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SslUtils
{
    public static final String TAG = SslUtils.class.getPackage().getName();

    /**
     * On the first call creates a MySSLSocketFactory that trusts any server certificate and
     * installs it as the default SSL socket factory of HttpsURLConnection, together with a
     * hostname verifier that accepts every host. Later calls return the same factory.
     * Falls back to the platform default factory if the custom one could not be created.
     *
     * @return the shared socket factory
     */
    static SSLSocketFactory _gSslSocketFactory = null;
    /**
     * The first check runs without the lock, so calls after setup return at once. The second check
     * inside the lock makes sure only one thread builds and installs the factory.
     */
    public static SSLSocketFactory ignoreSslServerCertErrors()
    {
        if ( _gSslSocketFactory != null )
            return _gSslSocketFactory;
		
        synchronized ( SslUtils.class )
        {
			if ( _gSslSocketFactory != null )
				return _gSslSocketFactory;
			
			try
            {
                // The field is assigned before it is installed. If the constructor throws, the
                // field stays null and the fallback below fills it in.
                _gSslSocketFactory = new MySSLSocketFactory();
				HttpsURLConnection.setDefaultSSLSocketFactory(_gSslSocketFactory);
            }
            catch (NoSuchAlgorithmException nsae)
            {
				Log.e(TAG,"could not disable certificate chain validation",nsae);
            }
            catch (KeyManagementException kme)
            {
				Log.e(TAG,"could not disable certificate chain validation",kme);
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }

            // This runs even when the custom factory could not be built, so the hostname verifier
            // is installed on every first-time path.
            HttpsURLConnection.setDefaultHostnameVerifier(new IgnoreHostnameVerifier());
			
			// The result is never null. On failure the platform default is returned, but it is not
			// installed on HttpsURLConnection.
			if ( _gSslSocketFactory == null )
				_gSslSocketFactory =
						(SSLSocketFactory)SSLSocketFactory.getDefault();
		}
		
        return _gSslSocketFactory;
    }

    /**
     * Wraps an SSLContext whose trust manager accepts any chain. Every socket it creates goes
     * through setupSocket before it is returned.
     */
    public static class MySSLSocketFactory extends SSLCertificateSocketFactory
    {
        SSLContext sslContext;

        public MySSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
        {
            // The base class argument is a handshake timeout in milliseconds, here 15 s.
            super(15000);

            TrustManager tm = new X509TrustManager()
            {
                @Override
                public X509Certificate[] getAcceptedIssuers()
                {
                    return null;
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
                {
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
                {
                }
            };

            sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered.
            sslContext.init(null, new TrustManager[]{tm}, new SecureRandom());
        }
        /**
         * 0 keeps the defaults. 1 drops TLSv1.1, 1.2 and 1.3 on every SDK and adds SSLv3. 2 skips
         * the extra ciphers. Clearing both caches makes the next setupSocket recompute them;
         * sockets already set up keep their old lists.
         */
        public static void setDisableNewerTls11Plus( int iDisable )
        {
            g_iDisableNewerTls11Plus = iDisable;

            //
            //  Cause the next seen call to init the globals
            //
            synchronized ( SslUtils.class )
            {
                g_android50Ciphers = null;
                g_android50Protocols = null;
            }
        }
        static int g_iDisableNewerTls11Plus = 0;

        void setupSocket(SSLSocket s)
        {
            // Below API 21 sockets are returned exactly as created.
            if ( FragmentationUtils.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP )
            {
                //
                //  See if we've none yet
                //
                if ( g_android50Ciphers == null )
                {
                    //
                    //  Synchronize resetting probed info
                    //
                    synchronized( SslUtils.class )
                    {
                        // Checked again because another thread may have filled the cache while
                        // this one waited for the lock.
                        if ( g_android50Ciphers == null )
                        {
                            //
                            //  Ciphers the socket supports
                            //
                            String[] arrCiphersSupported = s.getSupportedCipherSuites();
                            List<String> listSupported = Arrays.asList(arrCiphersSupported);

                            //
                            //  Ciphers currently enabled on the socket
                            //
                            String[] arrCiphersEnabled = s.getEnabledCipherSuites();
                            List<String> list2Enable = new ArrayList<>();

                            //
                            //  Add in some special ciphers if the socket supports them
                            //
                            if ( g_iDisableNewerTls11Plus < 2 )
                            {
                                // Candidates keep their list order; any the socket does not
                                // support are skipped.
                                for (String sCipher2Add : ANDROID50_CIPHERS2ADD)
                                {
                                    if (listSupported.contains(sCipher2Add))
                                        list2Enable.add(sCipher2Add);
                                }
                            }

                            //
                            //  Put the ciphers that existed when we got here in front of the added ones
                            //
                            int iInsertAt = 0;
                            // Already-enabled suites are moved to the front in their own order
                            // without duplicates. Enabled [A,B] with additions [X,B] gives
                            // [A,X,B], then [A,B,X].
                            for (String sExistingCipher : arrCiphersEnabled)
                            {
                                list2Enable.remove(sExistingCipher);
                                list2Enable.add(iInsertAt++, sExistingCipher);
                            }

                            //
                            //  Cache the result
                            //
                            g_android50Ciphers = list2Enable.toArray(new String[0]);
                        }
                    }
                }

                // This also applies to the socket used for probing.
                s.setEnabledCipherSuites( g_android50Ciphers );

                if ( g_android50Protocols == null )
                {
                    //
                    //  Synchronize resetting probed info
                    //
                    synchronized( SslUtils.class )
                    {
                        if ( g_android50Protocols == null )
                        {
                            String[] arrProtocols = s.getEnabledProtocols();
                            List<String> listProtocols2Enable = new ArrayList<>();
                            boolean bSslV3Enabled = false;
                            for (String sExistingProtocol : arrProtocols) {
                                // A protocol is kept on API 22+ unless the setting is 1. Otherwise
                                // TLSv1.1, 1.2 and 1.3 are dropped, so on API 21 they are always
                                // dropped.
                                if ( (FragmentationUtils.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP_MR1 && g_iDisableNewerTls11Plus != 1) ||
                                     !(sExistingProtocol.equals("TLSv1.1") || sExistingProtocol.equals("TLSv1.2") || sExistingProtocol.equals("TLSv1.3") ))
                                {
                                    listProtocols2Enable.add(sExistingProtocol);

                                    if ( sExistingProtocol.equals("SSLv3") )
                                        bSslV3Enabled = true;
                                }
                            }

                            // SSLv3 is appended only when the setting is 1 and it is not already
                            // in the list.
                            if ( bSslV3Enabled == false && g_iDisableNewerTls11Plus == 1 )
                            {
                                listProtocols2Enable.add("SSLv3");
                            }

                            g_android50Protocols = listProtocols2Enable.toArray(new String[0]);
                        } // may have changed in other thread
                    }
                }// if we have not computed list2set

                // An empty list leaves the socket's own protocols. For example, API 21 with only
                // TLSv1.2 enabled yields an empty list, so the socket keeps TLSv1.2.
                if ( g_android50Protocols.length > 0 )
                    s.setEnabledProtocols( g_android50Protocols );
            }
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
        {
            // Sockets come from the wrapped context, not from the base class, so its trust manager
            // applies.
            SSLSocket S = (SSLSocket)sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            setupSocket( S );
            return S;
        }

        @Override
        public Socket createSocket() throws IOException
        {
            SSLSocket S = (SSLSocket)sslContext.getSocketFactory().createSocket();
            setupSocket( S );
            return S;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException
        {
            SSLSocket S = (SSLSocket)sslContext.getSocketFactory().createSocket(host, port);
            setupSocket( S );
            return S;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException
        {
            SSLSocket S = (SSLSocket)sslContext.getSocketFactory().createSocket(host, port);
            setupSocket( S );
            return S;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException
        {
            SSLSocket S = (SSLSocket)sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
            setupSocket( S );
            return S;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
        {
            SSLSocket S = (SSLSocket)sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
            setupSocket( S );
            return S;
        }

        @Override
        public String[] getDefaultCipherSuites()
        {
            // These are the context's defaults, not the list setupSocket enables.
            String arrCiphers[] = sslContext.getSocketFactory().getDefaultCipherSuites();
            return arrCiphers;
        }

        @Override
        public String[] getSupportedCipherSuites()
        {
            String arrCiphers[] = sslContext.getSocketFactory().getSupportedCipherSuites();
            return arrCiphers;
        }
    }

    //  Cipher and protocol lists computed once for Android 5.0+ sockets.
    //  ANDROID50_CIPHERS2ADD are put after the enabled ciphers when the socket supports them.
    //
    static String g_android50Ciphers [] = null;
    static String[] g_android50Protocols = null;
    static final String[] ANDROID50_CIPHERS2ADD = new String[]
                    {
                            "SSL_RSA_WITH_RC4_128_MD5",
                            "TLS_ECDH_ECDSA_WITH_RC4_128_SHA",
                            "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
                            "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA",
                            "TLS_ECDH_RSA_WITH_RC4_128_SHA",
                            "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA",
                            "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA",
                            "SSL_RSA_WITH_3DES_EDE_CBC_SHA",
                            "TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA",
                            "TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA",
                            "TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA",
                            "TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA",
                            "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
                            "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
                            "SSL_RSA_WITH_DES_CBC_SHA",
                            "SSL_DHE_RSA_WITH_DES_CBC_SHA",
                            "SSL_DHE_DSS_WITH_DES_CBC_SHA",
                            "SSL_RSA_EXPORT_WITH_RC4_40_MD5",
                            "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA",
                            "SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA",
                            "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
                    };


    /**
     * Accepts every hostname; verify always returns true.
     */
    static class IgnoreHostnameVerifier implements HostnameVerifier
    {
        public boolean verify(String hostname, SSLSession session)
        {
            return true;
        }
    }
}
