/*
 * Drives network services end to end against a local HTTP server. Each service is loaded through
 * the app's service manager and given a ScreenNavigator over a Host activity; its responses arrive
 * as messages on a Handler bound to the main looper. The server logs each call as method, URI,
 * body and Cookie header, always sets a sid cookie, and answers with whatever code and body the
 * test has set. setUp points both of the app's base URLs at this server. send pumps the main
 * looper until a response arrives, so synchronous and asynchronous sending are checked the same
 * way.
 */
package app.container;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.core.framework.service.api.ConfigurationProvider;
import app.core.framework.service.api.NetworkService;
import app.core.framework.service.api.ServiceResponse;
import app.core.framework.service.impl.*;
import app.framework.config.parser.ConfigLoader;
import app.framework.core.api.ActionInput;

import com.solteto.netxinvestor.nxcore.BaseApp;
import com.solteto.netxinvestor.nxcore.SimpleHTMLService;
import com.solteto.netxinvestor.nxcore.SimpleJSONService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {

    /** The container activity, recording the screens asked for. */
    public static class Host extends ContainerActivity implements ConfigurationProvider {
        /**
         * Configuration handed to the services; a test puts values such as activeAppVersion into
         * it.
         */
        final AppConfiguration config = new AppConfiguration();
        final List<String> screens = new ArrayList<>();

        @Override
        public Object getConfiguration() {
            return config;
        }

        @Override
        public void navigateToScreen(String screenId, ActionInput actionInput, ResultStatus status) {
            // Only records the id, so tests can assert which screens a service asked for and in
            // what order.
            screens.add(screenId);
        }
    }

    static final String EXPIRED = "Your last session is no longer valid.";
    private HttpServer server;
    /**
     * Written on the test thread and read on the server's thread, hence volatile; they stay 200
     * and empty until a test changes them.
     */
    private volatile int code = 200;
    private volatile String body = "";
    /**
     * Copy-on-write lists because the server thread and the handler append to them while the test
     * thread reads them.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<Object> results = new CopyOnWriteArrayList<>();
    /**
     * Each message delivered to this handler has its obj, the service response, appended to
     * results.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.obj));
    private BaseApp app;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + " "
                    + exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.getResponseHeaders().add("Set-Cookie", "sid=42");
            byte[] bytes = body.getBytes("UTF-8");
            // An empty body is sent with length -1, which tells the server there is no response
            // body.
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        app = (BaseApp) RuntimeEnvironment.getApplication();
        app.mobileBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        app.apiBaseUrl = app.mobileBaseUrl;
        // the first call creates the manager; later calls pick the base URL by identifier
        app.getServiceManager("GetVersionsService");
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends NetworkService> T load(String name) {
        T service = (T) app.getServiceManager(name).loadService(name, new ResultStatus());
        service.setScreenNavigator(new ScreenNavigator(host));
        return service;
    }

    private ServiceResponse send(NetworkService service, String method, String endpoint, boolean async)
            throws Exception {
        ServiceRequest request = service.createRequest();
        request.method = method;
        request.endpoint = endpoint;
        results.clear();
        // Both paths deliver the response through the handler, so the loop below serves either
        // one.
        if (async) service.sendRequestAsync(request, handler);
        else service.sendRequest(request, handler);
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds,
        // before results.get(0) fails on an empty list.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (ServiceResponse) results.get(0);
    }

    @Test
    public void xmlRequestAnswersOfflineOnceThenGetsAndPosts() throws Exception {
        NetworkService service = load("GetVersionsService");
        // The first request is answered from offline data without contacting the server, so calls
        // stays empty; later requests go to the server.
        assertEquals("1.0.4.0", send(service, "GET", null, true).getField("currentVersion"));
        assertTrue(calls.isEmpty());
        body = "<GetVersionsResponse><currentVersion>2.0</currentVersion></GetVersionsResponse>";
        assertEquals("2.0", send(service, "GET", null, true).getField("currentVersion"));
        // The parameters come from the service configuration: a GET puts them in the query with an
        // empty body and no cookie, while the POST below sends them as the body along with the sid
        // cookie set by the earlier response.
        String params = "appName=Demo+Invest&appVersion=1.0&deviceModel=sdk&platform=DROID";
        assertEquals("GET /GetVersions?" + params + "  null", calls.get(0));
        send(service, "POST", null, true);
        assertEquals("POST /GetVersions " + params + " sid=42", calls.get(1));
    }

    @Test
    public void firstAcceptingTransformerWinsSessionExpiryAndErrors() throws Exception {
        NetworkService service = load("GetVersionsService");
        // With offline mode off, even the first request reaches the server.
        service.setOfflineMode(false);
        // A fault carrying the expiry message is still returned as a response, but it also
        // navigates to UserIdScreen and shows an alert made of the app name and the message.
        body = "<Fault><code>7</code><MESSAGE>" + EXPIRED + "</MESSAGE></Fault>";
        assertEquals("7", send(service, "GET", null, false).getField("code"));
        assertEquals("[UserIdScreen]", host.screens.toString());
        assertEquals("Demo Invest\n" + EXPIRED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Responses are offered to the transformers in order, and the first that accepts one
        // builds the result: JSON here, and any other XML returned whole under MESSAGE.
        body = "{\"a\": {\"code\": 8}}";
        assertEquals("8", send(service, "GET", null, false).getField("code"));
        body = "<Other/>";
        assertEquals("<Other/>", send(service, "GET", null, false).getField("MESSAGE"));
        // No transformer accepts a blank body, so it becomes an ErrorResponse.
        body = " ";
        ServiceResponse response = send(service, "GET", null, false);
        assertTrue(response instanceof ErrorResponse);
        assertEquals("Response could not be interpreted. No transformation was found.", response.status.message);
        // A 500 status becomes an error whose message holds the code and reason phrase.
        code = 500;
        assertEquals("HTTP 500 Internal Server Error", send(service, "GET", null, false).status.message);
        ((ServiceHandler) service).requestBuilder.setParameters(new ConfigLoader()
                .load("<request><param name=\"x\">{Foo.BAR}</param></request>", new ResultStatus()).root);
        // A parameter that uses the unsupported {Foo.BAR} name fails the request, with the reason
        // given in the status.
        assertEquals("Foo.BAR: this special name is not supported", send(service, "GET", null, false).status.message);
    }

    @Test
    public void htmlRequestAndSessionFlag() throws Exception {
        SimpleHTMLService service = load("KeepAliveService");
        body = "<html><body>Hello</body></html>";
        // The text of the body element is returned as the body field, and only appVersion is sent
        // as a parameter.
        assertEquals("Hello", send(service, null, null, true).getField("body"));
        assertEquals("GET /KeepAlive?appVersion=1.0  null", calls.get(0));

        body = EXPIRED;
        // While isSessionValid is true, the expiry text does not navigate anywhere; the service
        // only records sessionValid.
        app.getSettings().getProperties().put("isSessionValid", "true");
        send(service, null, null, false);
        assertTrue(service.sessionValid && host.screens.isEmpty());
        app.getSettings().getProperties().put("isSessionValid", "false");
        // With the flag false, the request sets it back to true.
        send(service, null, null, false);
        assertEquals("true", app.getSettings().getProperties().get("isSessionValid"));
        host.config.values.put("activeAppVersion", "v1");
        app.getSettings().getProperties().put("isSessionValid", "false");
        // Running the RequestRunnable directly on the test thread with an empty request, once
        // activeAppVersion is set, leaves UserIdNewScreen then UserIdScreen recorded.
        new RequestRunnable(service, new ServiceRequest(), handler).run();
        assertEquals("[UserIdNewScreen, UserIdScreen]", host.screens.toString());
    }

    @Test
    public void jsonRequestPreprocessesBodiesAndUsesRequestEndpoint() throws Exception {
        SimpleJSONService service = load("GetAgreementService");
        // In offline mode, the configured sample data answers with agreementId 1.
        service.setOfflineMode(true);
        assertEquals("1", send(service, "GET", null, true).getField("agreementId"));
        service.setOfflineMode(false);
        // The leading newline and the top-level array do not stop the expiry message from being
        // found, and finding it also sends the user to UserIdScreen.
        body = "\n[{\"MESSAGE\": \"" + EXPIRED + "\"}]";
        // A null method goes out as POST, to the endpoint given on the request.
        assertEquals(EXPIRED, send(service, null, app.mobileBaseUrl + "Agreements", false).getField("MESSAGE"));
        assertEquals("POST /Agreements appName=Demo+Invest null", calls.get(0));
        assertEquals("[UserIdScreen]", host.screens.toString());
        // a later request without its own endpoint goes to the configured one
        send(service, null, null, false);
        // The sid cookie set by the previous response is now sent back.
        assertEquals("POST /GetAgreement appName=Demo+Invest sid=42", calls.get(1));
    }
}
