/*
 * Keeps a secret string behind a biometric prompt by wrapping a random 32-byte AES key with an
 * AES-GCM key held in the keystore under keyAlias. createKey makes the keystore key; createPrompt
 * builds the prompt and its callback; startAuthentication initializes the keystore cipher and
 * hands it to the prompt. On success the callback either creates, wraps and stores a new AES key
 * and encrypts the secret with it (encryptMode), or unwraps the stored key and decrypts the saved
 * secret for the host. The wrapped key, its IV and the encrypted secret live in prefs, and results
 * go out as local audit broadcasts. keyStore, keyGenerator and prefs are not set by the
 * constructor, so callers assign them before any other call.
 */
package app.biometric;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.url.filter.Environment;
import app.webview.popup.DismissClickListener;

import com.solteto.netxinvestor.views.NXIWebViewActivity;
import com.sagepointequipt.netxinvestor.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("ApplySharedPref")
public class BiometricAuthHelper implements TextView.OnEditorActionListener {

    /**
     * Reloaded with load(null) before each lookup; the key under keyAlias is fetched from it by
     * getSecretKey.
     */
    public KeyStore keyStore;
    /**
     * Initialized and used only by createKey, with a 256-bit AES/GCM spec.
     */
    public KeyGenerator keyGenerator;
    /**
     * Built by createPrompt and used by startAuthentication, so createPrompt must run first.
     */
    public BiometricPrompt biometricPrompt;
    /**
     * Cast to the concrete web-view host activity at every use, so it must be that activity or
     * each callback throws ClassCastException.
     */
    public BiometricHost hostActivity;
    /**
     * Holds the wrapped AES key under keyAlias, its GCM IV under KEYSTORE_IV_NAME and the
     * encrypted secret under SECRET_TEXT_NAME; resetKeys clears the whole file.
     */
    public SharedPreferences prefs;
    public Context context;
    /**
     * Raw AES key after a successful prompt: freshly generated in enrollment, unwrapped on unlock,
     * and null when unwrapping failed.
     */
    public byte[] aesKey;
    public String promptTitle, promptDescription, promptSubtitle, promptNegativeText;

    /**
     * Selects enrollment (true) or unlock (false); startAuthentication and the success callback
     * both read it, so it must not change while a prompt is showing.
     */
    public Boolean encryptMode = false;
    /**
     * Set to true by a failed createKey and back to false by a successful one; while true,
     * getAvailableFeatures offers nothing.
     */
    public Boolean keyGenFailed = false;
    /**
     * Used both as the keystore alias and as the preference key of the wrapped AES key.
     */
    public String keyAlias = "NXI_KEY_NAME";

    /**
     * context must be a FragmentActivity, because createPrompt casts it to one.
     */
    public BiometricAuthHelper(Context context, BiometricHost hostActivity) {
        this.context = context;
        this.hostActivity = hostActivity;
    }

    /**
     * Clearing first matters: createKey returns early while prefs still contain keyAlias, so only
     * after the commit can it generate a new key, asking for StrongBox first; nothing is generated
     * when getAuthStatus reports a problem.
     */
    public void resetKeys() {
        SharedPreferences.Editor spe = prefs.edit();
        spe.clear();
        spe.commit();
        if (TextUtils.isEmpty(getAuthStatus())) {
            createKey(keyAlias,true);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    /**
     * Returns the PackageManager feature names, fingerprint before face; for example, a device
     * with only fingerprint hardware and usable biometrics gets a single entry, and a failed key
     * generation or a non-empty getAuthStatus gives an empty list.
     */
    public List<String> getAvailableFeatures() {
        List<String> features = new ArrayList<>();
        if (!keyGenFailed && TextUtils.isEmpty(getAuthStatus())) {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                features.add(PackageManager.FEATURE_FINGERPRINT);
            }
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE)) {
                features.add(PackageManager.FEATURE_FACE);
            }
        }
        return features;
    }

    /**
     * Prepares the Keystore cipher and shows the prompt; the crypto happens in the callback. In
     * encrypt mode the IV is saved with the wrapped key after the prompt, so a later unlock can
     * rebuild the same GCM parameters. Any init failure leaves cipher null and no prompt is shown.
     */
    public final void startAuthentication() {
        Cipher cipher = null;
        try {
            keyStore.load(null);
            cipher = getCipher();
            if (encryptMode) {
                // No IV is supplied here; the key demands randomized encryption, so the IV comes
                // from initialization and the callback reads it back with getIV().
                cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), cipher.getParameters());
            } else {
                // Written by the enrollment callback, so unlock mode expects an earlier enrollment
                // to have stored it.
                String prefIvString = prefs.getString("KEYSTORE_IV_NAME", null);
                // Tag length is in bits: 128 is the full 16-byte GCM tag. The IV must be the one
                // saved with the wrapped key.
                cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), new GCMParameterSpec(128, Base64.decode(prefIvString, Base64.NO_WRAP)));
            }

        } catch (KeyPermanentlyInvalidatedException e) {
            // Raised once the key is invalidated, for instance by a new biometric enrollment (see
            // createKey); the host drops its biometric setup and cookies, and the null cipher
            // skips the prompt.
            Log.getStackTraceString(e);
            ((NXIWebViewActivity) hostActivity).clearBiometricSetup();
            ((NXIWebViewActivity) hostActivity).clearCookies();
            cipher = null;
        } catch (IOException | CertificateException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            // A failure here sends two events: this one with the exception message and the generic
            // Cipher Init Error event below.
            Log.getStackTraceString(e);
            HashMap<String, Object> param = new HashMap<>();
            ArrayList<String> params = new ArrayList<>();
            param.put("featureId", "ERRTOUCH");
            param.put("isSuccess", false);
            params.add("initCipher=true");
            param.put("params", params.toArray());
            param.put("message", e.getMessage());
            sendAuditEvent(param);
            cipher = null;
        }

        // Binding the cipher to the prompt is required, because the key needs user authentication
        // for each use and doFinal only works after the prompt succeeds.
        if (cipher != null) {
            BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
            biometricPrompt.authenticate(getPromptInfo(promptTitle, promptSubtitle, promptNegativeText), cryptoObject);
        } else {
            // Reached after any init failure, including key invalidation, so every skipped prompt
            // leaves an audit trace.
            HashMap<String, Object> param = new HashMap<>();
            ArrayList<String> params = new ArrayList<>();
            param.put("featureId", "ERRTOUCH");
            param.put("isSuccess", false);
            param.put("params", params.toArray());
            param.put("message", "Cipher Init Error");
            sendAuditEvent(param);
        }

    }

    /**
     * The builder rejects an empty negative-button text when device credentials are not allowed,
     * so promptNegativeText must be set before startAuthentication.
     */
    private BiometricPrompt.PromptInfo getPromptInfo(String pTitle, String pSubtitle, String pCancelTitle) {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(pTitle)
                .setSubtitle(pSubtitle)
                .setNegativeButtonText(pCancelTitle)
                .build();
    }

    /**
     * An empty string means biometrics can be used; otherwise a reason comes back, checked in
     * order: Android version, device lock, biometric hardware feature, then enrollment. For
     * example, API 27 returns "OS 27 denied".
     */
    public final String getAuthStatus() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return String.format("OS %s denied", Build.VERSION.SDK_INT);
        }

        if (keyguardManager == null || !keyguardManager.isDeviceSecure()) {
            return "KeyGuard-error";
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) || packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)) {
            BiometricManager biometricManager = null;
            FingerprintManagerCompat moreCompat = null;
            // Only API 28 reaches the else branch, since lower versions returned above; it falls
            // back to the fingerprint-only compat manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                biometricManager = context.getSystemService(BiometricManager.class);
            } else {
                moreCompat = FingerprintManagerCompat.from(context);
            }
            // The compat result is mapped onto BiometricManager codes: hardware with fingerprints
            // gives SUCCESS, hardware without any gives NONE_ENROLLED, and no hardware gives
            // NO_HARDWARE.
            int canAuthenticate = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                    biometricManager.canAuthenticate()
                    : moreCompat.isHardwareDetected()
                    ? moreCompat.hasEnrolledFingerprints() ? BiometricManager.BIOMETRIC_SUCCESS : BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED : BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
            // Only these three codes block; any other result, success included, counts as usable
            // and returns "".
            if ((canAuthenticate != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE)
                    && (canAuthenticate != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
                    && (canAuthenticate != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE)) {
                return "";
            }
            // The code is computed again for the message; with nothing enrolled this reads
            // "canAuthenticate() 11", since BIOMETRIC_ERROR_NONE_ENROLLED is 11.
            return String.format("canAuthenticate() %s", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                    biometricManager.canAuthenticate() : moreCompat.isHardwareDetected() ? moreCompat.hasEnrolledFingerprints() ? 0 : BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED : BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE);
        }
        // Reached when the device reports neither fingerprint nor face hardware.
        return "Bio not available";
    }


    /**
     * secretText is captured by the callback and used only in encrypt mode; callbacks run on the
     * main thread through the main executor.
     */
    public final BiometricPrompt createPrompt(final String secretText) {
        Executor executor = ContextCompat.getMainExecutor(context);
        biometricPrompt = new BiometricPrompt((FragmentActivity) context, executor, new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                HashMap<String, Object> param = new HashMap<>();
                ArrayList<String> params = new ArrayList<>();
                param.put("featureId", "USETOUCH");
                param.put("isSuccess", true);
                params.add("authError=true");
                params.add("errCode=" + errorCode);
                param.put("params", params.toArray());
                param.put("message", errString);
                sendAuditEvent(param);
                switch (errorCode) {
                    // A timeout switches the host to manual login and returns before cookies are
                    // cleared.
                    case BiometricPrompt.ERROR_TIMEOUT:
                        ((NXIWebViewActivity) hostActivity).putPref("manuallogin", "true");
                        ((NXIWebViewActivity) hostActivity).setFingerprintRequired("false");
                        return;
                    // Cancellation and storage errors change nothing beyond the audit event.
                    case BiometricPrompt.ERROR_NO_SPACE:
                    case BiometricPrompt.ERROR_CANCELED:
                    case BiometricPrompt.ERROR_USER_CANCELED:
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                        return;
                    // A temporary lockout clears the biometric setup and breaks out to the cookie
                    // clearing after the switch.
                    case BiometricPrompt.ERROR_LOCKOUT:
                        ((NXIWebViewActivity) hostActivity).clearBiometricSetup();
                        break;
                    // Permanent lockout, no enrolled biometrics or no hardware turn the feature
                    // off, then fall through to cookie clearing.
                    case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                    case BiometricPrompt.ERROR_NO_BIOMETRICS:
                    case BiometricPrompt.ERROR_HW_NOT_PRESENT:
                        ((NXIWebViewActivity) hostActivity).disableTouchId();
                        break;
                    // Any other code resets the stored credentials and returns, so cookies are
                    // kept.
                    default:
                        ((NXIWebViewActivity) hostActivity).resetCredentials();
                        return;
                }
                ((NXIWebViewActivity) hostActivity).clearCookies();

            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // This is the cipher startAuthentication initialized, now authorized by the
                // prompt; it only wraps or unwraps the AES key, and the secret itself goes through
                // a second cipher below.
                Cipher cipher = Objects.requireNonNull(result.getCryptoObject()).getCipher();

                if (prefs.getString(keyAlias, null) != null) {
                    // Unlock: the stored Base64 value is the wrapped key, and the keystore cipher
                    // with the saved IV unwraps it.
                    if (!encryptMode) {
                        //decrypt data
                        byte[] encryptedBytes = Base64.decode(prefs.getString(keyAlias, null), Base64.NO_WRAP);
                        byte[] decrypted = null;
                        try {
                            decrypted = cipher.doFinal(encryptedBytes);
                        } catch (BadPaddingException | IllegalBlockSizeException e) {
                            Log.getStackTraceString(e);
                        }
                        // Null when the GCM tag check or unwrapping fails; the decryption below then
                        // reports it.
                        aesKey = decrypted;
                    } else {
                        // get secret key to encrypt biom pref key with cipher
                        SecureRandom sr = new SecureRandom();
                        // Enrolling again replaces the wrapped key; the secret is encrypted with
                        // the new key below, so the two stay in step.
                        byte[] ranValue = new byte[32];
                        sr.nextBytes(ranValue);
                        aesKey = ranValue;
                        // save it to preference
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        byte[] encryptedBytes = null;
                        try {
                            // GCM appends a 16-byte tag, so the 32-byte key wraps to 48 bytes,
                            // which is 64 Base64 characters.
                            encryptedBytes = cipher.doFinal(aesKey);
                        } catch (BadPaddingException | IllegalBlockSizeException e) {
                            Log.getStackTraceString(e);
                        }
                        String encodedAesKey = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
                        prefsEditor.putString(keyAlias, encodedAesKey);
                        // The IV is read back from the cipher after use and stored so that an
                        // unlock can rebuild the GCMParameterSpec in startAuthentication.
                        prefsEditor.putString("KEYSTORE_IV_NAME", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP));
                        // commit writes synchronously, so the wrapped key and IV are on disk
                        // before any later prompt reads them.
                        prefsEditor.commit();
                    }
                } else {
                    // get secret key to encrypt biom pref key with cipher
                    SecureRandom sr = new SecureRandom();
                    // No wrapped key is stored yet, so one is generated and wrapped exactly as in
                    // the enrollment branch above.
                    byte[] ranValue = new byte[32];
                    sr.nextBytes(ranValue);
                    aesKey = ranValue;
                    // save it to preference
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    byte[] encryptedBytes = null;
                    try {
                        encryptedBytes = cipher.doFinal(aesKey);
                    } catch (BadPaddingException | IllegalBlockSizeException e) {
                        Log.getStackTraceString(e);
                    }
                    String encodedAesKey = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
                    prefsEditor.putString(keyAlias, encodedAesKey);
                    prefsEditor.putString("KEYSTORE_IV_NAME", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP));
                    prefsEditor.commit();
                }

                //Crypt Data
                HashMap<String, Object> param = new HashMap<>();
                ArrayList<String> params = new ArrayList<>();
                param.put("featureId", "USETOUCH");
                if (encryptMode) {
                    //encrypt data
                    byte[] msg = secretText.getBytes();
                    SecureRandom localSr = new SecureRandom();
                    // Stored layout is a 16-byte random IV followed by the ciphertext, all
                    // Base64-encoded under SECRET_TEXT_NAME.
                    byte[] iv = new byte[16];
                    localSr.nextBytes(iv);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] encrypted = null;
                    try {
                        // stored layout: 16-byte IV followed by the ciphertext
                        outputStream.write(iv);
                        // A fresh cipher instance keyed with the raw AES key, apart from the
                        // keystore cipher used above.
                        Cipher localCipher = getCipher();
                        localCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
                        byte[] ciper = localCipher.doFinal(msg);
                        outputStream.write(ciper);
                        encrypted = outputStream.toByteArray();
                    } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
                        Log.getStackTraceString(e);
                        HashMap<String, Object> param1 = new HashMap<>();
                        ArrayList<String> params1 = new ArrayList<>();
                        param1.put("featureId", "ERRTOUCH");
                        param1.put("isSuccess", false);
                        params1.add("encryptLocalData=true");
                        param1.put("params", params1.toArray());
                        param1.put("message", e.getMessage());
                        sendAuditEvent(param1);
                    }
                    // Saved under SECRET_TEXT_NAME, the entry the unlock branch reads.
                    SharedPreferences.Editor spe = prefs.edit();
                    spe.putString("SECRET_TEXT_NAME", Base64.encodeToString(encrypted, Base64.NO_WRAP));
                    spe.commit();

                    ((NXIWebViewActivity) hostActivity).putPref("touchidpwdsaved", "YES");
                    ((NXIWebViewActivity) hostActivity).putPref("donotshowtouchidad", "YES");
                    ((NXIWebViewActivity) hostActivity).putPref("captureddfphash", ((NXIWebViewActivity) hostActivity).getPref("dfphash"));
                    ((NXIWebViewActivity) hostActivity).putPref("capturedIdentifier", ((NXIWebViewActivity) hostActivity).getPref("generatedIdentifier"));
                    ((NXIWebViewActivity) hostActivity).putPref("capturedon", ((NXIWebViewActivity) hostActivity).getPref("generatedon"));
                    ((NXIWebViewActivity) hostActivity).removePref("token");
                    ((NXIWebViewActivity) hostActivity).removePref("generatedIdentifier");
                    ((NXIWebViewActivity) hostActivity).removePref("generatedon");

                    // The environment is configured from the host's region and portal before
                    // reading the current one, so the cookie and base URL target that portal.
                    CookieManager cookieManager = CookieManager.getInstance();
                    Environment.configure(((NXIWebViewActivity) hostActivity).appInstance.getRegion(), ((NXIWebViewActivity) hostActivity).portalUrl);
                    Environment currentEnv = Environment.getCurrent();
                    String url = currentEnv.toUrl();
                    ((NXIWebViewActivity) hostActivity).getProperties().put("baseurl", "https://" + currentEnv.host + "/");
                    cookieManager.setCookie(url, "isTouchIdAlreadyEnabled=true;");

                    // Face texts are the default and are swapped for fingerprint texts when the
                    // host is not in face mode; appLabel fills both placeholders.
                    String message = String.format(((NXIWebViewActivity) hostActivity).getString(R.string.FACE_UNLOCK_CONFIRMATION_FINAL_ALERT_TEXT), ((NXIWebViewActivity) hostActivity).appLabel, ((NXIWebViewActivity) hostActivity).appLabel);
                    String title = ((NXIWebViewActivity) hostActivity).getString(R.string.FACE_UNLOCK_CONFIRMATION_FINAL_ALERT_TITLE);
                    if (!((NXIWebViewActivity) hostActivity).faceBiometric) {
                        message = String.format(((NXIWebViewActivity) hostActivity).getString(R.string.FINGERPRINT_UNLOCK_CONFIRMATION_FINAL_ALERT_TEXT), ((NXIWebViewActivity) hostActivity).appLabel, ((NXIWebViewActivity) hostActivity).appLabel);
                        title = ((NXIWebViewActivity) hostActivity).getString(R.string.FINGERPRINT_UNLOCK_CONFIRMATION_FINAL_ALERT_TITLE);
                    }
                    // OK is handled by DismissClickListener with the host activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(((NXIWebViewActivity) hostActivity));
                    builder.setMessage(message).setTitle(title);
                    builder.setPositiveButton(android.R.string.ok, new DismissClickListener((NXIWebViewActivity) hostActivity));
                    AlertDialog dialog = builder.create();
                    // The dialog cannot be dismissed; leaving it only through OK guarantees
                    // DismissClickListener runs.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();

                    // The success record for enrollment is sent once, at the end of the callback.
                    param.put("isSuccess", true);
                    params.add("savedSecret=true");
                    param.put("params", params.toArray());
                    param.put("message", "Success");
                } else {
                    //get data and decrypt
                    String decryptText = prefs.getString("SECRET_TEXT_NAME", null);

                    // A fetched event goes out now; the same map is then updated and sent again at
                    // the end, so an unlock yields two USETOUCH events.
                    param.put("isSuccess", true);
                    params.add("fetched=true");
                    param.put("params", params.toArray());
                    param.put("message", "Success");
                    sendAuditEvent(param);

                    byte[] encryptedInfo = decryptText != null ? Base64.decode(decryptText, Base64.NO_WRAP) : null;
                    byte[] decrypted = null;
                    if (decryptText != null) {
                        // stored layout: 16-byte IV followed by the ciphertext
                        byte[] iv = Arrays.copyOfRange(encryptedInfo, 0, 16);
                        byte[] ciper = Arrays.copyOfRange(encryptedInfo, 16, encryptedInfo.length);

                        try {
                            Cipher localCipher = getCipher();
                            // If unwrapping failed, aesKey is null and SecretKeySpec throws
                            // IllegalArgumentException, which is why that exception is caught
                            // below.
                            localCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
                            decrypted = localCipher.doFinal(ciper);
                        } catch (KeyPermanentlyInvalidatedException e) {
                            Log.getStackTraceString(e);
                            ((NXIWebViewActivity) hostActivity).clearBiometricSetup();
                            ((NXIWebViewActivity) hostActivity).clearCookies();
                        } catch (
                                NoSuchAlgorithmException | InvalidAlgorithmParameterException |
                                        InvalidKeyException | BadPaddingException |
                                        IllegalBlockSizeException | NoSuchPaddingException |
                                        IllegalArgumentException e) {
                            // Decryption failures are audited separately; decrypted stays null and
                            // is reported below.
                            Log.getStackTraceString(e);
                            HashMap<String, Object> param1 = new HashMap<>();
                            ArrayList<String> params1 = new ArrayList<>();
                            param1.put("featureId", "ERRTOUCH");
                            param1.put("isSuccess", false);
                            params1.add("decryptLocalData=true");
                            param1.put("params", params1.toArray());
                            param1.put("message", e.getMessage());
                            sendAuditEvent(param1);
                        }
                        // On failure the host still gets a call, with an empty string, and the
                        // record carries decrypted=false.
                        String decryptedData = "";
                        if (decrypted != null) {
                            decryptedData = new String(decrypted);
                            params.add("decrypted=true");
                        } else {
                            params.add("decrypted=false");
                        }

                        ((NXIWebViewActivity) hostActivity).decryptAndFillCredentials(decryptedData);
                        // The params are replaced to include the decrypted flag; isSuccess stays
                        // true as set above.
                        param.put("params", params.toArray());
                        param.put("message", "Decryption Complete");
                    } else {
                        // Nothing was ever enrolled, so the record reports failure and the host is
                        // not called.
                        param.put("isSuccess", false);
                        params.add("fetchedSecret=false");
                        param.put("params", params.toArray());
                        param.put("message", "Nothing saved.. ignoring");
                    }
                }
                // The only send for enrollment and the second send for an unlock.
                sendAuditEvent(param);

            }
        });

        return biometricPrompt;
    }

    /**
     * Returns a new AES/GCM/NoPadding instance on each call; it serves both the keystore wrapping
     * and the local secret encryption.
     */
    public final Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_GCM + "/"
                + KeyProperties.ENCRYPTION_PADDING_NONE);
    }

    /**
     * Returns the key under keyAlias, or null when loading or lookup fails. It also sends an audit
     * event when the key sits in secure hardware.
     */
    public final SecretKey getSecretKey() {
        SecretKey secretKey = null;
        try {
            keyStore.load(null);
            secretKey = (SecretKey) keyStore.getKey(keyAlias, null);
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> mParams = new ArrayList<>();
            params.put("featureId", "ABTTOUCH");
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance(secretKey.getAlgorithm(), "AndroidKeyStore");
                KeyInfo keyInfo = (KeyInfo) factory.getKeySpec(secretKey, KeyInfo.class);
                // An event is sent only when the key is in secure hardware; a key stored in
                // software sends none.
                if (keyInfo.isInsideSecureHardware()) {
                    params.put("isSuccess", true);
                    mParams.add("keyGenSucceess=true");
                    params.put("params", mParams.toArray());
                    params.put("message", "Key is in secure hardware");
                    sendAuditEvent(params);
                }
            } catch (NoSuchProviderException | InvalidKeySpecException e) {
                // A provider or key-spec failure is audited, but the key that was found is still
                // returned.
                Log.getStackTraceString(e);
                params.put("isSuccess", false);
                mParams.add("isKeySecure=false");
                params.put("params", mParams.toArray());
                params.put("message", e.getMessage());
                sendAuditEvent(params);
            }
        } catch (CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableKeyException | KeyStoreException e) {
            // Load or lookup failures leave secretKey null, and the caller's cipher init then
            // fails.
            Log.getStackTraceString(e);
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> mParams = new ArrayList<>();
            params.put("featureId", "ERRTOUCH");
            params.put("isSuccess", false);
            mParams.add("gettingKey=true");
            params.put("params", mParams.toArray());
            params.put("message", e.getMessage());
            sendAuditEvent(params);
        }
        return secretKey;
    }

    /**
     * Does nothing while prefs hold a wrapped key, so an existing enrollment keeps its key.
     * Otherwise it generates a 256-bit AES-GCM key under name that needs a fresh user
     * authentication for every use (validity -1, matching the CryptoObject prompt). StrongBox and
     * an unlocked device are requested on API 28 and up when strongBoxEnabled is true.
     */
    public final void createKey(String name, Boolean strongBoxEnabled) {
        try {
            keyStore.load(null);
            if (prefs.contains(keyAlias)) {
                return;
            }
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(name,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setKeySize(256)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(true)
                    .setUserAuthenticationRequired(true)
                    .setUserAuthenticationValidityDurationSeconds(-1);
            // Both StrongBox and unlocked-device settings apply only on API 28 and up and only
            // when asked for.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && strongBoxEnabled) {
                builder.setUnlockedDeviceRequired(true);
                try {
                    builder.setIsStrongBoxBacked(true);
                } catch (StrongBoxUnavailableException sbe) {
                    HashMap<String, Object> params = new HashMap<>();
                    ArrayList<String> mParams = new ArrayList<>();
                    params.put("featureId", "ERRTOUCH");
                    params.put("isSuccess", false);
                    mParams.add("StrongBox=false");
                    params.put("params", mParams.toArray());
                    params.put("message", sbe.getMessage());
                    sendAuditEvent(params);
                    ((NXIWebViewActivity) hostActivity).biometricInvalidated();
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A new fingerprint or face enrollment makes the key permanently invalid, which
                // startAuthentication handles by clearing the setup.
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
            // Success clears any earlier failure, so getAvailableFeatures can offer features
            // again.
            keyGenFailed = false;
        } catch (StrongBoxUnavailableException strongboxe) {
            // StrongBox is missing: the failure is audited, the host is told, and generation is
            // retried once without StrongBox or the unlocked-device setting.
            Log.getStackTraceString(strongboxe);
            ((NXIWebViewActivity) hostActivity).biometricInvalidated();
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> mParams = new ArrayList<>();
            params.put("featureId", "ERRTOUCH");
            params.put("isSuccess", false);
            mParams.add("StrongBox=false");
            params.put("params", mParams.toArray());
            params.put("message", strongboxe.getMessage());
            sendAuditEvent(params);
            createKey(keyAlias, false);
        } catch (IllegalStateException | CertificateException | NoSuchAlgorithmException | IOException | InvalidAlgorithmParameterException e) {
            // Any other failure marks keyGenFailed, which hides all features in
            // getAvailableFeatures.
            Log.getStackTraceString(e);
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> mParams = new ArrayList<>();
            params.put("featureId", "ERRTOUCH");
            params.put("isSuccess", false);
            mParams.add("keyGenSucceess=false");
            params.put("params", mParams.toArray());
            params.put("message", e.getMessage());
            sendAuditEvent(params);
            keyGenFailed = true;
        }
    }

    // Broadcasts an audit record locally for the audit receiver
    public final void sendAuditEvent(Map<String, Object> params) {
        // Missing message or featureId entries become empty strings.
        Intent eIntent = new Intent("solteto.push_for_audit");
        eIntent.putExtra("message", params.containsKey("message") ? String.valueOf(params.get("message")) : "");
        eIntent.putExtra("featureId", params.containsKey("featureId") ? String.valueOf(params.get("featureId")) : "");
        // params must hold an Object[] of Strings, as built with toArray in this class; without
        // the entry the joined value is "".
        Object[] paramsList = new Object[0];
        if (params.containsKey("params")) {
            paramsList = (Object[]) params.get("params");
        }
        //noinspection SuspiciousToArrayCall
        eIntent.putExtra("params", TextUtils.join(",", Arrays.copyOf(paramsList, paramsList.length, String[].class)));
        // A missing or null isSuccess counts as true; for example, params authError=true and
        // errCode=7 are sent as "authError=true,errCode=7".
        eIntent.putExtra("isSuccess", params.containsKey("isSuccess") && params.get("isSuccess") != null ? (boolean) params.get("isSuccess") : true);
        // Delivered only inside this process, to receivers registered for
        // "solteto.push_for_audit".
        LocalBroadcastManager.getInstance(context).sendBroadcast(eIntent);
    }

}
