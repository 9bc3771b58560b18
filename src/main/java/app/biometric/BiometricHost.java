package app.biometric;

/**
 * The activity that hosts BiometricAuthHelper: it keeps the app's preferences, cookies and the
 * page that the decrypted secret is filled into.
 */
public interface BiometricHost {

    void putPref(String key, String value);

    String getPref(String key);

    void removePref(String key);

    void clearBiometricSetup();

    void clearCookies();

    void setFingerprintRequired(String value);

    void disableTouchId();

    void resetCredentials();

    void decryptAndFillCredentials(String text);

    void biometricInvalidated();
}
