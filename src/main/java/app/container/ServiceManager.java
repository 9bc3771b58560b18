package app.container;

import android.text.TextUtils;

import c.b.a.a.c.m.Helpers;
import app.settings.model.ConfigNode;
import app.framework.config.parser.ConfigDocument;
import app.framework.config.parser.ConfigLoader;
import app.core.framework.runtime.context.AppContext;
import app.framework.core.api.ConfigParser;
import app.core.framework.service.api.NetworkService;
import app.core.framework.service.api.ServiceSettings;
import app.framework.core.impl.DefaultConfigParser;
import app.framework.core.impl.Logger;
import app.core.framework.service.impl.ResultStatus;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ServiceManager caches service configurations and creates service instances from them.
 *
 */
public class ServiceManager {

	/**
	 * Passed to every loaded handler, in place of the name given to loadService.
	 */
	public String baseUrl; // base URL of the services to be set
    public AppContext application = null;
	public ConfigNode configuration = null;
	public Map<String, ServiceSettings> serviceConfigs = null;
    public boolean verbose = false;
	public Pattern includePattern = null;
	public Logger logger = null;

	public ServiceManager() {
		this.serviceConfigs = new HashMap<String, ServiceSettings>();
		// Matches "#include:", one or more non-# characters and a closing "#", such as
		// "#include:common/a.xml#".
		this.includePattern = Pattern.compile("#include:[^#]+#");
	}

	/**
	 * Loads the service with the given name. Its configuration is read and parsed once and then cached. If the
	 * configuration names a service class, an instance of that class is created, otherwise a ServiceHandler.
	 * 
	 * @param serviceName	service to be loaded
	 */
	public NetworkService loadService(String serviceName, ResultStatus status) {
		NetworkService handler = null;
		try {
			status.setSucceeded();
			// parse and cache the service configuration on first use
			if (!serviceConfigs.containsKey(serviceName)) {
				// lookup configuration for services category
				ConfigNode configNode = this.configuration.findChild(serviceName);
				ServiceSettings configuration = null;
				ConfigParser configParser = null;
				// No config entry means the default parser; an entry must name configParserClass,
				// resolved through the application and built with its public no-argument
				// constructor.
				if (configNode == null) {
					configParser = new DefaultConfigParser();
				} else {
					String cls = configNode.lookupValue("configParserClass");
					if (cls == null) {
                        cls = serviceName + ": configuration parser not defined";
                        status.setFailed();
						status.message = cls;
						return null; 
					} else {
						cls = application.expandPackageAlias(cls);
					}
					// attempt to instantiate the class using default constructor
					configParser = (ConfigParser)Class.forName(cls).getConstructor().newInstance();
				}
				// give the parser the application
				configParser.setApp(this.application);
				// set parser service
				configParser.setServiceName(serviceName);
				// read service XML
				String xml = this.readServiceXml(serviceName, status);
				// Failed reads and parses return before caching, so the next call tries again.
				if (status.hasError()) return null;
				// parse XML configuration
				configuration = configParser.parse(xml, status);
				if (status.hasError()) return null;
				// put into cache
				serviceConfigs.put(serviceName, configuration);
			}
			// get the cached service configuration
			ServiceSettings configuration = serviceConfigs.get(serviceName);
			// A null parse result is cached too, so later calls fail here without reparsing.
			if (configuration == null) {
				status.setFailed();
				status.message = serviceName + ": service configuration not found";
				return null;
			}
			// if the configuration names a service class, load it. otherwise, create a new 
			// ServiceHandler instance
			String serviceClass = configuration.getServiceClass();
			if (serviceClass == null) {
				handler = new ServiceHandler();
			} else {
				handler = (NetworkService)Class.forName(serviceClass).getConstructor().newInstance();
			}
			// initialize the service handler
			handler.setContext(this.application);
			// set service
			handler.setBaseUrl(this.baseUrl);
			// set verbose output
			handler.setVerbose(this.verbose);
			// configure with the service configuration
			handler.configure(configuration, status);
			if (status.hasError()) return null;
		} catch (Exception e) {
			// A handler created before the exception is still returned, so callers must check
			// status, not only null.
			status.setFailed();
			status.setException(e);
		}
		return handler;
	}
	

	
	/**
	 * @param serviceName name of service to read
	 * @return a String representing the service XML file
	 */
	public final String readServiceXml(String serviceName, ResultStatus status) {
		InputStream in = null;
		String xml = null;
		try {
			in = this.application.getAssetManager().open("services/" + serviceName + ".xml");
			xml = Helpers.readText(in);
		} catch (Exception e) {
			status.setFailed();
			status.setException(e);
			Logger LOG = this.logger;
			// the error is logged when a logger is set
			if (LOG != null) {
				LOG.log("ServiceManager", "readServiceXml", e.getMessage());
			}
		}
		// Opening failed, and status already holds the exception.
		if (in == null) return null;
		try {
			in.close();
		} catch (Exception e) {
		}
		// Reading failed, and status already holds the exception.
		if (xml == null) return null;
		// check for includes
		Matcher matcher = this.includePattern.matcher(xml);
		String subXml = null;
		// The matcher reads the text as first loaded, so includes inside included files are not
		// expanded. Whitespace is stripped from the path: "#include:\n common/a.xml#" loads
		// "common/a.xml".
		while (matcher.find()) {
			// strip out "#include:" and "#"
			String include = matcher.group().replace("#include:", "").replace("#", "");
			// clean up the path
			include = include.replaceAll("\\t", "");
			include = include.replaceAll("\\n", "");
			include = include.replaceAll("\\s+", "");
			// load file
			in = null;
			subXml = null;
			try {
				in = this.application.getAssetManager().open(include);
				subXml = Helpers.readText(in);
			} catch (Exception e) {
				status.setFailed();
				status.setException(e);
				Logger LOG = this.logger;
				// the error is logged when a logger is set
				if (LOG != null) {
					LOG.log("ServiceManager", "readServiceXml", e.getMessage());
				}
			}
			if (in == null) return null;
			try {
				in.close();
			} catch (Exception e) { }
			if (subXml == null) return null;
			// Every occurrence of the whole directive is replaced with the file contents.
			xml = xml.replace(matcher.group(), subXml);
		}
		return xml;
	}

	public void configure(AppContext application, String configurationPath, ResultStatus status) {
		this.application = application;
		status.setSucceeded();
		// reset logger
		this.logger = null;
		// Without a path, configuration keeps its previous value and status stays reset.
		if (configurationPath == null) return;
		// get the config for the product 
		ConfigLoader loader = new ConfigLoader();
		ConfigDocument config = loader.load(configurationPath, status);
		if (status.hasError()) return;
		this.configuration = config.root;
		// validate the name attribute
		if (this.configuration == null ) return;
		// A missing root ends configuration quietly; otherwise the name attribute must be exactly
		// "ServiceManager", case-sensitive.
		String name = this.configuration.lookupValue("name");
		if (TextUtils.isEmpty(name)) {
			status.setFailed();
			status.message = "ServiceManager configuration name attribute is not set";
			return;
		}
		if (!name.equals("ServiceManager")) {
			status.setFailed();
			status.message = "ServiceManager configuration name attribute does not equal ServiceManager";
			return;
		}
	}

}
