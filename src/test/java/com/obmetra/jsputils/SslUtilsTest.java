/*
 * Checks that SslUtils.ignoreSslServerCertErrors lets HttpsURLConnection reach a server whose
 * certificate the default checks refuse. The test makes a one-day self-signed key with the JDK's
 * keytool and serves HTTPS from it on the loopback address. It expects the first connection to
 * fail and a second one, made after the call, to get the server's 204.
 */
package com.obmetra.jsputils;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SslUtilsTest {
	@Test
	public void reachesALocalServerWhoseCertificateIsSelfSigned() throws Exception {
		File keystore = new File(System.getProperty("java.io.tmpdir"), "self-signed-" + System.nanoTime() + ".p12");
		// The name on the certificate differs from the address connected to, so the default checks
		// have a host name mismatch as well as an untrusted chain.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
			"-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-validity", "1",
			"-dname", "CN=another-host", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
			"-storepass", "secret", "-keypass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			keys.load(in, "secret".toCharArray());
		}
		// The key is already loaded into memory, so the temporary file can be deleted at once.
		keystore.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "secret".toCharArray());
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(keyManagers.getKeyManagers(), null, null);

		// Port 0 asks for any free port, which is read back from the server address below.
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		server.createContext("/", exchange -> {
			// Answers 204 with no body; -1 declares a zero-length response.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try {
			URL url = new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/");
			try {
				((HttpsURLConnection) url.openConnection()).getResponseCode();
				fail("a self-signed certificate is refused by default");
			} catch (SSLException expected) {
			}
			// Called only after the refusal is checked, since the first connection must see the
			// default behaviour.
			SslUtils.ignoreSslServerCertErrors();
			assertEquals(204, ((HttpsURLConnection) url.openConnection()).getResponseCode());
		} finally {
			// Stops the server even when an assertion fails.
			server.stop(0);
		}
	}
}
