/*
 * Checks that PDF links opened in the web view activity are downloaded, saved and handed to a PDF
 * viewer, and that a failed download shows a toast instead. The Server rule starts a local HTTP
 * server before each test and stops it after, and url() turns a path into a link to it.
 * assertViewerGetsPdf polls the main looper until the activity starts a viewer, then compares the
 * saved file with the served bytes. PopupWebViewFragmentTest reuses both the rule and this helper.
 */
package app.core.web.support;

import static com.solteto.netxinvestor.views.NXIWebViewActivityTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.solteto.netxinvestor.views.NXIWebViewActivity;
import com.solteto.netxinvestor.views.NXIWebViewActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PdfDownloadTaskTest {
    /**
     * Served for every path except one ending in missing.pdf, and compared byte for byte with the
     * saved file.
     */
    static final byte[] PDF = "%PDF-1.4 statement".getBytes();

    /** A server on 127.0.0.1: a path ending in missing.pdf is 404, any other is the PDF. */
    public static class Server extends ExternalResource {
        private HttpServer server;

        @Override
        protected void before() throws Exception {
            // FileProvider keeps the files folder it first saw; each Robolectric test has its own
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // Port 0 lets the system pick a free port; url() reads the real one back from the
            // bound address.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                boolean missing = exchange.getRequestURI().getPath().endsWith("missing.pdf");
                // A length of 0 sends the body chunked, so the 200 reply can stream the PDF
                // without a declared length and the 404 reply ends with an empty body.
                exchange.sendResponseHeaders(missing ? 404 : 200, 0);
                exchange.getResponseBody().write(missing ? new byte[0] : PDF);
                exchange.close();
            });
            server.start();
        }

        @Override
        protected void after() {
            server.stop(0);
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }
    }

    @Rule
    public Server server = new Server();

    /** Waits for the viewer that the download starts, and checks it. */
    public static void assertViewerGetsPdf(Activity activity) throws Exception {
        Intent viewer = null;
        // Up to 500 passes of 10 ms gives the background download about five seconds. Each pass
        // idles the main looper so that results posted from the task run. If no viewer starts,
        // viewer stays null and the next line fails with a NullPointerException.
        for (int i = 0; i < 500 && viewer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File file = new File(activity.getFilesDir(), "document.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));
        // Deleting the file makes a second call check a fresh download rather than the first one's
        // leftovers.
        file.delete();
    }

    @Test
    public void pdfAndDocumentLinksDownloadToTheViewer() throws Exception {
        NXIWebViewActivity activity = NXIWebViewActivityTest.launch();
        assertTrue(click(activity.webView, server.url("/statement.pdf")));
        // The bar shows while the download runs and is hidden once the viewer starts.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertViewerGetsPdf(activity);
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        // This link has no .pdf ending, yet it takes the same download path; the server returns
        // the PDF for it too.
        assertTrue(click(activity.webView, server.url("/accounts/CONFIRMS/view?id=3")));
        assertViewerGetsPdf(activity);
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        NXIWebViewActivity activity = NXIWebViewActivityTest.launch();
        // get waits up to five seconds for the background part; the idle that follows runs the
        // main-thread step that shows the toast.
        new PdfDownloadTask(activity, activity, activity.progressBar)
                .execute(server.url("/missing.pdf"), null, null).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The document could not be downloaded.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
