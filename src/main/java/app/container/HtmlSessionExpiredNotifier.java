/*
 * Posted to the UI thread by HtmlRequestTask when a response reports an invalid session, it sends
 * the user to a user-id screen chosen by the activeAppVersion configuration value and then shows
 * the session message.
 */
package app.container;

import app.core.framework.service.impl.ScreenNavigator;
import app.core.framework.service.impl.AppConfiguration;
import app.core.framework.service.api.ConfigurationProvider;
import app.core.framework.service.impl.ResultStatus;

import com.solteto.netxinvestor.nxcore.SimpleHTMLService;

public class HtmlSessionExpiredNotifier  implements Runnable {
	
	public final SimpleHTMLService service;
	
	public HtmlSessionExpiredNotifier(SimpleHTMLService service) {
		this.service = service;
	}
	
	@Override
    public void run() {
        ResultStatus status = new ResultStatus();
        String activeApp;
        // The navigator's activity must implement ConfigurationProvider and return an
        // AppConfiguration, or these casts throw ClassCastException.
        ConfigurationProvider provider = (ConfigurationProvider)service.screenNavigator.activity;
        activeApp = ((AppConfiguration)provider.getConfiguration()).getValue("activeAppVersion");
        ScreenNavigator screen = null;
        // Only "v1" in any case selects UserIdScreen; "v2", any other value and null all select
        // UserIdNewScreen.
        if("v1".equalsIgnoreCase(activeApp)) {
            screen = service.screenNavigator;       
            screen.navigateTo("UserIdScreen", null, status);
        }
        else if("v2".equalsIgnoreCase(activeApp)) {
            screen = service.screenNavigator;      
            screen.navigateTo("UserIdNewScreen", null, status);
        }
        else {
        	 screen = service.screenNavigator;       
        	 screen.navigateTo("UserIdNewScreen", null, status);
        }        
        service.screenNavigator.showMessage("Your last session is no longer valid.");
    }
}
