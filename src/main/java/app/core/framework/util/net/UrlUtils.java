package app.core.framework.util.net;

/**
 * URL helpers of the services.
 */
public class UrlUtils {

    /**
     * True for a relative URL, one without a scheme such as "https://", which the service's base
     * URL must prefix.
     */
    public static boolean needsBaseUrl(String url) {
        return url != null && !url.contains("://");
    }
}
