package c.b.a.a.c.m;

import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for merged helper code that no package serves: only the members this app calls, each
 * written from what its callers need.
 */
public final class Helpers {

    private Helpers() {
    }

    /** True when the text reads as true ("true", "yes", "y" or "1", in any case). */
    public static boolean readsAsTrue(String text) {
        String t = text.trim();
        return t.equalsIgnoreCase("true") || t.equalsIgnoreCase("yes") || t.equalsIgnoreCase("y") || t.equals("1");
    }

    /** True on the main (UI) thread. */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Reads the whole stream as UTF-8 text. */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Turns on what a portal page needs in a web view: JavaScript, DOM storage and page caching. */
    public static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
