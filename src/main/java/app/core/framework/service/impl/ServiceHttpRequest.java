/*
 * get, post and fetchHtml all go through call, which differs only by method and Accept header.
 * context and url must be set before any call. The context supplies the SSL context and the cookie
 * header, and keeps the cookies the server sets. Failures are reported through the status instead
 * of being thrown, and the connection is disconnected on every path.
 */
package app.core.framework.service.impl;

import c.b.a.a.c.m.Helpers;
import app.core.framework.runtime.context.AppContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * One HTTP call of a service to url. The request input goes in the query of a GET and in the form
 * body of a POST; the context's cookies are sent and the cookies the server sets are kept in it.
 * A failure or an HTTP error status fails the status and gives null.
 */
public class ServiceHttpRequest {

    /**
     * Used on every request for the cookies, and on https ones for the SSL context.
     */
    public AppContext context = null;
    /**
     * May already carry a query, in which case GET parameters are joined to it with "&".
     */
    public String url = null;

    public String get(RequestInput input, ResultStatus status) {
        return call("GET", input, null, status);
    }

    public String post(RequestInput input, ResultStatus status) {
        return call("POST", input, null, status);
    }

    /**
     * Same as get, but asks for HTML through the Accept header.
     */
    public String fetchHtml(RequestInput input, ResultStatus status) {
        return call("GET", input, "text/html", status);
    }

    /**
     * Only "POST" sends a body; any other method sends no body and gets no query appended.
     */
    public String call(String method, RequestInput input, String accept, ResultStatus status) {
        HttpURLConnection connection = null;
        try {
            String query = encode(input);
            String target = url;
            if (method.equals("GET") && query.length() > 0) {
                target += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method);
            // use the pinned certificate for https, when the context gives one
            if (connection instanceof HttpsURLConnection) {
                SSLContext sslContext = context.createSslContext();
                if (sslContext != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
                }
            }
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            String cookies = context.getCookies();
            if (cookies != null && cookies.length() > 0) {
                connection.setRequestProperty("Cookie", cookies);
            }
            if (method.equals("POST")) {
                // The body is the same encoded query as UTF-8 bytes; an empty input sends an empty
                // body.
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request; cookies are stored before the status check, so an
            // error response's cookies are kept too.
            int code = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // Names are compared ignoring case, and the status line's null key never matches.
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String cookie : header.getValue()) {
                        context.addCookieString(cookie);
                    }
                }
            }
            // The body of an error response is not read; the message reads like "HTTP 404 Not
            // Found".
            if (code >= 400) {
                status.setFailed();
                status.message = "HTTP " + code + " " + connection.getResponseMessage();
                return null;
            }
            InputStream in = connection.getInputStream();
            String text = Helpers.readText(in);
            in.close();
            return text;
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O failure, ends here.
            status.setFailed();
            status.setException(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A null input gives "". A null value is sent empty, as "a=". Pairs follow the RequestInput's
     * insertion order.
     */
    static String encode(RequestInput input) throws java.io.UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (input == null) return "";
        for (Map.Entry<String, String> entry : input.entrySet()) {
            if (query.length() > 0) query.append('&');
            String value = entry.getValue() == null ? "" : entry.getValue();
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return query.toString();
    }
}
