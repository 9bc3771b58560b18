package app.url.filter;

import java.net.MalformedURLException;
import java.net.URL;

/*
* the app environments, holding the currently selected one
* */
public enum Environment { 
	QA ("https", "", "", "source=mobile"),
	UAT ("https", "", "", "source=mobile"),
	XAT ("https", "", "", "source=mobile"),
	PROD ("https", "", "", "source=mobile"),
	;

	public static Environment current;

	public String scheme; //https|http
	public String host;
	public String secondaryHost;
	public String query; //source=mobile + anything else as needed

	/**
	 * thread-safe configuration of the current env via synchronized
	 * @param env - typically a pref value; defaults to prod else
	 * @param baseUrl - optional url whose host overrides the env hosts
	 * 		when it belongs to a known domain
	 */
	public static final synchronized void configure (String env, String baseUrl) {
		if (null == env) {
			Environment.current = Environment.PROD;
			return;
		}

		env = env.trim().toUpperCase();
    
    if (Environment.QA.name().equalsIgnoreCase(env)) {
      Environment.current = Environment.QA;
    } else if (Environment.UAT.name().equalsIgnoreCase(env)) {
    	Environment.current = Environment.UAT;
    } else if (Environment.XAT.name().equalsIgnoreCase(env)) {
    	Environment.current = Environment.XAT;
    } else {
    	Environment.current = Environment.PROD;
    }
    
    if (null != baseUrl
    		&& !baseUrl.isEmpty()
    		&& (baseUrl.contains("custodybank-net.example")
           || baseUrl.contains("custodybank.example") 
           || baseUrl.contains("wealthapp.example") 
           || baseUrl.contains("brandportal"))) {
      //the host of the given url replaces both hosts of the current env
      try {
        URL locationURL = new URL(baseUrl);
        locationURL.getHost();
        Environment.current.secondaryHost = locationURL.getHost();
        Environment.current.host = locationURL.getHost();
      } catch (MalformedURLException mfe) { /* just eat it */ }
    }
		
	}
	
	Environment (
			String scheme
			, String host
			, String secondaryHost
			, String query) {
		this.scheme = scheme;
		this.host = host;
		this.secondaryHost = secondaryHost;
		this.query = query;
	}

	public static final synchronized Environment getCurrent () {
		return Environment.current;
	}

	public String getHost () {
    return host;
  }

	public String toUrl () {
		return this.scheme + "://" + this.host + "/" + "?" + this.query;
	}
}
