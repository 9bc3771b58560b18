/*
 * Gives services, screens and helpers one view of the application: service managers, test mode and
 * region, the Android context and assets, a cookie jar for HTTP calls, string resolution,
 * signature checks and the SSL setup used to reach the service hosts.
 */
package app.core.framework.runtime.context;

import android.content.Context;
import android.content.res.AssetManager;

import app.container.AppComponents;
import app.container.ServiceManager;
import app.container.SessionHolder;
import app.core.framework.runtime.messages.MessageBuilder;
import app.core.framework.service.impl.ResultStatus;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * The application as services, screens and helpers see it.
 */
public interface AppContext {

    ServiceManager getServiceManager(String identifier);

    void setTestMode(boolean value);

    boolean isTestMode();

    String getServiceBaseUrl();

    void setRegion(String region);

    String getRegion();

    boolean isPhone();

    void reset();

    Context getContext();

    AssetManager getAssetManager();

    MessageBuilder getMessageBuilder();

    /**
     * ServiceHttpRequest passes each Set-Cookie header value of a response here.
     */
    void addCookieString(String cookie);

    void addCookie(String cookieStr, boolean sessionCookie);

    /**
     * ServiceHttpRequest sends a non-empty result as the Cookie header of every request.
     */
    String getCookies();

    /**
     * DefaultRequestBuilder calls this with the text inside braces, so "{App.VERSION}" arrives as
     * "App.VERSION", and it stops building once the status has an error.
     */
    String resolveString(String name, ResultStatus status);

    String getAppName();

    /**
     * DefaultConfigParser applies this to each class name of a service XML.
     */
    String expandPackageAlias(String name);

    boolean hasString(String name);

    int verifySignature(Map<String, String> parms, String timeStamp, String hexedHash)
            throws NoSuchAlgorithmException, ParseException;

    String buildSignatureBase(Map<String, String> parms, String timeStamp) throws ParseException;

    String sha256Hex(String base) throws NoSuchAlgorithmException;

    String getCertPin();

    SessionHolder getSession();

    AppComponents getSettings();

    /**
     * ServiceHttpRequest installs its socket factory on https connections; null leaves the
     * platform default.
     */
    SSLContext createSslContext();

    Boolean getOptionalFlag();
}
