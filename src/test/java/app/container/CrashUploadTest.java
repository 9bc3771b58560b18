/*
 * Checks that an uncaught exception is uploaded as a crash report over HTTPS to the host chosen by
 * the stored region, and is then handed on to the handler that was installed before. setUp creates
 * a fresh EC key pair with keytool in a temporary folder and builds one SSL context that both
 * serves that key and trusts it. It then starts an HTTPS server on port 443 that records each
 * upload's query parameters and Host header, and makes that context the default for
 * HttpsURLConnection. tearDown stops the server and restores both the socket factory and the
 * default handler.
 */
package app.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.solteto.netxinvestor.views.NXIWebViewActivity;
import com.solteto.netxinvestor.views.NXIWebViewActivityTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upload hosts resolve to 127.0.0.1 through the JVM's jdk.net.hosts.file (src/test/resources/
 * upload-hosts); a local HTTPS server on port 443 with a certificate for those hosts receives the upload.
 * The platform's SSLSocketFactory, which the HTTP client uses, trusts it through the default
 * HttpsURLConnection socket factory, as a device would with its trusted certificates.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The last upload's URL-decoded query parameters, plus its Host header under the key Host;
	 * each upload overwrites keys from earlier ones.
	 */
	private final Map<String, String> received = new HashMap<String, String>();
	private Thread.UncaughtExceptionHandler savedHandler;
	private HttpsServer server;
	private SSLSocketFactory savedFactory;

	@Before
	public void setUp() throws Exception {
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
		File store = new File(folder.getRoot(), "upload.jks");
		// keytool writes a self-signed certificate whose subject alternative names cover both
		// upload hosts; its output is discarded, and a zero exit code is required before the store
		// is read.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "upload", "-keyalg", "EC", "-dname", "CN=www.uploads.example",
				"-ext", "SAN=dns:www.uploads.example,dns:uat.uploads.example", "-storetype", "JKS", "-keystore", store.getPath(),
				"-storepass", "secret", "-keypass", "secret").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("JKS");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		// The one key store feeds both the key managers, so the server presents this certificate,
		// and the trust managers, so clients using this context accept it.
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, "secret".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(factory.getKeyManagers(), trust.getTrustManagers(), null);
		// Port 443 on the loopback address lets a plain HTTPS URL for the upload hosts reach this
		// server once those hosts resolve to it.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/nxcmobile/crashUpload.do", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					// Each pair is split at its first = only, so a value that contains = stays
					// whole.
					String[] kv = pair.split("=", 2);
					received.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
				}
				received.put("Host", exchange.getRequestHeaders().getFirst("Host"));
				// A fixed body that the test later expects to find in the activity's responseBody.
				byte[] body = "stored".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		// The previous default factory is kept so that tearDown can restore it.
		savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	@After
	public void tearDown() {
		server.stop(0);
		HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
	}

	@Test
	public void uncaughtExceptionUploadsStackTraceToRegionHost() {
		// Storing UAT as the region before launch sends the first upload to the UAT host.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
				.putString("Region", "UAT").commit();
		Throwable[] passedOn = new Throwable[1];
		// This handler only records what it receives; the activity installs its crash handler over
		// it at launch and is expected to pass each exception on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
		NXIWebViewActivity activity = NXIWebViewActivityTest.launch();
		// The user id is read from the properties when the crash happens and arrives, decoded, as
		// userId.
		activity.getProperties().put("USER_ID", "user 1");

		Throwable crash = new IllegalStateException("disk full");
		// The handler is called directly on the test thread, so the assertions below run only
		// after the upload has completed.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		// the earlier handler, which ends the process on a device, gets the exception too
		assertSame(crash, passedOn[0]);
		assertEquals("stored", activity.responseBody);
		assertEquals("uat.uploads.example", received.get("Host"));
		assertEquals("user 1", received.get("userId"));
		assertEquals("NXI3.0_ANDROID", received.get("filePrefix"));
		assertEquals(Build.BRAND, received.get("deviceModel"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), received.get("OSVersion"));
		// The timestamp is checked only for its shape: two-digit groups joined by dashes, an
		// underscore and colons.
		assertTrue(received.get("timeStamp").matches("\\d\\d-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d"));
		// The stack trace is sent Base64-encoded in fileContent; once decoded, it starts with the
		// throwable's toString line.
		String trace = new String(Base64.decode(received.get("fileContent"), Base64.DEFAULT));
		assertTrue(trace.startsWith("java.lang.IllegalStateException: disk full"));

		// Switching the region to PROD through the app instance moves the next upload to the
		// production host, as its Host header shows.
		activity.appInstance.setRegion("PROD");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new Error());
		assertEquals("www.uploads.example", received.get("Host"));
	}
}
