/*
 * Holds the AppContext shared by the app's components, a PropertyStore created on first request,
 * and a preferences cache that ContainerActivity fills on first use.
 */
package app.container;

import app.core.framework.runtime.context.AppContext;
import app.framework.core.api.Preferences;
import app.framework.core.impl.PropertyStore;

public class AppComponents {

	public AppContext app = null;
	
	public PropertyStore properties = null;
	public Preferences preferencesCache = null;
	
	public AppComponents() {		
	}

	public PropertyStore getProperties() {
		if (this.properties == null) {
			this.properties = new PropertyStore();
		} 
		return this.properties;
	}

}
