package app.container;

import app.core.framework.runtime.context.AppContext;
import app.framework.core.api.Preferences;
import app.framework.core.impl.PropertyStore;

public class AppComponents {

	public AppContext app = null;
	
	public PropertyStore serviceManager = null;
	public Preferences preferencesCache = null;
	
	public AppComponents() {		
	}

	/**
	 * Creates the store on first call and returns that same instance afterwards; this is not
	 * synchronized.
	 */
	public PropertyStore getServiceManager() {
		if (this.serviceManager == null) {
			this.serviceManager = new PropertyStore();
		} 
		return this.serviceManager;
	}

}
