package com.solteto.netxinvestor.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.biometric.BiometricAuthHelper;
import app.biometric.BiometricHost;
import app.container.ContainerActivity;
import app.core.framework.service.api.ConfigurationProvider;
import app.core.framework.service.impl.AppConfiguration;
import app.core.web.support.PdfDownloadTask;
import app.core.web.support.UrlFilter;
import app.url.filter.AllowedSiteFilter;
import app.url.filter.DocumentPathFilter;
import app.url.filter.LoginActionFilter;
import app.url.filter.MailtoFilter;
import app.url.filter.MobileDepositFilter;
import app.url.filter.PdfLinkFilter;
import app.url.filter.SessionTimeoutFilter;
import app.url.filter.TelFilter;
import app.url.filter.TouchIdSchemeFilter;
import app.webview.popup.PopupWebViewFragment;
import c.b.a.a.c.m.Helpers;

import com.sagepointequipt.netxinvestor.R;
import com.solteto.netxinvestor.nxcore.BaseApp;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyGenerator;

import org.json.JSONObject;

/**
 * The launcher: opens the region's portal page in a web view and passes each link through the URL
 * filters, the first that matches acting on it.
 */
public class NXIWebViewActivity extends ContainerActivity
	implements ConfigurationProvider, BiometricHost {

	public BaseApp appInstance;
	// the page the web view opens: the region's service base URL
	public String portalUrl;
	public String appLabel;
	public boolean faceBiometric = false;

	public WebView webView;
	public ProgressBar progressBar;
	public AppConfiguration configuration = new AppConfiguration();
	public List<UrlFilter> filters = new ArrayList<UrlFilter>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nxi_webview);

		appInstance = (BaseApp) getApplication();
		// no saved region means PROD
		appInstance.setRegion(getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("Region", null));
		portalUrl = appInstance.getServiceBaseUrl();
		appLabel = getString(R.string.app_name);

		filters.add(new TouchIdSchemeFilter());
		filters.add(new SessionTimeoutFilter());
		filters.add(new LoginActionFilter());
		filters.add(new TelFilter());
		filters.add(new MailtoFilter());
		filters.add(new MobileDepositFilter());
		filters.add(new PdfLinkFilter());
		filters.add(new DocumentPathFilter());
		filters.add(new AllowedSiteFilter());
		for (UrlFilter filter : filters) {
			filter.owner = this;
		}

		progressBar = (ProgressBar) findViewById(R.id.progress_circle);
		webView = (WebView) findViewById(R.id.nxiWebview);
		CookieSyncManager.createInstance(this);
		Helpers.configureWebView(webView);
		webView.addJavascriptInterface(new NativeMobileBridge(), "NativeMobileBridge");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return filterUrl(String.valueOf(request.getUrl()));
			}
		});
		webView.loadUrl(portalUrl);
	}

	/**
	 * True when a filter took the link, false when the web view loads it.
	 */
	public boolean filterUrl(String url) {
		for (UrlFilter filter : filters) {
			if (filter.matches(url)) {
				return act(filter, url);
			}
		}
		return false;
	}

	public boolean act(UrlFilter filter, String url) {
		if (filter instanceof TouchIdSchemeFilter) {
			startBiometric(url);
			return true;
		}
		if (filter instanceof SessionTimeoutFilter) {
			// the login page loads without the old session
			CookieManager.getInstance().removeSessionCookies(null);
			return false;
		}
		if (filter instanceof TelFilter) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			return true;
		}
		if (filter instanceof MailtoFilter) {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url.substring(url.toLowerCase().indexOf("mailto")))));
			return true;
		}
		if (filter instanceof PdfLinkFilter || filter instanceof DocumentPathFilter) {
			progressBar.setVisibility(View.VISIBLE);
			new PdfDownloadTask(getApplicationContext(), this, progressBar).execute(url, null, null);
			return true;
		}
		if (filter instanceof AllowedSiteFilter) {
			Bundle bundle = new Bundle();
			bundle.putString("URL", url);
			PopupWebViewFragment df = new PopupWebViewFragment(progressBar);
			df.setArguments(bundle);
			df.show(getSupportFragmentManager(), "NXIPopupDialogFragment");
			return true;
		}
		// MobileDepositFilter: the deposit screen lives in a module this app lacks, so the link
		// stays in the web view
		return false;
	}

	@Override
	public Object getConfiguration() {
		return configuration;
	}

	// BiometricHost: what BiometricAuthHelper and the popup listeners call on the activity

	// the helper's own preferences: the wrapped key, the IV and the encrypted secret
	public static final String BIOMETRIC_PREFS = "BiometricPrefs";
	public BiometricAuthHelper biometricHelper;
	// the secret the page hands over through NativeMobileBridge, kept until it is enrolled
	public String biometricSecret;

	private SharedPreferences myPrefs() {
		return getSharedPreferences("MyPrefs", MODE_PRIVATE);
	}

	public void putPref(String key, String value) {
		myPrefs().edit().putString(key, value).commit();
	}

	public String getPref(String key) {
		return myPrefs().getString(key, null);
	}

	public void removePref(String key) {
		myPrefs().edit().remove(key).commit();
	}

	public void clearBiometricSetup() {
		getSharedPreferences(BIOMETRIC_PREFS, MODE_PRIVATE).edit().clear().commit();
		putPref("touchidpwdsaved", "NO");
	}

	public void clearCookies() {
		CookieManager.getInstance().removeAllCookies(null);
	}

	public void setFingerprintRequired(String value) {
		putPref("fingerprintrequired", value);
	}

	public void disableTouchId() {
		putPref("touchidenabled", "NO");
		clearBiometricSetup();
	}

	public void resetCredentials() {
		removePref("token");
	}

	public void decryptAndFillCredentials(String text) {
		webView.evaluateJavascript("fillCredentials(" + JSONObject.quote(text) + ")", null);
	}

	public void biometricInvalidated() {
		clearBiometricSetup();
	}

	/**
	 * Enrols the secret the page handed over, else unlocks a saved one; nothing to do otherwise.
	 */
	public void startBiometric(String url) {
		boolean enrol = biometricSecret != null;
		if (!enrol && !"YES".equals(getPref("touchidpwdsaved"))) {
			return;
		}
		BiometricAuthHelper helper = new BiometricAuthHelper(this, this);
		try {
			helper.keyStore = KeyStore.getInstance("AndroidKeyStore");
			helper.keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
		} catch (GeneralSecurityException e) {
			Log.e("NXIWebViewActivity", "no keystore", e);
			return;
		}
		helper.prefs = getSharedPreferences(BIOMETRIC_PREFS, MODE_PRIVATE);
		helper.promptTitle = appLabel;
		helper.promptNegativeText = getString(android.R.string.cancel);
		helper.encryptMode = enrol;
		helper.biometricPrompt = helper.createPrompt(biometricSecret);
		biometricSecret = null;
		biometricHelper = helper;
		if (enrol) {
			helper.createKey(helper.keyAlias, true);
			if (helper.keyGenFailed) {
				return;
			}
		}
		faceBiometric = helper.getAvailableFeatures().contains(PackageManager.FEATURE_FACE);
		helper.startAuthentication();
	}

	/**
	 * The page's JavaScript interface.
	 */
	public class NativeMobileBridge {
		// the page hands over the secret to enrol; a touchid:// link then starts the enrolment
		@JavascriptInterface
		public void setBiometricSecret(String secret) {
			biometricSecret = secret;
		}
	}

	/**
	 * Holds the activity that FinishActivityListener finishes.
	 */
	public static class CertificateDownloadTask {
		public Activity activity;

		public CertificateDownloadTask(Activity activity) {
			this.activity = activity;
		}
	}
}
