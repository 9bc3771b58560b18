/*
 * Shows the URL from its arguments in a WebView inside an AlertDialog and routes each navigation:
 * same-host pages stay in the view, trustedHosts links open in a nested popup, and pdf links are
 * stored in the MyPrefs preferences and fetched by PdfDownloadTask once storage permission is
 * granted. shouldInterceptRequest repeats the pdf handling for requests ending in .pdf and, with
 * handleMODSPDF, dismisses the tagged popup. Arguments must be set before show; onDismiss destroys
 * the WebView.
 */
package app.webview.popup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.core.framework.runtime.context.AppContext;
import app.core.web.support.PdfDownloadTask;
import c.b.a.a.c.m.Helpers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupWebViewFragment extends androidx.fragment.app.DialogFragment {
  /**
   * Created in onCreateDialog and destroyed in onDismiss; unusable after the dialog is dismissed.
   */
  public WebView webView;
  /**
   * Navigations are kept in place only when their host equals this URL's host.
   */
  public String url;
  /**
   * Set when a pdf link is handled; MyPrefs then holds the last pdf URL under URL and a DENIED
   * marker under the storage permission name.
   */
  public SharedPreferences prefs;
  public SharedPreferences.Editor prefsEditor;
  /**
   * When true, shouldOverrideUrlLoading never cancels a navigation, though requests ending in .pdf
   * are still caught by shouldInterceptRequest.
   */
  public Boolean doNotInterceptUrl = false;
  /**
   * When true, the dialog window is transparent and the popup is dismissed once a request ending
   * in .pdf appears.
   */
  public Boolean handleModsPdf = false;
  /**
   * Handed on to nested popups; stays null when the system re-creates the fragment with the
   * no-argument constructor.
   */
  public ProgressBar progressBar;
  
  public static final Map<String, Boolean> trustedHosts =
      new HashMap<String, Boolean>();
  static {
      trustedHosts.put("finra.org", true);
      trustedHosts.put("nyse.nyx.com", true);
      trustedHosts.put("sipc.org", true);
      trustedHosts.put("asset-protection", true);
      trustedHosts.put("privacy-policy", true);
      trustedHosts.put("margin", true);
      trustedHosts.put("copyright-terms-of-use", true);
      trustedHosts.put("morningstar.com", true);
  }
    
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final AppContext appContext =
      (AppContext) requireActivity().getApplication();
    
    // getArguments must not be null; a missing flag reads as false and a missing URL as null.
    Bundle bundle = getArguments();
    url = bundle.getString("URL");
    doNotInterceptUrl = bundle.getBoolean("doNotInterceptURL");
    handleModsPdf = bundle.getBoolean("handleMODSPDF");
    
    // Use the Builder class for convenient dialog construction
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    LayoutInflater inflater = requireActivity().getLayoutInflater();
    final View root = inflater.inflate(com.sagepointequipt.netxinvestor.R.layout.fragment_popup_webview, null);
    webView = (WebView) root.findViewById(com.sagepointequipt.netxinvestor.R.id.nxiPopupWebviewContainer);
    // Applies to this WebView only: its pages may set and send cookies for domains other than
    // their own.
    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    CookieSyncManager.getInstance().sync();
    
    WebSettings webSettings = webView.getSettings();
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);
    Helpers.configureWebView(webView);
    // This call is static, so remote debugging is turned off for every WebView in the process.
    WebView.setWebContentsDebuggingEnabled(false);
    webView.loadUrl(url);
    
    WebViewClient webViewClient = new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view,
          WebResourceRequest request) {
        Helpers.configureWebView(view);
        String url2 = String.valueOf(request.getUrl());
        Boolean urlBelongsToSameBaseDomain =
            url != null && !url.isEmpty() && !url2.isEmpty() ?
                extractHost(url).equalsIgnoreCase(extractHost(url2)) : false;
        
        if (urlBelongsToSameBaseDomain && !url2.endsWith("pdf")) { // Self navigation
          return false;
          
        } else {
          if (doNotInterceptUrl) return false;

          // stopLoading is posted to the main looper, so it runs after this callback returns,
          // while the trusted link opens in a new popup.
          if (PopupWebViewFragment.this.isTrustedLink(url2)) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                  webView.stopLoading();
                }
              });

            Bundle bundle = new Bundle();
            bundle.putString("URL", url2.startsWith("http://") ? url2.replace("http://", "https://") : url2);
            bundle.putBoolean("doNotInterceptURL", true);
            PopupWebViewFragment df = new PopupWebViewFragment(progressBar);
            df.setArguments(bundle);
            df.show(requireActivity().getSupportFragmentManager(), "NXIPopupDialogFragment");

            return true;
          } else {
            // Matches pdf anywhere in the link, case as written, e.g. a query holding format=pdf.
            if (url2.contains("pdf")) {
              prefs = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
              prefsEditor = prefs.edit();
              prefsEditor.putString("URL", url2);
              prefsEditor.commit();

              boolean permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
              if (permissionCheck) {
                ProgressBar progressBar2 = (ProgressBar) root.findViewById(com.sagepointequipt.netxinvestor.R.id.progress_circle);
                progressBar2.setVisibility(View.INVISIBLE);

                // only the http fees page gets switched to https
                String url3 = url2.startsWith("http://") && url2.contains("_fees.htm") && url2.contains("clearinghouse.example") ?
                    url2.replace("http://", "https://") : url2;

                PdfDownloadTask task = new PdfDownloadTask(requireActivity().getApplicationContext(), requireActivity(), progressBar2);
                // True keeps the WebView from loading the link, since the task fetches it instead.
                task.execute(url3, null, null); // download pdf
                return true;
              } else {
                // True after the user denied the permission once without choosing not to be asked
                // again; the denial is recorded and the request repeated.
                boolean show = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (show) { // permission was denied before
                  prefsEditor.putString(Manifest.permission.WRITE_EXTERNAL_STORAGE, "DENIED");
                  prefsEditor.commit();

                  androidx.core.app.ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                  // With no rationale due, a stored DENIED marker means further prompts are
                  // blocked, so only an explanation is shown; without the marker this is the first
                  // request.
                  String previouslyDenied =
                      prefs.getString(Manifest.permission.WRITE_EXTERNAL_STORAGE, "");
                  if ("DENIED".equalsIgnoreCase(previouslyDenied)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(requireActivity());
                    alertBuilder.setTitle("WealthApp");
                    alertBuilder.setMessage("In order to work properly, WealthApp needs permission to access your Storage.");
                    alertBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                      }
                    });
                    alertBuilder.show();
                    return true;
                  } else {
                    androidx.core.app.ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                  }
                }
              }
            }
          }
        }
        // Reached for non-pdf links and after a permission request, so the WebView loads the link
        // itself.
        return false;
      }
      
      @Override
      public void onPageFinished (WebView view, String url) {
        // Runs for each finished page, hiding the progress circle and revealing the WebView.
        ProgressBar progressBar = (ProgressBar) root.findViewById(com.sagepointequipt.netxinvestor.R.id.progress_circle);
        progressBar.setVisibility(View.INVISIBLE);
        
        view.setVisibility(View.VISIBLE);
      }
      
      @Override
      public WebResourceResponse shouldInterceptRequest (WebView view,
          WebResourceRequest request) {
        String url = String.valueOf(request.getUrl());

        if (url.endsWith(".pdf")) {
          // this callback runs on a WebView thread: the prompts and fields are handled on the main thread
          requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              prefs = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
              prefsEditor = prefs.edit();
              prefsEditor.putString("URL", url);
              prefsEditor.commit();

              boolean permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
              if (permissionCheck) {
                // only the http fees page gets switched to https
                String url2 = url.startsWith("http://") && url.contains("_fees.htm") && url.contains("clearinghouse.example") ?
                    url.replace("http://", "https://") : url;

                // Uses the progress bar handed in by the creator, not the one in this layout.
                PdfDownloadTask task = new PdfDownloadTask(requireActivity().getApplicationContext(), requireActivity(), progressBar);
                task.execute(url2, null, null); // download pdf
              } else {
                // Same permission flow as in shouldOverrideUrlLoading; nothing is returned, since
                // the request proceeds either way.
                boolean show = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (show) { // permission was denied before
                  prefsEditor.putString(Manifest.permission.WRITE_EXTERNAL_STORAGE, "DENIED");
                  prefsEditor.commit();

                  androidx.core.app.ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                  String previouslyDenied =
                      prefs.getString(Manifest.permission.WRITE_EXTERNAL_STORAGE, "");
                  if ("DENIED".equalsIgnoreCase(previouslyDenied)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(requireActivity());
                    alertBuilder.setTitle("WealthApp");
                    alertBuilder.setMessage("In order to work properly, WealthApp needs permission to access your Storage.");
                    alertBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                      }
                    });
                    alertBuilder.show();
                  } else {
                    androidx.core.app.ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                  }
                }
              }
            }
          });
            
          // Queued after the runnable above, so the pdf step runs first; the popup under the
          // shared tag is searched in the parent fragment manager, then in getFragmentManager.
          if (handleModsPdf) {
            requireActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Fragment fragment = getParentFragmentManager()
                    .findFragmentByTag("NXIPopupDialogFragment");
                if (fragment == null) {
                  fragment = getFragmentManager() != null ?
                      getFragmentManager().findFragmentByTag("NXIPopupDialogFragment") : null;
                  if (fragment == null) { return; }
                }
                
                ((PopupWebViewFragment) fragment).dismiss();
                
                return;
              }
            });
          }
        }
        // The default returns null, so the WebView loads the request itself even when a download
        // was started.
        return super.shouldInterceptRequest(view, request);
      }
    };
    
    webView.setWebViewClient(webViewClient);
    
    // Dismisses both the dialog and the fragment; onDismiss then destroys the WebView.
    ImageView imgView = (ImageView) root.findViewById(com.sagepointequipt.netxinvestor.R.id.close_btn);
    imgView.setOnClickListener(new View.OnClickListener() {
      public void onClick (View v) {
        getDialog().dismiss();
        dismiss();
      }
    });

    // AlertDialog lets its window take the soft keyboard only when its content holds a
    // text-editable view; the gone EditText supplies one, so the page's form fields can bring up
    // the keyboard.
    LinearLayout layout = new LinearLayout(requireActivity());
    EditText hiddenEditText = new EditText(requireActivity());
    hiddenEditText.setVisibility(View.GONE);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    layout.addView(hiddenEditText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    builder.setView(layout);
    
    // Create the AlertDialog object and return it
    Dialog dialog = builder.create();
    
    // With handleMODSPDF the window is fully transparent, so the page loads unseen until a pdf
    // request dismisses it.
    Window window = dialog.getWindow();
    if (handleModsPdf && window != null) {
      window.getAttributes().alpha = 0f;
    }
    
    return dialog;
  }
  
  // the system re-creates the fragment with this one; the URL and flags come from the arguments
  public PopupWebViewFragment () {
    super();
  }
  
  public PopupWebViewFragment (ProgressBar progressBar) {
    super();
    this.progressBar = progressBar;
  }
  
  @Override
  public void onDismiss (final DialogInterface dialog) {
    super.onDismiss(dialog);
    if (webView != null) {
      webView.destroy();
    }
  }
  
  /**
   * False for null or blank input; otherwise the link is lowercased and compared with each
   * trustedHosts key until one matches.
   */
  private Boolean isTrustedLink(String url) {
    if (url == null
        || url.trim().isEmpty()
        ) { 
      return false;
    }
    
    Boolean result = false;
    
    url = url.toLowerCase();
    
    // a domain is compared with the link's host, any other word with the whole link
    String host = extractHost(url);
    List<String> applDomains = new ArrayList<String>(trustedHosts.keySet());
    for (String domain : applDomains) {
      // E.g. a dotted key d.org trusts hosts d.org and x.d.org but not xd.org; the host is already
      // lowercase.
      if (domain.contains(".") ? host.equals(domain) || host.endsWith("." + domain) : url.contains(domain)) {
        result = true;
        break;
      }
    }
    
    return result;
  }
  
  /**
   * Returns the host as written, or an empty string for blank or unparsable text; urlText must not
   * be null.
   */
  public final String extractHost (String urlText) {
    String host = "";
    if (!urlText.trim().isEmpty()) {
      URL url;
      try {
        url = new URL(urlText);
        host = url.getHost();
      } catch (MalformedURLException e) {
        host = "";
      }
    }
    return host;
  }
}
