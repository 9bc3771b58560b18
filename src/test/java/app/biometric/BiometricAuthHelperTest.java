package app.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.url.filter.Environment;

import com.solteto.netxinvestor.views.NXIWebViewActivity;

import device.keystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BiometricAuthHelperTest {
    private static final String PAGE = "https://app.example/";
    private NXIWebViewActivity activity;
    /**
     * This holds every audit broadcast in arrival order; lastAudit reads only the newest.
     */
    private final List<Intent> audits = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            audits.add(intent);
        }
    };

    @Before
    public void setUp() {
        // the device: its keystore, a secure lock screen, a fingerprint sensor with one enrolled
        Security.addProvider(new AndroidKeyStoreProvider());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensorConnected(app, true);
        activity = Robolectric.buildActivity(NXIWebViewActivity.class).setup().get();
        // Only the audit action is registered, so other local broadcasts never reach audits.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("solteto.push_for_audit"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        // This undoes setUp's provider registration so that each test starts from the same
        // keystore setup.
        Security.removeProvider("AndroidKeyStore");
    }

    /**
     * Sets what the shadow BiometricManager reports to canAuthenticate;
     * availabilityFollowsTheDevice switches it during the test.
     */
    private static void sensorConnected(Context context, boolean connected) {
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(connected);
    }

    /**
     * With a null secret the bridge is skipped, so startBiometric unlocks, and only when
     * touchidpwdsaved is YES. If it returns early, biometricHelper still holds the previous
     * helper, which this method then returns.
     */
    private BiometricAuthHelper startFromPage(String secret) {
        if (secret != null) {
            activity.new NativeMobileBridge().setBiometricSecret(secret);
        }
        // The assert requires that a filter took the link rather than leaving it to the web view.
        assertTrue(activity.filterUrl("touchid://auth"));
        return activity.biometricHelper;
    }

    private BiometricPrompt.AuthenticationCallback callback() {
        // Reads the callback given to the prompt out of the activity's BiometricViewModel by
        // reflection. Calling it stands for the sensor.
        return ReflectionHelpers.callInstanceMethod(new ViewModelProvider(activity).get(BiometricViewModel.class), "getClientCallback");
    }

    // the sensor: a recognised finger, answered with the cipher the helper prepared
    private void sensorSucceeds() {
        BiometricPrompt.CryptoObject crypto = ReflectionHelpers.callInstanceMethod(
                new ViewModelProvider(activity).get(BiometricViewModel.class), "getCryptoObject");
        callback().onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto),
                ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)));
        // Idling runs the work the callback posted to the main thread before the asserts read its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastAudit() {
        // LocalBroadcastManager delivers on the main looper, so it is idled first. This throws if
        // no audit has arrived yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = audits.get(audits.size() - 1);
        return i.getStringExtra("featureId") + " " + i.getBooleanExtra("isSuccess", false) + " "
                + i.getStringExtra("params") + " " + i.getStringExtra("message");
    }

    @Test
    public void enrolmentSavesEncryptedSecretAndConfirms() {
        // A successful enrolment must copy dfphash to captureddfphash and remove token.
        activity.putPref("dfphash", "hash1");
        activity.putPref("token", "t");
        BiometricAuthHelper helper = startFromPage("s3cret");
        SharedPreferences prefs = helper.prefs;
        // Showing the prompt alone writes no IV; the IV is saved only after the sensor succeeds.
        assertFalse(prefs.contains("KEYSTORE_IV_NAME"));
        sensorSucceeds();
        assertTrue(prefs.contains("KEYSTORE_IV_NAME"));

        // 16-byte IV, then the secret and the 16-byte GCM tag
        assertEquals(16 + 6 + 16, Base64.decode(prefs.getString("SECRET_TEXT_NAME", null), Base64.NO_WRAP).length);
        assertEquals("YES", activity.getPref("touchidpwdsaved"));
        assertEquals("hash1", activity.getPref("captureddfphash"));
        assertNull(activity.getPref("token"));
        Environment env = Environment.getCurrent();
        // The enrolment leaves a cookie on the current environment's URL and sets baseurl from
        // that environment's host.
        assertTrue(CookieManager.getInstance().getCookie(env.toUrl()).contains("isTouchIdAlreadyEnabled=true"));
        assertEquals("https://" + env.host + "/", activity.getProperties().get("baseurl"));
        assertEquals("USETOUCH true savedSecret=true Success", lastAudit());

        // The confirmation dialog names the app, and its positive button closes it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fingerprint Unlock Enabled", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.appLabel));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unlockFillsTheSavedSecretIntoThePage() {
        startFromPage("s3cret");
        sensorSucceeds();
        // a re-enrolment the user cancels keeps the saved setup
        startFromPage("other");
        callback().onAuthenticationError(BiometricPrompt.ERROR_USER_CANCELED, "cancel");
        // touchidpwdsaved is YES and no secret is pending, so this decrypts. The page receives the
        // first secret, not "other", quoted through JSONObject.quote.
        BiometricAuthHelper helper = startFromPage(null);
        sensorSucceeds();
        assertEquals("fillCredentials(\"s3cret\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertEquals("USETOUCH true fetched=true,decrypted=true Decryption Complete", lastAudit());

        // an IV that does not match the wrapped key (as an earlier build left it): reported, not a crash
        helper.prefs.edit().putString("KEYSTORE_IV_NAME", Base64.encodeToString(new byte[12], Base64.NO_WRAP)).commit();
        // A wrong IV makes decryption fail. The page still gets fillCredentials with an empty
        // string, and the audit reports decrypted=false.
        startFromPage(null);
        sensorSucceeds();
        assertEquals("fillCredentials(\"\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertEquals("USETOUCH true fetched=true,decrypted=false Decryption Complete", lastAudit());

        // Every helper reads the same BiometricPrefs file, so this edit through an older helper
        // reaches the next one. Without the ciphertext the audit fails with fetchedSecret=false.
        helper.prefs.edit().remove("SECRET_TEXT_NAME").commit();
        startFromPage(null);
        sensorSucceeds();
        assertEquals("USETOUCH false fetched=true,fetchedSecret=false Nothing saved.. ignoring", lastAudit());
    }

    @Test
    public void eachErrorCodeTakesItsBranch() {
        // An enrolled setup, a cookie and a token give each error branch something it could
        // remove.
        startFromPage("s3cret");
        sensorSucceeds();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(PAGE, "s=1");
        activity.putPref("token", "t");

        // A timeout sets manual login, turns fingerprintrequired off, and puts the error code in
        // the audit.
        callback().onAuthenticationError(BiometricPrompt.ERROR_TIMEOUT, "timeout");
        assertEquals("true", activity.getPref("manuallogin"));
        assertEquals("false", activity.getPref("fingerprintrequired"));
        assertEquals("USETOUCH true authError=true,errCode=3 timeout", lastAudit());
        // A user cancel leaves the token. The hardware error that follows removes it but keeps the
        // cookie.
        callback().onAuthenticationError(BiometricPrompt.ERROR_USER_CANCELED, "cancel");
        assertEquals("t", activity.getPref("token"));
        callback().onAuthenticationError(BiometricPrompt.ERROR_HW_UNAVAILABLE, "other");
        assertNull(activity.getPref("token"));
        assertEquals("s=1", cookies.getCookie(PAGE));

        // Lockout clears the saved setup and all cookies but leaves touchidenabled unset.
        // No-biometrics, below, also writes touchidenabled NO.
        callback().onAuthenticationError(BiometricPrompt.ERROR_LOCKOUT, "lockout");
        assertEquals("NO", activity.getPref("touchidpwdsaved"));
        assertNull(activity.getPref("touchidenabled"));
        assertNull(cookies.getCookie(PAGE));

        // The cookie is set again so that the next branch's clearing can be seen.
        cookies.setCookie(PAGE, "s=1");
        callback().onAuthenticationError(BiometricPrompt.ERROR_NO_BIOMETRICS, "none");
        assertEquals("NO", activity.getPref("touchidenabled"));
        assertNull(cookies.getCookie(PAGE));
    }

    @Test
    public void availabilityFollowsTheDevice() {
        BiometricAuthHelper helper = startFromPage("s3cret");
        // An empty status means biometrics can be used, and features are listed fingerprint first,
        // then face.
        assertEquals("", helper.getAuthStatus());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FACE, true);
        assertEquals("[" + PackageManager.FEATURE_FINGERPRINT + ", " + PackageManager.FEATURE_FACE + "]",
                helper.getAvailableFeatures().toString());

        // Each step adds one fault to the earlier ones, so the expected status shows which check
        // wins. The keyguard check wins over canAuthenticate, the OS level over keyguard, and
        // missing features over canAuthenticate.
        sensorConnected(activity, false);
        assertEquals("canAuthenticate() 12", helper.getAuthStatus());
        // With the sensor disconnected no feature is reported, even though both are still
        // declared.
        assertTrue(helper.getAvailableFeatures().isEmpty());
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        assertEquals("KeyGuard-error", helper.getAuthStatus());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static, and the finally restores it so later tests see the real level even if
        // the assert fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            assertEquals("OS 27 denied", helper.getAuthStatus());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, false);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FACE, false);
        assertEquals("Bio not available", helper.getAuthStatus());
    }

    @Test
    public void resetKeysClearsTheHelperPrefsAndMakesANewKey() throws Exception {
        BiometricAuthHelper helper = startFromPage("s3cret");
        sensorSucceeds();
        // The key is deleted first, so the containsAlias check can only pass if resetKeys made a
        // new one.
        helper.keyStore.deleteEntry(helper.keyAlias);
        helper.resetKeys();
        assertTrue(helper.prefs.getAll().isEmpty());
        assertTrue(helper.keyStore.containsAlias(helper.keyAlias));
        assertFalse(helper.keyGenFailed);
    }
}
