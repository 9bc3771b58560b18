/*
 * Holds process-wide state for the app: region-based URLs and flags, lazily built shared objects
 * (service manager, settings, session, cookie store), named string lookups, request signing and a
 * TLS context that trusts a bundled certificate. setRegion needs to run before getServiceManager
 * or createSslContext, because it fills the URLs, the settings properties and the certificate
 * resource those methods read. getServiceManager copies web view cookies into the shared store
 * through addCookie and repoints the one shared manager's baseUrl on each call, so baseUrl
 * reflects the most recent call. Each lazily built object has its own lock field.
 */
package com.solteto.netxinvestor.nxcore;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import c.b.a.a.c.m.Helpers;
import app.container.AppComponents;
import app.container.ServiceManager;
import app.container.SessionHolder;
import app.core.framework.runtime.CookieStore;
import app.core.framework.runtime.messages.MessageBuilder;
import app.core.framework.service.impl.ResultStatus;
import app.core.framework.runtime.context.AppContext;

import com.solteto.netxinvestor.views.ReportErrorActivity;
import com.sagepointequipt.netxinvestor.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class BaseApp extends Application implements AppContext {

    /**
     * Set true by setRegion for UAT and QA, by getServiceManager for the account, keep-alive and
     * logout services, and cleared by getServiceManager in PROD before that check; setTestMode
     * overrides it directly.
     */
    public boolean testMode = false;
    public String apiBaseUrl;
    public String mobileBaseUrl;
    public String servicePath;
    /**
     * Copied into the settings properties as SYSTEM_APP_VERSION when getSettings first builds
     * them; resolveString takes App.VERSION from resources instead.
     */
    public String appVersion = "1.0.4.0";
    public ServiceManager serviceManager = null;
    public AppComponents settings = null;
    public CookieStore cookieStore = null;
    /**
     * Each lock guards one object: serviceLock the service manager and its baseUrl, settingsLock
     * the settings, cookieLock the cookie store, stringLock the strings map inside resolveString,
     * sessionLock the session.
     */
    public Object serviceLock = new Object();
    public Object settingsLock = new Object();
    public Object cookieLock = new Object();
    public Object stringLock = new Object();
    public Object sessionLock = new Object();
    public SessionHolder session = null;

    // Contains misc. hard-coded strings
    public Map<String,String> strings;

    // A map of package aliases
    public Map<String,String> packageAliases;

    public MessageBuilder messageBuilder;
    /**
     * Null until setRegion runs, which turns a null or empty name into PROD.
     */
    public String region;
    public SharedPreferences prefs;
    /**
     * Set only in the PROD case of setRegion, so it stays 0 elsewhere; createSslContext reads it
     * only in PROD.
     */
    public int certResId;

    /**
     * Fills the defaults before any lookup can read them; App. entries are later replaced from
     * resources by resolveString.
     */
    public BaseApp() {
        messageBuilder = new MessageBuilder();
        strings = new HashMap<String, String>();
        strings.put("App.VERSION","1.0");
        strings.put("App.NAME","Demo Invest");
        // Device entries start with null values, so hasString reports them as present while
        // resolveString treats them as missing and fills all four on the first Device. lookup.
        strings.put("Device.ID",null);
        strings.put("Device.MODEL",null);
        strings.put("Device.OS_VERSION",null);
        strings.put("Device.CATEGORY",null);
        strings.put("Constant.SUCCESS","0");
        strings.put("Constant.FAIL","1");
        strings.put("Constant.TRUE","TRUE");
        strings.put("Constant.FALSE","FALSE");
        strings.put("Constant.YES","YES");
        strings.put("Constant.NO","NO");

        // Keys are the prefixes expandPackageAlias looks for when followed by a dot.
        packageAliases = new HashMap<>();
        packageAliases.put("NXCORE","com.solteto.netxinvestor.nxcore");
        packageAliases.put("NXCHECKDEPOSIT","com.solteto.nxcheckdeposit.views");
    }
    /**
     * The first call builds and configures the manager; each call with an identifier then points
     * baseUrl at the base URL of that service. Any exception returns null; a failed first call
     * keeps no manager.
     */
    @Override
    public ServiceManager getServiceManager(String identifier) {
        // Declared outside the try so the finally block can close it whether configure succeeds or
        // throws.
        InputStream sm_in = null;
        String sm_xml;
        try {
            synchronized (serviceLock) {
                // The first call needs a non-null identifier, because it is compared below before
                // any null check and the resulting exception makes the call return null.
                if (serviceManager == null) {
                    // Load the service defs from a single file
                    ServiceManager manager = new ServiceManager();
                    AssetManager assetManager = getAssets();
                    sm_in = assetManager.open("managers/ServiceManager.xml");
                    sm_xml = Helpers.readText(sm_in);
                    ResultStatus status = new ResultStatus();
                    // Errors are read from status only after baseUrl and verbose are set.
                    manager.configure(this, sm_xml, status);
                    // Version and agreement calls use the mobile base URL
                    if(identifier.equalsIgnoreCase("GetVersionsService") ||
                            identifier.equalsIgnoreCase("GetAgreementService")){
                        manager.baseUrl = mobileBaseUrl;
                    } else {
                        manager.baseUrl = servicePath;
                    }
                    // Only the DEMODATA region turns verbose on; setRegion has no case for it, so
                    // its URLs keep whatever values they already held.
                    if ("DEMODATA".equals(region)) {
                        manager.verbose = true;
                    }
                    if(status.hasError()) {
                        // reportError starts the error screen and calls System.exit, so control
                        // does not normally reach the return below.
                        reportError("ServiceManager failed to initialize");
                        return null;
                    }
                    // Stored only after the status check, so a manager that reported errors is
                    // never kept.
                    serviceManager = manager;
                }
                // A null identifier on an existing manager returns it with baseUrl unchanged.
                if (identifier != null) {
                    // In PROD test mode is cleared first and then set again below for the account,
                    // keep-alive and logout services, so in every region those three leave
                    // testMode true.
                    if ("PROD".equals(region)) {
                        testMode = false;
                    }
                    if (identifier.equalsIgnoreCase("AccountService") ||
                            identifier.equalsIgnoreCase("KeepAliveService") ||
                            identifier.equalsIgnoreCase("LogoutService")) {
                        serviceManager.baseUrl = apiBaseUrl;
                        testMode = true;
                    }else if(identifier.equalsIgnoreCase("GetVersionsService") ||
                            identifier.equalsIgnoreCase("GetAgreementService")){
                        serviceManager.baseUrl = mobileBaseUrl;
                    } else {
                        // Copy the web view cookies for the base URL into the cookie store
                        CookieManager cookieManager = CookieManager.getInstance();
                        // Cookies are taken for the baseurl property, which setRegion sets to
                        // apiBaseUrl, while the request itself goes to mobileBaseUrl below.
                        String urlWithCookies = getSettings().getProperties().get("baseurl");
                        if (!TextUtils.isEmpty(urlWithCookies)) {
                            String cookies = cookieManager.getCookie(urlWithCookies);
                            if (cookies != null) {
                                // Each ';'-separated piece goes through addCookie as a non-session
                                // cookie, so a header such as "a=1; b=2" makes two calls.
                                String[] cooks = cookies.split(";");
                                for (int i = 0; i < cooks.length; i++) {
                                    addCookie(cookies.split(";")[i], false);
                                }
                                CookieSyncManager.getInstance().sync();
                            }
                        }
                        serviceManager.baseUrl = mobileBaseUrl;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (sm_in != null) {
                    sm_in.close();
                }
            } catch (IOException e) {
            }
        }
        // A null identifier after the first call returns the existing manager with baseUrl left as
        // the last call set it.
        return serviceManager;
    }

    @Override
    public void setTestMode(boolean value) {
        testMode = value;
    }

    @Override
    public boolean isTestMode() {
        return testMode;
    }

    /**
     * After setRegion both properties hold apiBaseUrl, so the preference for a non-empty
     * ssobaseurl matters only once one of them is changed.
     */
    @Override
    public String getServiceBaseUrl(){
        String baseurl = getSettings().getProperties().get("baseurl");
        String ssourl = getSettings().getProperties().get("ssobaseurl");
        if(!TextUtils.isEmpty(ssourl)){
            baseurl = ssourl;
        }
        return baseurl;
    }

    /**
     * Maps the region to the three base URLs, the test flag and, for PROD, the certificate
     * resource, then writes them into the settings properties.
     */
    @Override
    public void setRegion(String region) {
        this.region = region;
        if (region == null || region.isEmpty()) {
            this.region = "PROD";
        }
        // Stored before the switch, so even an unrecognised region name is recorded.
        getSettings().getProperties().put("Region", this.region);

        switch (this.region) {
            case "UAT":
                testMode = true;
                apiBaseUrl = "https://portal-test.example/";
                mobileBaseUrl = "https://app-test2.example/";
                servicePath = "";
                break;
            case "QA":
                testMode = true;
                apiBaseUrl = "https://portal-test.example/";
                mobileBaseUrl = "https://app-test1.example/";
                servicePath = "";
                break;
            // XAT and PROD leave testMode as it was.
            case "XAT":
                apiBaseUrl = "https://portal-test.example/";
                mobileBaseUrl = "https://app-test3.example/";
                servicePath = "";
                break;
            case "PROD":
                certResId = R.raw.certfile;
                apiBaseUrl = "https://portal.example/";
                mobileBaseUrl = "https://app.example/";
                servicePath = "";
                break;
            // An unrecognised region keeps the URLs from any earlier call, or null on the first,
            // and those values are still written below.
            default:
                break;
        }
        getSettings().getProperties().put("baseurl", apiBaseUrl);
        getSettings().getProperties().put("ssobaseurl", apiBaseUrl);
        // createSslContext requires this TRUE value together with region PROD.
        getSettings().getProperties().put("certPin",  "TRUE");
        // Only non-PROD regions are saved to preferences; commit writes synchronously before
        // returning.
        if (!"PROD".equals(this.region)) {
            prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Region", this.region);
            editor.commit();
        }
    }

        @Override
        public String getRegion () {
            return region;
        }

        /**
         * Converts the width to density-independent pixels: 1080 px at 480 dpi gives 1080 / 3 =
         * 360, a phone; 1600 px at 320 dpi gives 800, not a phone.
         */
        @Override
        public boolean isPhone () {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / (dm.densityDpi / 160f);
            if (screenWidth < 600) {
                return true;
            }
            return false;
        }

        @Override
        public void reset () {
        }

        @Override
        public Context getContext () {
            return getApplicationContext();
        }

        @Override
        public AssetManager getAssetManager () {
            return getAssets();
        }

        @Override
        public MessageBuilder getMessageBuilder () {
            return messageBuilder;
        }

        @Override
        public void addCookieString (String cookie){
            addCookie(cookie, false);
        }

        /**
         * Creates the store on first use under cookieLock, then keeps a new cookie with only the
         * parsed name and value, so attributes such as Path or Expires are dropped.
         */
        @Override
        public void addCookie (String cookieStr, boolean sessionCookie){
            synchronized (cookieLock) {
                if (cookieStore == null) {
                    cookieStore = new CookieStore();
                }
                synchronized (cookieStore) {
                    // HttpCookie.parse throws IllegalArgumentException on text it cannot parse,
                    // which getServiceManager turns into a null result; only the first parsed
                    // cookie is used, so "sid=abc; Path=/" stores sid with value abc.
                    List<HttpCookie> parsedCookie = HttpCookie.parse(cookieStr);
                    String name = parsedCookie.get(0).getName();
                    String value = parsedCookie.get(0).getValue();
                    HttpCookie httpCookie = new HttpCookie(name, value);
                    cookieStore.add(httpCookie, sessionCookie);
                }
            }
        }

        /**
         * With no store yet, the first call creates an empty one and returns null rather than an
         * empty string.
         */
        @Override
        public String getCookies () {
            synchronized (cookieLock) {
                if (cookieStore == null) {
                    cookieStore = new CookieStore();
                    return null;
                }
            }
            synchronized (cookieLock) {
                return cookieStore.getCookieString();
            }
        }

        /**
         * status is touched only on a miss, so it may be null when the name is already cached with
         * a non-null value.
         */
        @Override
        public String resolveString (String name, ResultStatus status){
            synchronized (stringLock) {
                // First check our static hash map
                String value = strings.get(name);
                if (value != null) {
                    return value;
                }

                // Okay if not found, try dynamic namespaces
                status.setSucceeded();
                // App values: App.VERSION - app version, App.NAME - app name
                if (name.startsWith("App.")) {
                    // App.NAME and App.VERSION start non-null, so this branch runs only for other
                    // App. names: it reloads both from resources and, for a name like App.BUILD,
                    // returns null with status still succeeded.
                    String appName = getString(R.string.app_name);
                    String appVersion = getString(R.string.app_version);
                    strings.put("App.NAME", appName);
                    strings.put("App.VERSION", appVersion);
                    return strings.get(name);
                } else
                    // Device values: Device.ID - device identifier, Device.MODEL - device model
                    if (name.startsWith("Device.")) {
                        // Cache fixed device values in the hashmap
                        strings.put("Device.ID", "KK");
                        // Fixed values rather than readings from the device; once stored, Device.
                        // lookups hit the map, and an unlisted Device. name returns null with
                        // status succeeded.
                        strings.put("Device.MODEL", "sdk");
                        strings.put("Device.OS_VERSION", "2.4.2");
                        strings.put("Device.CATEGORY", "DROID");
                        return strings.get(name);
                    }
                // Pass an error back to the calling function
                status.setFailed();
                status.message = name + ": this special name is not supported";
                return null;
            }
        }

        @Override
        public String getAppName () {
            // Reads the map directly, so it returns the constructor value until an App. lookup
            // reloads it from resources.
            return strings.get("App.NAME");
        }
        /**
         * Replaces every occurrence of the first alias whose "ALIAS." appears in the name, so
         * NXCORE.views.Main becomes the mapped package followed by .views.Main; HashMap order
         * decides which alias wins when both appear, and a name with none comes back unchanged.
         */
        @Override
        public String expandPackageAlias (String name){
            for (String key : packageAliases.keySet()) {
                if (name.contains(key + ".")) {
                    name = name.replace(key, packageAliases.get(key));
                    break;
                }
            }
            return name;
        }

        /**
         * Checks keys only, so a Device. entry still holding null counts as present.
         */
        @Override
        public boolean hasString (String name){
            return strings.containsKey(name);
        }

        /**
         * Rebuilds the base from the same inputs, hashes it and compares hex case-insensitively,
         * returning 1 on a match and 2 otherwise; a timestamp not in the expected format throws
         * ParseException instead.
         */
        @Override
        public int verifySignature (Map < String, String > parms, String timeStamp, String
        hexedHash) throws NoSuchAlgorithmException, ParseException {
            String sigBase = buildSignatureBase(parms, timeStamp);
            String verification = sha256Hex(sigBase);
            if (verification.equalsIgnoreCase(hexedHash)) {
                return 1;
            }
            return 2;
        }

        /**
         * Joins only the values, in ascending key order, with '|' between them and then "==" plus
         * epoch seconds: {b=2, a=1} at epoch 1700000000 gives "1|2==1700000000", and an empty map
         * gives just "==" and the seconds.
         */
        @Override
        public String buildSignatureBase (Map < String, String > parms, String timeStamp) throws
        ParseException {
            // sort a copy of the incoming hash map of parameters to sign.
            TreeMap<String, String> sorted = new TreeMap<String, String>();
            // TreeMap orders keys by case-sensitive String order, so "B" sorts before "a", and a
            // null key throws NullPointerException.
            sorted.putAll(parms);
            // Concatenate the parms, sorted by key asc and delimited with '|'
            String sigBase = "";
            int numParms = sorted.size();
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                sigBase += entry.getValue();
                // The countdown keeps a '|' from following the last value.
                if (numParms > 1) {
                    sigBase += "|";
                }
                --numParms;
            }
            // Form the epoch seconds (with no milliseconds) of the US/Eastern time stamp.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy,HH:mm:ss", Locale.US);
            // Fixing the zone makes the epoch independent of the device's own time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
            Date date = sdf.parse(timeStamp);
            long epochSecs = date.getTime() / 1000;
            // Append the epoch to the param base
            sigBase += "==" + epochSecs;
            return sigBase;
        }

        /**
         * Returns the SHA-256 digest of base as 64 lowercase hex characters.
         */
        @Override
        public String sha256Hex (String base) throws NoSuchAlgorithmException {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, which decides how non-ASCII text is
            // hashed.
            md.update(base.getBytes());
            byte[] digest = md.digest();

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // keeping a leading zero: byte 0x0a gives 266, "10a", then "0a"; byte -1 gives
                // 511, "1ff", then "ff".
                sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        }

        /**
         * Returns the same string whatever the region or the certPin property.
         */
        @Override
        public String getCertPin () {
            return "C4:85:B6:BF:81:1A:3F:54:DF:2E:3E:3C:04:32:F1:55:43:1B:08:F3";
        }

        /**
         * Creates one holder on first use under sessionLock; later calls return that same holder.
         */
        @Override
        public SessionHolder getSession () {
            try {
                synchronized (sessionLock) {
                    if (session == null) {
                        session = new SessionHolder();
                    }
                }
            } catch (Exception x) {
                return null;
            }
            return session;
        }

        @Override
        public AppComponents getSettings () {
            try {
                synchronized (settingsLock) {
                    if (settings == null) {
                        settings = new AppComponents();
                        // The back-reference is set before the settings' property store is first
                        // used.
                        settings.app = this;
                        settings.getProperties().put("SYSTEM_APP_VERSION", appVersion);
                    }
                }
            } catch (Exception x) {
                return null;
            }
            return settings;
        }

        /**
         * Opens the error screen in a fresh task that replaces any existing one, then ends the
         * process, so callers should treat this as not returning.
         */
        public final void reportError (String message){
            Context context = getApplicationContext();
            Intent intent = new Intent(context, ReportErrorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("ERROR_MESSAGE", message);
            this.startActivity(intent);
            // Terminate the app
            System.exit(0);
        }

        /**
         * Returns a TLS context trusting the certificates in the private "newstore" key store,
         * only when region is PROD and certPin equals TRUE ignoring case; otherwise, or on any
         * exception, null.
         */
        @Override
        public SSLContext createSslContext () {
            SSLContext sslContext = null;
            FileOutputStream os = null;
            InputStream caInput = null;
            InputStream in = null;

            try {
                // If certPin is absent, equalsIgnoreCase throws and the catch gives null;
                // setRegion always sets it.
                if ("PROD".equals(region) && getSettings().getProperties().get("certPin").equalsIgnoreCase("TRUE")) {
                    try {
                        in = openFileInput("newstore");
                    } catch (FileNotFoundException fe) {
                        // Load the prod cert info from local file ...
                        caInput = getApplicationContext().getResources().openRawResource(certResId);
                        // Generate a local KeyStore which contains the prod cert for use
                        // when establishing the https connection
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate cert = (X509Certificate) cf.generateCertificate(caInput);
                        os = openFileOutput("newstore", MODE_PRIVATE);
                        // Built once and saved with an empty password; later calls open the file
                        // and skip the raw resource, so changing that resource has no effect while
                        // the file exists.
                        KeyStore keyStoreca = KeyStore.getInstance("BKS");
                        // load(null, null) initialises an empty store, which is needed before an
                        // entry can be set.
                        keyStoreca.load(null, null);
                        keyStoreca.setCertificateEntry("prod", cert);
                        keyStoreca.store(os, new char[0]);
                        os.close();
                        in = openFileInput("newstore");
                    }
                    if (in != null) {
                        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("PKIX");
                        KeyStore keyStore = KeyStore.getInstance("BKS");
                        // Load the contents of the newstore file from above
                        keyStore.load(in, new char[0]);
                        in.close();

                        // The trust managers check server chains against this store's certificates
                        // instead of the system ones.
                        trustManagerFactory.init(keyStore);
                        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                        sslContext = SSLContext.getInstance("TLS");
                        // No key managers are given, so the context presents no client
                        // certificate.
                        sslContext.init(null, trustManagers, new SecureRandom());
                    }
                }
            } catch (Exception x) {
                sslContext = null;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ie0) {
                }
                try {
                    if (caInput != null) {
                        caInput.close();
                    }
                } catch (IOException ie0) {
                }
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException ie0) {
                }
            }
            return sslContext;
        }

        /**
         * Always null rather than TRUE or FALSE, so a caller unboxing it to boolean gets a
         * NullPointerException.
         */
        @Override
        public Boolean getOptionalFlag () {
            return null;
        }

    }
